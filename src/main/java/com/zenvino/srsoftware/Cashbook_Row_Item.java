/*
 * One cash book row, both sides as text, blank by default.
 */
package com.zenvino.srsoftware;

public class Cashbook_Row_Item {
    String crno="",cramount="",crremarks="",drno="",dramount="",drremarks="";
    public Cashbook_Row_Item() {

    }
}
