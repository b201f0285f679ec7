/*
 * Shows a home screen grid of shortcut options, each an OptionRowItem holding a label, an icon and
 * a navigation destination id, and narrows the grid as the user types in the toolbar search view.
 * When the view is created and the static company name is still empty, a background task fetches
 * company details from a web service and stores them in static fields here, in AppFunctions and in
 * MainActivity, so later screens can read them. A text-to-speech engine is created with each view
 * and shut down with it. Speech recognition results drive a small set of flags for a spoken ledger
 * lookup. The background tasks send JSON parameters to the "UserOps.svc/" path through
 * AppFunctions.CallWebService.
 */
package com.zenvino.srsoftware;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements TextToSpeech.OnInitListener {
    AppFunctions objappfunctions = new AppFunctions();
    ArrayList<Dashboard_Row_Item> DashBoardDataList = new ArrayList<Dashboard_Row_Item>();
    PartyListAdapter dataAdapter = null;
    String strcurrentdate="";
    SharedPreferences sharedData;
    SharedPreferences.Editor editor;
    RecyclerView dashboardrecycler;
    /**
     * Static, so the company details outlive this fragment instance; onViewCreated treats an empty
     * Cmpname as "not loaded yet".
     */
    public static String Cmpname="",Cmpmobno="",CmpAddress="";
    GridView grdoptions;
    OptionsGridViewAdapter optionadapter;
    TextView txtlabel;
    /**
     * Request code that onActivityResult matches to recognize results coming back from the speech
     * recognizer.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;
    TextToSpeech txtToSpeech;
    Button btncommandme;
    ListView lstparties;
    private SearchView searchView;
       @Override
    public void onViewCreated(View rootview, Bundle savedInstanceState) {
        super.onViewCreated(rootview, savedInstanceState);
        getActivity().setTitle("Easy");

           // The fetch runs only while Cmpname is empty, and GetComapnyDetails fills Cmpname only
           // on a successful response. After an error response or a failed call the name stays
           // empty, so the fetch runs again the next time the view is created.
           if(Cmpname.isEmpty())
           {
               GetComapnyDetails objComapny=new GetComapnyDetails();
               objComapny.execute();
           }

    }


    boolean IsKhatavahi=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.home_fragment,null);
        setHasOptionsMenu(true);
        // The fragment is its own init listener: onInit runs once the engine is ready and sets the
        // US locale there, so speakOut must not be relied on before then.
        txtToSpeech=new TextToSpeech(getActivity(),this);
        txtlabel=root.findViewById(R.id.txtinput);
        grdoptions=root.findViewById(R.id.grdoptions);
        btncommandme=(Button)root.findViewById(R.id.btncommandme);
        btncommandme.setVisibility(View.GONE);
        btncommandme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSpeechInput();
            }
        });
        txtlabel.setVisibility(View.GONE);
        // The list is rebuilt from scratch on each view creation, so options never pile up as
        // duplicates. Filter always draws its subsets from this full list, which holds 20 options.
        myoptions = new ArrayList<OptionRowItem>();
        myoptions.add(new OptionRowItem("Sale", R.drawable.ic_sale, R.id.nav_seebill));
        myoptions.add(new OptionRowItem("Purchase", R.drawable.ic_purchase, R.id.nav_purchase_bill));
        myoptions.add(new OptionRowItem("Receipt", R.drawable.ic_receipt, R.id.nav_receipt));
        myoptions.add(new OptionRowItem("Payment", R.drawable.ic_payment, R.id.nav_payment));
        myoptions.add(new OptionRowItem("Sale Return", R.drawable.ic_sale_purchase_return, R.id.nav_salereturn));
        myoptions.add(new OptionRowItem("Purchase Return", R.drawable.ic_sale_purchase_return, R.id.nav_purchasereturn));
        myoptions.add(new OptionRowItem("Order", R.drawable.ic_order, R.id.nav_order));
        myoptions.add(new OptionRowItem("Purchase Order", R.drawable.ic_order, R.id.nav_orderPurchase));
        myoptions.add(new OptionRowItem("Quotation", R.drawable.ic_quotation, R.id.nav_Quotation));
        myoptions.add(new OptionRowItem("Khatavahi", R.drawable.ic_khatavahi, R.id.nav_khatavahi));
        myoptions.add(new OptionRowItem("Collection", R.drawable.ic_collection, R.id.nav_partycollection));
        myoptions.add(new OptionRowItem("Pending Bills", R.drawable.ic_rewind_time, R.id.nav_pendingbill));
        myoptions.add(new OptionRowItem("Register", R.drawable.ic_register, R.id.nav_saleregister));
        myoptions.add(new OptionRowItem("Total", R.drawable.ic_total_sale_purchase, R.id.nav_totalsale));
        myoptions.add(new OptionRowItem("Cash Book", R.drawable.ic_cash_book_1, R.id.nav_cashbook));
        myoptions.add(new OptionRowItem("Stock Register", R.drawable.ic_stock_register_1, R.id.nav_stockregister));
        myoptions.add(new OptionRowItem("Product", R.drawable.ic_product, R.id.nav_product));
        myoptions.add(new OptionRowItem("Party", R.drawable.ic_party, R.id.nav_party));
        myoptions.add(new OptionRowItem("Transport", R.drawable.ic_delivery, R.id.nav_addtransport));
        myoptions.add(new OptionRowItem("Production", R.drawable.ic_product, R.id.nav_production));
        optionadapter = new OptionsGridViewAdapter(getActivity(), myoptions, -1);
        grdoptions.setAdapter(optionadapter);
        return root;
    }
    @Override
    public void onDestroyView() {
        // The engine is created anew in every onCreateView, so it is stopped and shut down here to
        // release it before the next view makes another one.
        if (txtToSpeech != null) {
            txtToSpeech.stop();
            txtToSpeech.shutdown();
        }
        super.onDestroyView();
    }
    /**
     * Flags for the spoken ledger lookup. SearchKhatavahi is set once "ledger" is heard, and Okay
     * once a party name has been read back. Every branch that changes the flow resets Yes and No
     * to false.
     */
    Boolean SearchKhatavahi=false,Okay=false,Yes=false,No=false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // The recognizer returns a list of candidate transcripts, best first, and only
                    // the first one is used.
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    txtlabel.setText(result.get(0));
                    // While a ledger search is pending and no yes or no has been recorded, the
                    // utterance is taken as the party name. It is read back for confirmation, and
                    // then Okay is set so the next utterance is taken as the answer.
                    if (SearchKhatavahi && Okay==false && Yes==false && No==false )
                    {
                       txtlabel.setText("Ledger "+txtlabel.getText().toString() +", Okay ?");
                        speakOut(txtlabel.getText().toString());
                        promptSpeechInput();
                        Okay=true;
                    }
                    else
                    {
                        // Any utterance containing "ledger", in any case, starts a fresh lookup
                        // and clears the other flags, even in the middle of a lookup. For example,
                        // "open Ledger" leads to the prompt for a party name. While Okay is set,
                        // an utterance that is not "ledger", "yes" or "no" is only shown on the
                        // label, and no flag changes.
                        if (txtlabel.getText().toString().toLowerCase().contains("ledger")) {
                            SearchKhatavahi = true;
                            Okay = false;
                            Yes = false;
                            No = false;
                            txtlabel.setText("Okay Tell Me Party Name");
                            speakOut(txtlabel.getText().toString());
                            promptSpeechInput();
                        } else if (txtlabel.getText().toString().equalsIgnoreCase("Yes") && SearchKhatavahi==true)
                        {
                            txtlabel.setText("Happy ending");
                            SearchKhatavahi = false;
                            Okay = false;
                            Yes=false;
                            No=false;
                        }
                        else if (txtlabel.getText().toString().equalsIgnoreCase("No") && SearchKhatavahi==true)
                        {
                            txtlabel.setText("Ledger Try Again Other Party");
                            Okay = false;
                            Yes=false;
                            No=false;
                        }
                }

                }
                break;
            }

        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // setLanguage returns an availability code. For missing data or an unsupported locale
            // the code only logs, and the label is left unchanged.
            int result=txtToSpeech.setLanguage(Locale.US);
            if(result==TextToSpeech.LANG_MISSING_DATA || result==TextToSpeech.LANG_NOT_SUPPORTED){
               Log.e("TTS", "This language is not supported.");
            }
            else{
                txtlabel.setText("SR SOFTWARE");
            }
        } else {
            Log.e("TTS", "Initialization failed.");
        }
    }
    private void speakOut(String strvoice) {
        // QUEUE_FLUSH drops anything still being spoken, so each new prompt replaces the one
        // before it.
        txtToSpeech.speak(strvoice, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Sends the current date and MainActivity.year to the DashboardData service and keeps the
     * "DashboardDataResult" object in a field. If any step throws, the result fields stay null,
     * and onPostExecute only dismisses the dialog.
     */
    private class LoadDashboardData extends AsyncTask<Void, Void, Void> {
        // Progress Dialog
        ProgressDialog pd = new ProgressDialog(getActivity());
        JSONObject jsnDashboardDataResult, jsnparams, jsnResult;
        String strresult;
        String servicename = "DashboardData";

        @Override
        protected void onPreExecute() {
            // Set progress dialog title
            pd.setTitle("Loading Dashboard");
            // Set progress dialog message
            pd.setMessage("Please wait...");
            // Show progress dialog
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                jsnparams = new JSONObject();
                jsnparams.put("date", strcurrentdate);
                jsnparams.put("year", MainActivity.year);
                strresult = String.valueOf(objappfunctions.CallWebService(servicename,jsnparams,"UserOps.svc/"));
                jsnResult = new JSONObject(strresult);
                jsnDashboardDataResult = jsnResult.getJSONObject("DashboardDataResult");
            } catch (Exception ex) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // Dismiss the progress dialog
            if (pd.isShowing())
                pd.dismiss();
        }
    }

    /**
     * Sends the words of the label, after the first word, to the GetPartyDetail service as a
     * "Names" array.
     */
    private class getSalePartyDetail extends AsyncTask<Void, Void, Void> {
        JSONObject jsnresult, jsnparams;
        private String ServiceName = "GetPartyDetail";

        @Override
        protected void onPreExecute() {
            try {
                // Read in onPreExecute, which runs on the UI thread, because views must not be
                // touched from doInBackground. For example, the label "Ledger Ram Traders" splits
                // into "Ledger", "Ram" and "Traders", and the loop below starts at index 1 to give
                // ["Ram","Traders"].
                String[]strarray=txtlabel.getText().toString().split(" ");
                jsnparams=new JSONObject();
                JSONArray array = new JSONArray();
                if(strarray.length>0)
                {
                    for (int i=1;i<strarray.length;i++)
                    {
                        array.put(strarray[i]);
                    }
                    jsnparams.put("Names", array);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                  String objResponse = String.valueOf(objappfunctions.CallWebService(ServiceName, jsnparams, "UserOps.svc/"));
                // Parsing the response throws if it is not valid JSON, and that exception goes to
                // the catch below.
                new JSONObject(objResponse);

                } catch (Exception e)
                    {
                        e.printStackTrace();

                    }
            return null;
        }

    }

    /**
     * The full, unfiltered option list. Filter builds its subsets from it and falls back to it
     * when nothing matches.
     */
    ArrayList<OptionRowItem> myoptions = new ArrayList<OptionRowItem>();

    /**
     * Sends the database name and token to GetCompanyDetail. On success it copies the name,
     * address, contact number, GSTIN, company type, state code and the productionerp flag into
     * static fields.
     */
    class GetComapnyDetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd = new ProgressDialog(getActivity());
        /**
         * Stays null on success. onPostExecute shows a dialog only when one of the failure
         * branches has set it.
         */
        String alert;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Loading data please wait....");
            // The dialog cannot be dismissed by a touch outside it; only onPostExecute closes it.
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject objparams = new JSONObject();
                objparams.put("dbName", AppFunctions.Databasename);
                objparams.put("token", AppFunctions.token);
                JSONObject objResponse=new JSONObject();
                AppFunctions objfun = new AppFunctions();
                Object jResults = objfun.CallWebService("GetCompanyDetail", objparams, "UserOps.svc/");

                objResponse = new JSONObject(String.valueOf(jResults));
                // An empty JSON object counts as "no data" and gets the same message as an error
                // status.
                if (objResponse.length() > 0) {
                    JSONObject objCompanyDetType = objResponse.getJSONObject("GetCompanyDetailResult");
                    // The status is compared ignoring case, so "Error" and "ERROR" both take this
                    // branch.
                    if (objCompanyDetType.getString("Status").equalsIgnoreCase("Error")) {
                        alert = "Comapny Data Not Found";
                    } else {
                        Cmpname=objCompanyDetType.getString("CompanyName");
                        CmpAddress=objCompanyDetType.getString("CompanyAddress");
                        Cmpmobno=objCompanyDetType.getString("CompanyContactNo");
                        MainActivity.isjobwork=objCompanyDetType.getBoolean("productionerp");
                        AppFunctions.CompanyGSTIN=objCompanyDetType.getString("CompanyGSTIN");
                        AppFunctions.CompanyType=objCompanyDetType.getString("CompanyType");
                        AppFunctions.StateCode=objCompanyDetType.getString("StateCode");
                        // Any exception in this block, such as a missing key or a StateCode that
                        // is not a number, goes to the catch below and shows the network message.
                        // Fields assigned before the failing line keep their new values.
                        MainActivity.MyState = Integer.parseInt(AppFunctions.StateCode);


                    }

                } else {

                    alert = "Comapny Data Not Found";
                }
                } catch (Exception e) {
                e.printStackTrace();
                alert = "Network connection failed.\nPlease connect internet and try again.";
                }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (alert != null)
                objappfunctions.showAlertDialog(getActivity(), alert);
        }

    }

    private void promptSpeechInput() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // The search item is looked up here, not inflated, so the menu must already contain
        // R.id.action_search when this method runs.
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false on submit leaves the SearchView to its default handling; the
                // filtering already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.v("query", newText);
                Filter(newText);
                return true;
            }
        });
    }

    /**
     * The query is upper-cased and trimmed, then matched with contains against the upper-cased
     * lable. For example, " sal " becomes "SAL". An empty query matches every label.
     */
    public void Filter(String query) {
        ArrayList<OptionRowItem> sorted = new ArrayList<OptionRowItem>();
        for (int i = 0; i < myoptions.size(); i++) {
            String strsupName = myoptions.get(i).lable;
            query=query.toUpperCase();
            query=query.trim();
            if (strsupName.toUpperCase().contains(query)) {
                sorted.add(myoptions.get(i));
            }
        }

        // When nothing matches, the full list is shown instead of an empty grid. For example,
        // "xyz" matches no label, so all 20 options appear.
        if(sorted.size()>0)
        {
            // A new adapter is set each time, so the grid redraws from the chosen list.
            optionadapter = new OptionsGridViewAdapter(getActivity(), sorted, -1);
            grdoptions.setAdapter(optionadapter);
        }
        else
        {
            optionadapter = new OptionsGridViewAdapter(getActivity(), myoptions, -1);
            grdoptions.setAdapter(optionadapter);
        }
    }
}
