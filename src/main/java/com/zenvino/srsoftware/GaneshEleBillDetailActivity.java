/*
 * Shows one bill on screen, fetched from a web service by the bill number saved in shared
 * preferences, and can share it as a PDF. On start, a background task sends the bill number and
 * year to the service, parses the reply into a master object and a line-item array, and then fills
 * the header views, the item rows and the footer rows, in that order. The quantity total built
 * while filling item rows is kept in a field and reused by the on-screen footer and the PDF. The
 * share button runs a second task that writes an A5 PDF with iText from the same JSON and views,
 * then hands it to another app through a send intent. The ShowDisc flag decides, both on screen
 * and in the PDF, whether a separate discount column appears or the rate cell takes its place.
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
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GaneshEleBillDetailActivity extends FragmentActivity {
    /**
     * Whole "GetBillDetailResult" object of the service reply; stays null until a fetch parses
     * successfully.
     */
    JSONObject jsnGetBillDetailResult;
    /**
     * Line items under BillMaster; both SetDetails and CreatePDF walk it by index, so it must be
     * set before either runs.
     */
    JSONArray jsnBillDetail;
    /**
     * Bill header, totals and print texts; setHeaders, SetFooters and CreatePDF all read their
     * keys from here.
     */
    JSONObject jsnBillMaster;
    TableLayout tableBillDetail, tableFooter;
    FloatingActionButton fabsharepdf;
    TextView txtbilldate, txtbillno, txtcity, txtname, txtdisc, txtheading;
    ProgressBar progressBar;
    /**
     * SrNo through sDisc-style fields are overwritten for each item row in SetDetails, so after
     * the loop they hold the last row's values.
     */
    String BillDate, Billno, City, Name, SrNo, ItemName, quty, rate, totalamount, Packing, Disc, TotalInText, RoundOff;
    /**
     * TotalDagina is the running quantity sum kept as a string; SetFooters and CreatePDF both
     * parse it, so SetDetails has to run first. strReportType set to "Sale Return" makes both the
     * screen and the PDF show the grand total with a leading minus sign.
     */
    String SubTotal, TotalDagina, GrandTotal, strType, strReportType;
    String Total;
    AppFunctions objAppFunctions = new AppFunctions();
    /**
     * Defaults to "0" and is replaced in onCreate from shared preferences; it is sent to the
     * service as "billno".
     */
    String strBillNo = "0";
    /**
     * The style values are passed to setTypeface.
     */
    int wht = 20, rigtgravity = Gravity.RIGHT, leftgravity = Gravity.LEFT, BoldText = Typeface.BOLD, NormaText = Typeface.NORMAL;
    /**
     * Opened in onCreate and read once for the bill number.
     */
    SharedPreferences sharedData;
    /**
     * Holds the current item's "Disc" text while SetDetails builds that row.
     */
    String sDisc = "";
    /**
     * IsPdfCreated becomes true only after a document closes without error, and shareBillPdf then
     * reuses the existing file instead of rebuilding it. showPre decides whether the
     * previous-balance equation is drawn and is overwritten from the master's "ShowPrevAmt" in
     * SetFooters.
     */
    Boolean IsPdfCreated = false, ShowDisc = true, showPre = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bill_detail_fragment);
        txtbilldate = findViewById(R.id.txtbilldate);
        txtbillno = findViewById(R.id.txtbillno);
        txtcity = findViewById(R.id.txtcity);
        txtname = findViewById(R.id.txtname);
        txtdisc = findViewById(R.id.txtdisc);
        txtheading = findViewById(R.id.txtheading);
        fabsharepdf = findViewById(R.id.fabsharepdf);
        // Each tap starts a new PDF task; AsyncTask instances cannot be executed twice, so a fresh
        // one is needed every time.
        fabsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new shareBillPdf().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressBar = findViewById(R.id.progressbar);
        // Mode 0 is the private mode, so only this app can read the stored bill number.
        sharedData = getSharedPreferences("AshokStoreEasy", 0);
        strBillNo = sharedData.getString("BillNo", "0");
        tableBillDetail = findViewById(R.id.tableBillDetail);
        tableFooter = findViewById(R.id.tableFooter);
        try {
            // Missing extras make getString throw, and the empty catch leaves the heading as the
            // layout sets it. A missing key instead falls back to "Sale".
            Bundle b = getIntent().getExtras();
            strType = b.getString("Type", "Sale");
            strReportType = b.getString("ReportType", "Sale");
            // Only the two known report types change the heading; any other value keeps the layout
            // text.
            if (strReportType.equalsIgnoreCase("Sale")) {
                txtheading.setText("Bill(Sale)");
            } else if (strReportType.equalsIgnoreCase("Sale Return")) {
                txtheading.setText("Bill(Sale Return)");
            }
        } catch (Exception ex) {
        }
        // Started last, after the bill number and report type are known.
        new getBillDetails().execute();
    }

    /**
     * Reads all four master keys before touching any view, so a missing key throws before any
     * header view changes. The discount header is shown or hidden to match the detail rows.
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
            if (ShowDisc) {
                txtdisc.setVisibility(View.VISIBLE);
            } else {
                txtdisc.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one row per item to tableBillDetail without clearing it, so a second call would add
     * the items again. Column weights are 10/30/15/15/20 without discount, or 10/30/15/15/10/20
     * with it, summing to 100 in the second case.
     */
    public void SetDetails() {
        TotalDagina = "0";
        // One params object is shared by every row, and setMargins inside the loop rewrites that
        // same object each time.
        TableRow.LayoutParams trParam = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < jsnBillDetail.length(); i++) {
            // The catch is per item, so a row with a missing key or a bad number is skipped or
            // left out of the total while the loop goes on.
            try {
                // One-based serial: index 0 becomes "1".
                SrNo = i + 1 + "";
                ItemName = jsnBillDetail.getJSONObject(i).getString("ItemName");
                quty = jsnBillDetail.getJSONObject(i).getString("Qty");
                rate = jsnBillDetail.getJSONObject(i).getString("Rate");
                totalamount = jsnBillDetail.getJSONObject(i).getString("Amount");
                sDisc = jsnBillDetail.getJSONObject(i).getString("Disc");

                TableRow tblRow = new TableRow(GaneshEleBillDetailActivity.this);


                trParam.setMargins(0, 10, 0, 10);
                tblRow.setLayoutParams(trParam);
                if (!ShowDisc) {
                    tblRow.addView(getHeaderView(SrNo, 10, Gravity.CENTER, NormaText));
                    tblRow.addView(getHeaderView(ItemName, 30, leftgravity, NormaText));
                    tblRow.addView(getHeaderView(quty, 15, rigtgravity, NormaText));
                    tblRow.addView(getHeaderView(rate, 15, rigtgravity, NormaText));
                    tblRow.addView(getHeaderView(totalamount, 20, rigtgravity, NormaText));
                } else {
                    tblRow.addView(getHeaderView(SrNo, 10, Gravity.CENTER, NormaText));
                    tblRow.addView(getHeaderView(ItemName, 30, leftgravity, NormaText));
                    tblRow.addView(getHeaderView(quty, 15, rigtgravity, NormaText));
                    tblRow.addView(getHeaderView(rate, 15, rigtgravity, NormaText));
                    tblRow.addView(getHeaderView(sDisc, 10, rigtgravity, NormaText));
                    tblRow.addView(getHeaderView(totalamount, 20, rigtgravity, NormaText));
                }


                // Rows alternate by index parity: index 0 gets the second colour, index 1 the
                // first, and so on.
                if (i % 2 > 0) {//odd
                    tblRow.setBackgroundColor(Color.parseColor("#365E92"));
                } else {
                    tblRow.setBackgroundColor(Color.parseColor("#5081BB"));//even
                }
                tableBillDetail.addView(tblRow);

                // Quantity is added after the row is shown, so a non-numeric "Qty" still shows the
                // row but leaves it out of the total. Example: "2" then "3.5" gives "2.0" then
                // "5.5".
                TotalDagina = String.valueOf(Double.parseDouble(quty) + Double.parseDouble(TotalDagina));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds six rows to tableFooter: quantity total with subtotal, discount, packing, round-off,
     * grand total, and the amount in words. The left part of the packing and round-off rows shows
     * the previous-balance equation when showPre holds.
     */
    public void SetFooters() {
        try {
            try {
                // parseBoolean gives true only for "true" in any letter case, and false for any
                // other text. A missing key throws into the empty catch and keeps the current
                // value.
                showPre = Boolean.parseBoolean(jsnBillMaster.getString("ShowPrevAmt"));

            } catch (Exception ex) {
            }

            try {
                String ClosingBal = jsnBillMaster.getString("ClosingBal");
                String NetAmount = jsnBillMaster.getString("NetAmount");
                // Sum of previous balance and this bill, for example 150.5 and 200 giving "350.5".
                // A non-numeric value throws before any footer row is added, so the footer stays
                // empty.
                String TotalAmount = String.valueOf(Double.parseDouble(ClosingBal) + Double.parseDouble(NetAmount));
                RoundOff = "0.00";
                Packing = "0.00";
                GrandTotal = "0.00";
                Disc = "0.00";
                SubTotal = "0.00";
                Total = "0.00";
                TotalInText = "";
                Disc = jsnBillMaster.getString("Discount");
                SubTotal = jsnBillMaster.getString("SubTotal");
                GrandTotal = jsnBillMaster.getString("NetAmount");
                Packing = jsnBillMaster.getString("Packing");
                RoundOff = jsnBillMaster.getString("RoundOff");
                TotalInText = jsnBillMaster.getString("AmountInWords");

                TableRow.LayoutParams trParam = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The larger top margin separates the footer from the item rows above it.
                trParam.setMargins(0, 100, 0, 10);

                TableRow tblRow0 = new TableRow(GaneshEleBillDetailActivity.this);
                tblRow0.setLayoutParams(trParam);

                TableRow tblRow1 = new TableRow(GaneshEleBillDetailActivity.this);
                tblRow1.setLayoutParams(trParam);
                // Weights 45, 15, 20 and 20 make 100, so the quantity total sits over the quantity
                // column area and the subtotal is at the right.
                tblRow1.addView(getHeaderView("Total", 45, rigtgravity, BoldText, R.color.blackback));
                tblRow1.addView(getHeaderView(TotalDagina, 15, rigtgravity, BoldText, R.color.blackback));
                tblRow1.addView(getHeaderView("SubTotal", 20, rigtgravity, BoldText, R.color.blackback));
                tblRow1.addView(getHeaderView(SubTotal, 20, rigtgravity, BoldText, R.color.blackback));
                tableFooter.addView(tblRow1);

                TableRow tblRow = new TableRow(GaneshEleBillDetailActivity.this);
                trParam.setMargins(0, 0, 0, 10);
                tblRow.setLayoutParams(trParam);
                // A blank cell with weight 60 pushes the label and value into the right 40, lining
                // them up with the subtotal above.
                tblRow.addView(getHeaderView("", 60, leftgravity, BoldText));
                tblRow.addView(getHeaderView("-Disc", 20, rigtgravity, BoldText, R.color.blackback));
                tblRow.addView(getHeaderView(Disc, 20, rigtgravity, BoldText, R.color.blackback));
                tableFooter.addView(tblRow);

                TableRow tblRow_PreGRand = new TableRow(GaneshEleBillDetailActivity.this);
                // Equation labels weigh 19+5+12+5+19 = 60, the same as the blank cell in the other
                // branch, so the packing label and value stay aligned either way.
                if (showPre) {

                    tblRow_PreGRand.addView(getHeaderView("Prev.Amt", 19, leftgravity, BoldText));
                    tblRow_PreGRand.addView(getHeaderView("+", 5, leftgravity, BoldText));
                    tblRow_PreGRand.addView(getHeaderView("This Bill", 12, leftgravity, BoldText));
                    tblRow_PreGRand.addView(getHeaderView("=", 5, leftgravity, BoldText));
                    tblRow_PreGRand.addView(getHeaderView("Rem.Amt", 19, leftgravity, BoldText));
                } else {
                    tblRow_PreGRand.addView(getHeaderView("", 60, leftgravity, BoldText));
                }
                tblRow_PreGRand.addView(getHeaderView("+Packing", 20, rigtgravity, BoldText, R.color.blackback));
                tblRow_PreGRand.addView(getHeaderView(Packing, 20, rigtgravity, BoldText, R.color.blackback));
                tableFooter.addView(tblRow_PreGRand);

                TableRow tblRow2 = new TableRow(GaneshEleBillDetailActivity.this);
                if (showPre) {

                    // Values line up under the labels of the row above, using the same weights.
                    tblRow2.addView(getHeaderView(ClosingBal, 19, leftgravity, BoldText));
                    tblRow2.addView(getHeaderView("+", 5, leftgravity, BoldText));
                    tblRow2.addView(getHeaderView(NetAmount, 12, leftgravity, BoldText));
                    tblRow2.addView(getHeaderView("=", 5, leftgravity, BoldText));
                    tblRow2.addView(getHeaderView(TotalAmount, 19, leftgravity, BoldText));
                } else {
                    tblRow2.addView(getHeaderView("", 60, leftgravity, BoldText));
                }
                tblRow2.addView(getHeaderView("+/-RoundOff", 20, rigtgravity, BoldText, R.color.blackback));
                tblRow2.addView(getHeaderView(RoundOff, 20, rigtgravity, BoldText, R.color.blackback));
                tableFooter.addView(tblRow2);

                TableRow tblRow3 = new TableRow(GaneshEleBillDetailActivity.this);
                tblRow3.addView(getHeaderView("", 60, leftgravity, BoldText));
                tblRow3.addView(getHeaderView("Grand Total", 20, rigtgravity, BoldText, R.color.blackback));
                // Only the text gets a minus prefix; for example "500.00" is shown as "-500.00".
                // No number is negated.
                if (strReportType.equalsIgnoreCase("Sale Return")) {
                    tblRow3.addView(getHeaderView("-" + GrandTotal, 20, rigtgravity, BoldText, R.color.blackback));
                } else {
                    tblRow3.addView(getHeaderView(GrandTotal, 20, rigtgravity, BoldText, R.color.blackback));
                }
                tableFooter.addView(tblRow3);

                TableRow tblRow4 = new TableRow(GaneshEleBillDetailActivity.this);
                // Weight 100 gives the amount in words the whole row.
                tblRow4.addView(getHeaderView(TotalInText, 100, leftgravity, BoldText, R.color.blackback));
                tableFooter.addView(tblRow4);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a spacer row of the given pixel height to the item table, with its one cell spanning
     * five columns. getHeaderView sets TableRow.LayoutParams on the view, so the cast below holds.
     */
    public void insertBlankRow(int iheight) {
        TableRow tblRow3 = new TableRow(GaneshEleBillDetailActivity.this);
        TableRow.LayoutParams params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iheight);
        TextView txtview1 = getHeaderView("", 100, Gravity.CENTER, BoldText);
        TableRow.LayoutParams param = (TableRow.LayoutParams) txtview1.getLayoutParams();
        param.height = iheight;
        param.span = 5;
        txtview1.setLayoutParams(param);
        tblRow3.addView(txtview1);
        tableBillDetail.addView(tblRow3);
    }

    /**
     * Width 0 with a weight lets cells share the row width in proportion to their weights.
     * iBackGround is a resource id passed to setBackgroundResource, so footer cells get their own
     * background over the row's.
     */
    public TextView getHeaderView(String str, int iWeight, int iGravity, int iBold, int iBackGround) {
        TableRow.LayoutParams param = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, iWeight);
        TextView tv = new TextView(GaneshEleBillDetailActivity.this);
        tv.setLayoutParams(param);
        tv.setText(str);
        tv.setPadding(10, 0, 10, 0);
        tv.setGravity(iGravity);
        tv.setTypeface(null, iBold);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(iBackGround);
        return tv;
    }

    /**
     * Same as the five-argument version but sets no background, so the row's background colour
     * shows through.
     */
    public TextView getHeaderView(String str, int iWeight, int iGravity, int iBold) {
        TableRow.LayoutParams param = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, iWeight);
        TextView tv = new TextView(GaneshEleBillDetailActivity.this);
        tv.setLayoutParams(param);
        tv.setText(str);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(10, 0, 10, 0);
        tv.setGravity(iGravity);
        tv.setTypeface(null, iBold);
        return tv;
    }

    /**
     * onPreExecute builds the request on the UI thread, doInBackground makes the network call off
     * it, and onPostExecute parses the reply and fills the views back on the UI thread.
     */
    private class getBillDetails extends AsyncTask<Void, Void, Void> {
        String strResult;
        JSONObject jsnparams, jsnResponse;


        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
                jsnparams = new JSONObject();
                jsnparams.put("billno", strBillNo);
                // The year comes from a static field on MainActivity and is sent with the bill
                // number.
                jsnparams.put("year", MainActivity.year);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the raw reply text is stored here; views are not touched on this thread.
            strResult = String.valueOf(objAppFunctions.CallWebService("GetBillDetail", jsnparams, "UserOps.svc/"));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty reply skips parsing and shows no alert; only the progress bar is hidden.
            if (strResult.length() > 0) {
                try {
                    JSONObject jsnObject = new JSONObject(strResult);
                    // Expected shape is GetBillDetailResult holding BillMaster, which holds
                    // BillDetail, and Response. Any missing part jumps to the alert before a view
                    // is filled.
                    jsnGetBillDetailResult = jsnObject.getJSONObject("GetBillDetailResult");
                    jsnBillMaster = jsnGetBillDetailResult.getJSONObject("BillMaster");
                    jsnBillDetail = jsnBillMaster.getJSONArray("BillDetail");
                    jsnResponse = jsnGetBillDetailResult.getJSONObject("Response");
                    // SetDetails must come before SetFooters because it computes TotalDagina,
                    // which the footer shows.
                    setHeaders();
                    SetDetails();
                    SetFooters();
                } catch (Exception e) {
                    // Pressing Ok closes the screen, since it has no bill to show.
                    new AlertDialog.Builder(GaneshEleBillDetailActivity.this)
                            .setTitle("Alert!!")
                            .setMessage("No data found.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            }).create().show();
                    e.printStackTrace();
                }
            }
            // Runs on both paths, including after the alert has been shown.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes every entry directly inside the report folder. File.delete does not remove a folder
     * that still has contents.
     */
    void cleanupDirectory() {
        File dir = getExternalFilesDir(AppFunctions.ReportDirectory);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    private void CreatePDF() {
        // A5 page with a 7-point margin on each side.
        Document doc = new Document(PageSize.A5, 7, 7, 7, 7);
        try {
            // The folder is emptied first, so after a successful run it holds just the new PDF.
            cleanupDirectory();
            // Cleared until the document closes without error, so a later share from this screen
            // rebuilds the file if this attempt stopped partway.
            IsPdfCreated = false;
            File mediaStorageDir = getExternalFilesDir(AppFunctions.ReportDirectory);
            File file = null;
            try {
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdir();
                }
                file = new File(mediaStorageDir, "Billdetail.pdf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The writer is bound to a fresh stream at the fixed path, so any earlier
            // Billdetail.pdf is overwritten.
            PdfWriter.getInstance(doc, new FileOutputStream(mediaStorageDir.getAbsoluteFile() + "/Billdetail.pdf"));
            doc.open();
            Font font = new Font(Font.FontFamily.TIMES_ROMAN, 12);
            // Three header columns of relative width 33/34/33. The slogan spans all three on the
            // first row; the next row puts the heading at the left and the bill type at the right.
            float[] hcolumnWidth = new float[]{33f, 34, 33f};
            PdfPTable hTable = new PdfPTable(hcolumnWidth);
            hTable.setWidthPercentage(100);
            String strHeading = jsnBillMaster.getString("Heading");
            String strSloagn = jsnBillMaster.getString("Slogan");
            String strBillType = jsnBillMaster.getString("BillType");
            hTable.addCell(getLabelCell(strSloagn, font, 0, 3, Element.ALIGN_CENTER, 0));
            hTable.addCell(getLabelCell(strHeading, font, 0, 0, Element.ALIGN_LEFT, 0));
            hTable.addCell(getLabelCell("", font, 0, 0, Element.ALIGN_CENTER, 0));
            hTable.addCell(getLabelCell(strBillType, font, 0, 0, Element.ALIGN_RIGHT, 0));
            doc.add(hTable);

            // Six relative widths summing to 100: serial, particulars, quantity, rate, discount
            // and total.
            float[] columnWidths = new float[]{10f, 40f, 10f, 10f, 10f, 20f};
            PdfPTable table = new PdfPTable(columnWidths);
            table.setWidthPercentage(100);
            PdfPCell cautomer, cBillno, cDate;

            cautomer = new PdfPCell();
            cBillno = new PdfPCell();
            cDate = new PdfPCell();


            // The customer cell covers three columns and two rows. Beside it, each of those rows
            // holds a two-column label and a one-column value (Bill No., then Bill Date), so each
            // row fills 3+2+1 = 6 columns.
            cautomer.setColspan(3);
            cautomer.setRowspan(2);
            // The text comes from the header views, so setHeaders must have run, and the "Name: "
            // and "City:" prefixes come along into the PDF.
            cautomer.addElement(new Phrase(txtname.getText().toString(), font));
            cautomer.addElement(new Phrase(txtcity.getText().toString(), font));
            cautomer.setPadding(3f);
            cautomer.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cautomer);


            table.addCell(getLabelCell("Bill No.", font, 0, 2));
            cBillno.setPhrase(new Phrase(txtbillno.getText().toString(), font));
            cBillno.setRowspan(1);
            cBillno.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cBillno);


            table.addCell(getLabelCell("Bill Date", font, 0, 2));
            cDate.setPhrase(new Phrase(txtbilldate.getText().toString(), font));
            cDate.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cDate);

            table.addCell(getLabelCell("Sr.no", font, 0, 0, Element.ALIGN_CENTER));
            table.addCell(getLabelCell("Particulars", font, 0, 0, Element.ALIGN_CENTER));
            table.addCell(getLabelCell("Qty.", font, 0, 0, Element.ALIGN_CENTER));
            // Without discount, Rate spans two columns so the header row still fills all six.
            if (ShowDisc) {
                table.addCell(getLabelCell("Rate", font, 0, 0, Element.ALIGN_CENTER));
                table.addCell(getLabelCell("Disc", font, 0, 0, Element.ALIGN_CENTER));
            } else
                table.addCell(getLabelCell("Rate", font, 0, 2, Element.ALIGN_CENTER));
            table.addCell(getLabelCell("Total", font, 0, 0, Element.ALIGN_CENTER));

            // With splitLate, a row that does not fit on the current page is moved to the next
            // page instead of being split, unless it cannot fit on a whole page.
            table.setSplitLate(true);
            Font font1 = new Font(Font.FontFamily.TIMES_ROMAN, 10);
            // pad the item table with blank rows up to at least 18 rows
            for (int i = 0; i < jsnBillDetail.length() || i < 18; i++) {
                if (i >= jsnBillDetail.length()) {

                    for (int col = 0; col < 6; col++) {
                        PdfPCell cBlankCell;
                        if (col == 3 && !ShowDisc) {
                            // A single space rather than empty text gives each filler row the
                            // height of a line of font1 text.
                            cBlankCell = getLabelCell(" ", font1, 0, 2);
                        } else {
                            cBlankCell = getLabelCell(" ", font1, 0, 0);
                        }
                        // left and right borders only
                        cBlankCell.setBorder(12);
                        table.addCell(cBlankCell);
                    }
                } else {

                    PdfPCell srNo, detail, Qty, Rate, _totalamount, Discount;
                    srNo = new PdfPCell();
                    detail = new PdfPCell();
                    Qty = new PdfPCell();
                    Rate = new PdfPCell();
                    Discount = new PdfPCell();
                    _totalamount = new PdfPCell();
                    Phrase pSrNo = new Phrase();
                    // In iText a VerticalPositionMark chunk pushes the text added after it to the
                    // right edge of the cell. Since it is added first, the quantity, rate,
                    // discount and amount come out right-aligned.
                    Chunk cRight = new Chunk(new VerticalPositionMark());

                    pSrNo.setFont(font1);
                    // One-based serial, as on screen.
                    pSrNo.add(String.valueOf(i + 1));
                    srNo.setPhrase(pSrNo);
                    srNo.setHorizontalAlignment(Element.ALIGN_CENTER);
                    srNo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    srNo.setBorder(12);
                    table.addCell(srNo);

                    detail.setPhrase(new Phrase(jsnBillDetail.getJSONObject(i).getString("ItemName"), font1));
                    detail.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    detail.setBorder(12);
                    detail.setPadding(3f);
                    table.addCell(detail);

                    Phrase pQty = new Phrase();
                    pQty.setFont(font1);
                    pQty.add(cRight);
                    pQty.add(jsnBillDetail.getJSONObject(i).getString("Qty"));
                    Qty.setPhrase(pQty);
                    Qty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    Qty.setBorder(12);
                    Qty.setPadding(3f);
                    table.addCell(Qty);

                    // Without discount, the rate cell takes two columns in place of the discount
                    // cell, keeping six columns per row.
                    if (!ShowDisc) {
                        Rate.setColspan(2);
                    }
                    Phrase pRate = new Phrase();
                    pRate.setFont(font1);
                    pRate.add(cRight);
                    pRate.add(jsnBillDetail.getJSONObject(i).getString("Rate"));
                    Rate.setPhrase(pRate);
                    Rate.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    Rate.setBorder(12);
                    Rate.setPadding(3f);
                    table.addCell(Rate);

                    if (ShowDisc) {
                        Phrase pDisc = new Phrase();
                        pDisc.setFont(font1);
                        pDisc.add(cRight);
                        pDisc.add(jsnBillDetail.getJSONObject(i).getString("Disc"));
                        Discount.setPhrase(pDisc);
                        Discount.setVerticalAlignment(Element.ALIGN_MIDDLE);
                        Discount.setBorder(12);
                        Discount.setPadding(3f);
                        table.addCell(Discount);
                    }

                    Phrase pAmount = new Phrase();
                    pAmount.setFont(font1);
                    pAmount.add(cRight);
                    pAmount.add(jsnBillDetail.getJSONObject(i).getString("Amount"));
                    _totalamount.setPhrase(pAmount);
                    _totalamount.setBorder(12);
                    _totalamount.setPadding(3f);
                    table.addCell(_totalamount);
                }
            }

            // "%.0f" rounds the quantity total to a whole number with half-up rounding, for
            // example "5.5" becomes "6".
            String TotalQty = String.format("%.0f", Double.parseDouble(TotalDagina));
            // These locals shadow the fields of the same names and are read again from the master,
            // so the PDF does not depend on SetFooters having finished.
            String SubTotal = jsnBillMaster.getString("SubTotal");
            String Total = jsnBillMaster.getString("NetAmount");
            String Packing = jsnBillMaster.getString("Packing");
            String RoundOff = jsnBillMaster.getString("RoundOff");
            String AmtInWord = jsnBillMaster.getString("AmountInWords");
            String Discount = jsnBillMaster.getString("Discount");

            // Terms cell spans three columns and four rows, sitting beside the discount, packing,
            // round-off and grand total label/value pairs, each of which fills the other three
            // columns.
            PdfPCell cTC = new PdfPCell();
            cTC.addElement(new Phrase("Terms & Conditions", font));
            cTC.addElement(new Phrase("1. Subject to Ahmedabad Jurisdiction only.", font));
            cTC.addElement(new Phrase("2. No return and no exchange of goods.", font));
            cTC.addElement(new Phrase("3. E.& O.E", font));
            cTC.setHorizontalAlignment(Element.ALIGN_LEFT);
            cTC.setVerticalAlignment(Element.ALIGN_MIDDLE);
            cTC.setRowspan(4);
            cTC.setColspan(3);
            cTC.setPadding(3f);


            // First totals row: "Total" label (2 columns), quantity (1), "Sub Total" label (2) and
            // subtotal (1), 6 columns in all.
            table.addCell(getLabelCell("Total", font, 0, 2, Element.ALIGN_RIGHT));
            table.addCell(getLabelCell(TotalQty, font, 0, 0, Element.ALIGN_RIGHT));
            table.addCell(getLabelCell("Sub Total", font, 0, 2, Element.ALIGN_RIGHT));
            table.addCell(getLabelCell(SubTotal, font, 0, 0, Element.ALIGN_RIGHT));
            table.addCell(cTC);
            table.addCell(getLabelCell("-Dis(0.0%)", font, 0, 2));
            table.addCell(getLabelCell(Discount, font, 0, 0, Element.ALIGN_RIGHT));
            table.addCell(getLabelCell("+Packing", font, 0, 2));
            table.addCell(getLabelCell(Packing, font, 0, 0, Element.ALIGN_RIGHT));
            table.addCell(getLabelCell("+/-R.Off", font, 0, 2));
            table.addCell(getLabelCell(RoundOff, font, 0, 0, Element.ALIGN_RIGHT));
            table.addCell(getLabelCell("Grand Total", font, 0, 2));
            // Same minus-prefix rule for sale returns as the on-screen grand total.
            if (strReportType.equalsIgnoreCase("Sale Return")) {
                table.addCell(getLabelCell("-" + Total, font, 0, 0, Element.ALIGN_RIGHT));
            } else {
                table.addCell(getLabelCell(Total, font, 0, 0, Element.ALIGN_RIGHT));
            }
            // Amount in words spans all six columns on its own row, after the four rows beside the
            // terms cell.
            table.addCell(getLabelCell(AmtInWord, font, 0, 6));
            doc.add(table);


            // Six relative footer widths: narrow columns hold the "+" and "=" signs, and the
            // widest last column takes the signature caption.
            float[] columnWidthsFooter = new float[]{18f, 2, 18, 2, 20f, 40f};
            PdfPTable tableFooter = new PdfPTable(columnWidthsFooter);
            tableFooter.setWidthPercentage(100);
            String ClosingBal = jsnBillMaster.getString("ClosingBal");
            String NetAmount = jsnBillMaster.getString("NetAmount");
            // Same previous-balance sum as on screen, computed again from the master.
            String TotalAmount = String.valueOf(Double.parseDouble(ClosingBal) + Double.parseDouble(NetAmount));
            // When showPre is false, the label and value rows of the equation are left out and the
            // footer starts with the note.
            if (showPre) {

                tableFooter.addCell(getLabelCell("Pre. Amt.", font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell("+", font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell("This Bill", font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell("=", font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell("Total Payable", font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell(" ", font1, 0, 0, Element.ALIGN_CENTER, 0));

                tableFooter.addCell(getLabelCell(ClosingBal, font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell("+", font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell(NetAmount, font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell("=", font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell(TotalAmount, font1, 0, 0, Element.ALIGN_CENTER, 0));
                tableFooter.addCell(getLabelCell("", font1, 0, 0, Element.ALIGN_CENTER, 0));

            }

            // Note spans all six columns. The next row puts the checked-by text across five
            // columns and the signature caption in the last column.
            tableFooter.addCell(getLabelCell("Note:" + jsnBillMaster.getString("Lakhnar"), font1, 0, 6, Element.ALIGN_LEFT, 0));
            tableFooter.addCell(getLabelCell("Checked By:" + jsnBillMaster.getString("Lakhavnar"), font1, 0, 5, Element.ALIGN_LEFT, 0));
            tableFooter.addCell(getLabelCell("(Authorized Signature)", font1, 0, 0, Element.ALIGN_CENTER, 0));

            doc.add(tableFooter);
            doc.close();
            // Set only here, after close, so a failure anywhere above leaves it false and the next
            // share rebuilds the file.
            IsPdfCreated = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Closing on failure also closes the writer's output, so the file is not left open.
            doc.close();

        }
    }

    /**
     * pd is created with the task and shown before the work starts, and it is dismissed before the
     * share intent starts.
     */
    private class shareBillPdf extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd = new ProgressDialog(GaneshEleBillDetailActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle("Generating Pdf");
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                File folder = getExternalFilesDir(AppFunctions.ReportDirectory);
                // A missing folder always leads to a build. Otherwise the file is rebuilt when it
                // is absent or no build has succeeded yet in this activity instance, so the first
                // tap after the screen opens always rebuilds it.
                if (!folder.exists()) {
                    CreatePDF();
                } else {
                    File file = new File(folder, "Billdetail.pdf");
                    if (!file.exists() || !IsPdfCreated) {
                        CreatePDF();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The dialog is dismissed before the share screen starts.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                File folder = getExternalFilesDir(AppFunctions.ReportDirectory);
                if (folder.exists()) {
                    String filelocation = "Billdetail.pdf";
                    File pdfFile = new File(folder, filelocation);
                    // A content URI from the app's provider; a file URI may not leave the app.
                    Uri path = GenericFileProvider.getUriForFile(GaneshEleBillDetailActivity.this, getPackageName() + ".my.package.name.provider", pdfFile);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("application/pdf");
                    // The read grant lets the receiving app open the content URI for this send.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, path);
                    startActivity(intent);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Borderless cell: Gravity.NO_GRAVITY is 0, which PdfPCell takes as no border. intGravity is
     * passed straight to setHorizontalAlignment, so callers pass iText Element alignment values. A
     * span of 0 or less keeps the default of one.
     */
    private PdfPCell getLabelCell(String strValue, Font font, int rowspan, int columspan, int intGravity, int b) {
        PdfPCell cCell = new PdfPCell();
        cCell.setPhrase(new Phrase(strValue, font));
        cCell.setBorder(Gravity.NO_GRAVITY);
        cCell.setHorizontalAlignment(intGravity);
        cCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (columspan > 0) {
            cCell.setColspan(columspan);
        }
        if (rowspan > 0) {
            cCell.setRowspan(rowspan);
        }
        cCell.setPadding(3f);

        return cCell;
    }


    /**
     * Keeps the cell's default full border and default horizontal alignment; only the spans and
     * padding are set.
     */
    private PdfPCell getLabelCell(String strValue, Font font, int rowspan, int columspan) {
        PdfPCell cCell = new PdfPCell();
        cCell.setPhrase(new Phrase(strValue, font));
        cCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (columspan > 0) {
            cCell.setColspan(columspan);
        }
        if (rowspan > 0) {
            cCell.setRowspan(rowspan);
        }
        cCell.setPadding(3f);

        return cCell;
    }

    /**
     * Bordered cell with a chosen horizontal alignment; spans of 0 or less keep the default of
     * one.
     */
    private PdfPCell getLabelCell(String strValue, Font font, int rowspan, int columspan, int intGravity) {
        PdfPCell cCell = new PdfPCell();
        cCell.setHorizontalAlignment(intGravity);
        cCell.setPhrase(new Phrase(strValue, font));
        cCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (columspan > 0) {
            cCell.setColspan(columspan);
        }
        if (rowspan > 0) {
            cCell.setRowspan(rowspan);
        }
        cCell.setPadding(3f);

        return cCell;
    }


}
