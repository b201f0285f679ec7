/*
 * Holds app-wide connection and company settings as static fields, plus helpers for calling the
 * backend, showing an error dialog and formatting dates. Two CallWebService overloads build the
 * address from MainUri, a service path such as UserOps, and a method name. One sends JSON and the
 * other an empty body, and both return the response text. A third overload reads an arbitrary URL.
 * Failures come back as returned text rather than being thrown, so callers must detect error
 * strings or fail while parsing them.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class AppFunctions {

    /**
     * Shared by every instance; the JSON overload of CallWebService writes it into each request as
     * dbName, so it must be set before such calls.
     */
    public static String Databasename = "";
    public static String StateCode = "";
    public static String CompanyGSTIN = "";
    public static String ApkDirectory = "Easy";
    public static String ReportDirectory = "PdfReports";
    public static String APKUpdateUrl = "http://billing-vendor.example/app/latest.apk";
    public static String CompanyType = "";
    /**
     * Base address; each request appends a service path and a method name, so the base and the
     * path constants end with a slash.
     */
    public static String MainUri = "http://billing-vendor.example/EASY_GST_TESTING/";
    public static String OnlineType = "";

    public static String topic = "/topics/easydemo";
    public static String token = "";
    public static final String UserOps = "UserOps.svc/";
    public static final String PurchaseOps = "PurchaseOps.svc/";
    public static final String SharedKeys = "DemoStoreEasy";
    public Context context;

    /**
     * Adds dbName to the caller's JSONObject, changing that object. It then writes the object as
     * UTF-8 JSON, allowing up to 120 seconds each to connect and to read.
     */
    Object CallWebService(String ServiceName, JSONObject js, String servicePath) {
        HttpURLConnection conn = null;
        String result = "";
        try {
            URL url = new URL(MainUri + servicePath+ServiceName);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(120000);
            conn.setConnectTimeout(120000);
            conn.setRequestProperty("Method", "POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            js.put("dbName", Databasename);
            String jstring = "";
            jstring = js.toString();
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jstring);
            writer.flush();
            writer.close();
            os.close();
            StringBuilder sb = new StringBuilder();
            conn.connect();
            // Only a 200 response has its body read; any other status leaves sb empty, so the
            // caller gets "".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String line = "";

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"));

                while ((line = br.readLine()) != null) {
                    // Each line gets a trailing newline, so the returned text ends with "\n"; JSON
                    // parsing ignores the extra whitespace.
                    sb.append(line + "\n");

                }

                br.close();
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // The message is wrapped in double quotes, so it is a JSON string literal rather than
            // an object; a caller doing new JSONObject on it gets a JSONException.
            result = "\"Can not connect to server please try after some time.\"";
        }
        return result;

    }

    /**
     * Same exchange with no JSON payload and shorter timeouts (15 s to connect, 10 s to read);
     * expectJSON is not read.
     */
    Object CallWebService(String ServiceName, String servicePath, int expectJSON) {
        HttpURLConnection conn = null;
        String result = "";
        // Sets a process-wide system property, so its effect is not limited to this call.
        System.setProperty("http.keepAlive", "false");
        try {
            URL url = new URL(AppFunctions.MainUri + servicePath + ServiceName);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestProperty("Method", "POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // the request is sent with an empty body
            writer.write("");
            writer.flush();
            writer.close();
            os.close();
            StringBuilder sb = new StringBuilder();
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String line = "";

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"));

                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");

                }

                br.close();
            }
            result = sb.toString();

        } catch (Exception e) {
            // On failure the exception's message is returned instead of a body, and getMessage may
            // be null.
            result = e.getMessage();
            e.printStackTrace();
        }
        return result;
    }

    /** The number in text, or 0 when the text is not a number. */
    static double parseOrZero(String text) {
        try {
            // For example "12.50" yields 12.5, while "abc" and null both reach the catch and yield
            // 0.
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Shows a modal dialog titled Error with a single Ok button that dismisses it; any exception
     * from building or showing it is swallowed.
     */
    void showAlertDialog(Context context, String msg) {
        try {
            new AlertDialog.Builder(context).setTitle("Error").setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } catch (Exception e) {

        }
    }

    // Reads the given URL with a plain GET and returns the body as a StringBuilder
    Object CallWebService(String serviceUrl, String PostData, String servicePath) {
        System.setProperty("http.keepAlive", "false");
        StringBuilder sb = new StringBuilder();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(serviceUrl);

            conn = (HttpURLConnection) url.openConnection();
            // Lines are appended without separators. On any failure the exception is only printed,
            // so a partial or empty builder is returned. The connection is closed in finally
            // either way.
            InputStream in = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String output;
            while ((output = reader.readLine()) != null) {
                sb.append(output);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sb;
    }

    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.getTime();
        int date = calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, hence the +1 so January becomes 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        // The d/M string has no zero padding, e.g. day 5 of month 3 gives "5/3/" plus the year. dd
        // and MM still parse single digits, and the output uses the locale's short month name,
        // such as 05-Mar in an English locale.
        return convertDate(date + "/" + month + "/" + year, "dd/MM/yyyy", "dd-MMM-yyyy");
    }

    /**
     * Parses with one pattern and reformats with another; on any parse failure it returns the text
     * "Parsing exception" instead of throwing, so callers may end up displaying that string.
     */
    public String convertDate(String date, String fpattern, String tpattern) {
        String convertedDate = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(fpattern);
            Date fdate = dateFormat.parse(date);

            dateFormat = new SimpleDateFormat(tpattern);
            convertedDate = dateFormat.format(fdate);
        } catch (Exception e) {
            convertedDate = "Parsing exception";
            e.printStackTrace();
        }
        return convertedDate;
    }
}
