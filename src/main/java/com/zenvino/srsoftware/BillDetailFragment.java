/*
 * Shows one bill as a table. The bill number is read from shared preferences and the bill is
 * fetched from the "GetBillDetail" web service. The parsed JSON is stored in fields that
 * `setHeaders`, `SetDetails` and `SetFooters` then read, in that order. Those calls append rows to
 * `tableBillDetail`, so call order is display order: party and bill header, column headings, one
 * row per item, then totals and fixed closing lines. Every cell comes from `getHeaderView`, sized
 * by a weight that works as a percentage of the row.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillDetailFragment  extends Fragment{

	TableLayout tableBillDetail;
    /**
     * Assigned in `onPostExecute` before the three table builders run, which depend on them.
     */
    JSONObject jsnGetBillDetailResult,jsnBillMaster;
	JSONArray jsnBillDetail;
	AppFunctions objAppFunctions=new AppFunctions(); 
	String strBillNo="0";
	String SrNo,ItemName,quty,rate,totalamount;
	String Name,City,Billno,BillDate,TotalDagina,SubTotal,Disc,GrandTotal,Packing,RoundOff,Total;
	SharedPreferences sharedData; 
	/**
	 * Shorthand for the gravity and typeface constants passed to `getHeaderView`.
	 */
	int wht=20,rigtgravity=Gravity.RIGHT,leftgravity=Gravity.LEFT,BoldText=Typeface.BOLD,NormaText=Typeface.NORMAL;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.bill_detail_fragment, null);
		sharedData =getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
		// Falls back to "0" when no bill number has been stored.
		strBillNo=sharedData.getString("BillNo", "0");
		tableBillDetail=(TableLayout) rootView.findViewById(R.id.tableBillDetail);
		// Each new view starts with an empty table, since the rows are only appended after the
		// request returns.
		new getBillDetails().execute();
		return rootView;
		
	}

  private class getBillDetails extends AsyncTask<Void, Void, Void>
	{
		JSONObject jsnparams,jsnResponse;
		String strResult="";
		@Override
		protected void onPreExecute() 
	    {	
			try {
				jsnparams=new JSONObject();
				// The request is keyed by bill number and the year shared by `MainActivity`, along
				// with the session token.
				jsnparams.put("billno", strBillNo);
				jsnparams.put("year", MainActivity.year);
				jsnparams.put("token", AppFunctions.token);
			} catch (Exception e) {
				
			}
		}
		@Override
		protected Void doInBackground(Void... params) 
		{
			// A null response becomes the text "null", which passes the length check and then
			// fails the JSON parse, so no rows are drawn.
			strResult=objAppFunctions.CallWebService("GetBillDetail", jsnparams, "UserOps.svc/")+"";
			return null;
		}
		@Override
		protected void onPostExecute(Void result) 
		{
			if(strResult.length()>0)	 
            {
	             try 
	             {
	            	 // Expects `GetBillDetailResult` holding `BillMaster` (with its `BillDetail`
	            	 // item array) and `Response`; a missing key skips the whole table.
	            	 JSONObject   json = new JSONObject(strResult);
	            	 jsnGetBillDetailResult=json.getJSONObject("GetBillDetailResult");
	            	 jsnBillMaster=jsnGetBillDetailResult.getJSONObject("BillMaster");
    				 jsnBillDetail=jsnBillMaster.getJSONArray("BillDetail");
    				 jsnResponse=jsnGetBillDetailResult.getJSONObject("Response");
    				 setHeaders();
    				 SetDetails();
    				 SetFooters();
				} catch (Exception e) {
					
				}
            }	 
		}
	}
  public void  setHeaders()
 {

	 
  // A missing key stops the reads below; unread fields keep earlier values (null on first use), so
  // a row can show "Name : null".
  try {
	  Name=jsnBillMaster.getString("PartyName");
	  City=jsnBillMaster.getString("City");
	  Billno=jsnBillMaster.getString("BillNo");
	  BillDate=jsnBillMaster.getString("BillDate"); 
} catch (Exception e) {
	e.printStackTrace();
} 
	 
	 TableRow.LayoutParams rowlayparam=new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	 TableRow tbheader = new TableRow(getActivity());
	 tbheader.setLayoutParams(rowlayparam);	
	
	 // Weights of 50, 25 and 25 add to 100, so the cells take half, a quarter and a quarter of the
	 // row.
	 tbheader.addView(getHeaderView("Name : "+Name,50,leftgravity,BoldText));
	
	 tbheader.addView(getHeaderView("Bill No.:",25,rigtgravity,BoldText));
	 tbheader.addView(getHeaderView(Billno,25,rigtgravity,BoldText));
	 
	 tableBillDetail.addView(tbheader);

	 TableRow tbheader1 = new TableRow(getActivity());
	 tbheader1.setLayoutParams(rowlayparam);	
	
	 tbheader1.addView(getHeaderView("City : "+City,50,leftgravity,BoldText));
	
	 tbheader1.addView(getHeaderView("Bill Date:",25,rigtgravity,BoldText));
	 tbheader1.addView(getHeaderView(BillDate,25,rigtgravity,BoldText));
	
	 tableBillDetail.addView(tbheader1);

	 TableRow colHeading= new TableRow(getActivity());
	 colHeading.setLayoutParams(rowlayparam);

	 // Column weights 10/30/10/25/25 match the cells that `SetDetails` builds for each item row.
	 colHeading.addView(getHeaderView("Sr No.",10,rigtgravity,BoldText));
	 colHeading.addView(getHeaderView("Particulars",30,rigtgravity,BoldText));
	 colHeading.addView(getHeaderView("Qty.",10,rigtgravity,BoldText));
	 colHeading.addView(getHeaderView("Rate",25,rigtgravity,BoldText));
	 colHeading.addView(getHeaderView("Total Amount",25,rigtgravity,BoldText));
	   
	 tableBillDetail.addView(colHeading);
	   
	 
	
 
 }
 public void SetDetails()
	{
	 
		TableRow.LayoutParams rowlayparam=new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// `i` indexes the JSON array, while `j` is the serial shown starting at 1, so item 0 shows
		// "1".
		for(int i=0,j=1;i<jsnBillDetail.length();i++,j++)
		{
			// A row with a missing key is skipped, but `j` still advances, so the shown serials
			// then jump by one.
			try {
				SrNo=j+"";
				ItemName=jsnBillDetail.getJSONObject(i).getString("ItemName");
				quty=jsnBillDetail.getJSONObject(i).getString("Qty");
				rate=jsnBillDetail.getJSONObject(i).getString("Rate");
				totalamount=jsnBillDetail.getJSONObject(i).getString("Amount");
				
				TableRow tbdetail = new TableRow(getActivity());
				// One params object is shared by every item row; setting the same margins again
				// has no further effect.
				rowlayparam.setMargins(0, 10, 0, 10);
				 tbdetail.setLayoutParams(rowlayparam);
				
				 tbdetail.addView(getHeaderView(SrNo,10,rigtgravity,NormaText));
				
				 tbdetail.addView(getHeaderView(ItemName,30,rigtgravity,NormaText));
				 tbdetail.addView(getHeaderView(quty,10,rigtgravity,NormaText));
				 tbdetail.addView(getHeaderView(rate,25,rigtgravity,NormaText));
				 tbdetail.addView(getHeaderView(totalamount,25,rigtgravity,NormaText));
				 
				 
				 tableBillDetail.addView(tbdetail);
			
			} catch (Exception e) {
				
			}
		}
	}

 public void SetFooters()
	{
		try {
			Total="0.00";RoundOff="0.00";Disc="0.00";GrandTotal="0.00";Packing="0.00";SubTotal="0.00";
			// All footer rows are built inside one try, so a missing key here leaves out the whole
			// footer.
			Disc=jsnBillMaster.getString("Discount"); 
			TotalDagina= jsnBillMaster.getString("TotalDagina");
			SubTotal= jsnBillMaster.getString("SubTotal");
			GrandTotal=jsnBillMaster.getString("NetAmount");
			Packing=jsnBillMaster.getString("Packing");	
			RoundOff=jsnBillMaster.getString("RoundOff");
			//contructing layout for rows 
			  
			 TableRow.LayoutParams rowlayparam=new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			 // The spacer row and the Total row share these params, so both get the 100-pixel top
			 // margin.
			 rowlayparam.setMargins(0, 100, 0, 10);
			
			 TableRow rowfooter = new TableRow(getActivity());
		  	 rowfooter.setLayoutParams(rowlayparam);
				 rowfooter.addView(getHeaderView("   ",100,rigtgravity,NormaText));
			 tableBillDetail.addView(rowfooter);	
				
			 TableRow rowfooter2 = new TableRow(getActivity());
		  	 rowfooter2.setLayoutParams(rowlayparam);
		  	 
			 rowfooter2.addView(getHeaderView("Total",40,leftgravity,BoldText));			
			 rowfooter2.addView(getHeaderView(TotalDagina,10,rigtgravity,BoldText));
			 rowfooter2.addView(getHeaderView("SubTotal",25,rigtgravity,BoldText));
			 rowfooter2.addView(getHeaderView(SubTotal ,25,rigtgravity,BoldText));
			 tableBillDetail.addView(rowfooter2);
			 
			 // Rows four to six are added without params of their own, so the table gives them
			 // defaults with no margins.
			 TableRow rowfooter3 = new TableRow(getActivity());
			 // This row gets its own params object, so the two footer rows above keep their
			 // margins.
			 rowlayparam=new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			 rowlayparam.setMargins(0, 0, 0, 10);
			 
			 rowfooter3.setLayoutParams(rowlayparam);
			 rowfooter3.addView(getHeaderView("Terms and conditions",50,leftgravity,BoldText));
			 rowfooter3.addView(getHeaderView("-Disc",25,rigtgravity,BoldText));
			 rowfooter3.addView(getHeaderView(Disc,25,rigtgravity,BoldText));
			 tableBillDetail.addView(rowfooter3);
				
			 TableRow rowfooter4 = new TableRow(getActivity());
			 rowfooter4.addView(getHeaderView("1. Subject to Ahmedabad Jurisdiction only.",50,leftgravity,BoldText));			
			 rowfooter4.addView(getHeaderView("+Packing",25,rigtgravity,BoldText));
			 rowfooter4.addView(getHeaderView(Packing,25,rigtgravity,BoldText));
			 tableBillDetail.addView(rowfooter4);
			 
			 TableRow rowfooter5= new TableRow(getActivity());
			 rowfooter5.addView(getHeaderView("2. No return and no exchange of goods.",50,leftgravity,BoldText));			
			 rowfooter5.addView(getHeaderView("+/-RoundOff",25,rigtgravity,BoldText));
			 rowfooter5.addView(getHeaderView(RoundOff,25,rigtgravity,BoldText));
			 tableBillDetail.addView(rowfooter5);
			 
			 TableRow rowfooter6= new TableRow(getActivity());
			 rowfooter6.addView(getHeaderView("1. E.& O.E",50,leftgravity,BoldText));			
			 rowfooter6.addView(getHeaderView("Grand Total",25,rigtgravity,BoldText));
			 rowfooter6.addView(getHeaderView(GrandTotal,25,rigtgravity,BoldText));
			 tableBillDetail.addView(rowfooter6);
			 // Adds ten blank spacer rows before the closing line.
			 insertBlankRow(10);
			 TableRow rowfooter7= new TableRow(getActivity());
			 rowfooter7.addView(getHeaderView("THANKS !! VISIT AGAIN !!",100,Gravity.CENTER,BoldText));
			 tableBillDetail.addView(rowfooter7);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}		
	}
 /**
  * Appends `NoOfRows` rows, each holding a single blank cell of weight 100; zero or a negative
  * count adds nothing.
  */
 public void insertBlankRow(int NoOfRows)
 {
	 for(int i=0;i<NoOfRows;i++)
	 {
		 TableRow.LayoutParams rowlayparam=new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		 TableRow BlankRow= new TableRow(getActivity());
		 BlankRow.setLayoutParams(rowlayparam);
		 BlankRow.addView(getHeaderView("   ",100,Gravity.CENTER,BoldText));
		 tableBillDetail.addView(BlankRow);
	 }
}
 
	/**
	 * Width 0 plus a weight makes each cell's share of the row proportional to `percent`. Passing
	 * a null typeface with `style` applies bold or normal to the default font.
	 */
	public TextView getHeaderView(String msg,int percent,int gravity,int style)
 {
	 TextView headerText = new TextView(getActivity());
	 TableRow.LayoutParams rowlayparam=new TableRow.LayoutParams(0,LayoutParams.WRAP_CONTENT,percent);
	 headerText.setLayoutParams(rowlayparam);
	 headerText.setText(msg);
	 headerText.setGravity(gravity);
	 headerText.setTypeface(null, style);
	 return headerText;
 }
}
