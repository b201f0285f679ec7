/*
 * Holds one party record as strings plus a few flags. The long constructor takes its arguments in
 * its own order, not field order, and leaves IsKhatavahi, compareDate, stateid and the nested
 * collections at their defaults.
 */
package com.zenvino.srsoftware;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class ListofPartiesRowItem {
    String partyname = "";
    String partyno = "";
    String address = "";
    String city = "";
    String creddebit = "";
    String gstin = "";
    String mob = "";
    String opbal = "";
    String partytype = "";
    String regtype = "";
    String state = "";
    Boolean IsKhatavahi=false;
    Date compareDate;
    Integer stateid=0;
    /**
     * Stays null until assigned elsewhere; no constructor here creates it.
     */
    ArrayList<ListofPartiesRowItem> parties ;
    JSONArray jsnparties=null;
    public  ListofPartiesRowItem() {

    }
    public ListofPartiesRowItem(String address, String city, String creddebit, String gstin, String mob, String opbal, String partyname, String partyno, String partytype, String regtype, String state) {
        this.address = address;
        this.city = city;
        this.creddebit = creddebit;
        this.gstin = gstin;
        this.mob = mob;
        this.opbal = opbal;
        this.partyname = partyname;
        this.partyno = partyno;
        this.partytype = partytype;
        this.regtype = regtype;
        this.state = state;
    }

}
