/*
 * Plain holder for one collection row's party name, amount and contact text.
 */
package com.zenvino.srsoftware;

public class PartyCollectionRowItem {
    String PartyName,Amount,Contact;
}
