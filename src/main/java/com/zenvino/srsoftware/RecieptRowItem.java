package com.zenvino.srsoftware;

/**
 * One receipt or payment of the lists, as GetReceiptList and GetPayemntList return it, with the
 * company's name, address and phone for the receipt's PDF.
 */
public class RecieptRowItem {
    double Amount = 0.0;
    PartyListRowItem bankname = new PartyListRowItem();
    String strby = "", strdate = "", strid = "", strpartyid = "", strpartyname = "", strreference = "";
    String strseries = "", strtranstype = "", strvoucherno = "", stramountinwords = "";
    String cmpname = "", cmpaddress = "", cmpmob = "";
}
