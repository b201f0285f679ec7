/*
 * Shows a bill, order or quotation as a PDF by asking the web service for the bill and then
 * downloading the file the server produced into app-private external storage. onCreate reads the
 * bill number from shared preferences and the report kind from the launching intent, then starts
 * getBillDetails. That task chooses the GetOrderDetail or GetBillDetail operation from strType
 * and, once the reply parses, starts DownloadFileAsync. The download empties the report directory,
 * writes BILLDETAIL.pdf and passes it to loadpdf for the PDFView. The share button later sends
 * that same file through a content URI, so it relies on the download having written it.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.SafeBrowsingResponse;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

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

public class PdfBillDetailActivity extends FragmentActivity {

    /**
     * Parsed parts of the service reply, filled in getBillDetails.onPostExecute: the result
     * object, its BillMaster and the BillDetail array.
     */
    JSONObject jsnBillMaster, jsnGetBillDetailResult;
    JSONArray jsnBillDetail;
    SharedPreferences sharedData;

    FloatingActionButton fabsharepdf;
    AppFunctions objAppFunctions = new AppFunctions();
    /**
     * strBillNo is replaced from preferences in onCreate, while strType and strReportType come
     * from intent extras and select the service operation and the billType prefix.
     */
    String strBillNo = "0", strReportType, Address, City, strType;
    String BillType;
    String BILL_TYPE;
    String BillDate;
    String CHECKEDBY;
    String Mobile;
    String VatTin;
    String BillNo;
    String PartyName;
    String SrNo, ItemName, Packing, Qty, Rate, Amount, Unit, MAJURI, TAXABLEVALUE, IGSTRATE, IGST, SGSTRATE, SGST, CGSTRATE, CGST, MRP;
    String SubTotal;
    String TotalAmount;
    String AmountInWords, ROUNDOFF, NetAmount, LRNO, Transport, PartyId;
    String ClosingBal, billtype = "Sale", TOTALGST, TOTALSGST, TOTALIGST, NOTE;
    String STATE_ID, STATE_NAME, STATE_CODE, Heading, Slogan, Type, Terms, Footer, GRHeading, Disc, type = "";
    int wht = 20, rigtgravity = Gravity.RIGHT, leftgravity = Gravity.LEFT, BoldText = Typeface.BOLD, NormaText = Typeface.NORMAL;
    Boolean ShowPrevAmt;
    PDFView pdfview;
    String TotalDagina = "0";
    Boolean IsPdfCreated = false;
    ProgressBar progressBar;
    WebSettings setttings;
    WebView webPdfViewer;
    Boolean ShowDisc = true, showPre = true;
    String reportFor = "";
    Double TotalQty = 0.0;
    /**
     * Starts false in onCreate and becomes true when the Safe Browsing start callback runs,
     * whatever its success value.
     */
    private boolean safeBrowsingIsInitialized;

    String CompanyName = "", CompanyAddrss = "", CompanyBankName = "", CompanyIFSC = "", CompanyProductDesc = "",
            CompanyContactNo = "", CompanyGSTIN = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdf_viewer);

        Log.d("MY_APP_TAG", "WebView version: " + WebViewCompat.getCurrentWebViewPackage(getApplicationContext()).versionName);

        pdfview = (PDFView) findViewById(R.id.mypdfviewer);
        fabsharepdf = (FloatingActionButton) findViewById(R.id.fabsharepdf);
        // Any exception from shareFile is printed and otherwise ignored, so a failed share leaves
        // the viewer open.
        fabsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    shareFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressBar = findViewById(R.id.progressbar);
        webPdfViewer = findViewById(R.id.webpdfviewer);

        // bill number saved in shared preferences
        sharedData = getSharedPreferences("AshokStoreEasy", 0);
        // Falls back to "0" when no bill number is stored, and that value is sent to the service
        // unchanged.
        strBillNo = sharedData.getString("BillNo", "0");

        // If the intent carries no extras, getExtras() returns null and the rest of this block,
        // including the WebView setup, is skipped.
        try {

            Bundle extras = getIntent().getExtras();
            // Type and ReportType default to "Sale", while billType and reportFor default to an
            // empty string.
            strType = extras.getString("Type", "Sale");
            strReportType = extras.getString("ReportType", "Sale");
            billtype = extras.getString("billType", "");
            reportFor = extras.getString("reportFor", "");

            setttings = webPdfViewer.getSettings();
            setttings.setJavaScriptEnabled(true);
            setttings.setAllowFileAccess(true);
            setttings.setDisplayZoomControls(true);
            setttings.setSupportZoom(true);
            webPdfViewer.setWebViewClient(new CallBackClient());

            // Set up a ValueCallback to be invoked when the Safe Browsing
            // initialization thread has finished. The callback is sent a
            // boolean parameter the indicates whether initialisation was
            // successful.
            safeBrowsingIsInitialized = false;
            // Safe Browsing is started only where the installed WebView supports it; otherwise the
            // flag stays false.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
                ValueCallback<Boolean> callback = new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean success) {
                        safeBrowsingIsInitialized = true;
                        if (!success) {
                            Log.e("MY_APP_TAG", "Unable to initialize Safe Browsing!");
                        }
                    }
                };
                WebViewCompat.startSafeBrowsing(this,callback);
            }

        } catch (Exception ex) {

        }

        // Starts the fetch-then-download chain, so the PDF appears only after both tasks finish.
        new getBillDetails().execute();


    }

    /**
     * Keeps every URL load inside the WebView and reacts to Safe Browsing hits by going back and
     * showing a toast.
     */
    private class CallBackClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load the URL itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onSafeBrowsingHit(WebView view, WebResourceRequest request,int threatType, SafeBrowsingResponse callback) {
            super.onSafeBrowsingHit(view, request, threatType, callback);
            // The toast shows whenever the back-to-safety feature is supported, but
            // backToSafety(true) is called only on API 27 and above, where SafeBrowsingResponse
            // exists; true asks for a threat report.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.SAFE_BROWSING_RESPONSE_BACK_TO_SAFETY)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    callback.backToSafety(true);
                }
                Toast.makeText(view.getContext(), "Unsafe web page blocked.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shares BILLDETAIL.pdf from the report directory as a content URI, with the read-grant flag
     * letting the receiving app open it.
     */
    private void shareFile() {
        File docsFolder = this.getExternalFilesDir(AppFunctions.ReportDirectory);
        if (docsFolder.exists()) {
            File file = new File(docsFolder, "BILLDETAIL.pdf");
            // The authority string must match the provider declaration for GenericFileProvider, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri = GenericFileProvider.getUriForFile(this, this.getPackageName() + ".my.package.name.provider", file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.grantUriPermission(this.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
        }
    }

    /**
     * Shows the file top to bottom from page 0 with vertical swiping, page snapping and no
     * password, then hides the progress bar once loading has been started.
     */
    private void loadpdf(File file) {

        pdfview.fromFile(file)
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
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Deletes each entry of the report directory so that only the next download remains; the
     * passbook screen uses the same directory.
     */
    void cleanupDirectory() {
        File docsFolder = this.getExternalFilesDir(AppFunctions.ReportDirectory);
        if (docsFolder.isDirectory()) {
            String[] children = docsFolder.list();
            for (int i = 0; i < children.length; i++) {
                new File(docsFolder, children[i]).delete();
            }
        }
    }


    /**
     * Builds the request on the UI thread, calls the service on a worker thread and parses the
     * reply back on the UI thread.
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
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("year", MainActivity.year);
                // Return reports prefix the bill type with "R", so a billType of "Sale" is sent as
                // "RSale"; other report types send billtype as it is.
                if (strReportType.equalsIgnoreCase("Purchase Return") || strReportType.equalsIgnoreCase("Sale Return")) {
                    jsnparams.put("billType", "R" + billtype);
                } else {
                    jsnparams.put("billType", billtype);
                }

                jsnparams.put("byType", strReportType);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("reportFor", reportFor);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Orders, purchase orders and quotations use GetOrderDetail, and every other type uses
            // GetBillDetail; the same test picks the reply key in onPostExecute, so both tests
            // must change together.
            if (strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") || strType.equalsIgnoreCase("Quotation")) {
                // String.valueOf turns a null return into the text "null", which is not empty,
                // fails JSON parsing and so ends in the "No data found." dialog.
                strResult = String.valueOf(objAppFunctions.CallWebService("GetOrderDetail", jsnparams, "UserOps.svc/"));
            } else {
                strResult = String.valueOf(objAppFunctions.CallWebService("GetBillDetail", jsnparams, "UserOps.svc/"));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // An empty reply skips the parsing, the download and the alert.
            if (strResult.length() > 0) {

                try {
                    JSONObject jsonObject = new JSONObject(strResult);

                    if (strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") || strType.equalsIgnoreCase("Quotation")) {
                        jsnGetBillDetailResult = jsonObject.getJSONObject("GetOrderDetailResult");
                    } else {
                        jsnGetBillDetailResult = jsonObject.getJSONObject("GetBillDetailResult");
                    }

                    // BillMaster, its BillDetail array and Response must all be present, and a
                    // missing key throws into the dialog below; only their presence is checked
                    // before the download.
                    jsnBillMaster = jsnGetBillDetailResult.getJSONObject("BillMaster");
                    jsnBillDetail = jsnBillMaster.getJSONArray("BillDetail");
                    jsnResponse = jsnGetBillDetailResult.getJSONObject("Response");

                    // The download starts only after the reply parses, because it fetches a file
                    // from a fixed path rather than one named in the reply.
                    new DownloadFileAsync().execute();

                } catch (Exception e) {
                    // Pressing Ok and cancelling the dialog both close the activity, since there
                    // is nothing to display.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PdfBillDetailActivity.this)
                            .setTitle("Alert!!")
                            .setMessage("No data found.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    finish();
                                }
                            });
                    alertDialog.create().show();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the generated PDF into the emptied report directory, then displays it.
     */
    class DownloadFileAsync extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... aurl) {
            int count;
            InputStream input = null;
            OutputStream output = null;

            try {
                // Clearing first removes the previous BILLDETAIL.pdf and any Passbook.pdf written
                // by the passbook screen into the same directory.
                cleanupDirectory();
                File docs = getExternalFilesDir(AppFunctions.ReportDirectory);
                try {

                    if (!docs.exists()) {
                        docs.mkdir();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // random query parameter keeps the download from being served from cache
                double cachebuster = Math.random();
                // The path depends only on the database name, so the file fetched is whatever the
                // server last wrote at pdfs/<database>/abc.pdf.
                String urlToDownload = AppFunctions.MainUri + "pdfs/" + AppFunctions.Databasename + "/abc.pdf?id=" + cachebuster;
                URL url = new URL(urlToDownload);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // url.openStream opens a second connection; conexion was used only to read the
                // length.
                input = new BufferedInputStream(url.openStream());
                // A fixed file name lets loadpdf and shareFile find the download.
                output = new FileOutputStream(docs.getAbsoluteFile() + "/BILLDETAIL.pdf");
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is whole percent from a long total, e.g. 10240 of 20480 bytes gives
                    // 10240*100/20480 = 50; the long keeps total*100 from overflowing, and the
                    // value is only logged.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);

        }

        /**
         * Hides the progress bar, then shows BILLDETAIL.pdf when the report directory exists;
         * loadpdf hides the bar again.
         */
        @Override
        protected void onPostExecute(String unused) {
            try {
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                File docsFolder = getExternalFilesDir(AppFunctions.ReportDirectory);
                if (docsFolder.exists()) {
                    File file = new File(docsFolder, "BILLDETAIL.pdf");
                    loadpdf(file);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
