/*
 * Shows production entries fetched from a web service. It lets the user create a new entry or edit
 * an existing one, and it offers a static entry point that loads the job work details of one
 * production id into a report. onCreateView clears Cities and starts GetListofProduction, whose
 * onPostExecute appends the parsed rows and binds a ProductionEnteryListAdapter; the search box
 * then filters through that adapter. callgetlistofproduction must fill the static fields before
 * GetListofJobworkbyid is constructed, because the task reads them in its field initializer and in
 * onPreExecute. The add and edit paths pass data to CreateProductionEnteryFragment through its
 * static fields before replacing the frame container.
 */
package com.zenvino.srsoftware;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductionEnteryListFragment extends Fragment {
    AppFunctions objappfunctions = new  AppFunctions();
    /**
     * Production id handed from callgetlistofproduction to GetListofJobworkbyid.onPreExecute; it
     * stays -1 until the first call.
     */
    static Integer proidshare = -1;
    SharedPreferences sharedData;
    FloatingActionButton fabbadd;
    SharedPreferences.Editor editor;
    /**
     * Set by callgetlistofproduction; GetListofJobworkbyid takes its progress bar when constructed
     * and uses its application context for the toast and the alert.
     */
    static Activity activity;

    /**
     * Replaced with a new list on each successful job work response, then passed whole to the
     * report view.
     */
    static ArrayList<PartyListRowItem> arrlistofjw;

    ListView lstparties;
    TextView txtlabel;
    ImageButton btnsort;
    /**
     * Full set of loaded production rows: cleared in onCreateView and appended to by
     * GetListofProduction.onPostExecute.
     */
    ArrayList<PartyListRowItem> Cities = new ArrayList<PartyListRowItem>();
    /**
     * Holds the rows that matched the last Filter call.
     */
    ArrayList<PartyListRowItem> newlist = new ArrayList<PartyListRowItem>();
    private SearchView searchView;
    /**
     * Stays null until the first successful load, so the search listener ignores queries typed
     * before the data arrives.
     */
    ProductionEnteryListAdapter dataAdapter = null;
    /**
     * Written by both newInstance and callgetlistofproduction, so the latest write wins. Row
     * adapters of a loaded list receive the current instance.
     */
    static Fragment fragment;
    String strType = "", strReport = "";
    boolean IsKhatavahi = false;
    /**
     * issorting is true only while Filter is showing a non-empty match list.
     */
    Boolean IsSortDescending = false, issorting =false;

    public ProductionEnteryListFragment() {
        // Required empty public constructor
    }
    public static ProductionEnteryListFragment newInstance() {
        Bundle args = new Bundle();
        ProductionEnteryListFragment fragment = new ProductionEnteryListFragment();
        ProductionEnteryListFragment.fragment = fragment;
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.listofpartyfragment, null, false);
        // Writes this fragment's strReport and strType values, both empty as initialised, into
        // shared preferences; commit writes synchronously before the view is returned.
        sharedData = getActivity().getSharedPreferences("ExampleShopData", Context.MODE_PRIVATE);
        editor = sharedData.edit();
        editor.putString("strReport", strReport);
        editor.putString("strType", strType);
        editor.commit();

        fabbadd = (FloatingActionButton) view.findViewById(R.id.fabadd);
        // INVISIBLE hides the add button but keeps its space in the layout; it is shown only when
        // OnlineType equals "Online", ignoring case.
        if (!AppFunctions.OnlineType.equalsIgnoreCase("Online")) {
            fabbadd.setVisibility(View.INVISIBLE);
        }
        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode "0" opens a blank entry; the static fields are reset so that rows left over
                // from an earlier edit do not appear in the new form.
                Fragment fragment = CreateProductionEnteryFragment.newInstance("0");
                CreateProductionEnteryFragment.updatedata = new PartyListRowItem();
                CreateProductionEnteryFragment.arrProItem=new ArrayList<>();
                CreateProductionEnteryFragment.arrItemList=new ArrayList<>();
                CreateProductionEnteryFragment.arrProcessitem=new ArrayList<>();
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });

        lstparties = (ListView) view.findViewById(R.id.lstpartylist);
        try {
            // Clearing first stops a repeated onCreateView on the same instance from appending a
            // second copy of the rows.
            Cities.clear();
            new GetListofProduction().execute();
        } catch (Exception e) {
        }
        lstparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row comes from the adapter, not from Cities, so the position is resolved
                    // against whatever the adapter currently shows.
                    PartyListRowItem objparty = (PartyListRowItem) parent.getAdapter().getItem(position);
                    // Rows open for editing (mode "1") only in Online mode; otherwise a tap does
                    // nothing.
                    if (AppFunctions.OnlineType.equalsIgnoreCase("Online")) {
                        Fragment fragment = CreateProductionEnteryFragment.newInstance( "1");
                        CreateProductionEnteryFragment.updatedata = objparty;
                        getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }
    /**
     * Parses with one pattern and formats with another, both in the device's default locale, so
     * month names and the AM/PM marker follow that locale. On any failure it returns the literal
     * text "Parsing exception" instead of throwing, and callers store that text as the date.
     */
    public static String convertDate(String sDate1, String dateFormatFrom, String dateFormatTo) {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormatFrom);
            Date d = sdf.parse(sDate1);
            sdf = new SimpleDateFormat(dateFormatTo);
            String expdate = sdf.format(d);
            return expdate;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return "Parsing exception";
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Production Entery List");
        // This call is what makes the framework invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Relies on the host's menu already containing action_search; this screen makes it
        // visible.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(true);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                Log.v("query", newText);

                if (dataAdapter != null) {
                    // Filtering is left to the adapter's own Filter, which runs asynchronously and
                    // publishes its results back to the list.
                    dataAdapter.getFilter().filter(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false lets SearchView run its default submit handling.
                return false;
            }
        });
    }
    /**
     * Upper-cases and trims the query, then keeps rows whose partyname contains it,
     * case-sensitively: " ab " becomes "AB", which matches "LABEL" but not "label". When nothing
     * matches, the full Cities list is shown instead of an empty one. Rows receive the static
     * fragment, not necessarily this instance.
     */
    public void Filter(String query) {
        newlist = new ArrayList<PartyListRowItem>();
        for (int i = 0; i < Cities.size(); i++) {
            String ch1 = Cities.get(i).partyname;
            query = query.toUpperCase();
            query = query.trim();
            if (ch1.contains(query)) {

                newlist.add(Cities.get(i));
            }
        }
        if (newlist.size() > 0) {
            issorting = true;
            dataAdapter = new ProductionEnteryListAdapter(fragment,getActivity(), newlist);
        } else {
            issorting = false;
            dataAdapter = new ProductionEnteryListAdapter(fragment,getActivity(), Cities);
        }
        lstparties.setAdapter(dataAdapter);
        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
    }
    private class GetListofProduction extends AsyncTask<Void, Void, Void> {

        /**
         * Read when the task is constructed, so the fragment must be attached to a MainActivity at
         * that moment.
         */
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;
        Object result;
        JSONObject jsnparams = new JSONObject();

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);
            try {
                // A failed put is swallowed and the request goes out without that key.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("year", MainActivity.year);
            } catch (Exception e) {
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread; the raw response is parsed later on the UI thread in
            // onPostExecute.
            result = objappfunctions.CallWebService("GetListofProduction", jsnparams, "UserOps.svc/");
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A null response leaves the list empty with no message; the progress bar is still
                // hidden below.
                if (result != null) {
                    // The response must wrap Status and List inside GetListofProductionResult; any
                    // status other than Success leaves the list unchanged, silently.
                    JSONObject json = new JSONObject(String.valueOf(result));
                    JSONObject jObject = json.getJSONObject("GetListofProductionResult");
                    String status = jObject.getString("Status");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray List = jObject.getJSONArray("List");
                        for (int i = 0; i < List.length(); i++) {
                            JSONObject serialobj = List.getJSONObject(i);
                            PartyListRowItem item = new PartyListRowItem();
                            // Each getter throws on a missing or mistyped key and jumps to the
                            // catch. Rows parsed before that point stay in Cities, but no adapter
                            // is bound.
                            item.ItemNo = "" + serialobj.getString("pro_id");
                            item.partyname = "" + serialobj.getString("pro_name");
                            item.itemname = "" + serialobj.getString("item_name");
                            item.itemno = serialobj.getInt("item_no");
                            item.fqty = "" + serialobj.getString("qty");
                            item.note = "" + serialobj.getString("note");
                            item.avg_rate = serialobj.getDouble("avg_rate");
                            item.selecteddate = "" + serialobj.getString("pro_date");
                            item.isjobwork = serialobj.getBoolean("isjobwork");
                            item.jobworkerid = serialobj.getInt("jobworkerid");
                            Cities.add(item);
                        }

                        // The adapter receives this instance directly, while Filter passes the
                        // static fragment.
                        dataAdapter = new ProductionEnteryListAdapter(ProductionEnteryListFragment.this,getActivity(), Cities);
                        lstparties.setAdapter(dataAdapter);
                        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
                        issorting = false;
                    }
                }
            } catch (Exception e) {
                // Any exception here, including a malformed response, is shown as the same
                // connection-failure alert.
                objappfunctions.showAlertDialog(getContext(), "Network connection failed.\nPlease connect internet and try again.");
            }
            // Hidden on every path, whether the load succeeded, failed or returned nothing.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }
    // Loads the job work details of a production entry and opens them in the report view.
    public static void callgetlistofproduction(Integer pid, Activity act, Fragment fra) {
        // The static fields must be set before the task below is created, because its field
        // initializer reads activity.
        proidshare = pid;
        activity = act;
        fragment = fra;
        // execute runs onPreExecute at once on the calling thread, so proidshare is copied into
        // the request before a later call can overwrite it.
        new GetListofJobworkbyid().execute();
    }
    public static class GetListofJobworkbyid extends AsyncTask<Void, Void, Void> {

        AppFunctions objappfunctions = new  AppFunctions();
        /**
         * The stored activity must be a MainActivity, or this cast throws while the task is being
         * constructed.
         */
        ProgressBar pd = ((MainActivity) activity).mainprogressbar;
        Object result;
        JSONObject jsnparams = new JSONObject();

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);
            try {

                jsnparams.put("pid", proidshare);
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("year", MainActivity.year);
            } catch (Exception e) {
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            result = objappfunctions.CallWebService("ListofJobworkbyid", jsnparams, "UserOps.svc/");
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (result != null) {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    JSONObject jObject = json.getJSONObject("ListofJobworkbyidResult");
                    String status = jObject.getString("Status");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray List = jObject.getJSONArray("List");
                        // A fresh list per response, so the report never sees rows from an earlier
                        // id.
                        arrlistofjw = new ArrayList<PartyListRowItem>();
                        for (int i = 0; i < List.length(); i++) {
                            JSONObject serialobj = List.getJSONObject(i);
                            PartyListRowItem item = new PartyListRowItem();
                            item.ItemNo = "" + serialobj.getInt("proid");
                            item.partyname = "" + serialobj.getString("salepartyname");
                            item.itemname = "" + serialobj.getString("itemname");
                            // Converts the server's date pattern to the day-month-year pattern; if
                            // parsing fails, the row's date becomes "Parsing exception".
                            item.selecteddate = convertDate(serialobj.getString("prodate"), "MM/dd/yyyy hh:mm:ss a", "dd-MMM-yyyy");
                            item.samount = serialobj.getDouble("samount");
                            item.sqty = serialobj.getDouble("sqty");
                            item.srate = serialobj.getDouble("srate");
                            item.givenqty = serialobj.getDouble("givenqty");
                            item.rate = serialobj.getDouble("rate");
                            item.amount = serialobj.getDouble("amount");
                            item.unit = serialobj.getString("unit");
                            item.fqty = serialobj.getString("qty");
                            arrlistofjw.add(item);
                        }
                        // The first row's date is used as the report's date label.
                        if (arrlistofjw.size() > 0) {
                            Fragment fragment1 = JobworkReportPDFView.newInstance(arrlistofjw, "" + arrlistofjw.get(0).selecteddate, "", "JWDetails",HomeFragment.Cmpname);
                            ((ProductionEnteryListFragment) fragment).getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment1).commit();
                        } else {
                            // A successful response with an empty list shows a toast and stays on
                            // this screen.
                            Toast.makeText(activity.getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } catch (Exception e) {
                // Also catches a ClassCastException when the stored fragment is not a
                // ProductionEnteryListFragment, and reports it as a connection failure.
                objappfunctions.showAlertDialog(activity.getApplicationContext(), "Network connection failed.\nPlease connect internet and try again.");
            }
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }
}
