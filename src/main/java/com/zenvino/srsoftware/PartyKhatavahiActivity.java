/*
 * Shows one party's ledger for a financial year as a two-sided table, and can export the same
 * ledger to an A5 PDF and share it. onCreate reads the party from shared preferences and starts
 * GetPartyKhatavahi, whose reply fills jsnDetail and then drives setHeaders, SetDetails and
 * SetFooters on the UI thread. Each ledger entry fills a credit half from its SrNo2 fields and a
 * debit half from its SrNo1 fields, staged in the shared c and d fields, and SetDetails adds the
 * amounts into totalcredit and totaldebit. The share button runs shareKhatavahi, which calls
 * CreateKhatavahi in the background to write Khatavahi.pdf from jsnDetail and those totals, so it
 * relies on the load having finished, and then sends the file through a content URI.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All view work runs on the UI thread, but CreateKhatavahi runs on shareKhatavahi's background
 * thread and reads the fields the load task wrote, while also writing the shared c and d row
 * fields.
 */
public class PartyKhatavahiActivity extends FragmentActivity {

    /**
     * Provides CallWebService, which the load task uses to fetch the ledger.
     */
    AppFunctions objAppFunctions = new AppFunctions();

    SharedPreferences sharedData;

    ProgressBar progressBar;

    JSONObject jsnGetPartyKhatavahiResult,jsnBillMaster;

    /**
     * Entries of lstKhatavahi from the service reply; null until a reply parses, then read by both
     * SetDetails and CreateKhatavahi.
     */
    JSONArray jsnDetail;

    TableLayout tableDetail;

    String strBillNo = "0";

    /**
     * PartyNo is sent as partyid in the request; Name and City feed the name line on screen, and
     * Name also feeds the PDF party line.
     */
    String  PartyNo, Name, City;

    int wht = 20;

    FloatingActionButton fabsharekhatavahi;
    TextView txtname;
    TextView txtheading;
    TextView txttotalcredit;
    TextView txttotaldebit;
    TextView txtdifference;
    /**
     * Gravity and typeface constants passed to getHeaderView when building screen cells.
     */
    int rigtgravity = Gravity.RIGHT;
    int leftgravity = Gravity.LEFT;
    int BoldText = Typeface.BOLD;
    int NormaText = Typeface.NORMAL;
    /**
     * Ledger type taken from the launching intent and shown in the heading.
     */
    String strType = "";

    String TotalCredit, TotalDebit,Difference;
    /**
     * Starts false, so the first share tap in an activity instance always builds the PDF.
     */
    Boolean IsPdfCreated = false;

    /**
     * Running totals summed by SetDetails; they start at zero and are never reset, so they hold
     * one load's sums. SetFooters and CreateKhatavahi print them.
     */
    double totaldebit=0, totalcredit=0, difference=0;

    /* Values of the current ledger row, used for the table and the PDF */
    String cNo, cDate, cType, cRemarks, cAmount, dDate, dBillNo, dNo, dRemarks, dAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_khatavahi_activity);
        // Party id, name and city come from the app's private shared preferences; missing values
        // become 0, empty and empty.
        sharedData = getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
        txtname = (TextView) findViewById(R.id.txtpartyname);
        txtheading = (TextView) findViewById(R.id.txtheading);
        txttotalcredit = (TextView) findViewById(R.id.txttotalcredit);
        txttotaldebit = (TextView) findViewById(R.id.txttotaldebit);
        txtdifference = (TextView) findViewById(R.id.txtdifference);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        fabsharekhatavahi = (FloatingActionButton) findViewById(R.id.fabsharekhatavahi);
        fabsharekhatavahi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A fresh task object is needed on each tap, because an AsyncTask instance can
                    // be executed only once.
                    new shareKhatavahi().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        PartyNo = sharedData.getString("partyid", "0");
        Name = sharedData.getString("PartyName", "");
        City = sharedData.getString("partycity", "");
        tableDetail = (TableLayout) findViewById(R.id.tableDetail);
        // getExtras() must return a bundle, so the launching intent has to carry at least one
        // extra; without a Type value the heading reads Sale Khatavahi.
        strType = getIntent().getExtras().getString("Type", "Sale");
        // The load runs asynchronously; the table and totals appear later, in its onPostExecute.
        new GetPartyKhatavahi().execute();
        txtheading.setText(strType+ " Khatavahi");
    }

    /**
     * Deletes every file in the report directory, not only Khatavahi.pdf, before a new PDF is
     * written. It also sets IsPdfCreated, which a failed build clears again, so after a completed
     * build the share task will not build again.
     */
    void cleanupDirectory(){
        IsPdfCreated = true;
        // Only direct children are deleted, and File.delete leaves a non-empty subfolder in place.
        File dir = new File(this.getExternalFilesDir(AppFunctions.ReportDirectory).getAbsolutePath());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * Writes Khatavahi.pdf in the report directory with three parts: a centred company header, a
     * ten-column ledger table that mirrors the rows built by SetDetails, and a three-row totals
     * block. It computes no totals of its own and prints the ones SetDetails left. Any exception
     * is printed, IsPdfCreated is reset to false, and the document is closed.
     */
    private void CreateKhatavahi(){
        // A5 page with 7-point margins on every side.
        Document lpdfDocument = new Document(PageSize.A5, 7, 7, 7, 7);
        try
        {
            // Runs inside the try, so a failure here also counts as a failed build; the previous
            // Khatavahi.pdf is removed before the new one is written.
            cleanupDirectory();
            IsPdfCreated=true;
            File lfilePath = new File(getExternalFilesDir(AppFunctions.ReportDirectory).getAbsolutePath());
            try
            {
                // mkdir creates only the last folder of the path; if that folder is still missing,
                // opening the FileOutputStream below throws and the outer catch handles it.
                if (!lfilePath.exists()) { lfilePath.mkdir(); }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // The writer must be bound to the document before open(); content added after open()
            // goes to this file.
            PdfWriter.getInstance(lpdfDocument, new FileOutputStream(lfilePath.getAbsoluteFile() + "/Khatavahi.pdf"));
            lpdfDocument.open();

            // Each getLabelCell call sets the style of the Font object it receives to its style
            // argument (in iText's constants, 0 normal, 1 bold, 8 strike-through). These four Font
            // objects are shared by all cells.
            Font headerintFont = new Font(Font.FontFamily.TIMES_ROMAN, 12);
            Font headerstringFont = new Font(Font.FontFamily.TIMES_ROMAN, 10);
            Font FontNormal = new Font(Font.FontFamily.TIMES_ROMAN, 10);
            Font FontStrikethru = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.STRIKETHRU);
            FontNormal.setStyle(0);             //0 = NORMAL TEXT

            // A one-column borderless block holds company name, address and mobile number from
            // HomeFragment, then the report title, a spacer line and the party name. All are bold
            // because the last argument is 1.
            PdfPTable header = new PdfPTable(1);
            header.setWidthPercentage(100);
            header.addCell(getLabelCell(HomeFragment.Cmpname, headerintFont,0, 0, Element.ALIGN_CENTER,0,1));
            header.addCell(getLabelCell(HomeFragment.CmpAddress, headerstringFont,0, 0, Element.ALIGN_CENTER,0,1));
            header.addCell(getLabelCell(HomeFragment.Cmpmobno, headerstringFont,0, 0, Element.ALIGN_CENTER,0,1));
            header.addCell(getLabelCell("Party Ladger(Khatavahi)", headerstringFont,0, 0, Element.ALIGN_CENTER,0,1));
            header.addCell(getLabelCell(" ", headerstringFont,0, 0, Element.ALIGN_CENTER,0,1));
            header.addCell(getLabelCell("Party Name: "+Name, headerintFont,0, 0, Element.ALIGN_LEFT,0,1));
            lpdfDocument.add(header);

            // Ten relative widths summing to 100: the first five columns are the credit side (No.,
            // Date, Type, Remarks, Amount) and the last five the debit side (No., Date, Bill No.,
            // Remarks, Amount), the same order as a screen row.
            float[] columnWidths = new float[]{5, 13, 12, 12, 10, 5,  13, 8, 12, 10};
            PdfPTable table = new PdfPTable(columnWidths);
            table.setWidthPercentage(100);
            // Header cells are bold with top and bottom borders; the No. cell of each half adds a
            // left border and the last Amount adds a right border, so each half is framed.
            table.addCell(getLabelCell("No.", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, true, false,true,true));
            table.addCell(getLabelCell("Date.", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, false, false,true,true));
            table.addCell(getLabelCell("Type", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, false, false,true,true));
            table.addCell(getLabelCell("Remarks", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, false, false,true,true));
            table.addCell(getLabelCell("Amount", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, false, false,true,true));
            table.addCell(getLabelCell("No.", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, true, false,true,true));
            table.addCell(getLabelCell("Date", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, false, false,true,true));
            table.addCell(getLabelCell("Bill No.", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, false, false,true,true));
            table.addCell(getLabelCell("Remarks", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, false, false,true,true));
            table.addCell(getLabelCell("Amount", headerstringFont, 0, 0, Element.ALIGN_CENTER, 1, false, true,true,true));

            // For each entry, credit cells come from the 2-suffixed fields when SrNo2 is non-zero,
            // and debit cells from the 1-suffixed fields when SrNo1 is non-zero; otherwise that
            // half stays blank. An exception on an entry is printed and the loop goes on to the
            // next entry.
            for (int cols = 0; cols < jsnDetail.length(); cols++) {
                // The shared c and d fields are cleared for each entry so a blank half never shows
                // the previous entry's values.
                cType =""; cRemarks = ""; cDate = ""; cAmount = ""; cNo = "";
                dAmount = "";dRemarks = ""; dDate = ""; dBillNo = ""; dNo = "";
                long srNo1 =0, srNo2=0;
                try{
                    srNo1 = jsnDetail.getJSONObject(cols).getLong("SrNo1");
                    srNo2 = jsnDetail.getJSONObject(cols).getLong("SrNo2");

                    // When both serial numbers are zero, only the debit Remarks (ByType1 alone)
                    // and debit Amount are filled, unlike SetDetails, which also appends Remarks1.
                    if(srNo1 == 0 && srNo2 == 0) {
                        dRemarks = jsnDetail.getJSONObject(cols).getString("ByType1") ;
                        dAmount = jsnDetail.getJSONObject(cols).getString("DrAmt");
                    }
                    else {
                        if (srNo2 !=  0) {
                            String BankName = jsnDetail.getJSONObject(cols).getString("BankName");
                            String ByPerson = jsnDetail.getJSONObject(cols).getString("ByPerson");
                            String BillNO2 = jsnDetail.getJSONObject(cols).getString("BillNo2");
                            String Remarks2 = jsnDetail.getJSONObject(cols).getString("Remarks2");
                            // getString returns the text null for JSON nulls, so those parts are
                            // skipped. Example: BankName B, ByPerson null, BillNo2 45, Remarks2
                            // note gives B 45, with note on the next line.
                            if (!BankName.equalsIgnoreCase("null"))
                                cRemarks = cRemarks + BankName;
                            if (!ByPerson.equalsIgnoreCase("null"))
                                cRemarks = cRemarks + " " + ByPerson;
                            if (!BillNO2.equalsIgnoreCase("null"))
                                cRemarks = cRemarks + " " + BillNO2;
                            if (!Remarks2.equalsIgnoreCase("null"))
                                cRemarks = cRemarks + "\n" + Remarks2;

                            cNo = String.valueOf(srNo2);
                            cDate = jsnDetail.getJSONObject(cols).getString("Date2");
                            cType = jsnDetail.getJSONObject(cols).getString("ByType2");
                            cAmount = jsnDetail.getJSONObject(cols).getString("CrAmt");
                        }
                        if (srNo1 != 0) {
                            dNo = String.valueOf(srNo1);
                            dDate = jsnDetail.getJSONObject(cols).getString("Date1");
                            dBillNo = jsnDetail.getJSONObject(cols).getString("BillNo1");
                            // On the debit side the PDF shows ByType1 and Remarks1 on two lines,
                            // while SetDetails shows ByType1 alone.
                            dRemarks = jsnDetail.getJSONObject(cols).getString("ByType1") + "\n" + jsnDetail.getJSONObject(cols).getString("Remarks1");
                            dAmount = jsnDetail.getJSONObject(cols).getString("DrAmt");
                        }
                    }

                    table.addCell(getLabelCell(cNo, FontNormal, 0, 0, Element.ALIGN_CENTER, 0, true,false,false,true));
                    table.addCell(getLabelCell(cDate, FontNormal, 0, 0, Element.ALIGN_LEFT, 0, false,false,false,true));
                    table.addCell(getLabelCell(cType, FontNormal, 0, 0, Element.ALIGN_LEFT, 0, false,false,false,true));
                    table.addCell(getLabelCell(cRemarks, FontNormal, 0, 0, Element.ALIGN_LEFT, 0, false,false,false,true));
                    // An amount still equal to the empty literal set above becomes an empty cell;
                    // otherwise the text is parsed and printed with two decimals, so 1500 becomes
                    // 1500.00. A non-numeric value throws into the entry's catch.
                    if (cAmount == "")
                        table.addCell(getLabelCell(cAmount, FontNormal, 0, 0, Element.ALIGN_RIGHT, 0, false,false,false,true));
                    else
                        table.addCell(getLabelCell(String.format("%.2f", Double.parseDouble(cAmount)), FontNormal, 0, 0, Element.ALIGN_RIGHT, 0, false,false,false,true));

                    table.addCell(getLabelCell(dNo, FontNormal, 0, 0, Element.ALIGN_CENTER, 0, true,false,false,true));
                    table.addCell(getLabelCell(dDate, FontNormal, 0, 0, Element.ALIGN_LEFT, 0, false,false,false,true));
                    table.addCell(getLabelCell(dBillNo, FontNormal, 0, 0, Element.ALIGN_RIGHT, 0, false,false,false,true));
                    table.addCell(getLabelCell(dRemarks, FontNormal, 0, 0, Element.ALIGN_LEFT, 0, false,false,false,true));

                    String Status = jsnDetail.getJSONObject(cols).getString("Status");

                    // Status decides how the debit amount is drawn: 1 prints it struck through
                    // (style 8), 2 puts it on a yellow background, and any other value prints it
                    // plainly. Every branch adds right and bottom borders to close the row.
                    if (Status.equalsIgnoreCase("1")) {
                        if (dAmount == "")
                            table.addCell(getLabelCell(dAmount, FontNormal, 0, 0, Element.ALIGN_RIGHT, 0, false,true,false,true));
                        else
                            table.addCell(getLabelCell(String.format("%.2f", Double.parseDouble(dAmount)), FontStrikethru, 0, 0, Element.ALIGN_RIGHT, 8, false,true,false,true));

                    }
                    else {
                        if (Status.equalsIgnoreCase("2")) {
                            if (dAmount == "")
                                table.addCell(getLabelCell(dAmount, FontNormal, 0, 0, Element.ALIGN_RIGHT, 0, false,true,false,true));
                            else
                                table.addCell(getLabelCell(String.format("%.2f", Double.parseDouble(dAmount)), FontNormal, 0, 0, Element.ALIGN_RIGHT, 0, BaseColor.YELLOW, false,true, false,true));
                        }
                        else {
                            if (dAmount == "")
                                table.addCell(getLabelCell(dAmount, FontNormal, 0, 0, Element.ALIGN_RIGHT, 0, false,true,false,true));
                            else
                                table.addCell(getLabelCell(String.format("%.2f", Double.parseDouble(dAmount)), FontNormal, 0, 0, Element.ALIGN_RIGHT, 0, false,true,false,true));
                        }
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }
            // Two cells of five columns each place the credit total under the credit half and the
            // debit total under the debit half, bold, with a bottom border.
            table.addCell(getLabelCell( String.format("%.2f",totalcredit), headerstringFont, 0, 5, Element.ALIGN_RIGHT, 1,true,false, false,true));
            table.addCell(getLabelCell( String.format("%.2f",totaldebit), headerstringFont, 0, 5, Element.ALIGN_RIGHT, 1,true,true, false,true));
            lpdfDocument.add(table);

            // Four relative widths summing to 100; each of the three rows is blank, label, value,
            // blank, so the totals sit in the middle of the page.
            float[] columnWidthsforbottom = new float[]{30, 22, 20, 28};
            PdfPTable tabletotal = new PdfPTable(columnWidthsforbottom);
            tabletotal.setWidthPercentage(100);
            tabletotal.addCell(getLabelCell(" ", headerstringFont, 0, 0, Element.ALIGN_CENTER, 0, 1));
            tabletotal.addCell(getLabelCell("Total Debit", headerstringFont, 0, 0, Element.ALIGN_LEFT, 0, 1));
            tabletotal.addCell(getLabelCell( String.format("%.2f",totaldebit), headerstringFont, 0, 0, Element.ALIGN_RIGHT, 0,1));
            tabletotal.addCell(getLabelCell(" ", headerstringFont, 0, 0, Element.ALIGN_CENTER, 0,1));

            tabletotal.addCell(getLabelCell(" ", headerstringFont, 0, 0, Element.ALIGN_CENTER, 0,1));
            // Only the Total Credit row has a bottom border, which draws a line above Difference.
            tabletotal.addCell(getLabelCell("Total Credit", headerstringFont, 0, 0, Element.ALIGN_LEFT, 1,false,false, false,true));
            tabletotal.addCell(getLabelCell(String.format("%.2f",totalcredit), headerstringFont, 0, 0, Element.ALIGN_RIGHT, 1,false,false, false,true));
            tabletotal.addCell(getLabelCell(" ", headerstringFont, 0, 0, Element.ALIGN_CENTER, 0,1));

            tabletotal.addCell(getLabelCell(" ", headerstringFont, 0, 0, Element.ALIGN_CENTER, 0,1));
            tabletotal.addCell(getLabelCell("Difference", headerstringFont, 0, 0, Element.ALIGN_LEFT, 0,1));
            // Difference is debit minus credit: debit 1500 and credit 1200 give 300.00, and a
            // larger credit gives a negative value.
            tabletotal.addCell(getLabelCell(String.format("%.2f",(totaldebit-totalcredit)), headerstringFont, 0, 0, Element.ALIGN_RIGHT, 0,1));
            tabletotal.addCell(getLabelCell(" ", headerstringFont, 0, 0, Element.ALIGN_CENTER, 0,1));
            lpdfDocument.add(tabletotal);

            // Closing the document finishes the PDF file that the share step sends.
            lpdfDocument.close();

        } catch (Exception e) {
            e.printStackTrace();
            IsPdfCreated = false;
            lpdfDocument.close();
        }
    }


    /**
     * Borderless cell for the header and totals blocks. The last argument becomes the style of the
     * passed Font, and a rowspan or colspan of zero or less leaves the cell's default span.
     */
    private PdfPCell getLabelCell(String text, Font myFont, int rowspan, int colspan, int alignment, int noBorder,int FontStyle) {
        PdfPCell cell = new PdfPCell();
        cell.setPaddingBottom(3f);
        myFont.setStyle(FontStyle);
        cell.setPhrase(new Phrase(text, myFont));
        cell.setBorder(Rectangle.NO_BORDER);  //for border less
        cell.setHorizontalAlignment(alignment);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (colspan > 0)
            cell.setColspan(colspan);
        if (rowspan > 0)
            cell.setRowspan(rowspan);
        return cell;
    }

    /**
     * Same kind of cell, but with chosen borders: starting from NO_BORDER, each true flag ORs in
     * one side's bit, so left and bottom together give LEFT | BOTTOM.
     */
    private PdfPCell getLabelCell(String text, Font myFont, int rowspan, int colspan, int alignment, int FontStyle,
                                  boolean isUnderlinedLeft,boolean isUnderlinedRight,boolean isUnderlinedTop, boolean isUnderlinedBottom) {
        PdfPCell cell = new PdfPCell();
        myFont.setStyle(FontStyle);
        cell.setPhrase(new Phrase(text, myFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(alignment);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (colspan > 0)
            cell.setColspan(colspan);
        if (rowspan > 0)
            cell.setRowspan(rowspan);
        if(isUnderlinedTop)
            cell.setBorder(cell.getBorder()| Rectangle.TOP);
        if(isUnderlinedBottom)
            cell.setBorder(cell.getBorder()| Rectangle.BOTTOM);
        if(isUnderlinedLeft)
            cell.setBorder(cell.getBorder()| Rectangle.LEFT);
        if(isUnderlinedRight)
            cell.setBorder(cell.getBorder()| Rectangle.RIGHT);

        cell.setPaddingBottom(3f);
        return cell;
    }

    /**
     * Same bordered cell, also filled with bkColor; used for debit amounts whose Status is 2.
     */
    private PdfPCell getLabelCell(String text, Font myFont, int rowspan, int colspan, int alignment, int FontStyle,
                                  BaseColor bkColor ,boolean isUnderlinedLeft,boolean isUnderlinedRight,boolean isUnderlinedTop, boolean isUnderlinedBottom) {
        PdfPCell cell = new PdfPCell();
        myFont.setStyle(FontStyle);
        cell.setBackgroundColor(bkColor);
        cell.setPhrase(new Phrase(text, myFont));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(alignment);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (colspan > 0)
            cell.setColspan(colspan);
        if (rowspan > 0)
            cell.setRowspan(rowspan);
        if(isUnderlinedTop)
            cell.setBorder(cell.getBorder()| Rectangle.TOP);
        if(isUnderlinedBottom)
            cell.setBorder(cell.getBorder()| Rectangle.BOTTOM);
        if(isUnderlinedLeft)
            cell.setBorder(cell.getBorder()| Rectangle.LEFT);
        if(isUnderlinedRight)
            cell.setBorder(cell.getBorder()| Rectangle.RIGHT);

        cell.setPaddingBottom(3f);
        return cell;
    }

    /**
     * Shows the party as name, a dash, then city; with an empty city the line ends in the dash.
     */
    public void setHeaders() {
        try {
            txtname.setText(Name + " - " + City);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one TableRow per entry of jsnDetail and accumulates the totals. It must run after
     * jsnDetail is set and before SetFooters, which prints those totals.
     */
    public void SetDetails() {
        // One LayoutParams object is shared by every row; its 10-pixel top and bottom margins are
        // set again for each row.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        for (int cols = 0; cols < jsnDetail.length(); cols++) {
            try {
                cType =""; cRemarks = ""; cDate = ""; cAmount = ""; cNo = "";
                dAmount = "";dRemarks = ""; dDate = ""; dBillNo = ""; dNo = "";
                long srNo1 = jsnDetail.getJSONObject(cols).getLong("SrNo1");
                long srNo2 = jsnDetail.getJSONObject(cols).getLong("SrNo2");


                TableRow row = new TableRow(this);
                layoutParams.setMargins(0, 10, 0, 10);
                row.setLayoutParams(layoutParams);

                // When both serial numbers are zero, debit Remarks gets ByType1 and Remarks1 on
                // two lines and debit Amount gets DrAmt. cAmount stays 0, so the credit Amount
                // shows 0.00 and adds nothing to totalcredit.
                if (srNo1 == 0 && srNo2 == 0) {
                    dAmount = "0";  cAmount = "0";
                    dRemarks = jsnDetail.getJSONObject(cols).getString("ByType1") + "\n" + jsnDetail.getJSONObject(cols).getString("Remarks1");
                    dAmount = jsnDetail.getJSONObject(cols).getString("DrAmt");
                } else {
                    if (srNo2 !=  0) {
                        String BankName = jsnDetail.getJSONObject(cols).getString("BankName");
                        String ByPerson = jsnDetail.getJSONObject(cols).getString("ByPerson");
                        String BillNO2 = jsnDetail.getJSONObject(cols).getString("BillNo2");
                        String Remarks2 = jsnDetail.getJSONObject(cols).getString("Remarks2");
                        if (!BankName.equalsIgnoreCase("null"))
                            cRemarks = cRemarks + BankName;
                        if (!ByPerson.equalsIgnoreCase("null"))
                            cRemarks = cRemarks + " " + ByPerson;
                        if (!BillNO2.equalsIgnoreCase("null"))
                            cRemarks = cRemarks + " " + BillNO2;
                        if (!Remarks2.equalsIgnoreCase("null"))
                            cRemarks = cRemarks + "\n" + Remarks2;

                        cNo = String.valueOf(srNo2);
                        cDate = jsnDetail.getJSONObject(cols).getString("Date2");
                        cType = jsnDetail.getJSONObject(cols).getString("ByType2");
                        cAmount = jsnDetail.getJSONObject(cols).getString("CrAmt");
                    }
                    if (srNo1 != 0) {
                        dNo = String.valueOf(srNo1);
                        dDate = jsnDetail.getJSONObject(cols).getString("Date1");
                        dBillNo = jsnDetail.getJSONObject(cols).getString("BillNo1");
                        dRemarks = jsnDetail.getJSONObject(cols).getString("ByType1") ;
                        dAmount = jsnDetail.getJSONObject(cols).getString("DrAmt");
                    }
                }

                // Column weights are 5, 13, 8, 12, 12 on each half, 100 in all; with zero width,
                // each view takes its weight's share of the row.
                row.addView(getHeaderView(cNo, 5, Gravity.CENTER,NormaText));
                row.addView(getHeaderView(cDate, 13, Gravity.CENTER,NormaText));
                row.addView(getHeaderView(cType, 8, Gravity.CENTER,NormaText));
                row.addView(getHeaderView(cRemarks, 12, Gravity.CENTER,NormaText));

                // An empty amount is shown as is. Any other text is parsed, so an unparsable value
                // throws to the outer catch and this entry's row is never added.
                if (cAmount.length() > 0)
                    row.addView(getHeaderView(String.format("%.2f", Double.parseDouble(cAmount)), 12, rigtgravity,NormaText));
                else
                    row.addView(getHeaderView(cAmount, 12, rigtgravity,NormaText));

                row.addView(getHeaderView(dNo, 5, Gravity.CENTER,NormaText));
                row.addView(getHeaderView(dDate, 13, Gravity.CENTER,NormaText));
                row.addView(getHeaderView(dBillNo, 8, Gravity.CENTER,NormaText));
                row.addView(getHeaderView(dRemarks, 12, Gravity.CENTER,NormaText));
                if (dAmount.length() > 0) {
                    TextView view = getHeaderView(String.format("%.2f", Double.parseDouble(dAmount)), 12, rigtgravity,NormaText);
                    // Extra right padding keeps the last amount off the row's right edge.
                    view.setPadding(3, 3, 10, 3);
                    row.addView(view);
                }
                else {
                    TextView view = getHeaderView(dAmount, 12, rigtgravity,NormaText);
                    view.setPadding(3, 3, 10, 3);
                    row.addView(view);
                }

                // Rows alternate shade by index: odd entries get the lighter #F2F2F4, even ones
                // #BABABA.
                if (cols % 2 > 0)
                    row.setBackgroundColor(Color.parseColor("#F2F2F4"));
                else
                    row.setBackgroundColor(Color.parseColor("#BABABA"));

                tableDetail.addView(row);
                // Parsing an empty amount throws and is caught, so only filled amounts count. An
                // entry with only a debit of 500 adds 500 to totaldebit and nothing to
                // totalcredit.
                try{totalcredit = totalcredit + Double.parseDouble(cAmount);} catch (Exception e){}
                try{totaldebit = totaldebit + Double.parseDouble(dAmount);} catch (Exception e){e.printStackTrace();}
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Difference is stored as debit minus credit, and all three values are shown with two
     * decimals.
     */
    public void SetFooters() {
        try {
            difference = totaldebit - totalcredit;
            txttotalcredit.setText(String.format("%.2f", totalcredit));
            txttotaldebit.setText(String.format("%.2f", totaldebit));
            txtdifference.setText(String.format("%.2f", difference));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a row holding one empty bold view of the given height, spanning five columns.
     */
    public void insertBlankRow(int height) {
        TableRow row = new TableRow(this);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, height);
        TextView view = getHeaderView("", 100, Gravity.CENTER,BoldText);
        // The cast holds because getHeaderView gives the view TableRow.LayoutParams; height and
        // span are then set on those params.
        layoutParams = (TableRow.LayoutParams)view.getLayoutParams();
        layoutParams.height = height;
        layoutParams.span = 5;
        view.setLayoutParams(layoutParams);
        row.addView(view);
        tableDetail.addView(row);
    }

    /**
     * Builds a weighted cell with horizontal padding, black text and the app's primary colour from
     * R.color.colorPrimary behind it.
     */
    public TextView getHeaderView(String text, int weight, int Alignment,int FontStyle, int BackgroundColor) {

        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, weight);
        TextView view = new TextView(this);
        view.setLayoutParams(params);
        view.setText(text);
        view.setPadding(10, 0, 10, 0);
        view.setGravity(Alignment);
        view.setTypeface(null,FontStyle);
        view.setTextColor(Color.BLACK);
        view.setBackgroundResource(R.color.colorPrimary);
        return view;
    }

    /**
     * Builds a zero-width cell, so its width comes from its weight alone, with black text and the
     * given gravity and typeface style.
     */
    public TextView getHeaderView(String text, int weight, int Alignment,int FontStyle) {

        TableRow.LayoutParams params = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, weight);
        TextView view = new TextView(this);
        view.setLayoutParams(params);
        view.setText(text);
        view.setGravity(Alignment);
        view.setTextColor(Color.BLACK);
        view.setTypeface(null,FontStyle);
        return view;
    }

    /**
     * Fetches the ledger in three steps: onPreExecute builds the request on the UI thread,
     * doInBackground calls the service, and onPostExecute parses the reply and fills the screen.
     */
    private class GetPartyKhatavahi extends AsyncTask<Void, Void, Void> {

        String strResult;
        JSONObject jsnResponse,jsnparams;

        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
                jsnparams = new JSONObject();
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("partyid", PartyNo);
                // The range covers one financial year, from 1 April of MainActivity.year to 31
                // March of MainActivity.year + 1, in day/Mon/year form.
                jsnparams.put("fromdate", "01/Apr/" + MainActivity.year);
                jsnparams.put("todate", "31/Mar/" + (MainActivity.year + 1));
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("year", MainActivity.year);
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The same GetPartyKhatavahi operation on UserOps.svc/ is called whatever strType
            // holds; the reply is kept as text for onPostExecute.
            if(strType.equalsIgnoreCase("Sale"))
                strResult = String.valueOf(objAppFunctions.CallWebService("GetPartyKhatavahi", jsnparams, "UserOps.svc/"));
            else
                strResult = String.valueOf(objAppFunctions.CallWebService("GetPartyKhatavahi", jsnparams, "UserOps.svc/"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (strResult.length() > 0) {
                try {
                    JSONObject jsnResult = new JSONObject(strResult);
                    jsnGetPartyKhatavahiResult = jsnResult.getJSONObject("GetPartyKhatavahiResult");
                    jsnDetail = jsnGetPartyKhatavahiResult.getJSONArray("lstKhatavahi");

                    jsnResponse = jsnGetPartyKhatavahiResult.getJSONObject("Response");
                    // Only a Success status, in any letter case, fills the screen. The three steps
                    // must run in this order because SetDetails builds the totals that SetFooters
                    // shows.
                    if (jsnResponse.getString("Status").equalsIgnoreCase("Success")) {
                        setHeaders();
                        SetDetails();
                        SetFooters();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PartyKhatavahiActivity.this, "Unable to load ledger", Toast.LENGTH_SHORT).show();
                }
            }
            // The progress bar is hidden whether the load succeeded, failed or returned nothing.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the PDF when needed on a background thread, then shares it with ACTION_SEND from
     * onPostExecute.
     */
    private class shareKhatavahi extends AsyncTask<Void, Void, Void> {

        /**
         * Created along with the task, which the click handler constructs on the UI thread.
         */
        ProgressDialog pd = new ProgressDialog(PartyKhatavahiActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setTitle("Generating Pdf");
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File lfilePath = new File(getExternalFilesDir(AppFunctions.ReportDirectory).getAbsolutePath());
                if(lfilePath.exists()){
                    File pdf = new File(lfilePath, "Khatavahi.pdf");
                    // The PDF is rebuilt only when the file is missing or IsPdfCreated is false.
                    // CreateKhatavahi leaves the flag true after a completed build, so later taps
                    // in this activity share the file already written.
                    if(!pdf.exists() || IsPdfCreated==false)
                        CreateKhatavahi();
                }
                else{
                    // With no report folder yet, the PDF is built, and CreateKhatavahi creates the
                    // folder.
                    CreateKhatavahi();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid)
        {
            super.onPostExecute(avoid);
            try{
                // The dialog is dismissed before sharing, whether or not the build succeeded.
                if (pd.isShowing())
                    pd.dismiss();
                File lfilePath = new File(getExternalFilesDir(AppFunctions.ReportDirectory).getAbsolutePath());
                if(lfilePath.exists()) {
                    final File pdf = new File(lfilePath, "Khatavahi.pdf");
                    // The content URI authority is the package name plus a fixed suffix; an
                    // exception here is caught and nothing is shared.
                    Uri uri = GenericFileProvider.getUriForFile(PartyKhatavahiActivity.this, getPackageName() + ".my.package.name.provider", pdf);
                    Intent intentShareFile = new Intent();
                    intentShareFile.setAction(Intent.ACTION_SEND);
                    // The read grant lets the receiving app open the URI; the intent goes straight
                    // to startActivity with no chooser.
                    intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    grantUriPermission(getPackageName(),uri,Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShareFile.setType("application/pdf");
                    intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(intentShareFile);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
