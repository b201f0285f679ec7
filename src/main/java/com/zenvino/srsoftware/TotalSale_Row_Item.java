/*
 * Holds one bill row's fields as strings, including amounts and discount.
 */
package com.zenvino.srsoftware;

public class TotalSale_Row_Item {
	String BillDate,BillNo,City,PartyName;
	String NetAmount,SubTotal,Disc;
}
