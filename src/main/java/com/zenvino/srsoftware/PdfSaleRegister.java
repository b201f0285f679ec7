/*
 * Fetches a sale register for a date range, bill type, party and city from a web service and, when
 * the reply lists any bills, downloads a PDF report from the server and shows it in a PDF viewer.
 * onCreate copies the filter options from the intent extras into fields and starts
 * getSaleRegister. That task's onPostExecute starts DownloadFileAsync only when the Bills array is
 * non-empty; otherwise it shows a "No data found" dialog that closes the activity.
 * DownloadFileAsync empties the report directory, writes SaleRegister.pdf there and, on success,
 * loads that file into the PDFView. The share button sends whichever SaleRegister.pdf is in that
 * same directory at the time it is pressed.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class PdfSaleRegister extends FragmentActivity {

    String Address, Amount, AmountInWords, BILL_TYPE, BillDate, BillNo, BillType, By_Type, CGST, CGSTRATE,
            CHECKEDBY, City, ClosingBal, Disc, Footer, GRHeading, Heading, IGST, IGSTRATE, ItemName, LRNO,
            MAJURI, MRP, Mobile, NOTE, NetAmount, Packing, PartyId, PartyName, Qty, ROUNDOFF, Rate, SGST,
            SGSTRATE, STATE_CODE, STATE_ID, STATE_NAME, Slogan, SrNo, SubTotal, TAXABLEVALUE, TOTALGST,
            TOTALIGST, TOTALSGST, Terms, TotalAmount, Transport, Type, Unit, VatTin;
    Boolean ShowPrevAmt;

    PDFView pdfview;
    FloatingActionButton fabsharepdf;
    AppFunctions objAppFunctions = new AppFunctions();

    Bundle bndle;
    String strBillNo = "0";


    int wht = 20;
    int rigtgravity = Gravity.RIGHT;
    int leftgravity = Gravity.LEFT;
    int BoldText = Typeface.BOLD;
    int NormaText = Typeface.NORMAL;

    SharedPreferences sharedData;


    JSONArray jsnBillDetail, jsnBills = new JSONArray();
    JSONObject jsnBillMaster, jsnGetSaleRegisterResult;

    String TotalDagina = "0";

    /**
     * These are defaults for the request filters; onCreate overwrites them from the intent extras
     * before getSaleRegister reads them in its onPreExecute.
     */
    String strBillType = "TAX", strFromDate = "", strTodate = "", strPartyNo = "";

    Boolean IsPdfCreated = false;
    Boolean ShowDisc = true;
    Boolean showPre = true;
    Double TotalQty = 0.0;

    String CompanyName = "", CompanyAddrss = "", CompanyBankName = "", CompanyIFSC = "", CompanyProductDesc = "",
            CompanyContactNo = "", CompanyGSTIN = "";

    ProgressBar progressBar;

    WebView webPdfViewer;

    WebSettings setttings;
    String strType, strReportType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer);
        // The launching intent must carry extras, because bndle is read below outside the try
        // block.
        bndle = getIntent().getExtras();
        pdfview = (PDFView) findViewById(R.id.mypdfviewer);

        fabsharepdf = findViewById(R.id.fabsharepdf);
        fabsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareFile();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webPdfViewer = (WebView) findViewById(R.id.webpdfviewer);

        sharedData = getSharedPreferences("ExampleShopApp", Context.MODE_PRIVATE);
        strBillType = bndle.getString("billType", "TAX");
        // Any exception while reading extras or setting up the WebView is swallowed. The report
        // request below then still runs, using whatever filter values had been set so far and the
        // field defaults for the rest.
        try {
            Bundle pdnBundle = getIntent().getExtras();
            strType = pdnBundle.getString("Type", "Sale");
            strReportType = pdnBundle.getString("ReportType", "Sale");
            strFromDate = pdnBundle.getString("SaleRegisterfromDate", "2017-01-01");
            strTodate = pdnBundle.getString("SaleRegistertoDate", "2017-12-31");
            strPartyNo = pdnBundle.getString("partyNo", "All");
            strCity = pdnBundle.getString("City", "All");
            setttings = webPdfViewer.getSettings();
            setttings.setJavaScriptEnabled(true);
            setttings.setAllowFileAccess(true);
            setttings.setDisplayZoomControls(true);
            setttings.setSupportZoom(true);
            // Returning false from CallBackClient lets this WebView load each navigated URL itself
            // instead of handing it to another app.
            webPdfViewer.setWebViewClient(new PdfSaleRegister.CallBackClient());

        } catch (Exception ex) {

        }
        // Only the query starts here; the PDF download follows from getSaleRegister's
        // onPostExecute.
        new getSaleRegister().execute();

    }

    // Removes every file left in the report directory
    void cleanupDirectory()
    {
        // Only direct children are deleted; File.delete fails on a non-empty subdirectory, so
        // nested folders and their contents remain.
        File downloads = getExternalFilesDir(AppFunctions.ReportDirectory);

        if (downloads.isDirectory()) {
            String[] children = downloads.list();
            for (int i = 0; i < children.length; i++) {
                new File(downloads, children[i]).delete();
            }
        }
    }
    public void ShareFile() {
        File dir = getExternalFilesDir(AppFunctions.ReportDirectory);
if(dir.exists()) {
    File file = new File(dir, "SaleRegister.pdf");
    // The authority is the package name plus a fixed suffix, and it must equal the provider's
    // registered authority for getUriForFile to resolve the file.
    Uri photoURI = GenericFileProvider.getUriForFile(this, getPackageName() + ".my.package.name.provider", file);

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    // The read-grant flag lets the app that receives the intent open the content URI;
    // grantUriPermission below grants access to this app's own package.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    grantUriPermission(getPackageName(), photoURI,
            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    intent.setType("application/pdf");
    intent.putExtra(Intent.EXTRA_STREAM, photoURI);
    startActivity(intent);
}
    }


    private class CallBackClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Downloads the report PDF in the background. doInBackground returns null on success and
     * "failed" on any exception, and onPostExecute branches on that value.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... aurl) {
            InputStream input = null;
            OutputStream output = null;

            try {
                // Clearing first means the previous SaleRegister.pdf is gone even if this download
                // then fails.
                cleanupDirectory();
                File dir = getExternalFilesDir(AppFunctions.ReportDirectory);

                try {
                    if (!dir.exists())
                        dir.mkdir();

                } catch (Exception ex) {
                    ex.printStackTrace();

                }

                // random query parameter avoids a cached copy of the pdf
                double cachebuster = Math.random();
                // Math.random gives a value in [0,1), for example 0.42, which produces
                // "AllBills.pdf?id=0.42". The path depends only on the database name, not on the
                // filters sent to the service.
                String strUrl = "/pdfs/" + AppFunctions.Databasename + "/AllBills.pdf?id=" + cachebuster;
                URL url = new URL(AppFunctions.MainUri + strUrl);

                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();


                // downlod the file
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                // url.openStream opens its own connection, so the connection above only supplies
                // the length used for the progress percentage.
                input = new BufferedInputStream(url.openStream());
                output = new FileOutputStream(dir.getAbsoluteFile() + "/SaleRegister.pdf");

                // Copies in 1 KB chunks. A read can return fewer than 1024 bytes, so only count
                // bytes are written each time.
                byte data[] = new byte[1024];

                long total = 0;

                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;

                    // The percentage is total*100/length; for example, 2048 of 4096 bytes gives
                    // 50.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();

                output.close();

                input.close();

            } catch (Exception e) {
                e.printStackTrace();
                return "failed";
            } finally {
                try {
                    // The finally block closes the streams again in case an exception skipped the
                    // closes above. A second close is harmless for these stream types, and any
                    // error from it is ignored.
                    if (output != null)
                        output.close();
                } catch (Exception ex) {
                }
                try {
                    if (input != null)
                        input.close();
                } catch (Exception ex) {
                }
            }
            return null;

        }


        @Override
        protected void onProgressUpdate(String... progress) {

            // Progress only goes to the log; the progress bar itself is just shown and hidden.
            Log.d("ANDRO_ASYNC", progress[0]);
        }


        @Override
        protected void onPostExecute(String result) {
            try {


                if (progressBar.isShown())
                    progressBar.setVisibility(View.GONE);
                // A failed download is reported to the user and the viewer is not opened.
                if (result != null) {
                    new AlertDialog.Builder(PdfSaleRegister.this).setTitle("Alert!!")
                            .setMessage("Could not download the report.")
                            .setPositiveButton("Ok", null).create().show();
                    return;
                }
                File dir = getExternalFilesDir(AppFunctions.ReportDirectory);
                if (dir.exists()) {

                    File file = new File(dir, "SaleRegister.pdf");
                    // Opens the saved file at page 0 with vertical scrolling, double-tap zoom and
                    // page snapping. A null password is used, which suits unencrypted files.
                    pdfview.fromFile(file) .enableSwipe(true).swipeHorizontal(false)
                            .enableDoubletap(true).defaultPage(0).enableAnnotationRendering(false).password(null).scrollHandle(null)
                            .enableAntialiasing(true).spacing(0).autoSpacing(false).pageSnap(true).pageFling(false).nightMode(false).load();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the request parameters on the UI thread, calls the service in the background, then
     * parses the reply and decides between downloading the PDF and showing the empty-result
     * dialog.
     */
    private class getSaleRegister extends AsyncTask<Void, Void, Void> {
        String strResult;
        JSONObject jsnResponse, jsnparams;

        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
                // The keys here are the parameter names the GETSaleRegister call receives.
                // CashDebit and Series are always sent as "All".
                jsnparams = new JSONObject();
                jsnparams.put("fromDate", strFromDate);
                jsnparams.put("toDate", strTodate);
                jsnparams.put("CashDebit", "All");
                jsnparams.put("TaxType", strBillType);
                jsnparams.put("Series", "All");
                jsnparams.put("City", strCity);
                jsnparams.put("PartyName", strPartyNo);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("ByType", strType);
                jsnparams.put("dbName", AppFunctions.Databasename);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The service reply is kept as text. The parsing below expects an object holding
            // GetSaleRegisterResult with a Bills array inside it.
            strResult = String.valueOf(objAppFunctions.CallWebService("GETSaleRegister", jsnparams, "UserOps.svc/"));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // When the reply is empty, nothing further happens: no download starts and no dialog
            // is shown.
            if (strResult.length() > 0)
                try {
                    JSONObject jsnResult = new JSONObject(strResult);
                    // A missing key or malformed JSON throws, and the catch block shows the same
                    // "No data found" dialog as an empty Bills array.
                    jsnGetSaleRegisterResult = jsnResult.getJSONObject("GetSaleRegisterResult");
                    jsnBills = jsnGetSaleRegisterResult.getJSONArray("Bills");
                    if (jsnBills.length() > 0) {
                        // The progress bar shown in onPreExecute stays visible into the download,
                        // and DownloadFileAsync hides it when it finishes.
                        DownloadFileAsync downloadfile = new DownloadFileAsync();
                        downloadfile.execute();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PdfSaleRegister.this);
                        builder.setTitle("Alert!!").setMessage("No data found.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Pressing Ok closes this activity, so the user returns to
                                        // the previous screen when there is no report.
                                        PdfSaleRegister.this.finish();
                                    }
                                }).create().show();
                    }

                } catch (Exception ex) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PdfSaleRegister.this);
                    builder.setTitle("Alert!!").setMessage("No data found.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    PdfSaleRegister.this.finish();
                                }
                            }).create().show();
                    ex.printStackTrace();
                }

        }

    }
    /**
     * Set in onCreate from the "City" extra, which defaults to "All" when the extra is absent. It
     * stays empty only if reading the extras fails before that point.
     */
    String strCity= "";
}
