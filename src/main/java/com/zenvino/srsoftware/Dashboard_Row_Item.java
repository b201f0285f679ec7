/*
 * Plain holder pairing a heading string with its value string.
 */
package com.zenvino.srsoftware;

public class Dashboard_Row_Item {
    String strheading;
    String strvalue;
}
