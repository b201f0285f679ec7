/*
 * Loads one bill from a web service and shows it as an on-screen table, then builds an A5 PDF of
 * the same bill with iText on request and hands it to a send intent. onCreate reads the bill
 * number from shared preferences and the report options from the intent extras, then starts
 * getBillDetails. That task's onPostExecute parses the response into jsnBillMaster and
 * jsnBillDetail and calls setHeaders, SetDetails and SetFooters in that order. SetDetails fills
 * TotalDagina, which SetFooters and CreatePDF both print. CreatePDF also reads back the header
 * TextViews, so it depends on a finished load.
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

public class BillDetailActivity extends FragmentActivity

{
    /**
     * Used only for the web service call in getBillDetails.
     */
    AppFunctions objAppFunctions = new AppFunctions();

    /*  layout controls */
    TableLayout tableBillDetail, tableFooter;
    /**
     * CreatePDF reads the bill-to, bill number and bill date text back from these views, so the
     * PDF shows exactly what setHeaders wrote, including the "Name: " and "City:" prefixes.
     */
    TextView txtbilldate, txtbillno, txtcity, txtname, txtdisc, txtheading;
    ProgressBar progressBar;
    FloatingActionButton fabsharepdf;

    /**
     * Opened in onCreate; only the BillNo key is read here.
     */
    SharedPreferences sharedData;

    /*JSON objects*/
    JSONObject jsnGetBillDetailResult;
    /**
     * Assigned once the response parses in getBillDetails.onPostExecute. setHeaders, SetFooters
     * and CreatePDF all read it and need it non-null, which holds only after that parse succeeds.
     */
    JSONObject jsnBillMaster;
    /**
     * Item lines; each element is read for ItemName, Qty, Rate, Amount and Disc.
     */
    JSONArray jsnBillDetail;

    /*param to pass*/
    String strType, strBillNo = "0", strReportType;

    /*fields of JSON objects*/
    String Name, City, Billno, BillDate, SrNo, ItemName, SubTotal, GrandTotal,
            quty, rate, totalamount, Disc,
            TotalDagina, RoundOff, Packing, Total, TotalInText;

    /**
     * The style values go to TextView.setTypeface.
     */
    int wht = 20, rigtgravity = Gravity.RIGHT, leftgravity = Gravity.LEFT, BoldText = Typeface.BOLD, NormaText = Typeface.NORMAL;
    /**
     * Holds the Disc value of the last item SetDetails processed; each row uses it right after it
     * is set.
     */
    String sDisc = "";
    /**
     * ShowDisc is only read in this class, so the discount-column branches are the ones taken.
     * showPre may be overwritten from ShowPrevAmt, and IsPdfCreated turns true after the first
     * complete PDF.
     */
    Boolean IsPdfCreated = false, ShowDisc = true, showPre = true;
    /**
     * Both come from the intent extras and are forwarded unchanged as request parameters.
     */
    String billtype = "", reportFor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply every id looked up below; findViewById returns null for a missing
        // one, and the later calls on that view would throw.
        setContentView(R.layout.bill_detail_fragment);

        txtbilldate = findViewById(R.id.txtbilldate);
        txtbillno = findViewById(R.id.txtbillno);
        txtcity = findViewById(R.id.txtcity);
        txtname = findViewById(R.id.txtname);
        txtdisc = findViewById(R.id.txtdisc);
        txtheading = findViewById(R.id.txtheading);

        fabsharepdf = findViewById(R.id.fabsharepdf);
        // The listener runs on the UI thread, so shareBillPdf is created and started there, which
        // AsyncTask requires.
        fabsharepdf.setOnClickListener(v -> {
            try {
                new shareBillPdf().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        progressBar = findViewById(R.id.progressbar);

        // Mode 0 is MODE_PRIVATE. If BillNo has never been stored, the request is sent with "0".
        sharedData = getSharedPreferences("AshokStoreEasy", 0);
        strBillNo = sharedData.getString("BillNo", "0");
        tableBillDetail = (TableLayout) findViewById(R.id.tableBillDetail);
        tableFooter = (TableLayout) findViewById(R.id.tableFooter);
        try {
            // With no extras, getString throws on the null Bundle and the empty catch leaves
            // strType, strReportType, reportFor and billtype unset; the request still goes out
            // with those values.
            Bundle extras = getIntent().getExtras();
            strType = extras.getString("Type", "Sale");
            strReportType = extras.getString("ReportType", "Sale");
            reportFor = extras.getString("reportFor", "");
            billtype = extras.getString("billType", "");

            // Only these two report types change the heading; any other value keeps the text from
            // the layout.
            if (strReportType.equalsIgnoreCase("Sale"))
                txtheading.setText("Bill(Sale)");
            else if (strReportType.equalsIgnoreCase("Sale Return"))
                txtheading.setText("Bill(Sale Return)");

        } catch (Exception e) {

        }

        // Loading starts at once, and the views are filled when the task finishes on the UI
        // thread.
        new getBillDetails().execute();
    }

    /**
     * Three phases: onPreExecute builds the request and shows the spinner on the UI thread,
     * doInBackground makes the network call, and onPostExecute parses the result and fills the
     * views back on the UI thread.
     */
    private class getBillDetails extends AsyncTask<Void, Void, Void> {

        JSONObject jsnparams;
        JSONObject jsnResponse;
        String strResult;


        @Override
        protected void onPreExecute() {
            try {

                progressBar.setVisibility(View.VISIBLE);
                // A failure while building the JSON is only logged, and doInBackground still sends
                // whatever was put so far.
                jsnparams = new JSONObject();
                jsnparams.put("billno", strBillNo);
                jsnparams.put("year", MainActivity.year);
                jsnparams.put("billType", billtype);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("byType", strType);
                jsnparams.put("reportFor", reportFor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected Void doInBackground(Void... result) {
            // Only the network call runs here. Parsing waits for onPostExecute because the
            // renderers it calls create and add views.
            strResult = String.valueOf(objAppFunctions.CallWebService("GetBillDetail", jsnparams, "UserOps.svc/"));
            return null;
        }


        protected void onPostExecute(Void result) {

            // An empty result skips both rendering and the alert, so the screen stays blank apart
            // from the static layout; the spinner is still hidden below.
            if (strResult.length() > 0) {
                try {
                    JSONObject jsnObj = new JSONObject(strResult);
                    // Expected shape: {"GetBillDetailResult": {"BillMaster": {..., "BillDetail":
                    // [...]}, "Response": {...}}}. A missing key throws and leads to the alert.
                    jsnGetBillDetailResult = jsnObj.getJSONObject("GetBillDetailResult");
                    jsnBillMaster = jsnGetBillDetailResult.getJSONObject("BillMaster");

                    jsnBillDetail = jsnBillMaster.getJSONArray("BillDetail");

                    jsnResponse = jsnGetBillDetailResult.getJSONObject("Response");

                    // The order matters: SetDetails must run before SetFooters because it computes
                    // TotalDagina, which the footer's Total cell prints.
                    setHeaders();
                    SetDetails();
                    SetFooters();

                } catch (Exception e) {
                    // Only errors that escape to this level reach here: malformed JSON or a
                    // missing top-level key. The three renderers catch their own errors, so a bad
                    // field inside them does not raise this alert. Tapping Ok closes the screen.
                    new AlertDialog.Builder(BillDetailActivity.this)
                            .setTitle("Alert!!")
                            .setMessage(
                                    "No data found.")
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .create().show();

                    e.printStackTrace();
                }
            }
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Copies party name, city, bill number and date from the master object into the header views.
     * A missing key stops at that key, leaving later views unchanged.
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
            // The discount label is shown or hidden to match the extra discount column that
            // SetDetails adds when ShowDisc is set.
            if (ShowDisc)
                txtdisc.setVisibility(View.VISIBLE);
            else
                txtdisc.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one table row per item and sums the item quantities into TotalDagina as a decimal
     * string.
     */
    public void SetDetails() {
        // Reset so that the total counts only the items rendered in this pass.
        TotalDagina = "0";
        // One LayoutParams object is shared by every item row, so the margins set inside the loop
        // apply to all of them.
        TableRow.LayoutParams tblRVLPImage = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

        // Each item has its own try, so a bad item is skipped and the rest are still drawn.
        for (int i = 0; i < jsnBillDetail.length(); i++) {
            try {
                SrNo = String.valueOf(i + 1);
                ItemName = jsnBillDetail.getJSONObject(i).getString("ItemName");
                quty = jsnBillDetail.getJSONObject(i).getString("Qty");
                rate = jsnBillDetail.getJSONObject(i).getString("Rate");
                totalamount = jsnBillDetail.getJSONObject(i).getString("Amount");
                sDisc = jsnBillDetail.getJSONObject(i).getString("Disc");

                TableRow newRow_Category = new TableRow(this);
                tblRVLPImage.setMargins(0, 10, 0, 10);
                newRow_Category.setLayoutParams(tblRVLPImage);
                // Column weights: 10+30+15+15+20 = 90 without a discount, and 10+30+15+15+10+20 =
                // 100 with the Disc column.
                if (!ShowDisc) {
                    newRow_Category.addView(getHeaderView(SrNo, 10, Gravity.CENTER, NormaText));
                    newRow_Category.addView(getHeaderView(ItemName, 30, leftgravity, NormaText));
                    newRow_Category.addView(getHeaderView(quty, 15, rigtgravity, NormaText));
                    newRow_Category.addView(getHeaderView(rate, 15, rigtgravity, NormaText));
                    newRow_Category.addView(getHeaderView(totalamount, 20, rigtgravity, NormaText));
                } else {
                    newRow_Category.addView(getHeaderView(SrNo, 10, Gravity.CENTER, NormaText));
                    newRow_Category.addView(getHeaderView(ItemName, 30, leftgravity, NormaText));
                    newRow_Category.addView(getHeaderView(quty, 15, rigtgravity, NormaText));
                    newRow_Category.addView(getHeaderView(rate, 15, rigtgravity, NormaText));
                    newRow_Category.addView(getHeaderView(sDisc, 10, rigtgravity, NormaText));
                    newRow_Category.addView(getHeaderView(totalamount, 20, rigtgravity, NormaText));
                }

                // Rows alternate between two background colours by index parity: index 0 gets the
                // second colour and index 1 the first.
                if (i % 2 > 0)
                    newRow_Category.setBackgroundColor(Color.parseColor("#365E92"));
                else
                    newRow_Category.setBackgroundColor(Color.parseColor("#5081BB"));
                tableBillDetail.addView(newRow_Category);
                // The running total is added only after the row is on screen, so a non-numeric Qty
                // still shows its row but is left out of the total. Example: Qty "2" then "3.5"
                // gives "0" to "2.0" to "5.5".
                TotalDagina = String.valueOf(Double.parseDouble(quty) + Double.parseDouble(TotalDagina));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the footer rows under the item table: quantity total and subtotal, discount, packing,
     * round-off, grand total and the amount in words. When showPre is set, a previous-amount line
     * is added on the left.
     */
    public void SetFooters() {
        try {
            // If ShowPrevAmt is missing or not boolean, showPre keeps its earlier value, which
            // starts as true.
            showPre = jsnBillMaster.getBoolean("ShowPrevAmt");
        } catch (Exception e) {

        }
        try {

            String beforeBillAmt = jsnBillMaster.getString("ClosingBal");
            String netbillAmount = jsnBillMaster.getString("NetAmount");
            // Example: ClosingBal "100.50" and NetAmount "250" give "350.5". A non-numeric value
            // throws here, and the whole footer is skipped.
            String roundtotal = String.valueOf(Double.parseDouble(beforeBillAmt) + Double.parseDouble(netbillAmount));

            Total = RoundOff = Packing = GrandTotal = Disc = SubTotal = Total = "0.00";
            TotalInText = "";
            // Disc stays empty, so the "-Disc" footer cell shows nothing.
            Disc = "";
            SubTotal = jsnBillMaster.getString("SubTotal");
            GrandTotal = jsnBillMaster.getString("NetAmount");
            Packing = jsnBillMaster.getString("Packing");
            RoundOff = jsnBillMaster.getString("ROUNDOFF");
            TotalInText = jsnBillMaster.getString("AmountInWords");

            TableRow.LayoutParams tblRVLPImage = new TableRow.LayoutParams(
                    TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // The large top margin sets the footer apart from the item rows.
            tblRVLPImage.setMargins(0, 100, 0, 10);
            TableRow newRow = new TableRow(this);
            newRow.setLayoutParams(tblRVLPImage);

            newRow = new TableRow(this);
            newRow.setLayoutParams(tblRVLPImage);
            // Weights 45+15+20+20 = 100, so the quantity total sits right of the label and the
            // subtotal pair takes the right 40%.
            newRow.addView(getHeaderView("Total", 45, rigtgravity, BoldText, R.color.blackback));
            newRow.addView(getHeaderView(TotalDagina, 15, rigtgravity, BoldText, R.color.blackback));
            newRow.addView(getHeaderView("SubTotal", 20, rigtgravity, BoldText, R.color.blackback));
            newRow.addView(getHeaderView(SubTotal, 20, rigtgravity, BoldText, R.color.blackback));
            tableFooter.addView(newRow);

            newRow = new TableRow(this);
            tblRVLPImage.setMargins(0, 0, 0, 10);
            newRow.setLayoutParams(tblRVLPImage);
            newRow.addView(getHeaderView("", 60, leftgravity, BoldText));
            newRow.addView(getHeaderView("-Disc", 20, rigtgravity, BoldText, R.color.blackback));
            newRow.addView(getHeaderView(Disc, 20, rigtgravity, BoldText, R.color.blackback));
            tableFooter.addView(newRow);

            newRow = new TableRow(this);
            // The five previous-amount cells weigh 19+5+12+5+19 = 60, the same as the blank filler
            // in the else branch. This keeps the right-hand label and value pair in the same place
            // either way.
            if (showPre) {
                newRow.addView(getHeaderView("Prev.Amt", 19, leftgravity, BoldText));
                newRow.addView(getHeaderView("+", 5, leftgravity, BoldText));
                newRow.addView(getHeaderView("This Bill", 12, leftgravity, BoldText));
                newRow.addView(getHeaderView("=", 5, leftgravity, BoldText));
                newRow.addView(getHeaderView("Rem.Amt", 19, leftgravity, BoldText));
            } else {
                newRow.addView(getHeaderView("", 60, leftgravity, BoldText));
            }
            newRow.addView(getHeaderView("+Packing", 20, rigtgravity, BoldText, R.color.blackback));
            newRow.addView(getHeaderView(Packing, 20, rigtgravity, BoldText, R.color.blackback));
            tableFooter.addView(newRow);

            newRow = new TableRow(this);
            // Prints the values under the labels above, for example "100.50 + 250 = 350.5", using
            // roundtotal from the start of this method.
            if (showPre) {
                newRow.addView(getHeaderView(beforeBillAmt, 19, leftgravity, BoldText));
                newRow.addView(getHeaderView("+", 5, leftgravity, BoldText));
                newRow.addView(getHeaderView(netbillAmount, 12, leftgravity, BoldText));
                newRow.addView(getHeaderView("=", 5, leftgravity, BoldText));
                newRow.addView(getHeaderView(roundtotal, 19, leftgravity, BoldText));
            } else
                newRow.addView(getHeaderView("", 60, leftgravity, BoldText));
            newRow.addView(getHeaderView("+/-RoundOff", 20, rigtgravity, BoldText, R.color.blackback));
            newRow.addView(getHeaderView(RoundOff, 20, rigtgravity, BoldText, R.color.blackback));
            tableFooter.addView(newRow);

            newRow = new TableRow(this);
            newRow.addView(getHeaderView("", 60, leftgravity, BoldText));
            newRow.addView(getHeaderView("Grand Total", 20, rigtgravity, BoldText, R.color.blackback));

            // A sale return shows the amount negated as text, for example "250.00" becomes
            // "-250.00"; the numeric value is not changed.
            if (strReportType.equalsIgnoreCase("Sale Return"))
                newRow.addView(getHeaderView("-" + GrandTotal, 20, rigtgravity, BoldText, R.color.blackback));
            else
                newRow.addView(getHeaderView(GrandTotal, 20, rigtgravity, BoldText, R.color.blackback));
            tableFooter.addView(newRow);

            newRow = new TableRow(this);
            // Weight 100 gives the amount in words a full row to itself.
            newRow.addView(getHeaderView(TotalInText, 100, Gravity.LEFT, BoldText, R.color.blackback));
            tableFooter.addView(newRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an empty spacer row of the given pixel height to the item table.
     */
    public void insertBlankRow(int iHeight) {
        TableRow newRow = new TableRow(this);
        final TableRow.LayoutParams tblRVLPImage = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, iHeight);
        TextView valueView;


        valueView = this.getHeaderView("", 100, Gravity.CENTER, BoldText);
        // The cast is valid because getHeaderView always sets TableRow.LayoutParams on the views
        // it returns.
        TableRow.LayoutParams tblLayoutHolderPara = (TableRow.LayoutParams) valueView.getLayoutParams();
        tblLayoutHolderPara.height = iHeight;
        // Spanning 5 columns makes the single empty cell stretch across the row.
        tblLayoutHolderPara.span = 5;
        valueView.setLayoutParams(tblLayoutHolderPara);

        newRow.addView(valueView);

        tableBillDetail.addView(newRow);
    }

    /**
     * Builds a white-text cell for a TableRow with the given weight, gravity and typeface style,
     * and with a background drawable or colour resource.
     */
    public TextView getHeaderView(String label, int weight, int gravity, int style,
                                  int backImage) {
        // A width of 0 combined with a weight makes TableRow share the row's width among cells in
        // proportion to their weights.
        TableRow.LayoutParams tblRVLPLabel = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT, weight);

        TextView newView = new TextView(this);
        newView.setLayoutParams(tblRVLPLabel);

        newView.setText(label);
        newView.setPadding(10, 0, 10, 0);
        newView.setGravity(gravity);
        newView.setTypeface(null, style);
        newView.setTextColor(Color.WHITE);
        // backImage is a resource id; the footer passes a colour resource here.
        newView.setBackgroundResource(backImage);
        return newView;
    }


    /**
     * Same as the overload above but with no background, so the row's own colour shows through the
     * cell.
     */
    public TextView getHeaderView(String label, int weight, int gravity, int style) {
        TableRow.LayoutParams tblRVLPLabel = new TableRow.LayoutParams(
                0, TableRow.LayoutParams.WRAP_CONTENT, weight);

        TextView newView = new TextView(this);
        newView.setLayoutParams(tblRVLPLabel);

        newView.setText(label);
        newView.setTextColor(Color.WHITE);
        newView.setPadding(10, 0, 10, 0);
        newView.setGravity(gravity);
        newView.setTypeface(null, style);

        return newView;
    }

    /**
     * Deletes every entry in the app's report directory; File.delete leaves non-empty subfolders
     * in place.
     */
    void cleanupDirectory() {
        File fileFolder = getExternalFilesDir(AppFunctions.ReportDirectory);
        if (fileFolder.isDirectory()) {
            String[] children = fileFolder.list();
            for (int i = 0; i < children.length; i++) {
                new File(fileFolder, children[i]).delete();
            }
        }
    }

    /**
     * Builds the PDF off the UI thread when needed, then offers it through an ACTION_SEND intent.
     */
    private class shareBillPdf extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        public shareBillPdf() {
            // The constructor runs on the thread that creates the task, which is the UI thread
            // from the button listener, so the dialog is tied to this activity.
            pd = new ProgressDialog(BillDetailActivity.this);
        }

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
                File intenalpath = getExternalFilesDir(AppFunctions.ReportDirectory);
                // The PDF is rebuilt unless the file already exists and IsPdfCreated is set. So
                // the first tap always rebuilds, and later taps reuse the file this screen already
                // wrote.
                if (intenalpath.exists()) {
                    File file = new File(intenalpath, "Billdetail.pdf");
                    if (file.exists()) {
                        if (!IsPdfCreated)
                            CreatePDF();
                    } else
                        CreatePDF();
                } else
                    CreatePDF();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The dialog is dismissed first, so it does not stay up even if sharing fails
                // below.
                if (pd.isShowing()) pd.dismiss();
                File intenalpath = getExternalFilesDir(AppFunctions.ReportDirectory);
                if (intenalpath.exists()) {
                    File file = new File(intenalpath, "Billdetail.pdf");

                    // getUriForFile needs an authority that names a registered file provider; this
                    // one is built from the package name plus a fixed suffix.
                    Uri data = GenericFileProvider.getUriForFile(BillDetailActivity.this, getPackageName() + ".my.package.name.provider", file);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    // The read grant lets the receiving app open the content URI without storage
                    // permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    grantUriPermission(getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, data);
                    // If no app handles ACTION_SEND, startActivity throws
                    // ActivityNotFoundException, which the catch below logs.
                    startActivity(shareIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    //region Pdf
    private void CreatePDF() {
        // creating a variable for pdf document.
        Document pdfDocument = new Document(PageSize.A5, 7, 7, 7, 7);

        //START THE PDF CREATION
        try {

            // Builds the bill as three tables in an A5 document with 7-point margins: a heading,
            // the item grid with totals, and a balance and signature block. The report folder is
            // emptied first, so Billdetail.pdf is the only file left in it.
            cleanupDirectory();
            File intenalpath = getExternalFilesDir(AppFunctions.ReportDirectory);

            try {
                // getExternalFilesDir usually creates the folder itself; mkdir covers the case
                // where it does not exist.
                if (!intenalpath.exists())
                    intenalpath.mkdir();
                File file = new File(intenalpath, "Billdetail.pdf");
            } catch (Exception e) {

                e.printStackTrace();
            }

            // we are using file output stream to generate the PDF.
            PdfWriter.getInstance(pdfDocument, new FileOutputStream(intenalpath.getAbsolutePath() + "/Billdetail.pdf"));

            // after that we are opening our pdf.
            pdfDocument.open();

            // this is the Header table
            Font f = new Font(Font.FontFamily.TIMES_ROMAN, 12.0f);
            // Three roughly equal columns. The slogan spans all three, and the next row holds
            // heading, blank and bill type.
            float[] headerwidth = {33, 34, 33};
            PdfPTable table = new PdfPTable(headerwidth);
            table.setWidthPercentage(100);

            String heading = jsnBillMaster.getString("Heading");
            String slogan = jsnBillMaster.getString("Slogan");
            String billType = jsnBillMaster.getString("BillType");

            // Alignment ints are iText Element constants: 0 left, 1 centre and 2 right. So the
            // slogan is centred and the bill type is right-aligned.
            table.addCell(getLabelCell(slogan, f, 0, 3, 1, 0));
            table.addCell(getLabelCell(heading, f, 0, 0, 0, 0));
            table.addCell(getLabelCell("", f, 0, 0, 1, 0));
            table.addCell(getLabelCell(billType, f, 0, 0, 2, 0));
            pdfDocument.add(table);

            // Six columns: Sr.no, Particulars, Qty, Rate, Disc and Total, at relative widths
            // 10:40:10:10:10:20.
            float[] columnWidths = {10, 40, 10, 10, 10, 20};
            table = new PdfPTable(columnWidths);
            table.setWidthPercentage(100);

            PdfPCell cellBillto = new PdfPCell();
            PdfPCell cellBillDate = new PdfPCell();
            PdfPCell cellBillNo = new PdfPCell();

            // The bill-to cell is 3 columns by 2 rows. Row one adds "Bill No." (2 columns) and its
            // value (1 column), and row two adds "Bill Date" and its value. Each row then fills
            // 3+2+1 = 6 columns.
            cellBillto.setColspan(3);
            cellBillto.setRowspan(2);
            cellBillto.addElement(new Phrase(txtname.getText().toString(), f));
            cellBillto.addElement(new Phrase(txtcity.getText().toString(), f));
            cellBillto.setPadding(3);
            cellBillto.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cellBillto);

            table.addCell(getLabelCell("Bill No.", f, 0, 2));

            cellBillNo.setPhrase(new Phrase(txtbillno.getText().toString(), f));
            cellBillNo.setRowspan(1);
            cellBillNo.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cellBillNo);

            table.addCell(getLabelCell("Bill Date", f, 0, 2));
            cellBillDate.setPhrase(new Phrase(txtbilldate.getText().toString(), f));
            cellBillDate.setVerticalAlignment(Element.ALIGN_MIDDLE);
            table.addCell(cellBillDate);

            // Without a discount, "Rate" spans 2 columns, so the header row still fills all six.
            table.addCell(getLabelCell("Sr.no", f, 0, 0, 1));
            table.addCell(getLabelCell("Particulars", f, 0, 0, 1));
            table.addCell(getLabelCell("Qty.", f, 0, 0, 1));
            if (ShowDisc) {
                table.addCell(getLabelCell("Rate", f, 0, 0, 1));
                table.addCell(getLabelCell("Disc", f, 0, 0, 1));
            } else {
                table.addCell(getLabelCell("Rate", f, 0, 2, 1));
            }
            table.addCell(getLabelCell("Total", f, 0, 0, 1));
            // Rows that don't fit on the rest of a page are moved to the next page instead of
            // being split there.
            table.setSplitLate(true);

            f = new Font(Font.FontFamily.TIMES_ROMAN, 10.0f);
            PdfPCell cellSrNo, cellParticulars, cellQty, cellRate, celldisc, cellTotal;
            // at least 18 rows are printed; missing ones are filled with blank cells
            for (int i = 0; i < jsnBillDetail.length() || i < 18; i++) {

                if (i >= jsnBillDetail.length()) {
                    PdfPCell cellBlank;
                    for (int j = 0; j < 6; j++) {
                        if (j == 3 && !ShowDisc)
                            cellBlank = getLabelCell(" ", f, 0, 2);
                        else
                            cellBlank = getLabelCell(" ", f, 0, 0);
                        // Filler cells keep only their left and right borders, so the empty rows
                        // look like the continued ruled column lines.
                        cellBlank.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                        table.addCell(cellBlank);

                    }
                    continue;
                }

                cellSrNo = new PdfPCell();
                cellParticulars = new PdfPCell();
                cellQty = new PdfPCell();
                cellRate = new PdfPCell();
                celldisc = new PdfPCell();
                cellTotal = new PdfPCell();

                Phrase phrase;
                // A VerticalPositionMark chunk works as glue in iText and pushes the text after it
                // toward the right edge of the cell. That right-aligns the numeric columns.
                Chunk chunk = new Chunk(new VerticalPositionMark());

                phrase = new Phrase();
                phrase.setFont(f);
                phrase.add(String.valueOf(i + 1));
                cellSrNo.setPhrase(phrase);
                cellSrNo.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellSrNo.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellSrNo.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                table.addCell(cellSrNo);

                cellParticulars.setPhrase(new Phrase(jsnBillDetail.getJSONObject(i).getString("ItemName"), f));
                cellParticulars.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellParticulars.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                cellParticulars.setPadding(3);
                table.addCell(cellParticulars);

                phrase = new Phrase();
                phrase.setFont(f);
                phrase.add(chunk);
                phrase.add(jsnBillDetail.getJSONObject(i).getString("Qty"));
                cellQty.setPhrase(phrase);
                cellQty.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellQty.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                cellQty.setPadding(3);
                table.addCell(cellQty);

                // When the Disc column is left out, Rate takes its place by spanning 2 columns, so
                // each item row still fills six columns.
                if (!ShowDisc)
                    cellRate.setColspan(2);
                phrase = new Phrase();
                phrase.setFont(f);
                phrase.add(chunk);
                phrase.add(jsnBillDetail.getJSONObject(i).getString("Rate"));
                cellRate.setPhrase(phrase);
                cellRate.setVerticalAlignment(Element.ALIGN_MIDDLE);
                cellRate.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                cellRate.setPadding(3);
                table.addCell(cellRate);

                if (ShowDisc) {
                    phrase = new Phrase();
                    phrase.setFont(f);
                    phrase.add(chunk);
                    phrase.add(jsnBillDetail.getJSONObject(i).getString("Disc"));
                    celldisc.setPhrase(phrase);
                    celldisc.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    celldisc.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                    celldisc.setPadding(3);
                    table.addCell(celldisc);
                }
                phrase = new Phrase();
                phrase.setFont(f);
                phrase.add(chunk);
                phrase.add(jsnBillDetail.getJSONObject(i).getString("Amount"));
                cellTotal.setPhrase(phrase);
                cellTotal.setBorder(Rectangle.LEFT | Rectangle.RIGHT);
                cellTotal.setPadding(3);
                table.addCell(cellTotal);
            }

            // The quantity total is printed with no decimals using half-up rounding, for example
            // "5.5" becomes "6". If TotalDagina was never set, parsing throws and the catch ends
            // the PDF.
            String Toatl = String.format("%.0f", Double.parseDouble(TotalDagina));
            String SubTotal = jsnBillMaster.getString("SubTotal");
            String GrandTotal = jsnBillMaster.getString("NetAmount");
            String Packing = jsnBillMaster.getString("Packing");
            String RoundOff = jsnBillMaster.getString("ROUNDOFF");
            String AmountInwords = jsnBillMaster.getString("AmountInWords");
            f = new Font(Font.FontFamily.TIMES_ROMAN, 12.0f);
            // Spans 3 columns and 4 rows on the left of the lower four total rows (discount,
            // packing, round-off and grand total).
            PdfPCell TermsAndConditions = new PdfPCell();
            TermsAndConditions.addElement(new Phrase("Terms & Conditions", f));
            TermsAndConditions.addElement(new Phrase("1. Subject to Ahmedabad Jurisdiction only.", f));
            TermsAndConditions.addElement(new Phrase("2. No return and no exchange of goods.", f));
            TermsAndConditions.addElement(new Phrase("3. E.& O.E", f));
            TermsAndConditions.setHorizontalAlignment(Element.ALIGN_LEFT);
            TermsAndConditions.setVerticalAlignment(Element.ALIGN_MIDDLE);
            TermsAndConditions.setRowspan(4);
            TermsAndConditions.setColspan(3);

            TermsAndConditions.setPadding(3);

            // The first totals row is "Total" (2 columns), its value (1), "Sub Total" (2) and its
            // value (1), which is 6 columns. Each of the next four rows is a 2-column label plus a
            // 1-column value beside the terms cell.
            table.addCell(getLabelCell("Total", f, 0, 2, 2));
            table.addCell(getLabelCell(Toatl, f, 0, 0, 2));

            table.addCell(getLabelCell("Sub Total", f, 0, 2, 2));
            table.addCell(getLabelCell(SubTotal, f, 0, 0, 2));


            table.addCell(TermsAndConditions);

            // The discount line uses a fixed label and an empty value cell.
            table.addCell(getLabelCell("-Dis(0.0%)", f, 0, 2));
            table.addCell(getLabelCell("", f, 0, 0, 2));

            table.addCell(getLabelCell("+Packing", f, 0, 2));
            table.addCell(getLabelCell(Packing, f, 0, 0, 2));

            table.addCell(getLabelCell("+/-R.Off", f, 0, 2));
            table.addCell(getLabelCell(RoundOff, f, 0, 0, 2));

            table.addCell(getLabelCell("Grand Total", f, 0, 2));
            // As on screen, a sale return prints the grand total with a leading minus sign.
            if (strReportType.equalsIgnoreCase("Sale Return"))
                table.addCell(getLabelCell("-" + GrandTotal, f, 0, 0, 2));
            else
                table.addCell(getLabelCell(GrandTotal, f, 0, 0, 2));

            // The amount in words spans all six columns as the last row of the item table.
            table.addCell(getLabelCell(AmountInwords, f, 0, 6));

            pdfDocument.add(table);


            f = new Font(Font.FontFamily.TIMES_ROMAN, 10.0f);
            // Widths 18:2:18:2:20:40 hold the five-part balance line "previous + this bill =
            // payable" plus an empty last column.
            float[] columnWidths2 = {18, 2, 18, 2, 20, 40};
            table = new PdfPTable(columnWidths2);
            table.setWidthPercentage(100);

            String beforeBillAmt = jsnBillMaster.getString("ClosingBal");
            String netbillAmount = jsnBillMaster.getString("NetAmount");

            // The same sum as in SetFooters, for example "100.50" + "250" gives "350.5".
            String roundtotal = String.valueOf(Double.parseDouble(beforeBillAmt) + Double.parseDouble(netbillAmount));
            // When showPre is false, the balance rows are left out, and the table holds only the
            // note and signature rows.
            if (showPre) {
                table.addCell(getLabelCell("Pre. Amt.", f, 0, 0, 1, 0));
                table.addCell(getLabelCell("+", f, 0, 0, 1, 0));
                table.addCell(getLabelCell("This Bill", f, 0, 0, 1, 0));
                table.addCell(getLabelCell("=", f, 0, 0, 1, 0));
                table.addCell(getLabelCell("Total Payable", f, 0, 0, 1, 0));
                table.addCell(getLabelCell(" ", f, 0, 0, 1, 0));

                table.addCell(getLabelCell(beforeBillAmt, f, 0, 0, 1, 0));
                table.addCell(getLabelCell("+", f, 0, 0, 1, 0));
                table.addCell(getLabelCell(netbillAmount, f, 0, 0, 1, 0));
                table.addCell(getLabelCell("=", f, 0, 0, 1, 0));
                table.addCell(getLabelCell(roundtotal, f, 0, 0, 1, 0));
                table.addCell(getLabelCell("", f, 0, 0, 1, 0));
            }

            // Both values are printed after fixed labels; they are read as the field names stand.
            String notemessage = jsnBillMaster.getString("Lakhnar");
            String Msg = jsnBillMaster.getString("Lakhavnar");

            // The note takes a full row. The checked-by text spans 5 columns and the signature
            // label takes the last one, which makes 6.
            table.addCell(getLabelCell("Note:" + notemessage, f, 0, 6, 0, 0));
            table.addCell(getLabelCell("Checked By:" + Msg, f, 0, 5, 0, 0));
            table.addCell(getLabelCell("(Authorized Signature)", f, 0, 0, 1, 0));

            pdfDocument.add(table);

            pdfDocument.close();
            // Set only after the document closes without error; shareBillPdf uses it to skip
            // rebuilding.
            IsPdfCreated = true;

        } catch (Exception e) {
            // After a failure the document is still closed so the writer releases the file.
            // IsPdfCreated stays false, so the next tap tries again.
            e.printStackTrace();
            pdfDocument.close();
        }
    }

    /**
     * Borderless cell with the given horizontal alignment. A span of 0 or less leaves the default
     * of 1.
     */
    private PdfPCell getLabelCell(String strData, Font fontstyle, int sRow, int sColumn, int Align, int Align1) {
        PdfPCell cell = new PdfPCell();

        cell.setPhrase(new Phrase(strData, fontstyle));
        cell.setBorder(0);
        cell.setHorizontalAlignment(Align);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (sColumn > 0)
            cell.setColspan(sColumn);
        if (sRow > 0)
            cell.setRowspan(sRow);

        cell.setPadding(3);
        return cell;
    }

    /**
     * Cell with iText's default border and default horizontal alignment.
     */
    private PdfPCell getLabelCell(String strData, Font fontstyle, int sRow, int sColumn) {
        PdfPCell cell = new PdfPCell();
        cell.setPhrase(new Phrase(strData, fontstyle));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (sColumn > 0)
            cell.setColspan(sColumn);
        if (sRow > 0)
            cell.setRowspan(sRow);
        cell.setPadding(3);
        return cell;
    }

    /**
     * Cell with iText's default border and the given horizontal alignment.
     */
    private PdfPCell getLabelCell(String strData, Font fontstyle, int sRow, int sColumn, int Align) {
        PdfPCell cell = new PdfPCell();
        cell.setHorizontalAlignment(Align);

        cell.setPhrase(new Phrase(strData, fontstyle));
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        if (sColumn > 0)
            cell.setColspan(sColumn);
        if (sRow > 0)
            cell.setRowspan(sRow);
        cell.setPadding(3);
        return cell;
    }
    //endregion

}
