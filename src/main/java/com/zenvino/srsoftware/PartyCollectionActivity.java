/*
 * Shows a table of per-party collection amounts for a date and city, with a total beneath it.
 * onCreate reads the saved date, city and zero-amount flag from shared preferences and starts
 * GetPartyCollection. Its onPreExecute packs those filters with the session token and year into a
 * request. doInBackground calls the GetPartyCollection web service, and onPostExecute parses the
 * reply into jsnDetail. SetDetails then builds one TableRow per entry and passes the sum to
 * SetFooters.
 */
package com.zenvino.srsoftware;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyCollectionActivity extends Activity {

    AppFunctions objAppFunctions =new AppFunctions();

    SharedPreferences sharedKeys;
    TableLayout tablDetail;
    TextView txtTotal,txtcity;
    Boolean includeZero =false;
    String strdate ="";
    String collectioncity ="";
    String partyno,partyname,contactno,collection,Srno;
    /**
     * Holds the ColectionList array from the last reply; onPostExecute sets it just before
     * SetDetails reads it.
     */
    JSONArray jsnDetail;
    JSONObject jsnGetPartyCollectionResult;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_collection_activity);
        sharedKeys = getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
        strdate = sharedKeys.getString("CollectionDate","");
        includeZero = sharedKeys.getBoolean("IncludeZero",false);
        // The city defaults to "All" when none was saved, and that same text is both shown and
        // sent to the service.
        collectioncity = sharedKeys.getString("CollectionCity","All");
        txtTotal = findViewById(R.id.txttotal);
        txtcity = findViewById(R.id.txtcity);
        txtcity.setText(collectioncity);
        tablDetail = findViewById(R.id.tableDetail);
        progressBar = findViewById(R.id.progressbar);
        new GetPartyCollection().execute();
    }

    public void SetDetails(){
        double Total =0d;
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        for (int i=0;i<jsnDetail.length();i++){
            try{
                TableRow row = new TableRow(this);
                row.setLayoutParams(params);

                Srno="";partyno="";partyname="";contactno="";collection="";
                Srno = String.valueOf(i+1);
                // Row parity picks the background, so odd positions take the first color and even
                // ones the second.
                int indexrow = i % 2;
                if (indexrow > 0) row.setBackgroundColor((Color.parseColor("#365E92")));
                else row.setBackgroundColor((Color.parseColor("#5081BB")));

                partyno=jsnDetail.getJSONObject(i).getString("PartyId");
                partyname=jsnDetail.getJSONObject(i).getString("PartyName");
                contactno=jsnDetail.getJSONObject(i).getString("ContactNo");
                collection=jsnDetail.getJSONObject(i).getString("Collection");
                // A contact number of "0" is shown as a blank cell.
                if (contactno.equalsIgnoreCase("0"))
                    contactno="";

                // The weights 40, 20 and 40 split the row so that name and contact each take two
                // fifths and the amount one fifth.
                row.addView(getHeaderView(partyname,40,Gravity.LEFT,0));
                row.addView(getHeaderView(collection,20,Gravity.RIGHT,0));
                row.addView(getHeaderView(contactno,40,Gravity.CENTER,0));

                tablDetail.addView(row);

                // The amount is summed only after the row is added. A non-numeric Collection still
                // shows but adds nothing, while a missing field throws before the row is added, so
                // that entry is skipped entirely.
                Total=Total + Double.parseDouble(collection);

            }catch (Exception ex){

            }

        }

        SetFooters(Total);

    }

    public void SetFooters(double Total){
        try{
            // "%.0f" rounds to a whole number, so a total of 1250.6 shows as 1251.
            txtTotal.setText(String.format("%.0f",Total));

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //Generate HeaderView
    public TextView getHeaderView(String label, int width,int position, int textStyle) {

        // Width 0 with a weight makes the row share space by weight, so the width argument acts as
        // a layout weight rather than pixels.
        TableRow.LayoutParams  params=new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, width);
        TextView textView = new TextView(this);
        textView.setLayoutParams(params);
        textView.setText(label);
        textView.setGravity(position);

        textView.setTextColor(Color.WHITE);
        // A null typeface keeps the default face; a textStyle of 0 is the normal style.
        textView.setTypeface(null, textStyle);
        return textView;

    }



    private class GetPartyCollection extends AsyncTask<Void, Void, Void>{
        String strResult;
        JSONObject jsnparams,jsnResponse;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                progressBar.setVisibility(View.VISIBLE);

                final JSONObject jsonObject = new JSONObject();
                jsnparams = jsonObject;
                jsonObject.put("partycity", collectioncity);
                jsonObject.put("date",strdate);
                jsonObject.put("token",AppFunctions.token);
                jsonObject.put("includeZero",includeZero);
                jsonObject.put("year",MainActivity.year);
            }catch (Exception ex){

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Object result =objAppFunctions.CallWebService("GetPartyCollection",jsnparams,"UserOps.svc/");
            // A null reply becomes the text "null", which is non-empty, then fails JSON parsing
            // and lands in the catch below.
            strResult = String.valueOf(result);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(strResult.length()>0){
                try{
                    JSONObject jsonObject =new JSONObject(strResult);
                    jsnGetPartyCollectionResult=jsonObject.getJSONObject("GetPartyCollectionResult");
                    jsnDetail=jsnGetPartyCollectionResult.getJSONArray("ColectionList");
                    jsnResponse=jsnGetPartyCollectionResult.getJSONObject("Response");
                    // Rows are drawn only when the nested Response reports Success, matched
                    // case-insensitively; otherwise the table stays empty.
                    if(jsnResponse.getString("Status").equalsIgnoreCase("Success")){
                        SetDetails();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The progress bar is hidden on every path, including parse failures.
            progressBar.setVisibility(View.GONE);
        }
    }
}
