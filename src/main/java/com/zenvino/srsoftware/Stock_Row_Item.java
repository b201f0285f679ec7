/*
 * Holds one stock row as text fields; the constructor fills each with its own name as a label, and
 * CloseBal with an empty string.
 */
package com.zenvino.srsoftware;

public class Stock_Row_Item {
    String ItemName; String OpBal; String Incoming;
    String Outgoing; String CloseBal; String ItemType;
    String ItemGroup;

    public Stock_Row_Item() {
        this.ItemName = "ItemName";
        this.OpBal = "OpBal";
        this.Incoming = "Incoming";
        this.Outgoing = "Outgoing";
        this.CloseBal ="";
        this.ItemType = "ItemType";
        this.ItemGroup = "ItemGroup";
    }
}
