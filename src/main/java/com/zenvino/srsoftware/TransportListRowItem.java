/*
 * Holds one transport record parsed from the service reply. The no-argument constructor sets every
 * string to empty and tr_no to -1, so unset fields are not null.
 */
package com.zenvino.srsoftware;

import java.util.ArrayList;

public class TransportListRowItem {

    String owener_name,tr_add,tr_cono,tr_id,tr_name,tr_name_guj;
    Integer tr_no;

    ArrayList<TransportListRowItem> translist;

    public TransportListRowItem() {
        owener_name = "";
        tr_add = "";
        tr_cono = "";
        tr_id = "";
        tr_name  ="";
        tr_name_guj = "";
        tr_no = -1;

    }

    /**
     * Takes its parameters in name order, not field-declaration order, so callers must match this
     * sequence.
     */
    public TransportListRowItem(String owener_name, String tr_add, String tr_cono, String tr_id, String tr_name, String tr_name_guj, Integer tr_no) {
        this.owener_name = owener_name;
        this.tr_add = tr_add;
        this.tr_cono = tr_cono;
        this.tr_id = tr_id;
        this.tr_name = tr_name;
        this.tr_name_guj = tr_name_guj;
        this.tr_no = tr_no;
    }
}
