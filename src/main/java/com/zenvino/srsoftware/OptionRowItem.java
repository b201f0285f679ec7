/*
 * One grid option: its label, its icon resource and the id that opens its screen.
 */
package com.zenvino.srsoftware;

class OptionRowItem {
    String lable;
    int iconid = 0;
    int optionid = -1;
    OptionRowItem(String lable, int iconid,int id) {
        this.lable = lable;
        this.iconid = iconid;
        this.optionid = id;
    }
}
