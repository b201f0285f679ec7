/*
 * Holds one bank book line as display strings (date, particulars, credit, debit, balance and
 * serial number), each defaulting to empty.
 */
package com.zenvino.srsoftware;

public class BankBook_Row_Item
{
	String sdate="";
	String cr_amt="";
	String perticulars="";
	String dr_amt="";
	String balance="";
	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getCr_amt() {
		return cr_amt;
	}

	public void setCr_amt(String cr_amt) {
		this.cr_amt = cr_amt;
	}

	public String getPerticulars() {
		return perticulars;
	}

	public void setPerticulars(String perticulars) {
		this.perticulars = perticulars;
	}

	public String getDr_amt() {
		return dr_amt;
	}

	public void setDr_amt(String dr_amt) {
		this.dr_amt = dr_amt;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
	/**
	 * Has no accessor; `Bankbook_Detail_Adapter` reads it directly from the same package.
	 */
	String srNo="";
}
