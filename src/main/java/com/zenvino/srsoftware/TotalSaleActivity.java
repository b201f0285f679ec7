/*
 * Loads a sales report from a web service and shows it as a list with totals. onCreate reads the
 * date range and party filters from shared preferences and the report type from the intent extras,
 * then starts GetTotalSale. That task builds a JSON request on the UI thread, calls the service in
 * the background and, when the response status is Success, hands the TotalSaleList array to
 * SetDetails. SetDetails turns each entry into a row item for TotalSaleAdapter and sums subtotal,
 * discount and net amount for the footer. CreatePdf separately copies the rows of tableDetail into
 * a seven-column A4 PDF table.
 */
package com.zenvino.srsoftware;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TotalSaleActivity extends Activity{
	TableLayout tableDetail;
	TextView txtTotal,txtsubtotal,txttotaldisc,txtheading;
	ProgressBar progressBar;
	AppFunctions objAppFunctions=new AppFunctions();
	String SubTotal ,Disc,NetAmout,BillNo,BillDate,PartyName,CityName;
	ListView lstdetail;
	/**
	 * Holds the GetTotalSaleResult object of the last response; jsnDetail is its TotalSaleList
	 * array.
	 */
	JSONObject jsnGetPartyCollectionResult;
	JSONArray jsnDetail;
	ArrayList<TotalSale_Row_Item> salesList = new ArrayList<TotalSale_Row_Item>();
	TotalSaleAdapter dataAdapter;
	Button btnsharepdf;
	/**
	 * strType only chooses the branch in GetTotalSale.doInBackground; strReportType is sent as the
	 * request's type and shown in the heading.
	 */
	Bundle bundle; String strType = "";
	String strReportType = "Sale";
	String strdatefrom,strdateto,partycity,partyid;
	SharedPreferences sharedKeys;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_sale_activity);
		sharedKeys=getSharedPreferences("DemoShopPrefs", 0);
		btnsharepdf=(Button) findViewById(R.id.btnsharepdf);
		strdatefrom=sharedKeys.getString("TotalSaleDateFrom", "");
		strdateto=sharedKeys.getString("TotalSaleDateTo", "");
		partyid=sharedKeys.getString("partyid", "");
		partycity=sharedKeys.getString("partycity", "");
		txtTotal = (TextView) findViewById(R.id.txttotal);
		txtsubtotal= (TextView) findViewById(R.id.txtsubtotal);
		txttotaldisc= (TextView) findViewById(R.id.txttotaldisc);
		tableDetail=(TableLayout) findViewById(R.id.tableDetail);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		lstdetail=(ListView) findViewById(R.id.lstsales);
		txtheading = (TextView) findViewById(R.id.txtheading);
		setTitle("Total Sale");	
		
		// The activity must be started with extras, since getExtras returns null when there are
		// none and the next line would then fail.
		bundle = getIntent().getExtras();
		strType = bundle.getString("Type", "Sale");
		strReportType = bundle.getString("ReportType", "Sale");
		txtheading.setText("Total " + strReportType);
		// The PDF button is hidden for every report type
		btnsharepdf.setVisibility(View.GONE);
		btnsharepdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnsharepdf.setTextColor(Color.BLACK);
				btnsharepdf.setEnabled(false);
				btnsharepdf.setEnabled(true);			
			}
		});		
		// Started last so that every filter field read by onPreExecute is already set.
		new GetTotalSale().execute();
	}	
	/**
	 * Writes one PDF cell per TextView or ImageView child in the first seven children of each
	 * tableDetail row, then returns the target file whether or not writing succeeded.
	 */
	private File CreatePdf() {
		File file = null;
		File folder = this.getExternalFilesDir("PdfReports");
		if (!folder.exists()) {
			boolean success = folder.mkdir();
		}
		file = new File(folder, "TotalSale.pdf");

		try {
			// The weights add up to 100, so each acts as a percentage: on the 595-point A4 width
			// the two 25 columns get about 149 points each.
			float[] columnWidths = new float[] { 7f, 16f,25f,25f,10f,7f,10f};
			Document docFile = new Document();
			Rectangle rectPageSize = new Rectangle(tableDetail.getLayoutParams().width, tableDetail.getLayoutParams().height );
			Font cellFont = new Font(Font.FontFamily.HELVETICA, 12);
			cellFont.setColor(BaseColor.BLACK);
			Document doc = new Document(PageSize.A4);
			// Writes to the same path as file, so the returned File names the generated PDF; an
			// existing report is overwritten.
			PdfWriter docWr = PdfWriter.getInstance(doc,new FileOutputStream(folder.getAbsolutePath() +"/TotalSale.pdf"));

			doc.open();
			doc.newPage();
			docWr.setPageEmpty(false);
			PdfPTable table = new PdfPTable(7);
			table.setWidths(columnWidths);
			// With the width locked, the table is the full page width rather than the width
			// between the margins.
			table.setTotalWidth(PageSize.A4.getWidth());
			table.setLockedWidth(true);

			docWr.getDirectContent();

			Integer count=tableDetail.getChildCount();

			for (int i=0; i<count; i++){
				// Caught per row, so a child that is not a TableRow, or an image that is not a
				// BitmapDrawable, drops only the rest of that row.
				try{

					TableRow tablerow=(TableRow) tableDetail.getChildAt(i);
					Integer countRowitems=tablerow.getChildCount();
					// getChildAt returns null past the row's last child, and null fails both
					// instanceof checks, so those positions add no cell.
					for (int j=0; j<7; j++){

						View tableview=tablerow.getChildAt(j);


						if(tableview instanceof TextView){
							TextView text=(TextView) tableview;

							Phrase phrase = new Phrase(text.getText().toString(),cellFont);
							PdfPCell cell = new PdfPCell(phrase);
							table.addCell(cell);

						}else if(tableview instanceof ImageView){
							ImageView img=(ImageView) tableview;
							Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
							ByteArrayOutputStream stream = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							Image imgPDF = Image.getInstance(stream.toByteArray());
							// The true flag scales the image to fit its cell.
							PdfPCell pdfCustomCell = new PdfPCell(imgPDF,true);
							table.addCell(pdfCustomCell);

						}
					}

				}catch (Exception e) {
					e.printStackTrace();
				}

			}

			doc.add(table);
			doc.close();
			Toast.makeText(TotalSaleActivity.this, "File created successfully.", Toast.LENGTH_LONG).show();
		} catch (Exception i) {
			i.printStackTrace();
		}		
		return file;
	}	
	/**
	 * Fills salesList from jsnDetail and sums the three amount columns, then binds the list and
	 * writes the footers.
	 */
	public void SetDetails(){

		TableRow.LayoutParams params = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		double total_subtotal = 0.0,total_netamount=0.0,total_disc=0.0;

		for(int i=0;i<jsnDetail.length();i++){
			try{
				TotalSale_Row_Item itm=new TotalSale_Row_Item();
				itm.BillNo=jsnDetail.getJSONObject(i).getString("BillNo");
				itm.BillDate=jsnDetail.getJSONObject(i).getString("BillDate");
				itm.PartyName=jsnDetail.getJSONObject(i).getString("PartyName");				
				itm.City=jsnDetail.getJSONObject(i).getString("PartyCity");
				itm.SubTotal=jsnDetail.getJSONObject(i).getString("SubTotal");
				itm.Disc=jsnDetail.getJSONObject(i).getString("Disc");
				itm.NetAmount=jsnDetail.getJSONObject(i).getString("NetAmount");
				// The item is added before its amounts are parsed, so a row whose amounts do not
				// parse still appears, and only the amounts parsed before the failure count toward
				// the totals.
				salesList.add(itm);
				double sub_total=Double.parseDouble(itm.SubTotal);
				total_subtotal+=sub_total;
				
				double disc=Double.parseDouble(itm.Disc);		
				total_disc+=disc;
				
				double netamount=Double.parseDouble(itm.NetAmount);			
				total_netamount+=netamount;
				
			}catch(Exception ex){}
		}
		// salesList is never cleared, so calling this a second time appends the same rows again.
		dataAdapter=new TotalSaleAdapter(this, salesList);
		lstdetail.setAdapter(dataAdapter);
		SetFooters(total_netamount, total_subtotal, total_disc);
	}
	/**
	 * Rounds each total to a whole number, so a net total of 1234.6 shows as 1235.
	 */
	public void SetFooters(double grand_total,Double sub_total,Double disc)
	{
		try {
			txtTotal.setText(String.format("%.0f",grand_total));
			txtsubtotal.setText(String.format("%.0f", sub_total));
			txttotaldisc.setText(String.format("%.0f", disc));	
		} catch (Exception e) {
			e.printStackTrace();}
	}

	/**
	 * Width 0 with index as the layout weight shares the row width in proportion to the weights,
	 * so weights 1 and 3 give 25% and 75%; Bold is passed to setTypeface as the style value.
	 */
	public TextView getHeaderView(String strTitle, int index, int Gravity,int Bold) {

		TableRow.LayoutParams params = new TableRow.LayoutParams(0,
				TableRow.LayoutParams.WRAP_CONTENT, index);
		TextView txtTitle = new TextView(this);
		txtTitle.setLayoutParams(params);
		txtTitle.setText(strTitle);
		txtTitle.setGravity(Gravity);
		txtTitle.setTextColor(Color.WHITE);

		txtTitle.setTypeface(null, Bold);


		return txtTitle;
	}
	/**
	 * Runs the request; onPreExecute and onPostExecute run on the UI thread, doInBackground off
	 * it.
	 */
	private class GetTotalSale extends AsyncTask<Void, Void, Void>{
		JSONObject jsnparams,jsnResponse;
		String strResult;
		@Override
		protected void onPreExecute() {
			try {
				progressBar.setVisibility(View.VISIBLE);

				// A failure while building the request is swallowed, so the call may go out with
				// only some parameters.
				jsnparams = new JSONObject();
				jsnparams.put("partycity",partycity);
				jsnparams.put("partyid",partyid);
				jsnparams.put("type",strReportType);
				jsnparams.put("datefrom",strdatefrom);
				jsnparams.put("dateto",strdateto);			
				jsnparams.put("token", AppFunctions.token);
				jsnparams.put("year", MainActivity.year);

			} catch (Exception ex) {}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if(strType.equalsIgnoreCase("Sale"))
				strResult=String.valueOf(objAppFunctions.CallWebService("GetTotalSale", jsnparams,"UserOps.svc/"));
			else
				strResult=String.valueOf(objAppFunctions.CallWebService("GetTotalSale", jsnparams,"UserOps.svc/"));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty result leaves the screen without rows, and a Status other than Success does
			// the same.
			if (strResult.length() > 0) {
				try {
					JSONObject obj = new JSONObject(strResult);

					jsnGetPartyCollectionResult = obj.getJSONObject("GetTotalSaleResult");

					jsnDetail = jsnGetPartyCollectionResult.getJSONArray("TotalSaleList");		     
					jsnResponse = jsnGetPartyCollectionResult.getJSONObject("Response");
					if (jsnResponse.getString("Status").equalsIgnoreCase("Success"))
					{
						SetDetails();
					}
				} catch (Exception ex) {ex.printStackTrace();}
			}
			// Runs on every path, so the spinner always disappears once the task finishes.
			progressBar.setVisibility(View.GONE);		
		}
	}	
}
