/*
 * Holds an item number with its batch number and expiry date, each starting empty.
 */
package com.zenvino.srsoftware;

class ItemBatches {
    String item_no;
    String batch_no;
    String expiry_date;

    public ItemBatches() {
        this.item_no="";
        this.batch_no="";
        this.expiry_date="";
    }
}
