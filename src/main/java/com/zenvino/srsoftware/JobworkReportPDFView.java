/*
 * Builds a job-work report as an A5 PDF from a list of PartyListRowItem rows, shows it in a
 * PDFView, and offers a floating button that shares the same file through a content URI. The
 * second newInstance puts the list, start date, status and name straight into fields. onCreateView
 * then wires the share button and calls CreatePDF synchronously. CreatePDF empties the report
 * directory, writes jobworkreport.pdf there with iText tables chosen by status, closes it and
 * loads it into the viewer. The share button and CreatePDF share only that directory and fixed
 * file name, so sharing sends whatever CreatePDF last wrote.
 */
package com.zenvino.srsoftware;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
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
import java.util.ArrayList;

public class JobworkReportPDFView extends Fragment {
    /**
     * Set in onCreateView; CreatePDF hands it the finished file as its last step.
     */
    PDFView pdfview;
    WebView webPdfViewer;
    FloatingActionButton fabsharepdf;
    WebSettings setttings;

    ProgressBar progressBar;
    /**
     * Set to true at the start of CreatePDF, before any file is written, so it marks that a build
     * was attempted rather than that one succeeded.
     */
    Boolean IsPdfCreated = false;

    /**
     * Returns a fragment with an empty argument bundle and none of the report fields set.
     * arrJobWorkreportlist keeps its empty initial list and status and name stay null, so
     * CreatePDF's get(0) on the header throws and its catch prints the trace.
     */
    public static JobworkReportPDFView newInstance(RecieptRowItem rowItem) {
        Bundle args = new Bundle();
        JobworkReportPDFView fragment = new JobworkReportPDFView();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The list is stored by reference, not copied, so any change the caller makes to it before
     * onCreateView runs shows up in the report. status picks the layout in CreatePDF: "JWDetails",
     * "Details", or anything else for the one-row-per-entry summary.
     */
    public static JobworkReportPDFView newInstance(ArrayList<PartyListRowItem> report, String strstartdate, String strenddate, String status, String name) {
        Bundle args = new Bundle();
        JobworkReportPDFView fragment = new JobworkReportPDFView();
        fragment.arrJobWorkreportlist = report;
        fragment.strenddate = strenddate;
        fragment.strstartdate = strstartdate;
        fragment.status = status;
        fragment.name = name;
        return fragment;
    }

    /**
     * CreatePDF reads get(0).partyname for the header, so the list must hold at least one row or
     * no report is produced.
     */
    ArrayList<PartyListRowItem> arrJobWorkreportlist=new ArrayList<>();
    String strstartdate, strenddate;
    String partyname;
    String strviewtype;
    String status;
    String name;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is shared with the receipt viewer and must contain mypdfviewer, fabsharepdf,
        // progressbar and webpdfviewer, or the casts below get null views.
        View v = inflater.inflate(R.layout.viewreceipt, container, false);
        pdfview=(com.github.barteksc.pdfviewer.PDFView)v.findViewById(R.id.mypdfviewer);
        fabsharepdf=(FloatingActionButton) v.findViewById(R.id.fabsharepdf);
        fabsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Looks in the same external files directory CreatePDF writes to. Only the
                    // directory is checked, so the file shared is the one CreatePDF produced when
                    // this view was created.
                    File imagePath = getContext().getExternalFilesDir(AppFunctions.ReportDirectory);
                    if (imagePath.exists()) {
                        File newFile = new File(imagePath, "jobworkreport.pdf");
                        // Wraps the file in a content URI so another app can read it without
                        // direct file-path access.
                        Uri contentUri = GenericFileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".my.package.name.provider", newFile);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The read grant on the intent lets the receiving app open the content URI
                        // it is handed.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getActivity().grantUriPermission(getActivity().getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        shareIntent.setType("application/pdf");
                        // Add the URI to the Intent.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        // Starts ACTION_SEND directly without a chooser; any failure, such as no
                        // app handling application/pdf, lands in the catch and is only printed.
                        startActivity(shareIntent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        progressBar=(ProgressBar)v.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        // The settings below are applied to this WebView, but the report itself is shown through
        // pdfview.
        webPdfViewer=(WebView)v.findViewById(R.id.webpdfviewer);
        try{
            setttings=webPdfViewer.getSettings();
            setttings.setJavaScriptEnabled(true);
            setttings.setAllowFileAccess(true);
            setttings.setDisplayZoomControls(true);
            setttings.setSupportZoom(true);

            webPdfViewer.setWebViewClient(new CallBackClient());
            // The PDF is written on the main thread while the view is being created, so a long
            // list delays the first draw. The empty catch means a failure in the settings calls
            // skips CreatePDF without logging anything.
            CreatePDF();
        }catch(Exception ex){

        }

        return v;
    }

    /**
     * Deletes each entry in the report directory so only the file about to be written remains.
     * Delete results are ignored, and a subdirectory that is not empty stays. If the directory
     * does not exist, isDirectory is false and nothing happens.
     */
    void cleanupDirectory(){
        // getExternalFilesDir returns null when shared storage is unavailable; the next line then
        // throws NullPointerException, which CreatePDF's catch handles.
        File imagePath = getContext().getExternalFilesDir(AppFunctions.ReportDirectory);
        if (imagePath.isDirectory()) {
            String[] children = imagePath.list();
            for (int i = 0; i < children.length; i++) {
                File file = new File(imagePath, children[i]);
                boolean son = file.delete();
            }
        }

    }

    /**
     * Writes the whole report in one pass: the header table first, then one body table whose
     * layout depends on status, then closes the document and displays it. Any exception aborts the
     * rest, and the viewer is left without a file.
     */
    private void CreatePDF(){
        // A5 page with a 7-point margin on each side.
        Document document = new Document(PageSize.A5, 7, 7, 7, 7);
        PdfPTable table;
        PdfPTable tblheader;
        PdfPTable tblcustomerdetail;

        try{
            //createpdffile
            cleanupDirectory();
            IsPdfCreated=true;
            File imagepath = getContext().getExternalFilesDir(AppFunctions.ReportDirectory);

            File file = null;
            try{
                if (!imagepath.exists())
                {
                    imagepath.mkdir();
                }
                file = new File(imagepath, "jobworkreport.pdf");

            }catch (Exception ex){
                ex.printStackTrace();
            }
            // The writer must be attached before document.open; it streams page content into the
            // file as tables are added.
            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();


            Font font=new Font(Font.FontFamily.TIMES_ROMAN,12);

            PdfPCell cellheader=null;

            //----------table header-------
            float[] columnWidthsheader = new float[]{33f, 34f, 33f};
            tblheader = new PdfPTable(columnWidthsheader);
            //----------table-------
            float[] columnWidths = new float[]{8f, 20f,10f,20f,10f,10f,12f,12f};
            table = new PdfPTable(columnWidths);
            //-------Cutomer Detail---------------
            float[] columnWidthscustomer = new float[]{10f,35f,10f,15f,15f,15f};
            tblcustomerdetail = new PdfPTable(columnWidthscustomer);


            tblheader.setWidthPercentage(100f);
            table.setWidthPercentage(100f);
            tblcustomerdetail.setWidthPercentage(100f);
            //-----------Report header table--------------------
            float[] columnWidthsh = new float[]{33f, 34f, 33f};
            PdfPTable tblHeader = new PdfPTable(columnWidthsh);
            // A row that does not fit in the remaining page space moves to the next page instead
            // of being split.
            tblHeader.setSplitLate(true);
            tblHeader.setWidthPercentage(100f);
            //-----------Report details table--------------------
            table.setSplitLate(true);
            table.setWidthPercentage(100f);
            cellheader=new PdfPCell();
            Font fontheader=new Font(Font.FontFamily.TIMES_ROMAN,13,Font.BOLD);
            //----------Header Row1------------------------------
            tblHeader.addCell(getLabelCell(" "+name,fontheader,0,3,Element.ALIGN_CENTER,0));
            // Together with the name row above, these are full-width spacer rows (span 3). String
            // concatenation turns a null name into the text "null".
            tblHeader.addCell(getLabelCell(" ",fontheader,0,3,Element.ALIGN_CENTER,0));
            tblHeader.addCell(getLabelCell(" ",fontheader,0,3,Element.ALIGN_CENTER,0));
            Font fontdetails=new Font(Font.FontFamily.TIMES_ROMAN,12);
            // status is printed here before the JWDetails branch rewrites it, so that layout's
            // title reads "Jobwork - JWDetails".
            tblHeader.addCell(getLabelCell("Jobwork - "+status,fontdetails,0,0,Element.ALIGN_MIDDLE,0));
            tblHeader.addCell(getLabelCell("Date:"+strstartdate,fontdetails,0,2,Element.ALIGN_MIDDLE,0));
            tblHeader.addCell(getLabelCell(" ",fontdetails,0,3,Element.ALIGN_CENTER,0));
            // Needs a non-empty list; on an empty one get(0) throws IndexOutOfBoundsException and
            // no report is shown.
            tblHeader.addCell(getLabelCell(""+arrJobWorkreportlist.get(0).partyname,fontdetails,0,3,Element.ALIGN_LEFT,0));
            tblHeader.addCell(getLabelCell(" ",fontdetails,0,3,Element.ALIGN_CENTER,0));


            // The title block is its own table added once, so it appears only at the top of the
            // first page and not on later pages.
            document.add(tblHeader);
            // The rewrite of status persists in the field: if onCreateView runs again on this
            // instance, CreatePDF takes the Details branch instead.
            if(status.equals("JWDetails")){
                status = "Details";
                // itemno holds the previous row's ItemNo, and "-1" makes the first row start a
                // group. A new group starts whenever ItemNo differs from the row before. For
                // ItemNo A, A, B that gives group A at i=0, none at i=1 and group B at i=2. For A,
                // B, A, group A is printed twice, because the inner loop gathers every A row each
                // time.
                String itemno="-1";
                Integer sno=0;
                for (int i = 0; i < arrJobWorkreportlist.size(); i++) {
                    if (!itemno.equals(arrJobWorkreportlist.get(i).ItemNo)) {

                        //header item details
                        table.addCell(getLabelCell("No", font, 0, 0, Element.ALIGN_MIDDLE, true, false, true, true));
                        table.addCell(getLabelCell("Row Material:", font, 0, 2, Element.ALIGN_MIDDLE, true, false, true, true));
                        table.addCell(getLabelCell("Unit", font, 0, 0, Element.ALIGN_MIDDLE, true, false, true, true));
                        table.addCell(getLabelCell("Given Qty", font, 0, 2, Element.ALIGN_MIDDLE, true, false, true, true));
                        table.addCell(getLabelCell("Qty", font, 0, 0, Element.ALIGN_MIDDLE, true, false, true, true));
                        // The last header cell takes right, top and bottom edges instead of left,
                        // so the band's outer right edge is drawn.
                        table.addCell(getLabelCell("Rate", font, 0, 0, Element.ALIGN_MIDDLE, false, true, true, true));
                        Boolean oldrecord = true;
                        // Per-group sums, reset for each group.
                        double grantamount = 0.00, qtytotal = 0.00;
                        Integer srno = 0;
                        for (int d = 0; d < arrJobWorkreportlist.size(); d++) {
                            if (arrJobWorkreportlist.size() > d) {
                                // Counts every scanned row, not just matches, so the number shown
                                // is the row's position in the whole list. For A, B, A, group A
                                // shows 1 and 3.
                                srno += 1;
                                if (arrJobWorkreportlist.get(i).ItemNo.equals(arrJobWorkreportlist.get(d).ItemNo)) {
                                    //orderitems details
                                    table.addCell(getLabelCell("" + srno, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).itemname, font, 0, 2, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).unit, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).givenqty, font, 0, 2, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).fqty, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).rate, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                                    // Given Qty is summed as a number, while fqty is a string
                                    // parsed as a double. A null or non-numeric fqty throws and
                                    // aborts the whole report through the outer catch.
                                    grantamount += arrJobWorkreportlist.get(d).givenqty;
                                    qtytotal += Double.parseDouble(arrJobWorkreportlist.get(d).fqty);
                                } else {
                                    oldrecord = false;
                                }
                            }
                        }
                        //--------Item total-------------------------
                        table.addCell(getLabelCell("", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("", font, 0, 2, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("Total", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        // Sums print through Double's default text form; givenqty values 2 and 3
                        // show as "5.0".
                        table.addCell(getLabelCell("" + grantamount, font, 0, 2, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("" + qtytotal, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                    }
                    // Updated after every row, matched or not, so grouping compares only against
                    // the immediately preceding row.
                    itemno = arrJobWorkreportlist.get(i).ItemNo;
                }
                document.add(table);
            }else  if(status.equals("Details")){
                String itemno="-1";

                Integer sno=0;
                for (int i = 0; i < arrJobWorkreportlist.size(); i++) {
                    if (!itemno.equals(arrJobWorkreportlist.get(i).ItemNo)) {
                        table.addCell(getLabelCell("Pro ID:" + arrJobWorkreportlist.get(i).ItemNo, font, 0, 2,Element.ALIGN_MIDDLE, true, false, true, true));
                        table.addCell(getLabelCell("Date:" + arrJobWorkreportlist.get(i).selecteddate, font, 0, 3,Element.ALIGN_MIDDLE, false, false, true, true));
                        table.addCell(getLabelCell(""+arrJobWorkreportlist.get(i).sqty+"X"+arrJobWorkreportlist.get(i).srate+"="+arrJobWorkreportlist.get(i).samount, font, 0, 3, Element.ALIGN_RIGHT, false, true, true, true));
                        //header item details
                        table.addCell(getLabelCell("No", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("Row Material:", font, 0, 2, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("Unit", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("Given Qty", font, 0, 2, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("Qty", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("Rate", font, 0, 0, Element.ALIGN_MIDDLE, 0));

                        Boolean oldrecord = true;
                        double grantamount = 0.00, qtytotal = 0.00;
                        Integer srno = 0;
                        for (int d = 0; d < arrJobWorkreportlist.size(); d++) {
                            if (arrJobWorkreportlist.size() > d) {
                                srno += 1;
                                // Rows are matched with String.equals on ItemNo, so IDs that
                                // differ only in case or spacing form separate groups.
                                if (arrJobWorkreportlist.get(i).ItemNo.equals(arrJobWorkreportlist.get(d).ItemNo)) {
                                    //orderitems details
                                    table.addCell(getLabelCell("" + srno, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).itemname, font, 0, 2, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).unit, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).givenqty, font, 0, 2, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).fqty, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(d).rate, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                                    grantamount += arrJobWorkreportlist.get(d).givenqty;
                                    // The same parse rule as above applies: one bad fqty ends the
                                    // report.
                                    qtytotal += Double.parseDouble(arrJobWorkreportlist.get(d).fqty);
                                } else {
                                    oldrecord = false;
                                }
                            }
                        }
                        //--------Item total-------------------------
                        table.addCell(getLabelCell("", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("", font, 0, 2, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("Total", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("" + grantamount, font, 0, 2, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("" + qtytotal, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                        table.addCell(getLabelCell("", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                    }
                    // The previous-row marker is updated after every row, exactly as in the
                    // JWDetails branch.
                    itemno = arrJobWorkreportlist.get(i).ItemNo;

                }
                document.add(table);
            }else {
                // Summary layout: one gray boxed header row of eight single-column cells, each
                // with all four border sides.
                table.addCell(getLabelCell("No", font, 0, 0, Element.ALIGN_MIDDLE, true, true, true, true));
                table.addCell(getLabelCell("Date", font, 0, 0, Element.ALIGN_MIDDLE, true, true, true, true));
                table.addCell(getLabelCell("ProId", font, 0, 0, Element.ALIGN_MIDDLE, true, true, true, true));
                table.addCell(getLabelCell("Service Name", font, 0, 0, Element.ALIGN_MIDDLE, true, true, true, true));
                table.addCell(getLabelCell("Qty", font, 0, 0, Element.ALIGN_MIDDLE, true, true, true, true));
                table.addCell(getLabelCell("Rate", font, 0, 0, Element.ALIGN_MIDDLE, true, true, true, true));
                table.addCell(getLabelCell("Amount", font, 0, 0, Element.ALIGN_MIDDLE, true, true, true, true));
                table.addCell(getLabelCell("Status", font, 0, 0, Element.ALIGN_MIDDLE, true, true, true, true));
                // Two empty full-width rows (span 8) separate the header from the data.
                table.addCell(getLabelCell("", font, 0, 8, Element.ALIGN_MIDDLE, 0));
                table.addCell(getLabelCell("", font, 0, 8, Element.ALIGN_MIDDLE, 0));
                // Boxed Doubles accumulate sqty and samount over every row; both fields must be
                // numeric for the additions to compile.
                Double qtytotal = 0.00, amounttotal = 0.00;
                for (int i = 0; i < arrJobWorkreportlist.size(); i++) {
                    qtytotal += arrJobWorkreportlist.get(i).sqty;
                    amounttotal += arrJobWorkreportlist.get(i).samount;
                    //orderitems details
                    table.addCell(getLabelCell(" " + i, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                    table.addCell(getLabelCell("  " + arrJobWorkreportlist.get(i).selecteddate, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                    table.addCell(getLabelCell("  " + arrJobWorkreportlist.get(i).ItemNo, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(i).itemname, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(i).sqty, font, 0, 0, Element.ALIGN_RIGHT, 0));
                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(i).srate, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                    table.addCell(getLabelCell("" + arrJobWorkreportlist.get(i).samount, font, 0, 0, Element.ALIGN_RIGHT, 0));
                    table.addCell(getLabelCell(arrJobWorkreportlist.get(i).prostatus, font, 0, 0, Element.ALIGN_MIDDLE, 0));
                }
                // Empty full-width row before the totals.
                table.addCell(getLabelCell("", font, 0, 8, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                // Spans 3 + 2 + 2 + 1 fill the eight columns, placing the quantity sum under
                // Service Name and Qty and the amount sum under Rate and Amount.
                table.addCell(getLabelCell("Total: ", font, 0, 3, Element.ALIGN_RIGHT, 0));
                table.addCell(getLabelCell("" + qtytotal, font, 0, 2, Element.ALIGN_RIGHT, 0));
                table.addCell(getLabelCell("" + amounttotal, font, 0, 2, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                table.addCell(getLabelCell("", font, 0, 0, Element.ALIGN_MIDDLE, 0));
                // The Grand Total row repeats the same two sums as the Total row, since this
                // layout computes only one pair of sums.
                table.addCell(getLabelCell("Grand Total: ", font, 0, 3, Element.ALIGN_RIGHT, 0));
                table.addCell(getLabelCell("" + qtytotal, font, 0, 2, Element.ALIGN_RIGHT, Rectangle.BOTTOM));
                table.addCell(getLabelCell("" + amounttotal, font, 0, 2, Element.ALIGN_RIGHT, 0));
                table.addCell(getLabelCell("", font, 0, 0, Element.ALIGN_MIDDLE, 0));

                document.add(table);
            }
            // Closing ends the PDF and releases the output file; the viewer must not read the file
            // before this point, or it gets an incomplete document.
            document.close();
            // Shows the written file with vertical scrolling from page 0, double-tap zoom and
            // snapping to whole pages; no password is set and no scroll handle is shown.
            pdfview.fromFile(file).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true).defaultPage(0).enableAnnotationRendering(false).password(null).scrollHandle(null).enableAntialiasing(true).spacing(0).autoSpacing(false).pageSnap(true).pageFling(false).nightMode(false).load();

        }catch(Exception ex){
            // Every failure in the build ends here: the trace is printed, the document is closed,
            // and pdfview is never given a file, so the screen shows no report.
            ex.printStackTrace();
            document.close();
        }
    }


    /**
     * Builds a padded, vertically centred cell with the given horizontal alignment, leaving the
     * cell's default border untouched. Spans of 0 or less keep iText's default of 1.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan, int colspan, int alignment)
    {
        PdfPCell cellheader=new PdfPCell();
        cellheader.setHorizontalAlignment(alignment);
        cellheader.setPhrase(new Phrase(text,font));
        cellheader.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if(colspan>0)
        {
            cellheader.setColspan(colspan);
        }
        if(rowspan>0)
        {
            cellheader.setRowspan(rowspan);
        }
        cellheader.setPadding(3f);
        return cellheader;
    }

    /**
     * Builds a gray cell that starts with no border, then ORs in one side for each true flag.
     * Left, top and bottom true with right false gives LEFT|TOP|BOTTOM, a box open on the right.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan, int colspan, int alignment, boolean isremoveleft, boolean isremoveright, boolean isremoveTop, boolean isremovebottom)
    {
        PdfPCell cellheader=new PdfPCell();
        cellheader.setPhrase(new Phrase(text,font));
        cellheader.setBorder(0);
        cellheader.setHorizontalAlignment(alignment);
        cellheader.setVerticalAlignment(Element.ALIGN_MIDDLE);
        // The gray fill is what makes header rows from this overload stand out from the body
        // cells.
        cellheader.setBackgroundColor(BaseColor.GRAY);

        if(colspan>0)
        {
            cellheader.setColspan(colspan);
        }
        if(rowspan>0)
        {
            cellheader.setRowspan(rowspan);
        }
        if(isremoveleft==true)
        {
            cellheader.setBorder(cellheader.getBorder() | cellheader.LEFT);
        }
        if(isremoveright == true)
        {
            cellheader.setBorder(cellheader.getBorder() | cellheader.RIGHT);
        }
        if(isremoveTop == true)
        {
            cellheader.setBorder(cellheader.getBorder() | cellheader.TOP);
        }
        if(isremovebottom == true)
        {
            cellheader.setBorder(cellheader.getBorder() | cellheader.BOTTOM);
        }
        cellheader.setPadding(3f);
        return cellheader;
    }

    /**
     * Same as the alignment overload above but keeps iText's default horizontal alignment.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan, int colspan)
    {
        PdfPCell cellheader=new PdfPCell();
        cellheader.setPhrase(new Phrase(text,font));
        cellheader.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if(colspan>0)
        {
            cellheader.setColspan(colspan);
        }
        if(rowspan>0)
        {
            cellheader.setRowspan(rowspan);
        }
        cellheader.setPadding(3f);
        return cellheader;
    }


    /**
     * Builds the same gray cell with border sides added per flag as the nine-argument overload;
     * the border only depends on the four flags.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan, int colspan, int alignment, boolean isremoveleft, boolean isremoveright, boolean isremoveTop, boolean isremovebottom,int borderremove)
    {
        PdfPCell cellheader=new PdfPCell();
        cellheader.setPhrase(new Phrase(text,font));
        cellheader.setBorder(0);
        cellheader.setHorizontalAlignment(alignment);
        cellheader.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cellheader.setBackgroundColor(BaseColor.GRAY);

        if(colspan>0)
        {
            cellheader.setColspan(colspan);
        }
        if(rowspan>0)
        {
            cellheader.setRowspan(rowspan);
        }
        if(isremoveleft==true)
        {
            cellheader.setBorder(cellheader.getBorder() | cellheader.LEFT);
        }
        if(isremoveright == true)
        {
            cellheader.setBorder(cellheader.getBorder() | cellheader.RIGHT);
        }
        if(isremoveTop == true)
        {
            cellheader.setBorder(cellheader.getBorder() | cellheader.TOP);
        }
        if(isremovebottom == true)
        {
            cellheader.setBorder(cellheader.getBorder() | cellheader.BOTTOM);
        }
        cellheader.setPadding(3f);
        return cellheader;
    }


    /**
     * This is the overload behind every body cell: always borderless, padded by 3 points,
     * vertically centred, with the given alignment and spans.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan, int colspan, int alignment,int removeline)
    {
        PdfPCell cellheader=new PdfPCell();
        cellheader.setHorizontalAlignment(alignment);
        cellheader.setPhrase(new Phrase(text,font));
        // Cells from this overload are always borderless, whatever is passed as the last argument.
        cellheader.setBorder(0);
        cellheader.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if(colspan>0)
        {
            cellheader.setColspan(colspan);
        }
        if(rowspan>0)
        {
            cellheader.setRowspan(rowspan);
        }
        cellheader.setPadding(3f);
        return cellheader;
    }

    /**
     * Installed on webPdfViewer in onCreateView; only URL loading is overridden, and every other
     * callback keeps WebViewClient defaults.
     */
    private class CallBackClient extends WebViewClient{
        // Let the WebView itself load every URL

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }


    }
}
