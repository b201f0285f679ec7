/*
 * Builds an A5 receipt or payment voucher as a PDF with iText, saves it in the app's report
 * directory, shows it in an embedded PDF viewer and offers a button that shares it with other
 * apps. newInstance attaches the row item, and onCreateView reads the "type" argument, finds the
 * views and then calls CreatePDF. CreatePDF first empties the report directory, writes Receipt.pdf
 * from the selected item's fields, and loads that file into the viewer. The getLabelCell overloads
 * build each table cell with different border, background and alignment rules. The share button
 * later rebuilds the same path, so it depends on CreatePDF having written the file under that
 * exact name.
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

public class ViewReceipt extends Fragment {
    /**
     * Row item set by newInstance; it supplies every company, party, voucher and amount value
     * printed in the PDF.
     */
    RecieptRowItem selected;
    PDFView pdfview;
    FloatingActionButton fabsharepdf;
    ProgressBar progressBar;

    /**
     * strviewtype holds the "type" argument; only the exact value "payment" switches the title and
     * amount wording to the payment form.
     */
    WebView webPdfViewer; WebSettings setttings; String strviewtype;

    Boolean IsPdfCreated=false;

    public static ViewReceipt newInstance(RecieptRowItem Selected) {
        Bundle args = new Bundle();
        ViewReceipt fragment = new ViewReceipt();
        fragment.setArguments(args);
        fragment.selected=Selected;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // strviewtype is assigned only for a non-empty type, otherwise it stays null and the
        // receipt wording is used, because "payment".equals(null) is false.
        if(!getArguments().getString("type").isEmpty())
        {
            strviewtype = getArguments().get("type").toString();
        }

        View view=inflater.inflate(R.layout.viewreceipt, parent, false);

        // The viewer must be looked up before CreatePDF runs, since CreatePDF loads the finished
        // file into it.
        pdfview =(PDFView) view.findViewById(R.id.mypdfviewer);
        fabsharepdf =(FloatingActionButton)view.findViewById(R.id.fabsharepdf);
        fabsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Resolves the same report directory that CreatePDF writes into, then targets
                    // the fixed name Receipt.pdf inside it.
                    File fileLocation = new File(getContext().getExternalFilesDir(AppFunctions.ReportDirectory).getPath());
                    if (fileLocation.exists()) {
                        fileLocation = new File(fileLocation, "Receipt.pdf");
                        // The file is shared through a content URI whose authority is the package
                        // name plus a fixed suffix, not through a raw file path.
                        Uri fileuri = GenericFileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".my.package.name.provider", fileLocation);
                        Intent intentShare = new Intent();
                        intentShare.setAction(Intent.ACTION_SEND);
                        // The read-grant flag on the intent lets the receiving app open the
                        // content URI it gets in EXTRA_STREAM.
                        intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getActivity().grantUriPermission(getActivity().getPackageName(), fileuri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intentShare.setType("application/pdf");
                        intentShare.putExtra(Intent.EXTRA_STREAM, fileuri);
                        startActivity(intentShare);
                    }
                }
                catch (Exception ex)
                {
                    // A failure while building the URI or starting the share is only logged, and
                    // the button does nothing visible.
                    ex.printStackTrace();
                }

            }
        });

        progressBar=(ProgressBar)view.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);

        webPdfViewer=(WebView)view.findViewById(R.id.webpdfviewer);

        try {
            setttings = webPdfViewer.getSettings();
            setttings.setJavaScriptEnabled(true);
            setttings.setAllowFileAccess(true);
            setttings.setDisplayZoomControls(true);
            setttings.setSupportZoom(true);
            webPdfViewer.setWebViewClient(new CallBackClient());

            // The PDF is built synchronously while the view is being created, so its file I/O runs
            // before the view is returned.
            CreatePDF();

        }
        catch (Exception ex)
        {
            //do nothing...
        }
return view;
    }

    /**
     * Deletes each entry listed in the report directory, so only the file written next remains;
     * File.delete returns false instead of throwing for an entry it cannot remove.
     */
    void cleanupDirectory()
    {
        File fileLocation = new File(getContext().getExternalFilesDir(AppFunctions.ReportDirectory).getPath());
        if (fileLocation.isDirectory()) {

            String[] children = fileLocation.list();
            for (int i = 0; i < children.length; i++) {
                new File(fileLocation, children[i]).delete();
            }
        }
    }
    private void CreatePDF() {



        // A5 page with 7-point margins on all four sides; A5 is 420 points wide, so the usable
        // width is 420 - 14 = 406 points.
        Rectangle pagesize=PageSize.A5;
        float cellspacing=7F;
        Document document = new Document(pagesize, cellspacing, cellspacing, cellspacing, cellspacing);

        try {

            // Clearing runs before the new file is opened, so no older output lingers beside
            // Receipt.pdf.
            cleanupDirectory();
            IsPdfCreated = true;

            File fileLocation =null;
            try {
                 File    folder = getContext().getExternalFilesDir(AppFunctions.ReportDirectory);
                // Creates the report directory if it is missing, so the FileOutputStream below has
                // a parent folder.
                if (!folder.exists()) {
                    folder.mkdir();
                }
                 // The name is fixed, so each call replaces the previous receipt, and the share
                 // handler relies on this same name.
                 fileLocation = new File(folder, "Receipt"+".pdf");

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // The writer must be bound to the document before open(), or iText has no output to
            // write pages to.
            PdfWriter pdfwriter = PdfWriter.getInstance(document, new FileOutputStream(fileLocation));
            document.open();

            //Content of pdf file...
            Font font = new Font(Font.FontFamily.TIMES_ROMAN, 12);

            //Title table...
            PdfPTable headertable = null;

            float[] headertblwidthdesc = new float[] {33, 34, 33};
            headertable = new PdfPTable(headertblwidthdesc);
            headertable.setWidthPercentage(100);


            //Body table with text...
            PdfPTable pdftable = null;
            // Relative column widths; at 100% of the 406-point usable width they give about 134,
            // 138 and 134 points.
            float[] bodytblwidth = new float[] {33, 34, 33};
            pdftable = new PdfPTable(bodytblwidth);
            // With late splitting, a row that does not fit on the rest of a page is moved whole to
            // the next page where possible.
            pdftable.setSplitLate(true);
            pdftable.setWidthPercentage(100f);

            PdfPCell cell = null;
            Font fontbold = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.BOLD);


            // Company name, address and mobile each span all three columns, so each takes a full
            // borderless centred row; rowspan 0 leaves the default of one row.
            cell=getLabelCell(" "+selected.cmpname,fontbold,0,3,Element.ALIGN_CENTER,0);
            pdftable.addCell(cell);
            cell=getLabelCell(" "+selected.cmpaddress,fontbold,0,3,Element.ALIGN_CENTER,0);
            pdftable.addCell(cell);
            cell=getLabelCell(" "+selected.cmpmob,fontbold,0,3,Element.ALIGN_CENTER,0);
            pdftable.addCell(cell);
            Font fontnb = new Font(Font.FontFamily.TIMES_ROMAN, 13);
            // The title cell is gray with top and bottom borders and spans the full width, and its
            // wording depends on strviewtype.
            if("payment".equals(strviewtype))
            {
                cell=getLabelCell("Payment Voucher",fontnb,0,3,Element.ALIGN_CENTER,false,false,true,true,1);
            }
            else
            {
                cell=getLabelCell("Receipt Voucher",fontnb,0,3,Element.ALIGN_CENTER,false,false,true,true,1);
            }

            pdftable.addCell(cell);

            // These three single-column cells fill one row: voucher number as series/number, a
            // blank spacer, then the date.
            cell=getLabelCell("Vou. No."+this.selected.strseries+"/"+this.selected.strvoucherno,font,0,0,Element.ALIGN_MIDDLE,0);
            pdftable.addCell(cell);
            cell=getLabelCell(" ",font,0,0,Element.ALIGN_MIDDLE,0);
            pdftable.addCell(cell);
            cell=getLabelCell("Date:"+this.selected.strdate,font,0,0,Element.ALIGN_MIDDLE,0);
            pdftable.addCell(cell);

            PdfPCell cellcontent = null;
            cellcontent = new PdfPCell();
            // The body cell is boxed on all four sides; its phrases use iText's default font, not
            // the Times fonts above.
            cellcontent.setBorder(Rectangle.LEFT | Rectangle.RIGHT | Rectangle.TOP | Rectangle.BOTTOM);
            Phrase ph1 = new Phrase("Party Name: "+selected.strpartyname);
            cellcontent.addElement(ph1);
            Phrase ph2 = new Phrase("GST/PAN No.");
            cellcontent.addElement(ph2);
            Phrase ph5 = null;
            if("payment".equals(strviewtype))
            {
                // Two decimals in the default locale, so an amount of 1500 prints as 1500.00.
                ph5 = new Phrase("Paid Rs. "+ String.format("%.2f",selected.Amount));
            }
            else
            {
                ph5 = new Phrase("We have received your amount "+ String.format("%.2f",selected.Amount));
            }

            cellcontent.addElement(ph5);
            Phrase ph4 = new Phrase("In Words"+selected.stramountinwords);
            cellcontent.addElement(ph4);
            Phrase ph6 = new Phrase("By :"+selected.strby);
            cellcontent.addElement(ph6);
            // The body spans all three columns and five rows, so it fills the full width below the
            // voucher row.
            cellcontent.setColspan(3);
            cellcontent.setRowspan(5);
            pdftable.addCell(cellcontent);


            cell=getLabelCell(" ",font,0,3,Element.ALIGN_LEFT,0);
            pdftable.addCell(cell);
            cell=getLabelCell(" ",font,0,3,Element.ALIGN_LEFT,0);
            pdftable.addCell(cell);
            // The two-column thanks text and the one-column amount cell below together fill one
            // three-column row.
            cell=getLabelCell("Thanks For payment...",font,0,2,Element.ALIGN_MIDDLE,0);
            pdftable.addCell(cell);
            // The five-argument overload keeps iText's default box border, so the amount is the
            // only boxed single cell.
            cell=getLabelCell("RS."+ String.format("%.2f", selected.Amount),font,0,0,Element.ALIGN_MIDDLE);
            pdftable.addCell(cell);
            cell=getLabelCell(" ",font,0,3,Element.ALIGN_LEFT,0);
            pdftable.addCell(cell);
            cell=getLabelCell(" ",font,0,3,Element.ALIGN_LEFT,0);
            pdftable.addCell(cell);
            // The signature cell spans three columns and three rows and is right-aligned, closing
            // the table.
            cell=getLabelCell("(Authorized Sign)",font,3,3,Element.ALIGN_RIGHT,0);
            pdftable.addCell(cell);


            // The table is added only after every cell is in place; close() then finishes and
            // flushes the file, which must happen before the viewer reads it.
            document.add(pdftable);
            document.close();
            // Shows the new file starting at page 0, scrolling vertically, with pages snapping
            // into place.
            pdfview.fromFile(fileLocation)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .enableAntialiasing(true)
                    .spacing(0)
                    .autoSpacing(false)
                    .pageSnap(true)
                    .pageFling(false)
                    .nightMode(false)
                    .load();

        } catch (Exception e) {
            // On any failure the error is logged and the document closed; the viewer is then left
            // without a loaded file.
            e.printStackTrace();
            document.close();


        }
    }

    /**
     * Borderless label cell with 3-point padding; a span of 0 or less is skipped, which keeps
     * iText's default span of one.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan,int colspan,int alignemnt,int border){
        PdfPCell cell = new PdfPCell();
        cell.setPhrase(new Phrase(text, font));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(alignemnt);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (colspan>0)
        {
            cell.setColspan(colspan);
        }
        if (rowspan>0)
        {
            cell.setRowspan(rowspan);
        }
        float cellpadding=3;
        cell.setPadding(cellpadding);
        return cell;
    }

    // Gray cell; each flag adds the matching border side
    private PdfPCell getLabelCell(String text,Font font,int rowspan,int colspan,int alignemnt,boolean left,boolean right,boolean top,boolean bottom){
        PdfPCell cell = new PdfPCell();
        cell.setPhrase(new Phrase(text, font));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(alignemnt);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(BaseColor.GRAY );
        if (colspan>0)
        {
            cell.setColspan(colspan);
        }
        if (rowspan>0)
        {
            cell.setRowspan(rowspan);
        }
        // The border starts as NO_BORDER (0), and each flag ORs in one side; top and bottom alone
        // give TOP|BOTTOM.
        if (top) {
            cell.setBorder(cell.getBorder() | PdfPCell.TOP);
        }

        if (bottom) {
            cell.setBorder(cell.getBorder() | PdfPCell.BOTTOM);
        }

        if (left) {
            cell.setBorder(cell.getBorder() | PdfPCell.LEFT);
        }

        if (right) {
            cell.setBorder(cell.getBorder() | PdfPCell.RIGHT);
        }
        float cellpadding=3;
        cell.setPadding(cellpadding);
        return cell;
    }

    /**
     * Same gray cell with flag-chosen borders as the nine-argument overload; this is the one used
     * for the voucher title.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan,int colspan,int alignemnt,boolean left,boolean right,boolean top,boolean bottom,int bkcolor){
        PdfPCell cell = new PdfPCell();
        cell.setPhrase(new Phrase(text, font));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(alignemnt);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBackgroundColor(BaseColor.GRAY );
        if (colspan>0)
        {
            cell.setColspan(colspan);
        }
        if (rowspan>0)
        {
            cell.setRowspan(rowspan);
        }
        if (top)
        {
            cell.setBorder(cell.getBorder()| PdfPCell.TOP);
        }

        if (bottom)
        {
            cell.setBorder(cell.getBorder()| PdfPCell.BOTTOM);
        }

        if (left)
        {
            cell.setBorder(cell.getBorder()| PdfPCell.LEFT);
        }

        if (right)
        {
            cell.setBorder(cell.getBorder()| PdfPCell.RIGHT);
        }
        float cellpadding=3;
        cell.setPadding(cellpadding);
        return cell;
    }



    /**
     * Keeps iText's default full border and default horizontal alignment, unlike the borderless
     * overloads.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan,int colspan){
        PdfPCell cell = new PdfPCell();
        cell.setPhrase(new Phrase(text, font));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (colspan>0)
        {
            cell.setColspan(colspan);
        }
        if (rowspan>0)
        {
            cell.setRowspan(rowspan);
        }
        float cellpadding=3;
        cell.setPadding(cellpadding);
        return cell;
    }

    /**
     * Like the four-argument overload, but with an explicit horizontal alignment and the default
     * border kept.
     */
    private PdfPCell getLabelCell(String text,Font font,int rowspan,int colspan,int halignment){
        PdfPCell cell = new PdfPCell();
        cell.setHorizontalAlignment(halignment);
        cell.setPhrase(new Phrase(text, font));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (colspan>0)
        {
            cell.setColspan(colspan);
        }
        if (rowspan>0)
        {
            cell.setRowspan(rowspan);
        }
        float cellpadding=3;
        cell.setPadding(cellpadding);
        return cell;
    }

    /**
     * Returning false keeps every navigation inside this WebView instead of passing the URL to
     * another app.
     */
    private class CallBackClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }



}
