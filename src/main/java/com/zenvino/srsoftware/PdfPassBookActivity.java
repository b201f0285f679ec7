/*
 * Shows a party passbook for a date range and lets the user share it as a PDF. onCreate takes the
 * party number and start and end dates from the intent and starts GetPassbook, which posts them to
 * the GetPassbook operation. When the reply parses, the WebView opens the server's passbook.pdf
 * through an online document viewer. The share button separately runs DownloadFileAsync, which
 * empties the shared report directory, downloads the same server file as Passbook.pdf and starts
 * an ACTION_SEND intent for it, or shows a toast if the download threw.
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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

public class PdfPassBookActivity extends FragmentActivity {

    JSONObject jsnBillMaster, jsnPassbookResult;
    JSONArray jsnBillDetail;
    SharedPreferences sharedData;

    FloatingActionButton fabsharepdf;
    AppFunctions objAppFunctions = new AppFunctions();
    /**
     * onCreate replaces these with intent extras; getString without a default gives null for a
     * missing key, and JSONObject.put with a null value leaves that key out of the request.
     */
    String partno = "0", sdate = "", edate = "";
    ProgressBar progressBar;
    WebSettings setttings;
    WebView webPdfViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pdf_viewer);

        fabsharepdf = (FloatingActionButton) findViewById(R.id.fabsharepdf);
        // Each tap downloads the file again and starts sharing only if the download succeeds;
        // nothing is kept between taps.
        fabsharepdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new DownloadFileAsync().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        progressBar = findViewById(R.id.progressbar);
        webPdfViewer = findViewById(R.id.webpdfviewer);

        sharedData = getSharedPreferences("AshokStoreEasy", 0);

        try {

            Bundle extras = getIntent().getExtras();
            partno = extras.getString("partyno");
            sdate = extras.getString("sdate");
            edate = extras.getString("edate");

            setttings = webPdfViewer.getSettings();
            setttings.setJavaScriptEnabled(true);
            setttings.setAllowFileAccess(true);
            setttings.setDisplayZoomControls(true);
            setttings.setSupportZoom(true);
            // JavaScript, file access and zoom are enabled for the viewer page loaded after the
            // passbook request.
            webPdfViewer.setWebViewClient(new CallBackClient());

        } catch (Exception ex) {

        }

        // Starts the request; the PDF is shown only after the reply parses.
        new GetPassbook().execute();


    }

    /**
     * Returning false keeps every URL load inside this WebView.
     */
    private class CallBackClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    /**
     * Works the same as the bill screen's cleanup, and because the directory is shared it also
     * removes any BILLDETAIL.pdf left there.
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
     * Posts the party and date range to the service, then shows the server PDF on the UI thread if
     * the reply holds GetPassbokResult and its r object.
     */
    private class GetPassbook extends AsyncTask<Void, Void, Void> {

        String strResult;
        JSONObject jsnparams, jsnResponse;

        @Override
        protected void onPreExecute() {

            try {
                progressBar.setVisibility(View.VISIBLE);
                jsnparams = new JSONObject();
                jsnparams.put("partyno", partno);
                jsnparams.put("sdate", sdate);
                jsnparams.put("edate", edate);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("year", MainActivity.year);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            strResult = String.valueOf(objAppFunctions.CallWebService("GetPassbook", jsnparams, "UserOps.svc/"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (strResult.length() > 0) {

                try {
                    JSONObject jsonObject = new JSONObject(strResult);
                    // The keys GetPassbokResult and r must match the reply exactly; a missing one
                    // throws into the "No data found." dialog.
                    jsnPassbookResult = jsonObject.getJSONObject("GetPassbokResult");
                    jsnResponse = jsnPassbookResult.getJSONObject("r");
                    // The viewed file is a fixed server path, not one named in the reply, so the
                    // reply only decides whether it is shown.
                    String pdfurl = AppFunctions.MainUri + "pdfs/passbook.pdf";
                    webPdfViewer.loadUrl("http://docs.google.com/gview?embedded=true&url=" + pdfurl);
                } catch (Exception e) {
                    // Only Ok finishes the activity here; no cancel listener is set, so dismissing
                    // the dialog by back leaves the screen open.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(PdfPassBookActivity.this)
                            .setTitle("Alert!!")
                            .setMessage("No data found.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    alertDialog.create().show();
                    e.printStackTrace();
                }
            }
            // Hides the progress bar on every path, including an empty reply.
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads passbook.pdf and hands it to a share intent; doInBackground returns "error" on any
     * exception so that onPostExecute can skip sharing.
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
                cleanupDirectory();
                File docs = getExternalFilesDir(AppFunctions.ReportDirectory);
                try {

                    if (!docs.exists()) {
                        docs.mkdir();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String urlToDownload = AppFunctions.MainUri + "pdfs/passbook.pdf";
                URL url = new URL(urlToDownload);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lenghtOfFile = conexion.getContentLength();
                Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                // try-with-resources closes both streams even if the copy throws; its own close
                // after the explicit calls has no effect.
                try (InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(docs.getAbsoluteFile() + "/Passbook.pdf")) {
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is whole percent of the reported length, e.g. 512 of 2048 bytes
                    // gives 25, and it is only logged.
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            Log.d("ANDRO_ASYNC", progress[0]);

        }

        @Override
        protected void onPostExecute(String unused) {
            try {
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
                // Any non-null result means the background step threw, so the user gets a toast
                // and no share.
                if (unused != null) {
                    Toast.makeText(PdfPassBookActivity.this, "Download failed.", Toast.LENGTH_SHORT).show();
                    return;
                }
                File docsFolder = getExternalFilesDir(AppFunctions.ReportDirectory);
                if (docsFolder.exists()) {
                    File file = new File(docsFolder, "Passbook.pdf");

                    // The authority must match the FileProvider declaration, and the read-grant
                    // flag added below lets the receiving app open this content URI.
                    Uri uri = GenericFileProvider.getUriForFile(PdfPassBookActivity.this, getPackageName() + ".my.package.name.provider", file);

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    PdfPassBookActivity.this.grantUriPermission(getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(shareIntent);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
