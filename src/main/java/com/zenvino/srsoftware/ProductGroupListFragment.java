/*
 * Lists product groups fetched from the web service and lets the user search, add or edit them.
 * onCreateView clears Cities and starts GetGroupList, whose onPostExecute fills Cities from the
 * JSON reply and sets a PartyListAdapter over it; later search text is routed to that adapter's
 * filter. The add button opens CreateProductGroupFragment in fframeview with "0" and no row, and a
 * row tap opens it with "1" and the tapped row. The add button is made invisible unless
 * AppFunctions.OnlineType equals "Online", ignoring case.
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

public class ProductGroupListFragment extends Fragment {

    ImageButton btnsort;
    TextView txtlabel;
    FloatingActionButton fabbadd;
    ListView lstparties;
    AppFunctions objappfunctions = new AppFunctions();
    boolean IsKhatavahi = false;
    /**
     * Full set of loaded group rows, read by both the adapter and Filter; it is cleared before
     * each fetch so a second onCreateView on the same instance does not append duplicates.
     */
    ArrayList<PartyListRowItem> Cities = new ArrayList<PartyListRowItem>();
    private SearchView searchView ;
    ArrayList<PartyListRowItem> newlist = new ArrayList<PartyListRowItem>();
    /**
     * Stays null until a fetch succeeds, so search input typed before then is ignored.
     */
    PartyListAdapter dataAdapter = null;
    Boolean IsSortDescending = false,issorting =false;
    String strType = "",strReport = "";
    SharedPreferences sharedData;
    SharedPreferences.Editor editor;

    public static ProductGroupListFragment newInstance() {
        Bundle args = new Bundle();
        ProductGroupListFragment fragment = new ProductGroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listofpartyfragment, null, false);
        // Writes the current strReport and strType fields into the private "ShopPrefs" file,
        // replacing any stored values for those two keys; commit() writes synchronously before the
        // view is built.
        sharedData = getActivity().getSharedPreferences("ShopPrefs", Context.MODE_PRIVATE);
        editor = sharedData.edit();

        editor.putString("strReport", strReport);
        editor.putString("strType", strType);
        editor.commit();

        fabbadd = (FloatingActionButton) rootView.findViewById(R.id.fabadd);
        if(!AppFunctions.OnlineType.equalsIgnoreCase("Online")){
            fabbadd.setVisibility(View.INVISIBLE);
        }
        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // newInstance gets "0" and strCheck is also set to "0" directly, with no row
                // assigned, unlike the edit path below.
                CreateProductGroupFragment fragment = CreateProductGroupFragment.newInstance("0");
                fragment.strCheck = "0";
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();


            }
        });
        lstparties = (ListView) rootView.findViewById(R.id.lstpartylist);

        try {
            Cities.clear();

            // The catch drops any exception from creating or starting the task, including a failed
            // MainActivity cast in its field initialiser, and the list then stays empty.
            new GetGroupList().execute();
        }catch(Exception ex){

        }
        lstparties.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                // Editing is only possible in online mode
                try {
                    PartyListRowItem country = (PartyListRowItem) parent.getAdapter().getItem(position);

                    if(AppFunctions.OnlineType.equalsIgnoreCase("Online")){
                        CreateProductGroupFragment fragment = CreateProductGroupFragment.newInstance("1");
                        // The tapped row object itself is handed to the edit screen as arrProduct.
                        fragment.arrProduct = country;

                        getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Product Group List");
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No menu is inflated here, so the activity's menu must already contain action_search;
        // otherwise findItem returns null and the next line throws.
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(true);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.v("query",newText);
                if (dataAdapter != null) {
                    // Matching is delegated to the adapter's own Filter, which Android runs on a
                    // worker thread; this fragment's Filter(String) method is not called on this
                    // path.
                    dataAdapter.getFilter().filter(newText);
                }

                return true;
            }

        });
    }

    /**
     * Keeps rows whose partyname contains the query after upper-casing and trimming, using a
     * case-sensitive contains: for " ab " the needle is "AB", so "ABC TRADERS" matches but "abc
     * traders" does not, and an empty needle matches every row.
     */
    public void Filter(String text)
    {
        newlist = new ArrayList<PartyListRowItem>();
        for (int i=0; i < Cities.size(); i++)
        {
            String partyname = Cities.get(i).partyname;
            text = text.toUpperCase().trim();
            if (partyname.contains(text))
            {
                newlist.add(Cities.get(i));
            }
        }
        // When nothing matches, the full Cities list is shown instead of an empty list, and
        // issorting is set to false.
        if(newlist.size() > 0) {
            issorting=true;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), newlist);
        } else{
            issorting=false;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);

        }

        lstparties.setAdapter(dataAdapter);
        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));

    }

    /**
     * Fetches groups off the UI thread: onPreExecute shows the activity's progress bar and builds
     * the request, doInBackground calls GetItemGroups, and onPostExecute parses and binds the
     * result on the UI thread.
     */
    private class GetGroupList extends AsyncTask<Void, Void, Void> {
        Object result;
        JSONObject jsnparams = new JSONObject();
        ProgressBar pd = ((MainActivity)getActivity()).mainprogressbar;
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

                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);

            }catch (Exception ex){

            }

        }
        @Override
        protected Void doInBackground(Void... unused) {
            result = objappfunctions.CallWebService("GetItemGroups",jsnparams,"UserOps.svc/");
            return (null);
        }
        @Override
        protected void onPostExecute(Void unused) {

            try {
                if(result!=null){

                    // The reply is expected as
                    // {"GetItemGroupsResult":{"Status":"Success","List":[{"groupid":..,"groupname":..,"description":..,"showgroup":true}]}};
                    // any other Status leaves the list unchanged and shows no message.
                    JSONObject jobj = new JSONObject(String.valueOf(result));
                    jobj= jobj.getJSONObject("GetItemGroupsResult");
                    String strstatus = jobj.getString("Status");
                    if(strstatus.equalsIgnoreCase("Success")){
                        JSONArray jArray=jobj.getJSONArray("List");

                        for(int i=0;i<jArray.length();i++){
                            JSONObject cObj = jArray.getJSONObject(i);
                            PartyListRowItem ItemDataObject=new PartyListRowItem();
                            ItemDataObject.ItemNo = ""+cObj.getString("groupid");
                            ItemDataObject.partyname = ""+cObj.getString("groupname");
                            ItemDataObject.Desc = ""+cObj.getString("description");
                            ItemDataObject.isshow = cObj.getBoolean("showgroup");

                            // Rows are appended one at a time, so a row missing a key throws
                            // mid-loop: earlier rows stay in Cities, no adapter is set, and the
                            // network error dialog appears.
                            Cities.add(ItemDataObject);
                        }

                        dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
                        lstparties.setAdapter(dataAdapter);
                        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
                        issorting=false;
                    }



                }
            } catch (Exception e) {
                objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }
            // Runs after success and failure alike, so the bar is hidden on every path that
            // reaches onPostExecute.
            if(pd.isShown()){
                pd.setVisibility(View.GONE);
            }

        }
    }

}
