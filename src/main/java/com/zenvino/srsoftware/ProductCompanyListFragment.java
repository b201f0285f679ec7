/*
 * Lists product companies fetched from the web service and lets the user search them and open an
 * editor. onCreateView records strReport and strType in shared preferences, starts GetCompanyList,
 * and wires the add button and row clicks to CreateProductCompanyFragment, with mode "0" and no
 * row or mode "1" with the clicked row, only when online. GetCompanyList fills Cities and attaches
 * a PartyListAdapter. That adapter's filter is then driven by the search box set up in
 * onCreateOptionsMenu.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductCompanyListFragment extends Fragment {
    public ProductCompanyListFragment() {
    }
    public static ProductCompanyListFragment newInstance() {
        Bundle args = new Bundle();
        ProductCompanyListFragment fragment = new ProductCompanyListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    ListView lstparties;
    AppFunctions objappfunctions = new AppFunctions();
    /**
     * Company rows reuse PartyListRowItem: ItemNo holds companyid, partyname the company name,
     * Desc the description and isshow the showcompany flag.
     */
    ArrayList<PartyListRowItem> Cities = new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> newlist = new ArrayList<PartyListRowItem>();
    /**
     * This stays null until the first successful load. The search listener checks for that, so
     * typing before data arrives does nothing.
     */
    PartyListAdapter dataAdapter = null;
    String strType="",strReport="";
    SharedPreferences sharedData;
    SharedPreferences.Editor editor;
    FloatingActionButton fabbadd;
    boolean IsKhatavahi =false;
    TextView txtlabel;

    ImageButton btnsort;
    Boolean IsSortDescending = false;
    Boolean issorting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listofpartyfragment,null,false);
        // This is the same preferences file that PendingBillFragment uses, and commit writes
        // synchronously.
        sharedData = getActivity().getSharedPreferences("SampleShopPrefs", Context.MODE_PRIVATE);
        editor = sharedData.edit();
        editor.putString("strReport", strReport);
        editor.putString("strType", strType);
        editor.commit();

        fabbadd = (FloatingActionButton) rootView.findViewById(R.id.fabadd);
         // Offline modes hide the add button. INVISIBLE keeps its space in the layout, and an
         // invisible view receives no clicks.
         if(!AppFunctions.OnlineType.equalsIgnoreCase("Online"))
        {
            fabbadd.setVisibility(View.INVISIBLE);
        }
        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode "0" is used with strCheck "0" and no row. Replacing the fframeview
                // container swaps this list out, and no back stack entry is added here.
                CreateProductCompanyFragment objcreateparty = CreateProductCompanyFragment.newInstance("0");
                objcreateparty.strCheck = "0";
                FragmentManager fragmentManager =  getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fframeview, objcreateparty).commit();
            }
        });

        lstparties = (ListView) rootView.findViewById(R.id.lstpartylist);
        try {
            // The same fragment instance can create its view again while keeping its fields, and
            // the task appends to Cities, so clearing first avoids doubled rows.
            Cities.clear();
            GetCompanyList getcompanies = new GetCompanyList();
            getcompanies.execute();
        } catch (Exception e) {
        }

        lstparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row is read from the adapter currently attached instead of by indexing
                    // Cities, and the editor is handed that row object itself.
                    PartyListRowItem objrow = (PartyListRowItem) parent.getAdapter().getItem(position);
                        // When offline, row clicks do nothing.
                        if(AppFunctions.OnlineType.equalsIgnoreCase("Online")) {

                            CreateProductCompanyFragment objcreateparty = CreateProductCompanyFragment.newInstance("1");
                            objcreateparty.arrProduct = objrow;
                            FragmentManager fragmentManager =  getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.fframeview, objcreateparty).commit();
                        }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        return rootView;
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Product Company List");
         // Without this call, onCreateOptionsMenu is not called for this fragment.
         setHasOptionsMenu(true);
    }
    private SearchView searchView;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The search item is looked up, not inflated, so it must already be in the host's menu.
        final MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(true);
        searchView = (SearchView) item.getActionView();
         searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's default handling; filtering
                // happens only on text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.v("query", newText);
                if (dataAdapter != null) {
                    // Filtering runs through PartyListAdapter's own filter on each keystroke, and
                    // an empty string is passed through too.
                    dataAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
    }

    public void Filter(String newtxt){
        newlist = new ArrayList<PartyListRowItem>();
        for (int i=0;i<Cities.size();i++){
            String name = Cities.get(i).partyname;
            newtxt = newtxt.toUpperCase().trim();
            if(name.contains(newtxt)){
                newlist.add(Cities.get(i));
            }
        }
        if(newlist.size()>0) {
            issorting = true;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), newlist);
        }
        else {
            issorting = false;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
        }
        lstparties.setAdapter(dataAdapter);
        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
    }

    private class GetCompanyList extends AsyncTask<Void, Void, Void> {

        JSONObject jsnparams = new JSONObject();
        Object result;

        /**
         * This is read when the task is created in onCreateView, so the fragment must then be
         * attached to a MainActivity.
         */
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);
            try {
                // Only the database name and token are sent; unlike the party request, there is no
                // year or type.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception ex) { }
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = objappfunctions.CallWebService("GetItemCompanies", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            try {
                if (result != null) {
                    JSONObject responseobj = new JSONObject(String.valueOf(result));
                    JSONObject responsedata = responseobj.getJSONObject("GetItemCompaniesResult");
                    // Status sits directly in GetItemCompaniesResult here, with the rows in its
                    // List array. Any missing key throws into the catch.
                    if (responsedata.getString("Status").equalsIgnoreCase("Success"))
                    {
                        JSONArray arrparties = responsedata.getJSONArray("List");
                        for (int i = 0; i < arrparties.length(); i++) {
                            JSONObject objparty = arrparties.getJSONObject(i);
                            PartyListRowItem objRowItem = new PartyListRowItem();

                            // Every field is required: a missing companyid, companyname,
                            // description or showcompany aborts the whole load.
                            objRowItem.ItemNo = objparty.getString("companyid") + "";
                            objRowItem.partyname = objparty.getString("companyname") + "";
                            objRowItem.Desc = objparty.getString("description") + "";
                            objRowItem.isshow = objparty.getBoolean("showcompany");
                            Cities.add(objRowItem);
                        }
                        // A new adapter over the full Cities list replaces any earlier one. A
                        // query typed before this point is not reapplied.
                        dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
                        lstparties.setAdapter(dataAdapter);
                        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
                        issorting = false;
                    }
                }
            } catch (Exception ex) {
                // Any parse or JSON error is shown as a network failure. A non-success status
                // shows nothing and leaves the list without rows.
                objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }
            // The bar is hidden after every outcome of the try block.
            if(pd.isShown()){pd.setVisibility(View.GONE);}
        }
    }
}
