/*
 * Requests a bill or order detail from the UserOps service, fetches a report PDF into the app's
 * report directory, displays it in a PDFView and lets the user share it from a floating button.
 * onCreate stores the intent extras in fields, then starts getBillDetails, which prepares the
 * request on the UI thread and posts it in the background. A non-empty reply starts
 * DownloadFileAsync and is then parsed into the bill fields. The download clears the report
 * directory, writes BILLDETAIL.pdf and shows it, and ShareFile sends that same file.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

public class CreateJobworkPDFActivity extends FragmentActivity {
    ProgressBar progressBar;
    WebView webPdfViewer;
    WebSettings setttings;
    PDFView pdfview;
    FloatingActionButton fabsharepdf;

    AppFunctions objAppFunctions = new AppFunctions();
    JSONObject jsnGetBillDetailResult, jsnBillMaster;
    JSONArray jsnBillDetail;
    String strBillNo = "0", BillNo, BillDate, PartyName, ItemName, PartyId, Qty, Amount, Disc, NetAmount, SubTotal, City;
    SharedPreferences sharedData;
    String Type, strType;
    /**
     * onCreate overwrites this with the billType extra, whose default is an empty string, so the
     * "Sale" value never reaches the request.
     */
    String billtype = "Sale";
    int wht = 20;
    String reportFor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer);
        pdfview = (PDFView) findViewById(R.id.mypdfviewer);

        fabsharepdf = findViewById(R.id.fabsharepdf);
        fabsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareFile();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webPdfViewer = (WebView) findViewById(R.id.webpdfviewer);
        // 0 is Context.MODE_PRIVATE.
        sharedData = getSharedPreferences("SampleShopPrefs", 0);
        try {
            // With no extras on the intent this is null, the NullPointerException goes to the
            // catch below, and strType stays null for the tasks that follow.
            Bundle extra = getIntent().getExtras();
            strType = extra.getString("Type", "Sale");
            strBillNo = extra.getString("billno", "0");
            billtype = extra.getString("billType", "");
            reportFor = extra.getString("reportFor", "");

            // Enables JavaScript, file access and zoom, and installs CallBackClient so the WebView
            // declines every navigation.
            setttings = webPdfViewer.getSettings();
            setttings.setJavaScriptEnabled(true);
            setttings.setAllowFileAccess(true);
            setttings.setDisplayZoomControls(true);
            setttings.setSupportZoom(true);
            webPdfViewer.setWebViewClient(new CallBackClient());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The extras must be in place first, since getBillDetails reads strBillNo, strType,
        // billtype and reportFor when it builds its request.
        new getBillDetails().execute();
    }

    public void ShareFile() {
        // Null here, when external storage is unavailable, throws out of ShareFile into the click
        // listener's catch.
        File cacheDir = this.getExternalFilesDir(AppFunctions.ReportDirectory);
        if (cacheDir.exists()) {
            File fileWithinMyDir = new File(cacheDir, "BILLDETAIL.pdf");
            // The authority string (package name plus fixed suffix) must match the file provider
            // the app declares for BILLDETAIL.pdf to get a content URI.
            Uri myPdfFileUri = GenericFileProvider.getUriForFile(CreateJobworkPDFActivity.this,
                    CreateJobworkPDFActivity.this.getPackageName() + ".my.package.name.provider", fileWithinMyDir);

            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);
            // The intent's read flag lets the receiving app read the shared URI;
            // grantUriPermission below targets this app's own package name.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission(getPackageName(), myPdfFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.setType("application/pdf");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, myPdfFileUri);
            // Sent directly without a chooser, so the system resolves an app that accepts
            // ACTION_SEND for application/pdf.
            startActivity(intentShareFile);
        }
    }

    /**
     * Removes each file directly under the report directory; delete results are not checked and
     * non-empty subfolders survive.
     */
    void cleanupDirectory() {
        File cacheDir = this.getExternalFilesDir(AppFunctions.ReportDirectory);
        if (cacheDir.isDirectory()) {
            // list() gives null on an I/O error and the loop would throw; the download task calls
            // this inside its catch-all.
            String[] children = cacheDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(cacheDir, children[i]).delete();
            }
        }
    }

    /**
     * Each execute does one request: onPreExecute fills jsnparams on the UI thread, doInBackground
     * sends it, onPostExecute starts the download and parses the reply.
     */
    private class getBillDetails extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams;
        String strResult;
        JSONObject jsnResponse;

        @Override
        protected void onPreExecute() {
            try {
                progressBar.setVisibility(View.VISIBLE);
                jsnparams = new JSONObject();
                jsnparams.put("billno", strBillNo);
                jsnparams.put("year", MainActivity.year);
                // For the two return types the bill type gets an R prefix, e.g. billType "P" with
                // Type "Purchase Return" sends "RP"; the change is stored back in the billtype
                // field.
                if (strType.equalsIgnoreCase("Purchase Return") || strType.equalsIgnoreCase("Sale Return")) {
                    billtype = "R" + billtype;
                }
                jsnparams.put("billType", billtype);
                jsnparams.put("byType", strType);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("reportFor", reportFor);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            String webMethName = "";
            // Order, Purchase Order and Quotation, compared ignoring case, call GetOrderDetail;
            // every other type calls GetBillDetail.
            if (strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") || strType.equalsIgnoreCase("Quotation")) {
                webMethName = "GetOrderDetail";
            } else {
                webMethName = "GetBillDetail";
            }
            strResult = String.valueOf(objAppFunctions.CallWebService(webMethName, jsnparams, "UserOps.svc/"));
            return null;
        }

        protected void onPostExecute(Void result) {
            // On an empty reply neither the download nor the parse happens, only the progress bar
            // is hidden.
            if (strResult.length() > 0) {
                // Started ahead of the parse, so the PDF still downloads and shows when the reply
                // turns out to be invalid.
                new DownloadFileAsync().execute();
                try {
                    JSONObject json = new JSONObject(strResult);
                    String getResult = "";
                    // Chooses the same branch as doInBackground, so the key matches the called
                    // method, e.g. GetBillDetail is read from GetBillDetailResult.
                    if (strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") || strType.equalsIgnoreCase("Quotation")) {
                        getResult = "GetOrderDetailResult";
                    } else {
                        getResult = "GetBillDetailResult";
                    }
                    // Invalid JSON or a missing result, BillMaster, BillDetail or Response key
                    // throws here and sends control to the "No data found." dialog.
                    jsnGetBillDetailResult = json.getJSONObject(getResult);
                    jsnBillMaster = jsnGetBillDetailResult.getJSONObject("BillMaster");
                    jsnBillDetail = jsnBillMaster.getJSONArray("BillDetail");
                    jsnResponse = jsnGetBillDetailResult.getJSONObject("Response");
                    String MainUri = AppFunctions.MainUri;
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateJobworkPDFActivity.this);
                    builder.setTitle("Alert!!")
                            .setMessage("No data found.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Ok finishes the activity.
                                    CreateJobworkPDFActivity.this.finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    e.printStackTrace();
                }
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    private class CallBackClient extends WebViewClient {
        /**
         * true marks every URL as handled, so the WebView stays on its current page.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

    /**
     * Downloads the report to BILLDETAIL.pdf in the report directory and displays it; no arguments
     * are passed, since the URL comes from AppFunctions fields.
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
            try {
                // Clearing first stops an older BILLDETAIL.pdf or other report from remaining
                // beside the new one.
                cleanupDirectory();
                File cacheDir = CreateJobworkPDFActivity.this.getExternalFilesDir(AppFunctions.ReportDirectory);
                try {
                    // Only the final directory level is created if it does not exist.
                    if (!cacheDir.exists()) {
                        cacheDir.mkdir();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String strLink = "";

                // Fixed file name under pdfs/ and the database name on AppFunctions.MainUri; the
                // bill number is not used in the link.
                strLink = AppFunctions.MainUri + "pdfs/" + AppFunctions.Databasename + "/abc.pdf";

                URL url = new URL(strLink);

                // Used just for the content length; openStream below makes a separate connection
                // that carries the data.
                URLConnection conection = url.openConnection();
                conection.connect();
                // -1 when the server omits the length, which turns the logged percentage negative;
                // 0 makes the percentage division throw.
                int lenghtOfFile = conection.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(cacheDir.getAbsoluteFile() + "/BILLDETAIL.pdf");

                byte data[] = new byte[1024];

                long total = 0;

                // Reads in chunks of up to 1024 bytes; for a 2048-byte file the first full chunk
                // reports 1024*100/2048 = 50.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
            }
            // The empty catch above drops any failure, after which onPostExecute still loads
            // whatever BILLDETAIL.pdf is present.
            return null;

        }

        /**
         * Called on the UI thread for each publishProgress and only writes the percentage to the
         * log.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                // The bar is hidden only when it is currently showing.
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                File cacheDir = CreateJobworkPDFActivity.this.getExternalFilesDir(AppFunctions.ReportDirectory);
                if (cacheDir.exists()) {
                    File fileWithinMyDir = new File(cacheDir, "BILLDETAIL.pdf"); //Getting a file within the dir.

                    // Shows the first page, scrolls vertically, snaps to pages without fling, and
                    // uses no password or scroll handle.
                    pdfview.fromFile(fileWithinMyDir)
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
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
