/*
 * Holds the working state of one bill. It keeps lists of items, agents, transports and billing
 * items, running tax and amount totals, and text fields such as notes and reference numbers. It
 * also holds a set of PartyListRowItem selections. Nothing here computes; other code reads and
 * fills the fields directly.
 */
package com.zenvino.srsoftware;

import java.util.ArrayList;

public class BillRowItem {
    ArrayList<ItemDetailRowItem> allitems = new ArrayList<ItemDetailRowItem>();
    ArrayList<PartyListRowItem> allagents = new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> alltransports = new ArrayList<PartyListRowItem>();
    ArrayList<ItemDetailRowItem> billingitems = new ArrayList<ItemDetailRowItem>();
    /**
     * Every total starts at 0.0 except TotalDagina, which starts at 1.0.
     */
    Double SubTotal=0.0,TotalGST=0.0,TotalCGST=0.0,TotalSGST=0.0,TotalIGST=0.0,MAJURI=0.0,ROUNDOFF=0.0,Discount=0.0,NetAmount=0.0,TotalDagina=1.0,TotalDiscPer=0.0,TotalDiscRes=0.0,Amount=0.0,Roundoff=0.0;
    String LRNO="",CHECKEDBY="",NOTE="",strNaration="",strRefNo="",strtrtype="",strVepariBillNo="",selectedRefBy="",selectedGroupby="";
    ArrayList<String> GroupBy = new ArrayList<String>();
    ArrayList<String> RefBy = new ArrayList<String>();
    com.zenvino.srsoftware.PartyListRowItem partyname, taxtype, cashdebit, series, billno, billdate, agent, transport, bank, bytype;
    String type;

    /**
     * Gives each PartyListRowItem field and itemBatches a fresh object, so they are non-null
     * before anything is selected.
     */
    BillRowItem() {
        itemBatches = new ArrayList<ItemBatches>();
        partyname = new PartyListRowItem();
        taxtype = new PartyListRowItem();
        cashdebit = new PartyListRowItem();
        series = new PartyListRowItem();
        billno = new PartyListRowItem();
        billdate = new PartyListRowItem();
        agent = new PartyListRowItem();
        transport = new PartyListRowItem();
        bank = new PartyListRowItem();
        bytype = new PartyListRowItem();
    }

    ArrayList<ItemBatches> itemBatches;
}
