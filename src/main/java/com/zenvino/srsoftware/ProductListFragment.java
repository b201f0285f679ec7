/*
 * Loads the product catalogue from the web service into a searchable list and opens
 * CreateProductFragment to add a product or edit a tapped one. onCreateView resets Cities and
 * starts GetProductList. Its onPostExecute maps each JSON item onto a PartyListRowItem and
 * installs a PartyListAdapter, and search text is passed to that adapter's filter. Adding passes
 * "0" with no row; editing passes "1" with the tapped row as arrProduct.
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

public class ProductListFragment extends Fragment {

    ImageButton btnsort;
    TextView txtlabel;
    FloatingActionButton fabbadd;
    ListView lstparties;
    AppFunctions objappfunctions = new AppFunctions();
    boolean IsKhatavahi = false;
    /**
     * Holds every loaded product; cleared in onCreateView before the fetch so rebuilding the view
     * on the same instance does not double the rows.
     */
    ArrayList<PartyListRowItem> Cities = new ArrayList<PartyListRowItem>();
    private SearchView searchView ;
    ArrayList<PartyListRowItem> newlist = new ArrayList<PartyListRowItem>();
    PartyListAdapter dataAdapter = null;
    /**
     * issorting records whether Filter last showed a narrowed list (true) or the full one (false);
     * a successful fetch resets it to false.
     */
    Boolean IsSortDescending = false,issorting =false;
    String strType = "",strReport = "";
    SharedPreferences sharedData;
    SharedPreferences.Editor editor;

    public static ProductListFragment newInstance() {
        Bundle args = new Bundle();
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listofpartyfragment, null, false);
        // Stores this screen's strReport and strType under "ShopPrefs" with a synchronous commit,
        // overwriting earlier values for those keys.
        sharedData = getActivity().getSharedPreferences("ShopPrefs", Context.MODE_PRIVATE);
        editor = sharedData.edit();

        editor.putString("strReport", strReport);
        editor.putString("strType", strType);
        editor.commit();



        fabbadd = (FloatingActionButton) rootView.findViewById(R.id.fabadd);
        // Outside online mode the add button is made invisible, and an invisible view gets no
        // touches, so the listener set next cannot fire.
        if(!AppFunctions.OnlineType.equalsIgnoreCase("Online")){
            fabbadd.setVisibility(View.INVISIBLE);
        }
        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateProductFragment fragment = CreateProductFragment.newInstance("0");

                fragment.strCheck = "0";
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();


            }
        });
        lstparties = (ListView) rootView.findViewById(R.id.lstpartylist);

        try {
            Cities.clear();

            new GetProductList().execute();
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
                        CreateProductFragment fragment = CreateProductFragment.newInstance("1");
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
        getActivity().setTitle("Product List");

        setHasOptionsMenu(true);


        }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The fragment inflates no menu, so action_search must come from the activity's menu or
        // findItem gives null.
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
                    // Filter.filter does the matching on a worker thread and publishes the result
                    // on the UI thread; before the first successful load dataAdapter is null and
                    // the query is dropped.
                    dataAdapter.getFilter().filter(newText);
                }

                return true;
            }

        });
    }

    /**
     * Builds newlist from rows whose partyname contains the query after upper-casing and trimming;
     * contains is case-sensitive, so "Soap" becomes "SOAP" and matches only names that hold "SOAP"
     * in capitals.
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
        // A non-empty match list is shown; otherwise the full list is restored rather than showing
        // nothing.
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
     * AsyncTask order: onPreExecute on the UI thread shows the progress bar and fills jsnparams,
     * doInBackground calls GetListOfProducts, and onPostExecute parses the reply back on the UI
     * thread.
     */
    private class GetProductList extends AsyncTask<Void, Void, Void> {
        Object result;
        JSONObject jsnparams = new JSONObject();
        /**
         * Read while the task is constructed in onCreateView, so the host activity has to be a
         * MainActivity or the cast throws there.
         */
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

                // Both values come from AppFunctions statics; a failing put is ignored and the
                // request still goes out.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);

            }catch (Exception ex){

            }

        }
        @Override
        protected Void doInBackground(Void... unused) {
            // A null result skips parsing entirely, and the progress bar is still hidden
            // afterwards.
            result = objappfunctions.CallWebService("GetListOfProducts",jsnparams,"UserOps.svc/");
            return (null);
        }
        @Override
        protected void onPostExecute(Void unused) {

            try {
                if(result!=null){

                    // The reply is expected as
                    // {"GetListOfProductsResult":{"Status":"Success","List":[...]}}; a Status
                    // other than Success leaves the list as it was with no message.
                    JSONObject jobj = new JSONObject(String.valueOf(result));
                    jobj= jobj.getJSONObject("GetListOfProductsResult");
                    String strstatus = jobj.getString("Status");
                    if(strstatus.equalsIgnoreCase("Success")){
                        JSONArray jArray=jobj.getJSONArray("List");

                        for(int i=0;i<jArray.length();i++){
                            JSONObject cObj = jArray.getJSONObject(i);
                            PartyListRowItem ItemDataObject=new PartyListRowItem();
                            // Each key must be present: getString throws on a missing key, which
                            // jumps to the catch and shows the network failure dialog.
                            ItemDataObject.ItemNo = ""+cObj.getString("ItemNo");
                            ItemDataObject.partyname = ""+cObj.getString("ItemName");
                            ItemDataObject.GroupId = ""+cObj.getString("GroupId");
                            ItemDataObject.CompanyId = ""+cObj.getString("CompanyId");
                            ItemDataObject.ItemType = ""+cObj.getString("ItemType");
                            ItemDataObject.Unit = ""+cObj.getString("Unit");
                            ItemDataObject.SaleRate = ""+cObj.getString("SaleRate");
                            ItemDataObject.PurRate = ""+cObj.getString("PurRate");
                            ItemDataObject.GSTRate = ""+cObj.getString("GSTRate");
                            // JSON key case differs from the field names in places; for example,
                            // "ratetype" fills RateType and "nameGuj" fills nameguj.
                            ItemDataObject.RateType = ""+cObj.getString("ratetype");
                            ItemDataObject.HSNCode = ""+cObj.getString("HSNCode");
                            ItemDataObject.mrp = ""+cObj.getString("mrp");
                            ItemDataObject.packof = ""+cObj.getString("packof");
                            ItemDataObject.minqty = ""+cObj.getString("minqty");
                            ItemDataObject.opqty = ""+cObj.getString("opqty");
                            ItemDataObject.opamt = ""+cObj.getString("opamt");
                            ItemDataObject.minsrate = ""+cObj.getString("minsrate");
                            ItemDataObject.maxsrate = ""+cObj.getString("maxsrate");
                            ItemDataObject.cessper = ""+cObj.getString("cessper");
                            ItemDataObject.cesspcs = ""+cObj.getString("cesspcs");
                            ItemDataObject.barcode = ""+cObj.getString("barcode");
                            ItemDataObject.nameguj = ""+cObj.getString("nameGuj");
                            ItemDataObject.discountper = ""+cObj.getString("discountper");
                            ItemDataObject.itemcode = ""+cObj.getString("itemcode");
                            ItemDataObject.itemalias = ""+cObj.getString("itemalias");
                            ItemDataObject.wsrate = ""+cObj.getString("wsrate");
                            // getBoolean throws unless the value is a boolean or a string that
                            // JSONObject can coerce to one.
                            ItemDataObject.showitem = cObj.getBoolean("showitem");
                            ItemDataObject.inventorycount = cObj.getBoolean("inventorycount");

                            // Rows are added before the loop ends, so a bad item leaves earlier
                            // products in Cities while no adapter is installed.
                            Cities.add(ItemDataObject);
                        }

                        // After a fully parsed reply, the adapter is built over Cities itself and
                        // set on the list.
                        dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
                        lstparties.setAdapter(dataAdapter);
                        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
                        issorting=false;
                    }



                }
            } catch (Exception e) {
                // Any exception in parsing or binding, not only a network error, produces this
                // dialog.
                objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }
            // Reached on every outcome of onPostExecute, so the progress bar is hidden after
            // success and failure alike.
            if(pd.isShown()){
                pd.setVisibility(View.GONE);
            }

        }
    }

}
