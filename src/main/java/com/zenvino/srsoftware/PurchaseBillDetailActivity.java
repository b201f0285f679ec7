/*
 * Shows one purchase or purchase-return bill fetched from a web service and lets the user share it
 * as a PDF. onCreate reads the bill number from shared preferences and the report type from the
 * intent extras, then starts a background fetch that posts a token, the bill number and the year.
 * The reply is parsed into a master object and a detail array, and these fill the header views,
 * the item rows and the footer table, in that order. Fields set along the way (ShowDisc,
 * TotalDagina and the header text) are read again by CreatePDF. CreatePDF draws an A5 iText
 * document into the app's external report folder, and a floating button starts a task that builds
 * it when needed and sends it through ACTION_SEND.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the parsed bill JSON and the display strings in fields, because the fetch callback, the
 * three table builders and the PDF task all read the same state. The PDF is built only from what a
 * successful fetch left here.
 */
public class PurchaseBillDetailActivity extends FragmentActivity {


    SharedPreferences sharedData;

    TextView txtbilldate, txtbillno, txtcity, txtname,txtdisc,txtheading;

    /**
     * Set in getBillDetails.onPostExecute: first the result object, then its BillMaster, whose
     * BillDetail array becomes jsnBillDetail. All stay null until a response parses.
     */
    JSONObject jsnGetBillDetailResult,jsnBillMaster;
    JSONArray jsnBillDetail;
    TableLayout tableBillDetail,tableFooter;
    AppFunctions objAppFunctions = new AppFunctions();
    String strBillNo = "0";
    FloatingActionButton fabsharepdf;
    String Name, City, Billno, BillDate;
    String SubTotal, Total, GrandTotal, RoundOff, Packing, Disc;
    String TotalInText;
    /**
     * TotalDagina holds the running sum of item quantities as text. SetDetails builds it, and both
     * the screen footer and the PDF total read it.
     */
    String SrNo, ItemName, quty, rate,totalamount,TotalDagina;
    ProgressBar progressBar ;

    Bundle extras = new Bundle();
    /**
     * strReportType picks the heading and decides whether grand totals get a leading minus sign.
     * It defaults to "Purchase" when the extra is absent.
     */
    String strType,strReportType;
    int wht = 20;
    int rigtgravity = Gravity.RIGHT;
    int leftgravity = Gravity.LEFT;
    int BoldText = Typeface.BOLD;
    int NormaText = Typeface.NORMAL;
    /**
     * ShowDisc switches both the screen rows and the PDF between five and six columns.
     * IsPdfCreated lets the share task reuse a file this activity already finished.
     */
    Boolean ShowDisc = false,IsPdfCreated=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_detail_fragment);
        txtbilldate = (TextView) findViewById(R.id.txtbilldate);
        txtbillno = (TextView) findViewById(R.id.txtbillno);
        txtcity = (TextView) findViewById(R.id.txtcity);
        txtname = (TextView) findViewById(R.id.txtname);
        txtheading = (TextView)findViewById(R.id.txtheading);
        txtdisc = (TextView)findViewById(R.id.txtdisc);
        fabsharepdf = (FloatingActionButton)findViewById(R.id.fabsharepdf);
        // The share task is started on every tap. This catch only covers starting it; failures
        // inside the task are logged by the task itself.
        fabsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    new shareBillPdf().execute();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        progressBar = (ProgressBar)findViewById(R.id.progressbar);

        sharedData = this.getSharedPreferences("DemoShopPrefs", 0);
        // The bill to show comes from the "BillNo" key of this preference file rather than from
        // the intent, and falls back to "0" when the key is missing.
        strBillNo = sharedData.getString("BillNo", "0");

        tableBillDetail = (TableLayout) findViewById(R.id.tableBillDetail);
        tableFooter = (TableLayout)findViewById(R.id.tableFooter);

        try
        {
            // getExtras can return null when the intent has no extras. The resulting exception is
            // swallowed by the empty catch, so the heading and the discount label keep their
            // layout state.
            extras = getIntent().getExtras();
            strType = extras.getString("Type","Purchase");
            strReportType = extras.getString("ReportType","Purchase");
            // Any report type other than "Purchase" (ignoring case) gets the return heading,
            // including an unexpected value.
            if(strReportType.equalsIgnoreCase("Purchase")){
                txtheading.setText("Purchase");
            }else{
                txtheading.setText("Purchase Return");
            }

            // The discount label stays hidden until setHeaders learns from the response whether
            // discounts are shown.
            txtdisc.setVisibility(View.GONE);

        }catch (Exception e){}



        // The fetch starts last, after every view reference is bound, because its callback writes
        // to these views.
        new getBillDetails().execute();
    }


    /**
     * Copies party, city, bill number and date into the header views and reads ShowDisc. It must
     * run before SetDetails, which picks its column set from ShowDisc. A missing key throws at the
     * first failing getString, so fields read before it are set and later ones, including
     * ShowDisc, are not.
     */
    public void setHeaders() {
        try {
            Name = jsnBillMaster.getString("PartyName");
            City = jsnBillMaster.getString("City");
            Billno = jsnBillMaster.getString("BillNo");
            BillDate = jsnBillMaster.getString("BillDate");
            txtname.setText("Name: " + Name);
            txtbilldate.setText(BillDate);
            txtcity.setText("City:" + City);
            txtbillno.setText(Billno);

            // parseBoolean gives true only for "true" in any letter case. Any other text, such as
            // "1" or "yes", hides the discount column.
            ShowDisc = Boolean.parseBoolean(jsnBillMaster.getString("ShowDisc"));

            if(ShowDisc) {
                txtdisc.setVisibility(View.VISIBLE);
            }else {
                txtdisc.setVisibility(View.GONE);
            }

        }catch (Exception e){

            e.printStackTrace();
        }

    }


    /**
     * Adds one TableRow per BillDetail entry and sums quantities into TotalDagina. Each entry has
     * its own try, so one bad entry is skipped while the rest still render. An entry missing a
     * field is left out entirely, and one whose Qty is not numeric is shown but not counted.
     */
    public void SetDetails()
    {
        // Reset on each call so a second call does not add to the previous total.
        TotalDagina = "0";
        // One LayoutParams object is shared by every item row, giving each a 10px top and bottom
        // margin.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < jsnBillDetail.length(); i++) {
            try {

               SrNo = String.valueOf(i + 1);
               ItemName = jsnBillDetail.getJSONObject(i).getString("ItemName");
               quty = jsnBillDetail.getJSONObject(i).getString("Qty");
               rate = jsnBillDetail.getJSONObject(i).getString("Rate");
               totalamount = jsnBillDetail.getJSONObject(i).getString("Amount");
               Disc = jsnBillDetail.getJSONObject(i).getString("Disc");
               // Creating a new row and add it to the table.

               TableRow rowLinear = new TableRow(this);
               lp.setMargins(0, 10, 0, 10);
               rowLinear.setLayoutParams(lp);


               // The cell numbers are layout weights, not pixels. Both sets sum to 100
               // (10+35+15+20+20 and 10+30+15+15+10+20), so each row fills the full width.
               if (!ShowDisc)
               {
                   rowLinear.addView(getHeaderView(SrNo, 10,Gravity.CENTER,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(ItemName, 35,leftgravity,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(quty, 15,rigtgravity,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(rate, 20,rigtgravity,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(totalamount, 20,rigtgravity,NormaText)); // Add a text View

               }else{
                   rowLinear.addView(getHeaderView(SrNo, 10,Gravity.CENTER,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(ItemName, 30,leftgravity,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(quty, 15,rigtgravity,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(rate, 15,rigtgravity,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(Disc, 10,rigtgravity,NormaText)); // Add a text View
                   rowLinear.addView(getHeaderView(totalamount, 20,rigtgravity,NormaText)); // Add a text View

               }

               // Alternating colors: even indexes (the first, third, ... rows) get the second
               // color and odd indexes get the first.
               if((i%2)>0)
               {
                   rowLinear.setBackgroundColor(Color.parseColor("#365E92"));
               }else{
                   rowLinear.setBackgroundColor(Color.parseColor("#5081BB"));
               }


               tableBillDetail.addView(rowLinear); // Add the row to TableLayout

               // The sum round-trips through double and String. For example, quantities "2" and
               // "3.5" take it from "0" to "2.0" to "5.5". A non-numeric Qty throws here, after
               // its row has already been added.
               TotalDagina = String.valueOf(Double.parseDouble(quty)+Double.parseDouble(TotalDagina));

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads totals and the amount in words from BillMaster and appends six rows to the footer
     * table. The rows are: quantity total with subtotal; the terms heading with the Discount
     * value; three terms lines paired with a blank, the round-off and the grand total; and the
     * amount in words. It must run after SetDetails so that TotalDagina is complete.
     */
    public void SetFooters()
    {

        try{
            RoundOff = "0.00";
            Packing = "0.00";
            GrandTotal = "0.00";
            Disc = "0.00";
            SubTotal = "0.00";
            Total ="0.00";
            TotalInText = "";


            // Any missing key here jumps to the catch, so no footer row is added at all. The
            // "+Majuri" label is paired with the Discount field, both on screen and in the PDF.
            Disc = jsnBillMaster.getString("Discount");
            SubTotal = jsnBillMaster.getString("SubTotal");
            GrandTotal = jsnBillMaster.getString("NetAmount");
            Packing = jsnBillMaster.getString("Packing");
            RoundOff = jsnBillMaster.getString("RoundOff");
            TotalInText = jsnBillMaster.getString("AmountInWords");

            // Footer weights are 45+15+20+20 and 60+20+20, so every row totals 100 and the values
            // stack in the same right-hand columns. The 100px top margin separates the footer from
            // the item rows.
            TableRow.LayoutParams lpdagina = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            lpdagina.setMargins(0,100, 0, 10);

            TableRow rowdagina = new TableRow(this);
            rowdagina.setLayoutParams(lpdagina);

            TableRow rowLinear = new TableRow(this);
            rowLinear.setLayoutParams(lpdagina);

            rowLinear.addView(getHeaderView("Total", 45, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            rowLinear.addView(getHeaderView(TotalDagina, 15, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            rowLinear.addView(getHeaderView("SubTotal", 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            rowLinear.addView(getHeaderView(SubTotal, 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View

            tableFooter.addView(rowLinear); // Add the row to TableLayout


            TableRow rowFooterSubTotal = new TableRow(this);
            lpdagina.setMargins(0, 0, 0, 10);
            rowFooterSubTotal.setLayoutParams(lpdagina);

            rowFooterSubTotal.addView(getHeaderView("Terms and conditions", 60, leftgravity, BoldText)); // Add a text View

            rowFooterSubTotal.addView(getHeaderView("+Majuri", 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            rowFooterSubTotal.addView(getHeaderView(Disc, 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            tableFooter.addView(rowFooterSubTotal); // Add the row to TableLayout


            TableRow rowFooterTermsCondition1 = new TableRow(this);
            rowFooterTermsCondition1.addView(getHeaderView("1. Subject to Ahmedabad Jurisdiction only.", 60, leftgravity, BoldText)); // Add a text View
            rowFooterTermsCondition1.addView(getHeaderView(" ", 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            rowFooterTermsCondition1.addView(getHeaderView(" ", 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View

            tableFooter.addView(rowFooterTermsCondition1); // Add the row to TableLayout


            TableRow rowFooterTermsCondition2 = new TableRow(this);
            rowFooterTermsCondition2.addView(getHeaderView("2. No return and no exchange of goods.", 60, leftgravity, BoldText)); // Add a text View
            rowFooterTermsCondition2.addView(getHeaderView("+/-RoundOff", 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            rowFooterTermsCondition2.addView(getHeaderView(RoundOff, 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            tableFooter.addView(rowFooterTermsCondition2); // Add the row to TableLayout


            TableRow rowFooterTermsCondition3 = new TableRow(this);
            rowFooterTermsCondition3.addView(getHeaderView("3. E.& O.E", 60, leftgravity, BoldText)); // Add a text View
            rowFooterTermsCondition3.addView(getHeaderView("Grand Total", 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            // Only the type "Purchase" shows a positive grand total. Every other type shows it
            // negated, so 1250.00 appears as -1250.00.
            if(strReportType.equalsIgnoreCase("Purchase")){
                rowFooterTermsCondition3.addView(getHeaderView(GrandTotal, 20, rigtgravity, BoldText, R.color.blackback));
            }else{
                rowFooterTermsCondition3.addView(getHeaderView("-"+GrandTotal, 20, rigtgravity, BoldText, R.color.blackback)); // Add a text View
            }
            tableFooter.addView(rowFooterTermsCondition3); // Add the row to TableLayout


            TableRow rowFooterTotalInWord = new TableRow(this);
            // A single cell with weight 100 lets the amount in words span the whole row.
            rowFooterTotalInWord.addView(getHeaderView(TotalInText, 100, leftgravity, BoldText, R.color.blackback)); // Add a text View
            tableFooter.addView(rowFooterTotalInWord); // Add the row to TableLayout


        }catch (Exception e){

            e.printStackTrace();
        }



    }

    /**
     * Adds a spacer row of the given pixel height to the item table. Its one cell spans 5 columns,
     * matching the five-column item layout.
     */
    public void insertBlankRow(int hei) {
        TableRow row = new TableRow(this);
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                hei);
        TextView blank = getHeaderView("", 100,Gravity.CENTER,BoldText);
        // getHeaderView has already attached TableRow.LayoutParams, so this cast holds. Height and
        // span are then overridden on that object.
        TableRow.LayoutParams blank_params = (TableRow.LayoutParams) blank.getLayoutParams();
        blank_params.height = hei;
        blank_params.span = 5;
        blank.setLayoutParams(blank_params);
        row.addView(blank);
        tableBillDetail.addView(row);
    }

    /**
     * Builds a cell whose width is a share of the row: a width of 0 plus weight widh makes
     * TableRow divide the space in proportion to the weights. This overload also sets a background
     * drawable from colorCode, so colorCode must be a resource id.
     */
    public TextView getHeaderView(String title, int widh, int gravit, int theme,int colorCode) {
        TableRow.LayoutParams lprg = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, widh);

        TextView header_date = new TextView(this);
        header_date.setLayoutParams(lprg);
        header_date.setText(title);
        header_date.setPadding(10, 0, 10, 0);
        header_date.setGravity(gravit);
        header_date.setTypeface(null, theme);
        header_date.setTextColor(Color.WHITE);
        header_date.setBackgroundResource(colorCode);

        return header_date;
    }

    /**
     * Same as the five-argument form, but the cell gets no background of its own, so the row's
     * alternating color shows through.
     */
    public TextView getHeaderView(String title, int widh, int gravit, int theme) {
        TableRow.LayoutParams lprg = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, widh);

        TextView header_date = new TextView(this);
        header_date.setLayoutParams(lprg);
        header_date.setText(title);
        header_date.setTextColor(Color.WHITE);
        header_date.setPadding(10,0,10,0);
        header_date.setGravity(gravit);
        header_date.setTypeface(null, theme);

        return header_date;
    }


    /**
     * Fetches the bill in three steps. onPreExecute builds the request on the UI thread,
     * doInBackground makes the network call, and onPostExecute parses the reply and fills the
     * tables back on the UI thread.
     */
    private class getBillDetails extends AsyncTask<Void, Void, Void> {
        JSONObject jsnResponse;
        JSONObject jsnparams;
        String  strResult;

        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
                jsnparams = new JSONObject();

                // The request carries the session token and the year, both read from static fields
                // of other classes, plus the bill number from preferences.
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("billno", strBillNo);
                jsnparams.put("year", MainActivity.year);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The method name and service path select the purchase endpoint. The result is
            // converted to a String for parsing.
            strResult = String.valueOf(objAppFunctions.CallWebService("GetBillDetail", jsnparams,"PurchaseOps.svc/"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty result skips both parsing and the alert, leaving the tables empty. Only a
            // result that fails to parse or lacks a key shows the "No data found." dialog, whose
            // Ok button closes the activity.
            if (strResult.length() > 0) {
                try {
                    // Expected shape: GetBillDetailResult holds BillMaster (which holds the
                    // BillDetail array) and Response. The builders run in this order because
                    // SetDetails needs ShowDisc from setHeaders, and SetFooters needs TotalDagina
                    // from SetDetails.
                    JSONObject obj = new JSONObject(strResult);

                    jsnGetBillDetailResult = obj.getJSONObject("GetBillDetailResult");
                    jsnBillMaster = jsnGetBillDetailResult.getJSONObject("BillMaster");
                    jsnBillDetail = jsnBillMaster.getJSONArray("BillDetail");
                    jsnResponse = jsnGetBillDetailResult.getJSONObject("Response");
                    setHeaders();
                    SetDetails();
                    SetFooters();

                } catch (Exception e) {
                    new AlertDialog.Builder(PurchaseBillDetailActivity.this).setTitle("Alert!!")
                            .setMessage("No data found.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    finish();
                                }
                            }).create().show();
                    e.printStackTrace();
                }

            }
            // Hidden in every case, including after the error dialog is shown.
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Creates the PDF off the UI thread when needed, then shares it. The dialog is created along
     * with the task, which happens in the button's click handler on the UI thread.
     */
    private class shareBillPdf extends AsyncTask<Void,Void,Void>{

        ProgressDialog pd = new ProgressDialog(PurchaseBillDetailActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle("Generating Pdf");
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try{
                // Regenerates when the report folder is missing, when the file is missing, or when
                // this activity has not yet completed a PDF; otherwise the existing file is
                // reused. Because IsPdfCreated starts false, the first share from each new
                // activity instance always rebuilds the file.
                File report = getExternalFilesDir(AppFunctions.ReportDirectory);
                if(report.exists()){
                    String name = new String(report + "/" + "Billdetail.pdf");
                    File f=new File(name);

                    if(!f.exists() || !IsPdfCreated){
                        CreatePDF();
                    }
                }else {
                    CreatePDF();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                // Dismissed whether or not creation succeeded, since the background step reports
                // no result back.
                if (pd.isShowing()){
                    pd.dismiss();
                }
                File report = getExternalFilesDir(AppFunctions.ReportDirectory);
                 if (report.exists()){
                String name = new String(report + "/" + "Billdetail.pdf");
                File f=new File(name);
                // A content URI from the app's provider; a file URI may not leave the app.
                Uri uri = GenericFileProvider.getUriForFile(PurchaseBillDetailActivity.this, getPackageName() + ".my.package.name.provider", f);
                // ACTION_SEND with EXTRA_STREAM hands the file to another app, and the read-grant
                // flag lets that app open the content URI. The authority string passed above must
                // match the provider's declared authority, or getUriForFile throws.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(shareIntent);
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Deletes every entry in the report folder before a new PDF is written, so only the latest
     * bill file remains. File.delete returns false on a non-empty subfolder, and the return values
     * are ignored.
     */
    void cleanupDirectory(){
        File f = getExternalFilesDir(AppFunctions.ReportDirectory);
        // Check that the directory is a directory, then list all files
        if(f.isDirectory()){
            String[] filesName = f.list();

            for (int i=0; i<filesName.length; i++){
                // Get a File object that represents the file.
                File file = new File(f, filesName[i]);

                // Delete the file.
                file.delete();
            }
        }
    }



    /**
     * Draws the bill onto an A5 page with iText and writes it to Billdetail.pdf in the report
     * folder. Its sources are the header TextViews, jsnBillDetail, TotalDagina and the BillMaster
     * totals. It runs on the share task's background thread but reads TextView text, so the fetch
     * must already have filled the views.
     */
    private void CreatePDF() {

        float []     pointColumnWidths;
        float []     inchColumnWidths2;


        // A5 page with 7-point margins on every side; 07 is an octal literal equal to 7.
        Document document = new Document(PageSize.A5, 7.0f, 07, 7, 7);
        try {

            cleanupDirectory();
            // The flag is cleared before writing and set once the file is complete, so later shares
            // from this activity reuse the file while it exists.
            IsPdfCreated = false;
            String FILE_NAME = "Billdetail.pdf";

            File root = getExternalFilesDir(AppFunctions.ReportDirectory);

            try {
                if (!root.exists()) {
                    boolean created = root.mkdir();
                }
                String name = new String(root + "/" + FILE_NAME);
                File f=new File(name);

            }catch (Exception e){
                e.printStackTrace();
            }
            PdfWriter.getInstance(document, new FileOutputStream(root.getAbsoluteFile() + "/" + FILE_NAME));
            document.open();

            Font f = new Font(Font.FontFamily.TIMES_ROMAN, 12.0f);

            // A one-column title table: the report type in a gray cell, then a blank spacer row.
            PdfPTable tbl = new PdfPTable(1);
            tbl.setWidthPercentage(100.0f);

            PdfPCell cellHdr = getLabelCell(strReportType, f, 0, 0, Element.ALIGN_CENTER, 0);
            cellHdr.setBackgroundColor( BaseColor.GRAY );
            tbl.addCell(cellHdr);

            tbl.addCell(getLabelCell(" ", f, 0, 0, Element.ALIGN_CENTER, 0));
            document.add(tbl);
            // Six relative widths are shared by the info block, the item rows and the totals, so
            // every row below must add up to six columns. For example, the first info row is
            // name/city (3) + "Bill No." (2) + the number (1).
            pointColumnWidths = new float[]{10f, 40f, 10f, 10f, 10f,20f };

            PdfPTable tblBillInfo = new PdfPTable(pointColumnWidths);
            tblBillInfo.setWidthPercentage(100.0f);

            PdfPCell cellAddr = new PdfPCell();
            PdfPCell cellBillDate = new PdfPCell();
            PdfPCell cellBillNo = new PdfPCell();


            // Rowspan 2 lets the name and city block sit beside both the bill-number row and the
            // bill-date row.
            cellAddr.setColspan(3);
            cellAddr.setRowspan(2);
            cellAddr.addElement(new Phrase(txtname.getText().toString(), f));
            cellAddr.addElement(new Phrase(txtcity.getText().toString(), f));
            cellAddr.setPadding(3.0f);
            cellAddr.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblBillInfo.addCell(cellAddr);
            tblBillInfo.addCell(getLabelCell("Bill No.", f, 0, 2));
            cellBillNo.setPhrase(new Phrase(txtbillno.getText().toString(), f));
            cellBillNo.setRowspan(1);
            cellBillNo.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblBillInfo.addCell(cellBillNo);
            tblBillInfo.addCell(getLabelCell("Bill Date", f, 0, 2));
            cellBillDate.setPhrase(new Phrase(txtbilldate.getText().toString(), f));
            cellBillDate.setVerticalAlignment(Element.ALIGN_MIDDLE);
            tblBillInfo.addCell(cellBillDate);


            // Bill details - table header row
            tblBillInfo.addCell(getLabelCell("Sr.no", f, 0, 0, Element.ALIGN_CENTER));
            tblBillInfo.addCell(getLabelCell("Particulars",f,0,0,Element.ALIGN_CENTER));
            tblBillInfo.addCell(getLabelCell("Qty.",f,0,0,Element.ALIGN_CENTER));

            // Without discounts, the Rate header spans two columns to keep six in all (1+1+1+2+1).
            // With discounts the header is 1+1+1+1+1+1.
            if(!ShowDisc) {
                tblBillInfo.addCell(getLabelCell("Rate",f,0,2,Element.ALIGN_CENTER));
            }else{
                tblBillInfo.addCell(getLabelCell("Rate",f,0,0,Element.ALIGN_CENTER));
                tblBillInfo.addCell(getLabelCell("Disc", f, 0, 0, Element.ALIGN_CENTER));
            }
            tblBillInfo.addCell(getLabelCell("Total", f, 0, 0, Element.ALIGN_CENTER));
            tblBillInfo.setSplitLate(true);


            Font f1 = new Font(Font.FontFamily.TIMES_ROMAN, 10.0f);

            // At least 18 rows are printed; missing items are padded with blank rows
            for (int i = 0; i < jsnBillDetail.length()||i<18; i++) {
                // With 3 items, i runs from 0 to 17: rows 0–2 print data and rows 3–17 (15 rows)
                // are blank.
                if(i>=jsnBillDetail.length()){

                    // Blank cells mirror the data layout. With five cells, the fourth (k==3) spans
                    // two columns, giving the same six columns as a data row.
                    for(int k=0;k<(ShowDisc ? 6 : 5);k++){
                        PdfPCell cellData = k == 3 ? (!ShowDisc) ? getLabelCell(" ",f1,0,2) :
                                getLabelCell(" ",f1,0,0) : getLabelCell(" ",f1,0,0);

                        // Only side borders are drawn, so item rows form continuous column lines
                        // with no horizontal rules between them.
                        cellData.setBorder(Rectangle.RIGHT | Rectangle.LEFT);
                         tblBillInfo.addCell(cellData);
                    }

                }else {
                    PdfPCell cellSNo = new PdfPCell();
                    PdfPCell cellPartic = new PdfPCell();
                    PdfPCell cellQty = new PdfPCell();
                    PdfPCell cellRate = new PdfPCell();
                    PdfPCell cellDisc = new PdfPCell();
                    PdfPCell cellAmt = new PdfPCell();

                    Phrase p = new Phrase();
                    // A VerticalPositionMark chunk placed ahead of the text acts as a separator
                    // that pushes the following text to the right edge of the cell. The same chunk
                    // is reused for each numeric cell in the row.
                    Chunk c = new Chunk(new VerticalPositionMark());

                    p.setFont(f1);
                    p.add(String.valueOf(i + 1));
                    cellSNo.setPhrase(p);
                    cellSNo.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cellSNo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cellSNo.setBorder(Rectangle.RIGHT | Rectangle.LEFT);
                    tblBillInfo.addCell(cellSNo);

                    // Item fields are read again from the JSON, not from the screen rows. A
                    // missing key throws and ends the whole PDF in the outer catch.
                    cellPartic.setPhrase(new Phrase(jsnBillDetail.getJSONObject(i).getString("ItemName"), f1));
                    cellPartic.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cellPartic.setBorder(Rectangle.RIGHT | Rectangle.LEFT);
                    cellPartic.setPadding(3.0f);

                    tblBillInfo.addCell(cellPartic);

                    p = new Phrase();
                    p.setFont(f1);
                   p.add(c);
                    p.add(jsnBillDetail.getJSONObject(i).getString("Qty"));
                    cellQty.setPhrase(p);

                    cellQty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cellQty.setBorder(Rectangle.RIGHT | Rectangle.LEFT);
                    cellQty.setPadding(3.0f);
                    tblBillInfo.addCell(cellQty);

                    // Bill details - table Data
                    if (!ShowDisc) {
                        cellRate.setColspan(2);
                        p = new Phrase();
                        p.setFont(f1);
                        p.add(c);
                        p.add(jsnBillDetail.getJSONObject(i).getString("Rate"));
                        cellRate.setPhrase(p);
                        cellRate.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        cellRate.setBorder(Rectangle.RIGHT | Rectangle.LEFT);
                        cellRate.setPadding(3.0f);
                        tblBillInfo.addCell(cellRate);
                    } else {
                        cellRate.setColspan(1);

                        p = new Phrase();
                        p.setFont(f1);
                        p.add(c);
                        p.add(jsnBillDetail.getJSONObject(i).getString("Rate"));
                        cellRate.setPhrase(p);
                        cellRate.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        cellRate.setBorder(Rectangle.RIGHT | Rectangle.LEFT);
                        cellRate.setPadding(3.0f);
                        tblBillInfo.addCell(cellRate);

                        p = new Phrase();
                        p.setFont(f1);
                        p.add(c);
                        p.add(jsnBillDetail.getJSONObject(i).getString("Disc"));
                        cellDisc.setPhrase(p);
                        cellDisc.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        cellDisc.setBorder(Rectangle.RIGHT | Rectangle.LEFT);
                        cellDisc.setPadding(3.0f);
                        tblBillInfo.addCell(cellDisc);

                    }

                    p = new Phrase();
                    p.setFont(f1);
                    p.add(c);
                    p.add(jsnBillDetail.getJSONObject(i).getString("Amount"));
                    cellAmt.setPhrase(p);
                    cellAmt.setBorder(Rectangle.RIGHT | Rectangle.LEFT);
                    cellAmt.setPadding(3.0f);
                    tblBillInfo.addCell(cellAmt);
                }

            }//for


            // %.0f rounds the quantity total to a whole number, so "5.5" prints as "6" and "12.25"
            // as "12".
            String strTotalSum = String.format("%.0f", Double.parseDouble(TotalDagina));
            String strSubTotal = jsnBillMaster.getString("SubTotal");
            String strNetAmount = jsnBillMaster.getString("NetAmount");
            String strPacking = jsnBillMaster.getString("Packing");
            String strRoundOff = jsnBillMaster.getString("RoundOff");
            String strAmountInWords = jsnBillMaster.getString("AmountInWords");
            String strDiscount = jsnBillMaster.getString("Discount");


            // Add terms and conditions of the bill to the PDF document

            PdfPCell cellT = new PdfPCell();
            // A block 3 columns wide and 4 rows tall. The terms sit to the left of the +Majuri,
            // blank, round-off and grand-total rows, each of which fills the remaining 2+1
            // columns.
            cellT.addElement(new Phrase("Terms & Conditions", f));
            cellT.addElement(new Phrase("1. Subject to Ahmedabad Jurisdiction only.", f));
            cellT.addElement(new Phrase("2. No return and no exchange of goods.", f));
            cellT.addElement(new Phrase("3. E.& O.E", f));
            cellT.setHorizontalAlignment(Element.ALIGN_LEFT);
            cellT.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cellT.setRowspan(4);
            cellT.setColspan(3);
            cellT.setPadding(3.0f);

            // The first totals row is 2+1 for the quantity total plus 2+1 for the subtotal, six
            // columns in all. The terms cell is added after this row so that it starts on the next
            // one.
            tblBillInfo.addCell(getLabelCell("Total", f, 0, 2, 2));
            tblBillInfo.addCell(getLabelCell(strTotalSum, f, 0, 0, 2));
            tblBillInfo.addCell(getLabelCell("Sub Total", f, 0, 2, 0));
            tblBillInfo.addCell(getLabelCell(strSubTotal, f, 0, 0, 2));

            tblBillInfo.addCell(cellT);

            tblBillInfo.addCell(getLabelCell("+Majuri", f, 0, 2, 0));
            tblBillInfo.addCell(getLabelCell(strDiscount, f, 0, 0, 2));

            tblBillInfo.addCell(getLabelCell(" ", f, 0, 2));
            tblBillInfo.addCell(getLabelCell(" ", f, 0, 0, 2));

            tblBillInfo.addCell(getLabelCell("+/-R.Off", f, 0, 2, 0));
            tblBillInfo.addCell(getLabelCell(strRoundOff, f, 0, 0, 2));
            tblBillInfo.addCell(getLabelCell("Grand Total", f, 0, 2));

            // Here only a type equal to "Purchase Return" (ignoring case) is negated, while the
            // screen footer negates every type other than "Purchase".
            if(strReportType.equalsIgnoreCase("Purchase Return")){
                tblBillInfo.addCell(getLabelCell("-"+strNetAmount, f, 0, 0, 2));
            }else {
                tblBillInfo.addCell(getLabelCell(String.valueOf(strNetAmount), f, 0, 0, 2));
            }

            // Spans all six columns.
            tblBillInfo.addCell(getLabelCell(strAmountInWords, f, 0, 6));
            document.add(tblBillInfo);



            // Information for the bill
            inchColumnWidths2  = new float[]{ 30f, 70f };
            // A two-column footer with 30/70 widths: labels with empty value cells, then the
            // signature line spanning both columns.
            PdfPTable tblEstimate = new PdfPTable(inchColumnWidths2);
            tblEstimate.setWidthPercentage(100.0f);
            tblEstimate.addCell(getLabelCell("Vepari Bill No.", f1, 0, 0, 0,0));
            tblEstimate.addCell(getLabelCell(" ", f1, 0, 0, 0,0));
            tblEstimate.addCell(getLabelCell("Trans./ L.R. No.", f1, 0, 0, 0,0));
            tblEstimate.addCell(getLabelCell(" ", f1, 0, 0, 0,0));

            tblEstimate.addCell(getLabelCell("(Authorized Signature)", f1, 0, 2, 2,0));

            document.add(tblEstimate);

            document.close();
            IsPdfCreated = true;

        }catch (Exception e){
            // After a failure the document is still closed, and IsPdfCreated stays false, so the
            // next tap rebuilds the file.
            e.printStackTrace();
            document.close();
        }
    }


    // Borderless cell; the last argument is not used
    private PdfPCell getLabelCell(String title, Font f, int rowSpan, int colSpan, int align, int unused) {

           // Spans are applied only when positive, so 0 keeps the default single row and column.
           PdfPCell cell = new PdfPCell();
           cell.setPhrase(new Phrase(title, f));
           cell.setBorder(Rectangle.NO_BORDER);
           cell.setHorizontalAlignment(align);
           cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
           if (colSpan > 0) {
               cell.setColspan(colSpan);
           }
           if (rowSpan > 0) {
               cell.setRowspan(rowSpan);
           }
           cell.setPadding(3.0f);
           return cell;

    }


    /**
     * Keeps iText's default box border and alignment, so cells made with it are outlined, unlike
     * the borderless six-argument form.
     */
    private PdfPCell getLabelCell(String title, Font f, int rowSpan, int colSpan) {

        PdfPCell cell = new PdfPCell();
        cell.setPhrase(new Phrase(title, f));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (colSpan > 0) {
            cell.setColspan(colSpan);
        }
        if (rowSpan > 0) {
            cell.setRowspan(rowSpan);
        }
        cell.setPadding(3.0f);
        return cell;
    }

    /**
     * Same spans and padding as the four-argument form, plus a horizontal alignment; the border
     * stays the default box.
     */
    private PdfPCell getLabelCell(String title, Font f, int rowSpan, int colSpan, int align) {

        PdfPCell cell = new PdfPCell();
        cell.setHorizontalAlignment(align);
        cell.setPhrase(new Phrase(title, f));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (colSpan > 0) {
            cell.setColspan(colSpan);
        }
        if (rowSpan > 0) {
            cell.setRowspan(rowSpan);
        }
        cell.setPadding(3.0f);
        return cell;
    }

}
