/*
 * Lists production processes loaded from the GetListofProcess web service. Each row carries a
 * nested list of product rows built from the row's own List array. onCreateView clears Cities and
 * starts GetProcessList, whose onPostExecute fills Cities and binds a PartyListAdapter; the search
 * box filters through that adapter. Tapping a row in Online mode opens CreateProductionFragment in
 * mode "1" with that row, and the add button opens it in mode "0".
 */
package com.zenvino.srsoftware;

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

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductionItemListFragment extends Fragment {

    AppFunctions objappfunctions = new  AppFunctions();
    SharedPreferences sharedData;
    FloatingActionButton fabbadd;
    SharedPreferences.Editor editor;
    ListView lstparties;
    TextView txtlabel;
    ImageButton btnsort;
    /**
     * Full set of loaded process rows: cleared in onCreateView and filled by
     * GetProcessList.onPostExecute.
     */
    ArrayList<PartyListRowItem> Cities = new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> newlist = new ArrayList<PartyListRowItem>();
    private SearchView searchView;
    /**
     * Stays null until the first successful load, so search queries typed earlier are ignored.
     */
    PartyListAdapter dataAdapter = null;
    String strType = "", strReport = "";
    boolean IsKhatavahi = false;
    /**
     * issorting is true only while Filter is showing a non-empty match list.
     */
    Boolean IsSortDescending = false, issorting =false;
    public ProductionItemListFragment() {
        // Required empty public constructor
    }

    public static ProductionItemListFragment newInstance() {
        Bundle args = new Bundle();
        ProductionItemListFragment fragment = new ProductionItemListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.listofpartyfragment, null, false);
        // Writes this fragment's strReport and strType values, both empty as initialised, into
        // shared preferences before the list loads.
        sharedData = getActivity().getSharedPreferences("ExampleShopData", Context.MODE_PRIVATE);
        editor = sharedData.edit();
        editor.putString("strReport", strReport);
        editor.putString("strType", strType);
        editor.commit();

        fabbadd = (FloatingActionButton) view.findViewById(R.id.fabadd);
        // INVISIBLE hides the add button but keeps its layout space; it is shown only in Online
        // mode.
        if (!AppFunctions.OnlineType.equalsIgnoreCase("Online")) {
            fabbadd.setVisibility(View.INVISIBLE);
        }
        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode "0" opens an empty process form; no other state is set before the
                // transaction.
                Fragment fragment = CreateProductionFragment.newInstance("0");
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });
        lstparties = (ListView) view.findViewById(R.id.lstpartylist);
                try {
            // Clearing first stops a repeated onCreateView on the same instance from appending the
            // rows again.
            Cities.clear();
            new GetProcessList().execute();
        } catch (Exception e) {
        }
        lstparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row is taken from the adapter, so the position matches what the list
                    // currently displays.
                    PartyListRowItem objparty = (PartyListRowItem) parent.getAdapter().getItem(position);
                    if (AppFunctions.OnlineType.equalsIgnoreCase("Online")) {
                        // The selected row is assigned to the new instance's arrProduction field
                        // before the transaction commits, so the form receives the row even though
                        // mode "1" is the only argument.
                        Fragment fragment = CreateProductionFragment.newInstance( "1");
                        ((CreateProductionFragment)fragment).arrProduction = objparty;
                        getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Product List");
        // This call is what makes the framework invoke onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(true);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                Log.v("query", newText);

                // Filtering is delegated to the adapter's Filter, which runs asynchronously.
                if (dataAdapter != null)
                    dataAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }
        });
    }
    /**
     * Keeps rows whose partyname contains the upper-cased, trimmed query, case-sensitively; when
     * nothing matches, the full Cities list is shown. The adapter is given the application
     * context.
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
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), newlist);
        } else {
            issorting = false;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
        }

        lstparties.setAdapter(dataAdapter);
        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
    }
    private class GetProcessList extends AsyncTask<Void, Void, Void> {

        /**
         * Read when the task is constructed, so the host must be a MainActivity at that moment.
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
                // Only dbName and token are sent; a failed put is swallowed.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception e) {
            }
        }
        @Override
        protected Void doInBackground(Void... params) {
            // The blocking call runs on the background thread; its raw result is parsed on the UI
            // thread.
            result = objappfunctions.CallWebService("GetListofProcess", jsnparams, "UserOps.svc/");
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (result != null) {
                    JSONObject json = new JSONObject(String.valueOf(result));
                    // The response must wrap Status and List inside GetListofProcessResult; a
                    // status other than Success leaves the list empty, silently.
                    JSONObject jObject = json.getJSONObject("GetListofProcessResult");
                    String status = jObject.getString("Status");
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray List = jObject.getJSONArray("List");
                        for (int i = 0; i < List.length(); i++) {
                            JSONObject serialobj = List.getJSONObject(i);
                            PartyListRowItem item = new PartyListRowItem();
                            item.ItemNo = "" + serialobj.getString("fproductid");
                            item.partyname = "" + serialobj.getString("processname");
                            item.fqty = "" + serialobj.getString("fqty");
                            item.note = "" + serialobj.getString("note");
                            // processid arrives as a string and goes through Integer.parseInt; a
                            // non-numeric value throws and is reported by the catch as a
                            // connection failure.
                            item.proprocessid = Integer.parseInt(serialobj.getString("processid"));
                            // Each process row carries its own nested List; every entry becomes a
                            // child row with its process id, product id, quantity and product
                            // name.
                            JSONArray List1 = serialobj.getJSONArray("List");
                            item.list = new ArrayList<PartyListRowItem>();
                            for (int p = 0; p <List1.length(); p++) {
                                JSONObject serial1 = List1.getJSONObject(p);
                                PartyListRowItem item1 = new  PartyListRowItem();
                                item1.proprocessid = Integer.parseInt(serial1.getString("processid"));
                                item1.ItemNo = "" + serial1.getString("productid") ;
                                item1.fqty = "" + serial1.getString("quantity");
                                item1.partyname = "" + serial1.getString("productname");
                                item.list.add(item1);
                            }
                            // The parent row is added only after all its children parse, so a
                            // failure inside the nested loop drops that whole row.
                            Cities.add(item);
                        }

                        // The adapter is built on the application context, not the activity.
                        dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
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
}
