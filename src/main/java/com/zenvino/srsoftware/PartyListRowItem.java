/*
 * A shared value object that holds fields for several kinds of rows: parties with address and tax
 * details, item-master entries, process entries and financial-year ranges. Each constructor fills
 * only its own group of fields, and every other field keeps its declared default. Because the
 * fields are package-private, other classes in the package read and set them directly. setDate
 * turns a text date into compareDate. jsnparties carries a JSON array whose length the spinner
 * adapter shows beside the party name.
 */
package com.zenvino.srsoftware;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class PartyListRowItem 
{
     /**
      * The two-argument, party-detail and process constructors all set partyname; partyid is set
      * only by the first two.
      */
     String partyname = "";
     String partyid = "";
     /**
      * Stays null until setDate parses its input successfully.
      */
     Date compareDate;
	 String Bill_TYpe = "BOS";
	 String Series = "AAA";
	 String BillAmount = "";
	 String strbilldate = "";
	 String itemname = "";
	 String processname = "";
	 String fproductid = "";
	 String fqty = "";
	 String note = "";
	 String productid = "";
	 String quantity = "";
	 /**
	  * -1 marks an unset value; of these two, only proprocessid is set by a constructor, the
	  * four-argument process one.
	  */
	 Integer proprocessid = -1;
	 Integer itemno = -1;
	 Boolean isjobwork=false;
	 String compdate="";
	 String prostatus="";
	 String remark="";
	 String unit="";
	 Double samount=0.0; 
	 Double sqty=0.0;
	 Double srate=0.0;
	 Integer jobworkerid=0;
	 Integer serviceid=0;
	 Double rate=0.0;
	 Double amount=0.0;
	 Double avg_rate=0.0;
	 Double givenqty=0.0;
	 Double pack=0.0;
	 Double slrate=0.0;
	 /**
	  * These stay null unless the financial-year constructor is used.
	  */
	 String selecteddate;
	 String finYearId;
	 String curFinYear;
	 String finFromDate;
	 String finToDate;
	 String partyratetype;

	 
     /**
      * Every field keeps its declared default, so callers set the fields directly afterwards.
      */
     public PartyListRowItem()
     {
     }
     
     public PartyListRowItem(String partyname,String partyid)
     {
    	 this.partyname = partyname;
    	 this.partyid = partyid;
     }
     
	 String ItemNo ="";
	 String ItemName = "";
	 String GroupId ="";
	 String CompanyId ="";
	 String ItemType = "";
	 String Unit = "";
	 String SaleRate = "";
	 String PurRate = "";
	 String GSTRate = "";
	 String RateType = "";
	 String HSNCode = "";
	 String mrp = "";
	 String packof = "";
	 String minqty = "";
	 String opqty = "";
	 String opamt = "";
	 String minsrate = "";
	 String maxsrate = "";
	 String cessper = "";
	 String cesspcs = "";
	 String barcode = "";
	 String discountper = "";
	 String itemcode = "";
	 String itemalias = "";
	 String wsrate = "";
	 String nameguj = "";
	 String itemtype = "";
	 String expr1 = "";
	 Boolean showitem = true;
	 Boolean inventorycount = true;
	 String Desc = "";
	 Boolean isshow = false;
	 /**
	  * list starts empty, while parties stays null until assigned.
	  */
	 ArrayList<PartyListRowItem> list = new ArrayList<PartyListRowItem>();
	 ArrayList<PartyListRowItem> parties;
     /**
      * Fills only the item-master fields; for example, the unit argument goes into Unit, not the
      * lowercase unit field, which keeps its empty default.
      */
     public PartyListRowItem(String itemno,String itemname,String groupid,String companyid,String itemtype,String unit,String salerate,String gstrate,String purrate,String ratetype,String hsncode,String charges)
     {
	     
	      this.ItemNo = itemno;
		  this.ItemName = itemname;
		  this.GroupId =groupid;
		  this.CompanyId = companyid;
		  this.ItemType = itemtype;
		  this.Unit = unit;
		  this.SaleRate = salerate;
		  this.PurRate = purrate;
		  this.GSTRate = gstrate;
		  this.RateType = ratetype;
		  this.HSNCode = hsncode;
     }
	
	 String partyno = "";
	 String address = "";
	 String city = "";
	 String creddebit = "";
	 String gstin = "";
	 String mob = "";
	 String opbal = "";
	 String partytype = "";
	 String regtype = "";
	 String state = "";
	 String legalname = "";
	 String pincode = "";
	 String landlineno = "";
	 String email = "";
	 String vattinno = "";
	 String disc = "";
	 String gstregdate = "";
	 String panno = "";
	 String salepartynameguj = "";
	 String salepartycityguj = "";
	 String bankaccno = "";
	 String ifcode = "";
	 String creditlimitamt = "";
	 String creditlimitdays = "";
	 String password = "";
	 Boolean IsKhatavahi = false;
	 Integer stateid = 0;
	 Double Balance = 0.0;
	 
     /**
      * The parameter names differ from the fields they fill: creditdebit goes to creddebit, gst to
      * gstin and mobno to mob.
      */
     public PartyListRowItem(String address,String city,String creditdebit,String gst,String mobno,String opbal,String partyname,String partyid,String partytype,String regtype,String state)
     {
    	 this.address = address;
    	 this.city = city;
    	 this.creddebit = creditdebit;
    	 this.gstin = gst;
    	 this.mob = mobno;
    	 this.opbal = opbal;
    	 this.partyname = partyname;
    	 this.partyid = partyid;
    	 this.partytype = partytype;
    	 this.regtype = regtype;
    	 this.state = state;
     }
     
     /**
      * Starts empty on every instance, whichever constructor runs.
      */
     ArrayList<ItemDetailRowItem> itemlist = new ArrayList<ItemDetailRowItem>();
   
     /**
      * The item number argument is stored in ItemNo.
      */
     public PartyListRowItem(String partyname,String itemNo,String fqty,Integer proprocessid)
     {
    	 this.partyname = partyname;
    	 // Replaces the -1 default, so a caller can test whether a process id was given.
    	 this.proprocessid = proprocessid;
    	 this.ItemNo = itemNo;
    	 this.fqty = fqty;
     }
 	
 	/**
 	 * Takes four Strings, while the process constructor ends with an Integer, so Java picks
 	 * between them by the type of the last argument.
 	 */
 	public PartyListRowItem(String finYearId,String finFromDate,String finToDate,String curFinYear)
 	{
 		this.finYearId = finYearId;
 		this.finFromDate = finFromDate;
 		this.finToDate = finToDate;
 		this.curFinYear = curFinYear;
 	}
 	 
     public void setDate(String strdateinput)
     {
    	 try 
    	 {
    		 // SimpleDateFormat is lenient by default, so an out-of-range day or month rolls over
    		 // into a later date instead of failing. Null or unparseable input throws and is
    		 // caught below.
    		 compareDate = new SimpleDateFormat("dd-MM-yyyy").parse(strdateinput);
    	 } 
    	 catch (Exception e)
    	 {
    		 // compareDate stays unchanged when the input cannot be parsed
    	 }
     }
     
     /**
      * The spinner adapter reads this array and shows a ">>" count only when it is non-null and
      * non-empty.
      */
     JSONArray jsnparties = null;
}
