/*
 * Holds one item row's name, number, detail, pricing, tax, cess and batch values. Strings start
 * empty and numbers start at zero, except Pack, which starts null because it has no initializer
 * and the constructor never sets it.
 */
package com.zenvino.srsoftware;

public class ItemDetailRowItem {
    String ItemName, ItemDetail,ItemNo;
    Double Pack,Cess1=0.0,Cess2=0.0,RoundOff=0.0,Disc=0.0,GstSlab=0.0,Closing=0.0;
    Boolean isbatch = false,isAdded=false;
    Double Qty, Amount, SaleRate, TaxableAmount, TotalAmount,BasicRate,CGST,SGST,IGST,Cess2Value,CessValue;
    String batchno="",expirydate="";

    public ItemDetailRowItem() {
        ItemName = "";
        ItemNo = "";
        ItemDetail = "";
        isbatch = false;
        Qty = 0.0;
        Amount = 0.0;
        SaleRate = 0.0;
        TaxableAmount = 0.0;
        TotalAmount = 0.0;
        BasicRate=0.0;
        CGST=0.0;
        SGST=0.0;
        IGST=0.0;
        Cess2Value=0.0;
        CessValue=0.0;
        batchno="";
        expirydate="";
    }
}
