/*
 * Loads a stock register report for the filters passed in the launching Intent. A web service call
 * first asks the server for the register, and on a "Success" status a second background task
 * downloads the matching PDF into the app's report directory and shows it in the PDF view. The two
 * AsyncTasks run in sequence: GetStockRegisterDetail starts DownloadFileAsync from its
 * onPostExecute, and both read the filter fields set in onCreate. Each download first empties the
 * report directory and writes the fixed name BILLDETAIL.pdf, so ShareFile always sends whatever
 * the last download left there.
 */
package com.zenvino.srsoftware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class StocRegisterDetailNew extends Activity {

    PDFView pdfview;
    ProgressBar progressBar;
    WebView webPdfViewer;
    WebSettings setttings;
    FloatingActionButton fabsharepdf;
    ImageView imgnodata;
    /**
     * Filter values, overwritten in onCreate from the Intent extras before either background task
     * reads them.
     */
    String strgroup = "", stralldate = "", strfromdate = "", strtodate = "";

    /**
     * strshowunit also picks the PDF name on the server, stockregister_<show>.pdf, so "Unit" leads
     * to stockregister_Unit.pdf.
     */
    String stritem, strshowunit = "", strsummary = "";
    SharedPreferences sharedData;
    AppFunctions objAppFunctions = new AppFunctions();
    ArrayList<PartyListRowItem> glist = new ArrayList<PartyListRowItem>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_viewer);
        fabsharepdf = (FloatingActionButton) findViewById(R.id.fabsharepdf);
        pdfview = (PDFView) findViewById(R.id.mypdfviewer);
        imgnodata = (ImageView) findViewById(R.id.imgnodata);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webPdfViewer = (WebView) findViewById(R.id.webpdfviewer);

        // Hidden until DownloadFileAsync's onPreExecute shows it; its onPostExecute hides it
        // again.
        progressBar.setVisibility(View.GONE);
        fabsharepdf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ShareFile();
            }
        });

        // Each getString falls back to its default when the key is absent, for example no "show"
        // extra gives "unit".
        Bundle extras = getIntent().getExtras();
        strgroup = extras.getString("group", "All");
        stralldate = extras.getString("alldate", "false");
        strfromdate = extras.getString("fromdate", "");
        stritem = extras.getString("item", "All");
        strshowunit = extras.getString("show", "unit");
        strsummary = extras.getString("summary", "true");
        strtodate = extras.getString("todate", "");

        // The client set below returns false from shouldOverrideUrlLoading, so clicked links load
        // inside this WebView.
        setttings = webPdfViewer.getSettings();
        setttings.setJavaScriptEnabled(true);
        setttings.setAllowFileAccess(true);
        setttings.setDisplayZoomControls(true);
        setttings.setSupportZoom(true);
        webPdfViewer.setWebViewClient(new CallBackClient());

        // Only the report request starts here; the PDF download begins after that request reports
        // success.
        new GetStockRegisterDetail().execute();
    }

    /**
     * Deletes every entry directly inside the report directory, so after a download only the fresh
     * BILLDETAIL.pdf remains.
     */
    void cleanupDirectory() {
        File dir = new File(getExternalFilesDir(AppFunctions.ReportDirectory)
                .getAbsolutePath());
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * Builds a wrap-content white TextView whose gravity is the given value ORed with
     * Gravity.CENTER, with a minimum height of 36 px and the given left and right padding in px.
     */
    TextView getDetailView(String value, int gravity, int pLeft, int pRight) {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView view = new TextView(this);
        view.setLayoutParams(llp);
        view.setText(value);
        view.setGravity(gravity | Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setMinimumHeight(36);
        view.setPadding(pLeft, 0, pRight, 0);
        return view;
    }

    /**
     * Width 0 plus a weight lets the parent LinearLayout split its width by weight; for example,
     * weights 2 and 1 give two thirds and one third of the row.
     */
    TextView getDetailView(String value, int weight, int alignto) {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        TextView view = new TextView(this);
        view.setLayoutParams(llp);
        view.setText(value);
        view.setGravity(alignto | Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setMinimumHeight(36);
        view.setPadding(2, 0, 2, 0);
        return view;
    }

    /**
     * Parses the first argument as text in dateFormat and re-formats it in format; on any parse
     * failure it returns the literal text "Parsing exception" instead of throwing, so callers must
     * check for it.
     */
    public String convertDate(String dateInMilliseconds, String dateFormat,
                              String format) {
        try {
            Date date = new SimpleDateFormat(dateFormat).parse(dateInMilliseconds);
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "Parsing exception";
        }
    }

    /**
     * Downloads the report PDF into BILLDETAIL.pdf in the report directory, then shows it, or the
     * reason it failed, on the UI thread.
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
                // Empties the directory before writing, so no older report survives next to the
                // new one.
                cleanupDirectory();
                File myDir = new File(getExternalFilesDir(
                        AppFunctions.ReportDirectory).getAbsolutePath());

                try {
                    // A failed mkdir is only logged; the FileOutputStream below would then fail
                    // and be caught by the outer handler.
                    if (!myDir.exists())
                        myDir.mkdir();
                } catch (Exception eF) {
                    eF.printStackTrace();
                }
                // A random number appended as id gives each request a different URL, for example
                // ...pdf?id=0.73.
                double random = Math.random();

                String strpdfurl = AppFunctions.MainUri + "pdfs/"
                        + AppFunctions.Databasename + "/stockregister_"
                        + strshowunit + ".pdf?id=" + random;

                URL url = new URL(strpdfurl);
                // This connection is used only to read the content length; url.openStream below
                // opens a separate connection for the data.
                URLConnection conexion = url.openConnection();
                conexion.connect();

                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(
                        myDir.getAbsoluteFile() + "/BILLDETAIL.pdf");

                byte data[] = new byte[1024];

                long total = 0;

                // Copies in 1 KB chunks until read returns -1. The percentage is total*100/length,
                // so 512 of 2048 bytes gives 25; total is a long, so total*100 does not overflow
                // past about 21 MB as an int would.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns a message; a null result means success, and onPostExecute
                // branches on exactly this.
                return "Unable to download the stock register.";
            }
            return null;
        }

        /**
         * Progress is only logged, never shown on screen.
         */
        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);
        }

        @Override
        protected void onPostExecute(String failure) {
            try {
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                // A failed download leaves no whole file to show.
                if (failure != null) {
                    objAppFunctions.showAlertDialog(StocRegisterDetailNew.this, failure);
                    return;
                }
                File myDir = new File(getExternalFilesDir(
                        AppFunctions.ReportDirectory).getAbsolutePath());
                if (myDir.exists()) {
                    String filename = "BILLDETAIL.pdf";
                    File file = new File(myDir, filename);
                    // Renders the downloaded file from page 0 with vertical scrolling, double-tap
                    // zoom and no scroll handle.
                    pdfview
                            .fromFile(file)
                            .enableSwipe(true)
                            // allows to block changing pages using swipe
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .enableAnnotationRendering(
                                    false) // render annotations (such as comments, colors or forms)
                            .password(null).scrollHandle(null)
                            .enableAntialiasing(true).spacing(0) // in dp
                            .autoSpacing(false) // add dynamic spacing to fit each page on its own on the screen
                            .pageSnap(true) // snap pages to screen boundaries
                            .pageFling(false) // make a fling change only a single page like ViewPager
                            .nightMode(false).load();// toggle night mode
                }
            } catch (Exception ex) {
                // Errors while opening the file are only logged, leaving the PDF view empty.
                ex.printStackTrace();

            }
        }

    }

    /**
     * Returning false lets the WebView load each navigated URL itself rather than passing it to
     * another app.
     */
    private class CallBackClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

    }

    /**
     * Posts the filters to GetStockRegister on UserOps.svc/ and keeps GetStockResult.Response in
     * jsnStock. doInBackground always returns 1, so the outcome travels only through jsnStock.
     */
    protected class GetStockRegisterDetail extends AsyncTask<Void, Void, Integer> {
        String ServiceName;
        /**
         * jsnStock starts as an empty object, so a call that fails before assignment leaves length
         * 0 for onPostExecute to detect.
         */
        JSONObject jsnStock = new JSONObject(), jsnResult = new JSONObject();
        ProgressDialog pd = new ProgressDialog(StocRegisterDetailNew.this);

        @Override
        protected void onPreExecute() {
            pd.setTitle("Loading Stock Register");
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        protected Integer doInBackground(Void... params) {
            try {
                ServiceName = "GetStockRegister";

                JSONObject jobj = new JSONObject();
                jobj.put("GroupId", strgroup);
                jobj.put("FromDate", strfromdate);
                jobj.put("ToDate", strtodate);
                jobj.put("Item", stritem);
                jobj.put("Show", strshowunit);
                jobj.put("RateType", "");
                // Lowercased, so "True" from StockRegister is sent as "true"; year and token come
                // from static fields that must already be set.
                jobj.put("summary", strsummary.toLowerCase());
                jobj.put("year", MainActivity.year);
                jobj.put("token", AppFunctions.token);

                Object result = objAppFunctions.CallWebService(
                        ServiceName, jobj, "UserOps.svc/");
                // A null service result becomes the text "null", which JSONObject rejects; the
                // catch then leaves jsnStock empty.
                jsnResult = new JSONObject(String.valueOf(result));
                jsnStock = jsnResult.getJSONObject("GetStockResult")
                        .getJSONObject("Response");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            String strurl;
            try {
                // A missing "Status" key throws, and the code goes to the catch branch below.
                if (jsnStock.getString("Status").equalsIgnoreCase("Success")) {
                    if (!strshowunit.isEmpty()) {
                        double random = Math.random();
                        strurl = AppFunctions.MainUri
                                + "pdfs/"
                                + AppFunctions.Databasename
                                + "/stockregister_" + strshowunit + ".pdf?id="
                                + random;
                        // DownloadFileAsync rebuilds the same URL itself from the shared fields;
                        // it takes no arguments here.
                        new DownloadFileAsync().execute();
                    }
                } else {
                    // Any status other than Success shows the no-data image and an alert.
                    imgnodata.setVisibility(View.VISIBLE);
                    objAppFunctions.showAlertDialog(StocRegisterDetailNew.this, "Data Not Found");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                getFragmentManager().popBackStack();
            }
            // Reached on every path, so the dialog is dismissed whether or not the try block
            // succeeded.
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // An empty jsnStock, meaning the service call failed before it was assigned, also pops
            // the fragment back stack.
            if (jsnStock == null || jsnStock.length() <= 0) {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Only the directory is checked, not BILLDETAIL.pdf itself. The URI comes from
     * GenericFileProvider, whose authority string must match the one the provider is registered
     * with. The intent is sent directly with a read grant and no chooser.
     */
    public void ShareFile()
    {
        File myDir = new File(getExternalFilesDir(
                AppFunctions.ReportDirectory).getAbsolutePath());
        if (myDir.exists()) {
            String filename = "BILLDETAIL.pdf";
            File newFile = new File(myDir, filename);
            Uri uri = GenericFileProvider.getUriForFile(this,getPackageName() + ".my.package.name.provider", newFile);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.grantUriPermission(this.getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            shareIntent.setType("application/pdf");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
        }
    }
}
