/*
 * Fetches a party's pending bills from a web service, shows them grouped by party in an on-screen
 * table, and on request writes the same data into an A5 PDF that it shares through a send intent.
 * onCreate reads the party id and city from shared preferences and the report settings from intent
 * extras, then starts GetPendingBills. That task's onPostExecute stores the parsed "Parties" array
 * in jsnParties and calls SetDetails to build the table rows. The share button runs
 * CreatePendingBillsPDF, which reads the same jsnParties, writes PendingBill.pdf once (tracked by
 * IsPdfCreated) and shares it. Both outputs compute each party's total remaining the same way.
 */
package com.zenvino.srsoftware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingBillActivity extends Activity {
	ProgressBar progressBar;
	/**
	 * Holds the "GetPartyPendingBillsResult" object. jsnParties holds its "Parties" array, which
	 * both SetDetails and CreatePendingBill read.
	 */
	JSONObject jsnGetPartyCollectionResult;
	JSONArray jsnParties;
	String partyid,partycity,strdatefrom,strdateto;
	TableLayout tableDetail;
	SharedPreferences sharedKeys;
	TextView txtheading;
	FloatingActionButton fabsharepedingbill;
	/**
	 * Reassigned for each party in both rendering loops, so afterwards it holds only the last
	 * party's bills.
	 */
	JSONArray jsnBills;
	String strDate;
	AppFunctions objAppFunctions = new AppFunctions();
	/**
	 * Set to true only after the PDF document closes without an exception. Once it is true, later
	 * share clicks skip regeneration and share the existing file again.
	 */
	Boolean IsPdfCreated=false;
	String strType="",strReportType="",strPartyType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_bill_activity);

		sharedKeys = getSharedPreferences("SampleShopPrefs",0);
		partyid = sharedKeys.getString("pending_partyid", "");
		partycity= sharedKeys.getString("pending_partycity", "");
		tableDetail=(TableLayout)findViewById(R.id.tableDetail);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		txtheading=(TextView)findViewById(R.id.txtheading);
		fabsharepedingbill=(FloatingActionButton)findViewById(R.id.fabsharependingbill);
		fabsharepedingbill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					new PendingBillActivity.CreatePendingBillsPDF().execute();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});

		// Every extra has a default. The party type defaults to strType plus " Party", for example
		// "Sale Party", and is both sent to the service and shown in the heading.
		final Bundle bundle = getIntent().getExtras();
		strType = bundle.getString("Type", "Sale");
		strDate = bundle.getString("billsDate", "");
		strReportType = bundle.getString("ReportType", "Sale Pending Bills");
		strPartyType = bundle.getString("partytype", strType + " Party");
		setTitle(strReportType);
		txtheading.setText(strPartyType + " Pending Bill");
		GetPendingBills task=new GetPendingBills();
		task.execute();
	}
	/**
	 * Deletes each entry directly inside the report directory. File.delete does not recurse, so a
	 * subfolder that still has contents stays.
	 */
	private void CleanupDirectory()
	{
		File vDocFolder = getExternalFilesDir(AppFunctions.ReportDirectory);
		if (vDocFolder.exists() && vDocFolder.isDirectory()) {
			String[] children = vDocFolder.list();
			for (int i = 0; i < children.length; i++) {
				new File(vDocFolder, children[i]).delete();
			}
		}
	}
	/**
	 * Builds an A5 PDF with 7pt margins at <report dir>/PendingBill.pdf. It holds one header table
	 * with the company name, address and mobile number, then one table per party with its bills
	 * and a total row.
	 */
	private void CreatePendingBill(){
		int i,j;
		float[] columnWidth;
		Document document = new Document(PageSize.A5,7,7,7,7);
		try{
			// Clearing the folder first leaves the new PDF as the only report file there.
			CleanupDirectory();
			File vDocFolder = getExternalFilesDir(AppFunctions.ReportDirectory);
			if(!vDocFolder.exists())
			{
				vDocFolder.mkdir();
			}
			PdfWriter.getInstance(document,new FileOutputStream(vDocFolder.getAbsoluteFile()+"/PendingBill.pdf"));
			document.open();
			Font fontCmpTitle=new Font(Font.FontFamily.TIMES_ROMAN,12,Font.BOLD);
			Font fontHeader=new Font(Font.FontFamily.TIMES_ROMAN,10,Font.BOLD);
			Font fontCmpDesc=new Font(Font.FontFamily.TIMES_ROMAN,10,Font.NORMAL);
			// The six relative widths sum to 100, so Bill No. and Days each get 10% and the four
			// middle columns 20% each. A cell with colspan 6 fills a whole row.
			columnWidth = new float[] { 10, 20, 20,20,20,10};
			PdfPTable header = new PdfPTable(columnWidth);
			header.setSpacingAfter(10f);
			header.setWidthPercentage(100f);
			// The last argument is the font style. Font.BOLD is 1 and Font.NORMAL is 0, so the
			// name is bold and the address and phone are plain.
			header.addCell(getLabelCell(HomeFragment.Cmpname,fontCmpTitle,0,6,Element.ALIGN_CENTER,Font.NORMAL,1));
			header.addCell(getLabelCell(HomeFragment.CmpAddress,fontCmpDesc,0,6,Element.ALIGN_CENTER,Font.NORMAL,0));
			header.addCell(getLabelCell(HomeFragment.Cmpmobno,fontCmpDesc,0,6,Element.ALIGN_CENTER,Font.NORMAL,0));
			document.add(header);

			for(i = 0; i < jsnParties.length(); i++)
			{
				// The per-party try means a malformed party entry is skipped after printing its
				// stack trace, and the remaining parties are still written.
				try{
					PdfPTable tblData = new PdfPTable(columnWidth);
					tblData.setSpacingAfter(10f);
					tblData.setWidthPercentage(100f);
					// The city is read from each party entry, falling back to partycity when absent.
					tblData.addCell(getLabelCell(jsnParties.getJSONObject(i).getString("PartyName") + " " + jsnParties.getJSONObject(i).optString("PartyCity", partycity),fontCmpTitle,0,6,Element.ALIGN_CENTER,Font.NORMAL,1));
					tblData.addCell(getLabelCell("Bill No.",fontHeader,0,0,Element.ALIGN_CENTER,Font.BOLD,false,false,true,true));
					tblData.addCell(getLabelCell("Bill Date.",fontHeader,0,0,Element.ALIGN_CENTER,Font.BOLD,false,false,true,true));
					tblData.addCell(getLabelCell("Net Amt.",fontHeader,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,true,true));
					tblData.addCell(getLabelCell("Paid Amt.",fontHeader,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,true,true));
					tblData.addCell(getLabelCell("Rem Amt.",fontHeader,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,true,true));
					tblData.addCell(getLabelCell("Days",fontHeader,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,true,true));
					jsnBills=jsnParties.getJSONObject(i).getJSONArray("Bills");
					double TotalRemaining=0d;
					for(j=0; j < jsnBills.length(); j++){
						String strDays="",strPartyAmount="", strNetAmount="", strBillDate="",strBillNo="",strPaidAmount="";
						strBillNo=jsnBills.getJSONObject(j).getString("BillNo");
						strBillDate=jsnBills.getJSONObject(j).getString("BillDate");
						strDays=jsnBills.getJSONObject(j).getString("Days");
						strPartyAmount=jsnBills.getJSONObject(j).getString("OrignalAmount");
						strNetAmount=jsnBills.getJSONObject(j).getString("NetAmount");
						// the original and paid amounts are shown on the first bill row only
						if(j==0)
						{
							try {
								// Paid is original minus net. For example, "1500" and "400" give
								// "1100.00". Locale.US on the net amount keeps a dot decimal, so
								// the parseDouble of the net amount below still accepts the
								// formatted value.
								strPaidAmount = String.format("%.2f", Double.parseDouble(strPartyAmount) - Double.parseDouble(strNetAmount));
								strPartyAmount=String.format("%.2f",Double.parseDouble(strPartyAmount));
								strNetAmount=String.format(Locale.US,"%.2f",Double.parseDouble(strNetAmount));
							}
							catch (Exception ex){
								ex.printStackTrace();
							}
						}
						else
						{
							// From the second bill on, net amount and days are shown as received
							// and the paid column stays blank.
							strPartyAmount="";
						}
						tblData.addCell(getLabelCell(strBillNo,fontCmpDesc,0,0,Element.ALIGN_CENTER,Font.BOLD,false,false,false,false));
						tblData.addCell(getLabelCell(strBillDate,fontCmpDesc,0,0,Element.ALIGN_CENTER,Font.BOLD,false,false,false,false));
						tblData.addCell(getLabelCell(strPartyAmount,fontCmpDesc,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,false,false));
						tblData.addCell(getLabelCell(strPaidAmount,fontCmpDesc,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,false,false));
						tblData.addCell(getLabelCell(strNetAmount,fontCmpDesc,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,false,false));
						tblData.addCell(getLabelCell(strDays,fontCmpDesc,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,false,false));
						// Only positive, parseable net amounts are summed. For example, nets 400,
						// -50 and "abc" give a total of 400.00.
						try{
							if (Double.parseDouble(strNetAmount) > 0) {
								TotalRemaining = TotalRemaining + Double.parseDouble(strNetAmount);
							}
						}
						catch (Exception ex){
						}

					}
					// A colspan of 4 covers Bill No. through Paid Amt., so the total sits under
					// Rem Amt. and a blank cell fills the Days column, completing the six columns.
					tblData.addCell(getLabelCell("Total Remaining",fontHeader,0,4,Element.ALIGN_RIGHT,Font.BOLD,false,false,true,true));
					tblData.addCell(getLabelCell(String.format("%.2f",TotalRemaining),fontHeader,0,0,Element.ALIGN_RIGHT,Font.BOLD,false,false,true,true));
					tblData.addCell(getLabelCell(" ",fontHeader,0,0,Element.ALIGN_CENTER,Font.BOLD,false,false,true,true));
					document.add(tblData);
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			document.close();
			IsPdfCreated=true;
		}
		catch (Exception ex){
			ex.printStackTrace();
			document.close();
		}

	}
	/**
	 * Builds a borderless cell. The third int sets the row span and the fourth the column span,
	 * each only when greater than zero. The style from the last argument is applied to the passed
	 * Font object itself.
	 */
	private PdfPCell getLabelCell(String strElement,Font fontCmpTitle,int notintialize,int colspanvalue,int alignmentval, int alignmentFont,int fontStyle)
	{
		Phrase phraseObject= null;
		PdfPCell cell = new PdfPCell();
		cell.setPaddingBottom(3);
		fontCmpTitle.setStyle(fontStyle);
		phraseObject=new Phrase(strElement,fontCmpTitle);
		cell.setPhrase(phraseObject);
		cell.setBorder(0);
		cell.setHorizontalAlignment(alignmentval);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		if(colspanvalue>0)cell.setColspan(colspanvalue);
		if(notintialize>0)cell.setRowspan(notintialize);
		return cell;
	}
	/**
	 * Starts with no border and ORs in each requested side. For example, top and bottom give
	 * TOP|BOTTOM, the ruled style used for the column heading and total rows.
	 */
	private PdfPCell getLabelCell(String strElement,Font fontCmpTitle,int notintialize,int colspanvalue,int alignmentval, int alignmentFont,boolean border_left, boolean border_right, boolean border_top, boolean border_bottom)
	{
		Phrase phraseObject= null;
		PdfPCell cell = new PdfPCell();
		fontCmpTitle.setStyle(alignmentFont);
		phraseObject=new Phrase(strElement,fontCmpTitle);
		cell.setPhrase(phraseObject);
		cell.setBorder(0);
		cell.setHorizontalAlignment(alignmentval);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		if(colspanvalue>0)cell.setColspan(colspanvalue);
		if(notintialize>0)cell.setRowspan(notintialize);
		if(border_left==true)cell.setBorder((cell.getBorder() | Rectangle.LEFT));
		if(border_top==true)cell.setBorder((cell.getBorder() | Rectangle.TOP));
		if(border_bottom==true)cell.setBorder((cell.getBorder() | Rectangle.BOTTOM));
		if(border_right==true)cell.setBorder((cell.getBorder() | Rectangle.RIGHT));
		cell.setPaddingBottom(3);
		return cell;
	}
	/**
	 * Same as the ten-argument form, and also fills the cell with the given background colour.
	 */
	private PdfPCell getLabelCell(String strElement,Font fontCmpTitle,int notintialize,int colspanvalue,int alignmentval, int alignmentFont, BaseColor colorBG, boolean border_left, boolean border_right, boolean border_top, boolean border_bottom)
	{
		Phrase phraseObject= null;
		PdfPCell cell = new PdfPCell();
		fontCmpTitle.setStyle(alignmentFont);
		cell.setBackgroundColor(colorBG);
		phraseObject=new Phrase(strElement,fontCmpTitle);
		cell.setPhrase(phraseObject);
		cell.setBorder(0);
		cell.setHorizontalAlignment(alignmentval);
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		if(colspanvalue>0)cell.setColspan(colspanvalue);
		if(notintialize>0)cell.setRowspan(notintialize);
		if(border_left==true)cell.setBorder((cell.getBorder() | Rectangle.LEFT));
		if(border_top==true)cell.setBorder((cell.getBorder() | Rectangle.TOP));
		if(border_bottom==true)cell.setBorder((cell.getBorder() | Rectangle.BOTTOM));
		if(border_right==true)cell.setBorder((cell.getBorder() | Rectangle.RIGHT));
		cell.setPaddingBottom(3);
		return cell;
	}
	/**
	 * Shows a progress dialog on the UI thread, builds the PDF in the background if needed, then
	 * dismisses the dialog and opens a share chooser for the file.
	 */
	private class CreatePendingBillsPDF extends AsyncTask<Void, Void, Void> {
		ProgressDialog pdialog=new ProgressDialog(PendingBillActivity.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdialog.setTitle("Generating Pdf");
			pdialog.setMessage("Please wait");
			pdialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Skips the rebuild when a PDF was already written, so the file on disk is shared
				// as it is.
				if(IsPdfCreated==false) {
					CreatePendingBill();
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			super.onPostExecute(unused);
			try {
				if(pdialog.isShowing() ==true) pdialog.dismiss();
				File vDocFolder = getExternalFilesDir(AppFunctions.ReportDirectory);
				// Sharing happens only when this session produced the file and the folder still
				// exists.
				if (IsPdfCreated && vDocFolder.exists()) {
					File filetoattach = new File(vDocFolder, "PendingBill.pdf");
					// The content URI uses the package name plus a fixed suffix as its authority,
					// so the receiving app reads the file through the URI rather than a raw path.
					Uri contentUri = GenericFileProvider.getUriForFile(PendingBillActivity.this, getPackageName() + ".my.package.name.provider", filetoattach);
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.setType("application/pdf");
					// The read-grant flag on the intent gives the chosen receiving app read access
					// to this URI.
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					grantUriPermission(getPackageName(), contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
					PendingBillActivity.this.startActivity(shareIntent);
				}
			}
			catch (Exception ex){
				ex.printStackTrace();
			}

		}
	}
	/**
	 * Posts the request parameters to the service off the UI thread, then parses the reply and
	 * fills the table on the UI thread.
	 */
	private class GetPendingBills extends AsyncTask<Void, Void, Void> {
		JSONObject jsnparams,jsnResponse;
		String strResult;
		@Override
		protected void onPreExecute() {
			try{
				progressBar.setVisibility(View.VISIBLE);
				// The parameters combine the saved party id and city, the intent's date and party
				// type, and the database name, year and token held elsewhere.
				jsnparams=new JSONObject();
				jsnparams.put("dbName",AppFunctions.Databasename);
				jsnparams.put("city",partycity);
				jsnparams.put("partyid",partyid);
				jsnparams.put("year",MainActivity.year);
				jsnparams.put("date",strDate);
				jsnparams.put("token",AppFunctions.token);
				jsnparams.put("PartyType",strPartyType);
			}
			catch (Exception ex){
			}

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Both branches call GetPartyPendingBills on UserOps.svc/ with the same parameters, so
			// strType does not change the request here.
			if(strType.equalsIgnoreCase("Sale")){
				// String.valueOf turns a null reply into "null". That passes the length check
				// below, fails JSON parsing, and ends in the "No Data Found" alert.
				strResult= String.valueOf(objAppFunctions.CallWebService("GetPartyPendingBills",jsnparams,"UserOps.svc/"));
			}
			else
			{
				strResult= String.valueOf(objAppFunctions.CallWebService("GetPartyPendingBills",jsnparams,"UserOps.svc/"));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if(strResult.length()>0)
			{
				try {
					JSONObject jsnobj=new JSONObject(strResult);
					jsnGetPartyCollectionResult=jsnobj.getJSONObject("GetPartyPendingBillsResult");
					jsnParties= jsnGetPartyCollectionResult.getJSONArray("Parties");
					jsnResponse = jsnGetPartyCollectionResult.getJSONObject("Response");
					// The table is filled only when Status equals "Success" in any letter case.
					// Any other status shows neither rows nor an alert.
					if(jsnResponse.getString("Status").equalsIgnoreCase("Success"))
					{
						SetDetails();
					}
				} catch (Exception e) {
					objAppFunctions.showAlertDialog(getApplicationContext(), "No Data Found");
					e.printStackTrace();
				}
			}
			else
			{
				objAppFunctions.showAlertDialog(getApplicationContext(), "No Data Found");
			}
			// Runs on every path, so the progress bar is hidden whether or not data loaded.
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Appends rows to tableDetail without clearing it first. Per party it adds a name row, a
	 * heading row, one row per bill, a total row and a blank spacer.
	 */
	public void SetDetails() {
		String strBillNo,strBillDate,strDays,strNetAmount, strPartyAmount, strPartyName="";
		TableRow.LayoutParams tableRowParams=
				new TableRow.LayoutParams
						(TableRow.LayoutParams.MATCH_PARENT,
								TableRow.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < jsnParties.length(); i++) {
			try{
				strPartyName=jsnParties.getJSONObject(i).getString("PartyName");
				// Overwrites the partycity field with each party's city. After the loop it holds
				// the last party's city, which the PDF uses as its fallback.
				partycity=jsnParties.getJSONObject(i).getString("PartyCity");
				TableRow rowheader=new TableRow(this);
				rowheader.setLayoutParams(tableRowParams);
				rowheader.addView(getHeaderView(strPartyName + " - " +partycity,100,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,1));
				rowheader.setBackgroundColor(Color.parseColor("#F2F2F4"));
				tableDetail.addView(rowheader);

				TableRow headingrow=new TableRow(this);
				headingrow.setLayoutParams(tableRowParams);
				headingrow.setBackgroundResource(R.drawable.border_bottom_black);
				// The column weights 15, 15, 15, 20, 25 and 10 sum to 100, matching the 100 weight
				// of the party name row above.
				headingrow.addView(getHeaderView("Bill No.",15,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,1));
				headingrow.addView(getHeaderView("Bill Date ",15,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,1));
				headingrow.addView(getHeaderView("Total Amt.",15,Gravity.RIGHT,1));
				headingrow.addView(getHeaderView("Paid Amt.",20,Gravity.RIGHT,1));
				headingrow.addView(getHeaderView("Rem.Amt",25,Gravity.RIGHT,1));
				headingrow.addView(getHeaderView("Days ",10,Gravity.RIGHT,1));
				headingrow.setBackgroundColor(Color.parseColor("#F2F2F4"));
				tableDetail.addView(headingrow);

				jsnBills=jsnParties.getJSONObject(i).getJSONArray("Bills");
				double TotalRemaining=0d;
				for(int j=0; j < jsnBills.length(); j++){
					strBillNo=jsnBills.getJSONObject(j).getString("BillNo");
					strBillDate=jsnBills.getJSONObject(j).getString("BillDate");
					strDays=jsnBills.getJSONObject(j).getString("Days");
					strPartyAmount=jsnBills.getJSONObject(j).getString("OrignalAmount");
					strNetAmount=jsnBills.getJSONObject(j).getString("NetAmount");
					TableRow row=new TableRow(this);
					row.setLayoutParams(tableRowParams);
					String strPaidAmount="";
					// the original and paid amounts are shown on the first bill row only
					if(j==0)
					{
						try {
							strPaidAmount = String.format("%.2f", Double.parseDouble(strPartyAmount) - Double.parseDouble(strNetAmount));
							strPartyAmount=String.format("%.2f",Double.parseDouble(strPartyAmount));
							strNetAmount=String.format(Locale.US,"%.2f",Double.parseDouble(strNetAmount));
						}
						catch (Exception ex){
						}
					}
					else
					{
						strPartyAmount="";
					}
					row.addView(getHeaderView(strBillNo,15,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,Typeface.NORMAL));
					row.addView(getHeaderView(strBillDate,15,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,Typeface.NORMAL));
					row.addView(getHeaderView(strPartyAmount,15,Gravity.RIGHT,Typeface.NORMAL));
					row.addView(getHeaderView(strPaidAmount,20,Gravity.RIGHT,Typeface.NORMAL));
					row.addView(getHeaderView(strNetAmount,25,Gravity.RIGHT,Typeface.NORMAL));
					TextView txtView = getHeaderView(strDays,10,Gravity.RIGHT,Typeface.NORMAL);
					txtView.setPadding(3, 3, 10, 3);
					row.addView(txtView);

					// Rows alternate by index: the first bill and every other even index are dark
					// grey (#BABABA), and odd indexes are light grey.
					if (j % 2 > 0) {
						row.setBackgroundColor(Color.parseColor("#F2F2F4"));
					} else {
						row.setBackgroundColor(Color.parseColor("#BABABA"));
					}
					tableDetail.addView(row);
					try {
						if (Double.parseDouble(strNetAmount) > 0) {
							TotalRemaining = TotalRemaining + Double.parseDouble(strNetAmount);
						}
					} catch (Exception ex) {
					}
				}
				TableRow rowTotal=new TableRow(this);
				rowTotal.setLayoutParams(tableRowParams);
				rowTotal.setBackgroundResource(R.drawable.border_bottom_black);
				// A weight of 65 equals 15+15+15+20, so the total lines up under the 25-weight
				// remaining-amount column.
				rowTotal.addView(getHeaderView("Total",65,Gravity.RIGHT,1));
				rowTotal.addView(getHeaderView(String.format("%.2f",TotalRemaining),25,Gravity.RIGHT,1));
				rowTotal.addView(getHeaderView("",10,Gravity.RIGHT,1));
				rowTotal.setBackgroundColor(Color.parseColor("#F2F2F4"));
				tableDetail.addView(rowTotal);

				// Adds a 50-pixel gap before the next party's block.
				InsertBlankRow(50);

			}
			catch (Exception e){
			}
		}
	}

	/**
	 * The height in pixels is applied to the TextView's own layout params, which set the row's
	 * height.
	 */
	public void InsertBlankRow(int RowHeight) {
		ViewGroup.LayoutParams rowParams = new ViewGroup.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,RowHeight);
		TableRow row=new TableRow(this);
		TextView tv=getHeaderView("", 100,Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL,1);
		ViewGroup.LayoutParams layoutparams=tv.getLayoutParams();
		layoutparams.height=RowHeight;
		tv.setLayoutParams(layoutparams);
		row.addView(tv);
		tableDetail.addView(row);
	}



	/**
	 * Uses zero width plus a weight, so the cells in a row share its width in proportion to their
	 * weights. setBold is a Typeface style constant, where 1 is bold and Typeface.NORMAL is 0.
	 */
	public TextView getHeaderView(String strColumnHeading,int intwidth, int alignment, int setBold){
		TableRow.LayoutParams tableRowParamsName=
				new TableRow.LayoutParams(0,
						TableRow.LayoutParams.WRAP_CONTENT,intwidth);
		TextView mHeaderTV=new TextView(this);
		mHeaderTV.setLayoutParams(tableRowParamsName);
		mHeaderTV.setText(strColumnHeading);
		mHeaderTV.setGravity(alignment);
		mHeaderTV.setPadding(1, 1, 1, 1);
		mHeaderTV.setTextColor(Color.BLACK);
		mHeaderTV.setTypeface(null,setBold);
		return mHeaderTV;
	}


}
