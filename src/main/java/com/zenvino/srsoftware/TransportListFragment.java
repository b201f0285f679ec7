/*
 * Loads transport records from a web service into a list, filters them by name from the toolbar
 * search, and opens a detail fragment to add or edit a transport. onCreateView clears the list and
 * starts GetTransportList, whose onPostExecute parses the JSON reply into TransportListRowItem
 * objects and binds an adapter. Filter builds newlist and sets isfilter, and the item click
 * handler reads that flag to choose which list a tapped position indexes. Adding and editing are
 * only offered when AppFunctions.OnlineType equals "Online", ignoring case.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransportListFragment extends Fragment {

    AppFunctions objappfunctions=new AppFunctions();

    FloatingActionButton fabbadd;

    ListView lsttransportlist;
    /**
     * Full list from the service, and the source that Filter searches; it is cleared before each
     * reload so that recreating the view does not duplicate rows.
     */
    ArrayList<TransportListRowItem> transportlist =new ArrayList<TransportListRowItem>();
    TransportListAdapter dataAdapter = null;

    private SearchView searchView;
    /**
     * Stays null until Filter first runs; the click handler reads it only while isfilter is true,
     * which Filter sets only after filling it.
     */
    ArrayList<TransportListRowItem> newlist;

    String strType="";
    String strReport="";

    SharedPreferences.Editor editor;
    SharedPreferences sharedData;

    /**
     * True only while the adapter shows newlist rather than transportlist.
     */
    Boolean isfilter=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.transportlistfragment, null, false);

        sharedData=getActivity().getSharedPreferences("ExampleShopPrefs",Context.MODE_PRIVATE);
        editor=sharedData.edit();

        // Both keys are reset to empty strings each time the view is created; commit writes
        // synchronously, before the view is returned.
        editor.putString("strReport" , strReport);
        editor.putString("strType" , strType);
        editor.commit();

        fabbadd=view.findViewById(R.id.fabadd);

        if(!AppFunctions.OnlineType.equalsIgnoreCase("Online"))
        {
            // INVISIBLE keeps the button's layout space; the click listener below is still
            // attached.
            fabbadd.setVisibility(View.INVISIBLE);
        }
         fabbadd.setOnClickListener(new View.OnClickListener() {


             @Override
             public void onClick(View v) {

                         // The add path passes "-1" and no DataParty, while a row tap passes "1"
                         // together with the tapped row.
                         TransporFragment newFragment = TransporFragment.newInstance("-1");
                         getFragmentManager().beginTransaction().replace(R.id.fframeview, newFragment).commit();
                 }
         });

        lsttransportlist = view.findViewById(R.id.lsttransportlist);

        try
        {
            transportlist.clear();



            // Rows are appended on completion, so the list shows nothing until onPostExecute binds
            // the adapter.
            new GetTransportList().execute();
        }
        catch(Exception e)
        {

        }

        lsttransportlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {




            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {


                    // Taps do nothing unless online.
                    if(AppFunctions.OnlineType.equalsIgnoreCase("Online")) {
                        TransporFragment newFragment = TransporFragment.newInstance("1");
                        // Position indexes the list the adapter shows. If a filter kept rows 3 and
                        // 7 of transportlist, tapping position 1 must give row 7, not
                        // transportlist.get(1).
                        if(isfilter)
                        {
                            TransportListRowItem DataParty = newlist.get(position);
                            newFragment.DataParty = DataParty;
                        }
                        else
                        {
                           TransportListRowItem DataParty = transportlist.get(position);
                           newFragment.DataParty = DataParty;
                        }
                        getFragmentManager().beginTransaction().replace(R.id.fframeview, newFragment).commit();
                    }
                }
                catch (Exception e)
                {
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

        getActivity().setTitle("Transport List");

        // Without this call onCreateOptionsMenu is never invoked, and the search item stays
        // hidden.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(true);
        // The menu must declare action_search with the androidx SearchView as its action view, or
        // this cast fails.
        searchView = (SearchView) item.getActionView();


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                Log.v("query", newText);
                // Filters on every keystroke; returning false from submit leaves submit to the
                // default handling.
                Filter(newText);
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });


    }

    // Shows only transports whose name contains the upper-cased query; falls back to the full list when nothing matches
    public void Filter(String str)
    {
        newlist = new ArrayList<TransportListRowItem>();
        for (int i=0;i<transportlist.size();i++) {
            String strparty=transportlist.get(i).tr_name;
            // Both the query and tr_name are upper-cased, so matching ignores case. An empty query
            // matches every row, giving a filtered copy of the full list.
            str=str.toUpperCase().trim();
            if (strparty.toUpperCase().contains(str)) {
                newlist.add(transportlist.get(i));
            }
        }
        // With no match the full list is shown and isfilter is cleared, so taps index
        // transportlist. For example, a query "ZZ" matching nothing shows every row.
        if(newlist.size()>0)
        {
            isfilter=true;
            dataAdapter = new TransportListAdapter(getActivity().getApplicationContext(),
                    newlist);
        }
        else
        {
            isfilter=false;
            dataAdapter = new TransportListAdapter(getActivity().getApplicationContext(),
                    transportlist);
        }



        // A new adapter is built on each call rather than updating the current one.
        lsttransportlist.setAdapter(dataAdapter);
        lsttransportlist.setDivider(ContextCompat.getDrawable(getContext(),R.drawable.listdivider));

    }




    /**
     * onPreExecute builds the request on the UI thread, doInBackground calls the service, and
     * onPostExecute parses the reply and binds the list. pd is read when the task is constructed,
     * so the fragment must be attached to a MainActivity at that point.
     */
    private class GetTransportList extends AsyncTask<Void, Void, Void> {
        Object result;
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;
        JSONObject jsnparams = new JSONObject();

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
                // Errors while building the parameters are ignored, and the request is still sent.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception r) {

            }
        }


        @Override
        protected Void doInBackground(Void... arg0) {


            // The reply is kept in a field because doInBackground returns null; onPostExecute
            // reads this.result, not its always-null parameter.
            result = objappfunctions.CallWebService("GetTransportList", jsnparams, "UserOps.svc/");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try
            {
                // A null reply shows the no-data background instead of rows.
                if (this.result != null) {
                    lsttransportlist.setBackgroundColor(Color.WHITE);
                    // The reply is expected to contain GetTransportListResult, holding
                    // Response.Status and a List array.
                    JSONObject jsonroot = new  JSONObject(String.valueOf(this.result));

                    JSONObject jsonobj = jsonroot.getJSONObject("GetTransportListResult");
                    JSONObject response = jsonobj.getJSONObject("Response");

                    String strstatus=response.getString("Status");

                    // Any other status leaves the list empty and binds no adapter, with no
                    // message.
                    if(strstatus.equalsIgnoreCase("Success")) {
                        JSONArray jsonRateList = jsonobj.getJSONArray("List");

                        for (int i = 0; i < jsonRateList.length(); i++) {

                            JSONObject DataObj = jsonRateList.getJSONObject(i);
                            TransportListRowItem trdata = new TransportListRowItem();


                            // A missing key or a wrong type in any row throws; rows added before
                            // it stay in transportlist, but no adapter is bound.
                            trdata.tr_no = Integer.valueOf(DataObj.getInt("tr_no") + "");
                            trdata.tr_name = DataObj.getString("tr_name") + "";
                            trdata.tr_cono = DataObj.getString("tr_cono") + "";
                            trdata.tr_add = DataObj.getString("tr_add") + "";
                            trdata.owener_name = DataObj.getString("owener_name") + "";
                            trdata.tr_name_guj = DataObj.getString("tr_name_guj") + "";
                            trdata.tr_id = DataObj.getString("tr_id") + "";

                            transportlist.add(trdata);
                        }
                        dataAdapter = new TransportListAdapter(
                                getActivity().getApplicationContext(),
                                transportlist);

                        lsttransportlist.setAdapter(dataAdapter);


                        lsttransportlist.setDivider(ContextCompat.getDrawable(getContext(),R.drawable.listdivider));

                    }

                } else {
                    lsttransportlist.setBackgroundResource(R.drawable.ic_nodata);
                }
            }
            catch (Exception e)
            {
                // Any exception here, including a JSON parse error, is reported as a network
                // failure.
                objappfunctions.showAlertDialog(getActivity(),"Network connection failed.\nPlease connect internet and try again.");
            }
            // Runs after both the success and failure paths, so the progress bar is always hidden.
            if(pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }

    }



}
