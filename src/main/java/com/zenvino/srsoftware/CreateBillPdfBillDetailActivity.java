/*
 * Loads a bill or order detail from the UserOps web service, then downloads a report PDF into the
 * app's report directory, shows it in a PDFView and offers a button to share it. onCreate copies
 * the intent extras into fields and starts getBillDetails. That task builds the request on the UI
 * thread, calls the service in the background, and on a non-empty reply starts DownloadFileAsync
 * before parsing the JSON. DownloadFileAsync empties the report directory, saves the file as
 * BILLDETAIL.pdf and loads it into the viewer, and ShareFile later sends that same file.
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

public class CreateBillPdfBillDetailActivity extends FragmentActivity {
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
     * The "Sale" start value is replaced in onCreate by the billType extra, which defaults to an
     * empty string, so without that extra the request sends "" (or "R" for a return type).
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
        // Mode 0 is Context.MODE_PRIVATE.
        sharedData = getSharedPreferences("SampleShopPrefs", 0);
        try {
            // getExtras() returns null when the intent carries no extras; the NullPointerException
            // then lands in the catch below and leaves strType null, which the tasks started next
            // call methods on.
            Bundle extra = getIntent().getExtras();
            strType = extra.getString("Type", "Sale");
            strBillNo = extra.getString("billno", "0");
            billtype = extra.getString("billType", "");
            reportFor = extra.getString("reportFor", "");

            // JavaScript and file access are switched on for the WebView, and CallBackClient makes
            // it ignore navigation requests.
            setttings = webPdfViewer.getSettings();
            setttings.setJavaScriptEnabled(true);
            setttings.setAllowFileAccess(true);
            setttings.setDisplayZoomControls(true);
            setttings.setSupportZoom(true);
            webPdfViewer.setWebViewClient(new CallBackClient());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Must come after the extras are read, because getBillDetails builds its request from
        // strBillNo, strType, billtype and reportFor.
        new getBillDetails().execute();
    }

    public void ShareFile() {
        // getExternalFilesDir can return null when shared storage is unavailable; the resulting
        // exception ends up in the catch of the share button's listener.
        File cacheDir = this.getExternalFilesDir(AppFunctions.ReportDirectory);
        if (cacheDir.exists()) {
            File fileWithinMyDir = new File(cacheDir, "BILLDETAIL.pdf");
            // The authority is the package name plus a fixed suffix and has to match the file
            // provider declared for the app before a content URI can be produced for
            // BILLDETAIL.pdf.
            Uri myPdfFileUri = GenericFileProvider.getUriForFile(CreateBillPdfBillDetailActivity.this,
                    CreateBillPdfBillDetailActivity.this.getPackageName() + ".my.package.name.provider", fileWithinMyDir);

            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);
            // The read flag on the intent lets the receiving app open the content URI; the
            // grantUriPermission call below grants to this app's own package.
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission(getPackageName(), myPdfFileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.setType("application/pdf");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, myPdfFileUri);
            // No chooser is wrapped around the intent, so the system resolves or asks for an app
            // that handles ACTION_SEND with application/pdf.
            startActivity(intentShareFile);
        }
    }

    /**
     * Deletes each entry directly inside the report directory so the next download starts from an
     * empty folder; delete failures are ignored and non-empty subdirectories stay.
     */
    void cleanupDirectory() {
        File cacheDir = this.getExternalFilesDir(AppFunctions.ReportDirectory);
        if (cacheDir.isDirectory()) {
            // list() returns null on an I/O error, and the loop would then throw; the only caller
            // shown runs this inside a catch-all.
            String[] children = cacheDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(cacheDir, children[i]).delete();
            }
        }
    }

    /**
     * One round trip per execute: onPreExecute builds the JSON request on the UI thread,
     * doInBackground sends it, and onPostExecute parses the reply and starts the PDF download.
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
                // Return types prefix the bill type with R, so Type "Sale Return" with billType
                // "S" sends "RS"; the prefix is written back into the billtype field itself.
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
            // Order, Purchase Order and Quotation, in any letter case, go to GetOrderDetail; every
            // other type, returns included, goes to GetBillDetail.
            if (strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") || strType.equalsIgnoreCase("Quotation")) {
                webMethName = "GetOrderDetail";
            } else {
                webMethName = "GetBillDetail";
            }
            strResult = String.valueOf(objAppFunctions.CallWebService(webMethName, jsnparams, "UserOps.svc/"));
            return null;
        }

        protected void onPostExecute(Void result) {
            // An empty reply skips both the download and the parse, leaving only the progress bar
            // to be hidden.
            if (strResult.length() > 0) {
                // The download starts before the JSON is checked, so it runs even when the parse
                // below fails and the alert appears.
                new DownloadFileAsync().execute();
                try {
                    JSONObject json = new JSONObject(strResult);
                    String getResult = "";
                    // The result key mirrors the method chosen in doInBackground, e.g. a
                    // GetOrderDetail call is read from GetOrderDetailResult.
                    if (strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") || strType.equalsIgnoreCase("Quotation")) {
                        getResult = "GetOrderDetailResult";
                    } else {
                        getResult = "GetBillDetailResult";
                    }
                    // Malformed JSON or any missing key among the result, BillMaster, BillDetail
                    // or Response throws and lands in the catch, which shows the "No data found."
                    // dialog.
                    jsnGetBillDetailResult = json.getJSONObject(getResult);
                    jsnBillMaster = jsnGetBillDetailResult.getJSONObject("BillMaster");
                    jsnBillDetail = jsnBillMaster.getJSONArray("BillDetail");
                    jsnResponse = jsnGetBillDetailResult.getJSONObject("Response");
                    String MainUri = AppFunctions.MainUri;
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateBillPdfBillDetailActivity.this);
                    builder.setTitle("Alert!!")
                            .setMessage("No data found.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Pressing Ok closes the activity.
                                    CreateBillPdfBillDetailActivity.this.finish();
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
         * Returning true tells the WebView the URL was handled, so it never navigates to it.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }
    }

    /**
     * Takes no arguments: the source URL is built from AppFunctions fields, and the result is
     * always written to BILLDETAIL.pdf in the report directory before the viewer loads it.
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
                // Cleanup runs first so an earlier BILLDETAIL.pdf or any other report file does
                // not linger.
                cleanupDirectory();
                File cacheDir = CreateBillPdfBillDetailActivity.this.getExternalFilesDir(AppFunctions.ReportDirectory);
                try {
                    // mkdir recreates the directory if it is missing, creating only the last path
                    // segment.
                    if (!cacheDir.exists()) {
                        cacheDir.mkdir();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String strLink = "";

                // The link is a fixed file name under pdfs/ and the database name on
                // AppFunctions.MainUri; the bill number is not part of it.
                strLink = AppFunctions.MainUri + "pdfs/" + AppFunctions.Databasename + "/abc.pdf";

                URL url = new URL(strLink);

                // This connection only supplies the content length; url.openStream below opens a
                // second connection for the body.
                URLConnection conection = url.openConnection();
                conection.connect();
                // getContentLength returns -1 when the server sends no length, which makes the
                // logged percentages negative; a length of 0 makes the division throw.
                int lenghtOfFile = conection.getContentLength();

                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(cacheDir.getAbsoluteFile() + "/BILLDETAIL.pdf");

                byte data[] = new byte[1024];

                long total = 0;

                // Copies up to 1024 bytes per read; for a 4096-byte file the first full chunk
                // gives total 1024 and reports 1024*100/4096 = 25.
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
            // Any exception above is dropped by the empty catch, and onPostExecute still runs and
            // loads whatever BILLDETAIL.pdf is on disk.
            return null;

        }

        /**
         * Runs on the UI thread for each publishProgress call and only logs the percentage; the
         * progress bar is not updated.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                File cacheDir = CreateBillPdfBillDetailActivity.this.getExternalFilesDir(AppFunctions.ReportDirectory);
                if (cacheDir.exists()) {
                    File fileWithinMyDir = new File(cacheDir, "BILLDETAIL.pdf"); //Getting a file within the dir.

                    // Opens at the first page with vertical scrolling, page snapping, no fling, no
                    // password and no scroll handle.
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
