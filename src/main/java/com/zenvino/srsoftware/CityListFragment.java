/*
 * Shows a list of cities, each carrying a JSON array of parties, for a given report and party
 * type. onCreateView saves the report and type to shared preferences and starts the GetPartyList
 * task, either at once or, for the "Sale Khatavahi" report, whenever the type spinner picks Sale
 * or Purchase. The task fills Cities from the web service reply and attaches the adapter.
 * Searching builds newlist and sets isfilter, and the sort button reorders Cities in place. A tap
 * reads from newlist or Cities by that flag, stores the city's parties in preferences and opens
 * SelectPartyFragment.
 */
package com.zenvino.srsoftware;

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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListFragment extends Fragment {
    AppFunctions objappfunctions = new AppFunctions();
    ListView lstparties;
    TextView txtlabel;
    /**
     * Master list filled by GetPartyList; callers clear it before each load because onPostExecute
     * only appends to it.
     */
    ArrayList<PartyListRowItem> Cities = new ArrayList<PartyListRowItem>();
    /**
     * Filtered subset built by Filter; list positions refer to this list instead of Cities while
     * isfilter is true.
     */
    ArrayList<PartyListRowItem> newlist;
    PartyListAdapter dataAdapter = null;
    Boolean isfilter = false;
    String strType = "";
    String strReport = "";
    ImageButton btnsort;
    /**
     * Direction the next sort tap will apply; it starts false, so the first tap sorts ascending.
     */
    Boolean IsSortDescending = false;
    FloatingActionButton fabbadd;
    private SearchView searchView;
    SharedPreferences sharedData;
    SharedPreferences.Editor editor;
    GetPartyList callgetpartylist;
    boolean IsKhatavahi = false;
    LinearLayout lintype;
    Spinner spntype;
    ArrayList<String> Type = new ArrayList<>();
    SpinnerRefByAdapter totaltypeadapter;
    String SelectedType = "";

    /**
     * Report and type are stored in fields rather than in the arguments Bundle, which is left
     * empty. The two Type entries feed the spinner used by the Khatavahi report, and their order
     * fixes spinner position 0 as "Sale Party".
     */
    public static CityListFragment newInstance(String strReport, String strType) {
        Bundle args = new Bundle();
        CityListFragment fragment = new CityListFragment();
        fragment.strReport = strReport;
        fragment.strType = strType;
        fragment.Type.add("Sale Party");
        fragment.Type.add("Purchase Party");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.party_list_fragment, null, false);
        // Written with commit, which saves synchronously, so the report and type are stored before
        // the load starts.
        sharedData = getActivity().getSharedPreferences("AshokStoreEasy", getActivity().MODE_PRIVATE);
        editor = sharedData.edit();
        editor.putString("strReport", strReport);
        editor.putString("strType", strType);
        editor.commit();
        fabbadd = (FloatingActionButton) view.findViewById(R.id.fabadd);
        // The add button stays visible only for online bill, return, order and quotation reports
        if ((strReport.equalsIgnoreCase("Sale Bill") || strReport.equalsIgnoreCase("Purchase Bill") || strReport.equalsIgnoreCase("Purchase Return") || strReport.equalsIgnoreCase("Sale Return") || strReport.equalsIgnoreCase("Order") || strReport.equalsIgnoreCase("Purchase Order") || strReport.equalsIgnoreCase("Quotation")) & AppFunctions.OnlineType.equalsIgnoreCase("Online")) {

        } else {
            // Buttons that pass neither check are hidden with INVISIBLE, so they still take up
            // layout space.
            if ((strReport.equalsIgnoreCase("Order") || strReport.equalsIgnoreCase("Purchase Order") || strReport.equalsIgnoreCase("Quotation")) & AppFunctions.OnlineType.equalsIgnoreCase("Online")) {

            } else {
                fabbadd.setVisibility(View.INVISIBLE);
            }
        }
        // For the Khatavahi report nothing loads here; the Spinner reports its initial selection
        // through onItemSelected, and that callback starts the first load.
        if (strReport.equalsIgnoreCase("Sale Khatavahi")) {
            lintype = (LinearLayout) view.findViewById(R.id.linetype);
            lintype.setVisibility(LinearLayout.VISIBLE);
            spntype = (Spinner) view.findViewById(R.id.spntype);
            totaltypeadapter = new SpinnerRefByAdapter(getActivity(), Type);
            spntype.setAdapter(totaltypeadapter);
            spntype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the chosen label to the type sent to the service: "Sale Party" gives
                    // "Sale", and any other entry gives "Purchase".
                    SelectedType = Type.get(position);
                    getActivity().setTitle(strType + " Khatavahi");
                    if (SelectedType.equalsIgnoreCase("Sale Party")) {
                        strType = "Sale";
                    } else {
                        strType = "Purchase";
                    }
                    try {
                        // Clearing before each new task stops a Purchase list from being appended
                        // to an earlier Sale list.
                        Cities.clear();
                        callgetpartylist = new GetPartyList();
                        callgetpartylist.execute();
                    } catch (Exception er) {
                        er.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            try {
                Cities.clear();
                callgetpartylist = new GetPartyList();
                callgetpartylist.execute();
            } catch (Exception er) {

            }
        }


        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For online order, purchase order and quotation reports the add button shows a
                // toast; for the other reports that keep it visible, it swaps in the bill-creation
                // screen without adding to the back stack.
                if ((strReport.equalsIgnoreCase("Order") || strReport.equalsIgnoreCase("Purchase Order") || strReport.equalsIgnoreCase("Quotation")) & AppFunctions.OnlineType.equalsIgnoreCase("Online")) {
                    Toast.makeText(getContext(), "Comming Soon", Toast.LENGTH_SHORT).show();
                } else {
                    CreteBillFragmentMain m = CreteBillFragmentMain.newInstance();
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fframeview, m).commit();
                }
            }
        });
        // Read after the load task has been started, but onPostExecute runs on the main thread
        // only after this method returns, so rows still get the stored value.
        IsKhatavahi = sharedData.getBoolean("IsKhatavahi", false);
        txtlabel = (TextView) view.findViewById(R.id.txtlabel);
        lstparties = (ListView) view.findViewById(R.id.lstparties);
        btnsort = (ImageButton) view.findViewById(R.id.imgbtnsortbyname);
        txtlabel.setText("Cities");

        lstparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position,
                                    long id) {
                try {
                    if (strType.equalsIgnoreCase("Sale")) {
                        editor = sharedData.edit();

                        // The tapped position indexes whichever list the adapter currently shows.
                        // For example, position 0 after filtering "PU" is the first match in
                        // newlist, not the first city.
                        if (isfilter) {
                            String s = newlist.get(position).jsnparties.toString();
                            // The selected city's parties are handed on as a JSON string under
                            // "Parties", with the city name under "SelectedCity".
                            editor.putString("Parties", s);
                            editor.putString("SelectedCity", newlist.get(position).partyname);
                        } else {
                            String s = Cities.get(position).jsnparties.toString();
                            editor.putString("Parties", s);
                            editor.putString("SelectedCity", Cities.get(position).partyname);
                        }
                        editor.commit();

                        SelectPartyFragment fragment = SelectPartyFragment.newInstance(strReport, strType);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        // Added to the back stack so Back returns to this city list.
                        fragmentTransaction.replace(R.id.fframeview, fragment).addToBackStack("Cities");
                        fragmentTransaction.commit();
                    } else {
                        editor = sharedData.edit();
                        if (isfilter) {
                            String s = newlist.get(position).jsnparties.toString();
                            editor.putString("Parties", s);
                            editor.putString("SelectedCity", newlist.get(position).partyname);
                            editor.commit();
                        } else {
                            String s = Cities.get(position).jsnparties.toString();
                            editor.putString("Parties", s);
                            editor.putString("SelectedCity", Cities.get(position).partyname);
                            editor.commit();
                        }
                        SelectPartyFragment fragment = SelectPartyFragment.newInstance(strReport, strType);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fframeview, fragment).addToBackStack("Cities");
                        fragmentTransaction.commit();
                    }

                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
        });

        btnsort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Does nothing until a load has produced cities, which also ensures
                    // dataAdapter has been set before SortingReverse uses it.
                    if (Cities != null && Cities.size() != 0) {
                        if (IsSortDescending) {
                            SortingReverse("Descending");
                            btnsort.setImageResource(R.drawable.down24);
                        } else {
                            SortingReverse("Ascending");
                            btnsort.setImageResource(R.drawable.up24);
                        }
                        // Flipping after sorting makes taps alternate. The first tap sorts
                        // ascending and shows the up icon, and the second tap sorts descending and
                        // shows the down icon.
                        IsSortDescending = !IsSortDescending;
                    }
                } catch (Exception er) {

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
        getActivity().setTitle(strReport);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Sorts Cities in place, even while a filter is shown, and reverses it for "Descending". Any
     * other value leaves it ascending.
     */
    public void SortingReverse(String SortOrder) {
        Collections.sort(Cities, new CityListComparator());
        if (SortOrder.equalsIgnoreCase("Descending")) {
            Collections.reverse(Cities);
        }
        // The adapter built on Cities sees the new order through the shared list, so notifying it
        // is enough to refresh that view.
        dataAdapter.notifyDataSetChanged();
        lstparties.invalidate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Assumes the host menu already holds an action_search item whose action view is an
        // androidx SearchView.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(true);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.equalsIgnoreCase("")) {
                    isfilter = false;
                    lstparties.setBackgroundColor(Color.WHITE);
                    // A new adapter is built here but not attached to the list, so what is
                    // displayed does not change on submit.
                    dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                Log.v("query", query);
                if (query.equalsIgnoreCase("")) {
                    isfilter = false;
                    lstparties.setBackgroundColor(Color.WHITE);
                    dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
                }

                // Runs even for an empty query. Every name contains the empty string, so all
                // cities are shown in newlist and isfilter ends up true again.
                Filter(query);
                return true;
            }
        });
    }

    /**
     * Matches names by substring after upper-casing and trimming the query, while names are
     * compared as stored. For example, " pune " becomes "PUNE", which matches "PUNE CITY" but not
     * "Pune".
     */
    public void Filter(String query) {
        newlist = new ArrayList<PartyListRowItem>();
        int countlist = Cities.size();
        for (int i = 0; i < countlist; i++) {
            String pname = Cities.get(i).partyname;
            query = query.toUpperCase().trim();
            if (pname.contains(query)) {
                newlist.add(Cities.get(i));
            }
        }

        if (newlist.size() > 0) {
            lstparties.setBackgroundColor(Color.WHITE);
            isfilter = true;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), newlist);
        } else {
            // With no matches, an empty adapter is attached and the no-data image becomes the list
            // background.
            lstparties.setBackgroundResource(R.drawable.ic_nodata);
            isfilter = true;
            newlist.clear();
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), newlist);
        }
        lstparties.setAdapter(dataAdapter);
        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));


    }

    /**
     * Uses String.compareTo, so the order is case-sensitive by character code. For example, "Zira"
     * sorts before "akola" because upper-case letters come first.
     */
    class CityListComparator implements Comparator<PartyListRowItem> {
        @Override
        public int compare(PartyListRowItem c1, PartyListRowItem c2) {
            return c1.partyname.compareTo(c2.partyname);
        }
    }

    /**
     * Loads cities and their parties for the current strType. Results are appended to Cities on
     * the main thread in onPostExecute.
     */
    private class GetPartyList extends AsyncTask<Void, Void, Void> {
        Object result;
        JSONObject jsnparams = new JSONObject();
        /**
         * Taken when the task is constructed, so the fragment must be attached to a MainActivity
         * at that moment.
         */
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;


        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
            callgetpartylist.cancel(true);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);
            try {
                // The request carries the database name, the party type, the year and the session
                // token. A failure while building it is ignored and the call still runs.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("viewFor", strType);
                jsnparams.put("year", MainActivity.year);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception er) {

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            if (strType.equalsIgnoreCase("Sale")) {
                // The only step that runs off the main thread. The raw reply is kept in result for
                // onPostExecute.
                result = objappfunctions.CallWebService("GetPartyList", jsnparams, "UserOps.svc/");
            } else {
                result = objappfunctions.CallWebService("GetPartyList", jsnparams, "UserOps.svc/");
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (result != null && result != "") {
                    // Expects the reply shape GetPartyListResult → Response.Status plus a PartyObj
                    // array. A parse failure falls to the catch block, which shows the network
                    // error.
                    JSONObject jsn = new JSONObject(String.valueOf(result)).getJSONObject("GetPartyListResult");
                    JSONObject jsnres = jsn.getJSONObject("Response");
                    if (jsnres.getString("Status").equalsIgnoreCase("Success")) {
                        lstparties.setBackgroundColor(Color.WHITE);
                        JSONArray jCitylst = jsn.getJSONArray("PartyObj");
                        for (int i = 0; i < jCitylst.length(); i++) {
                            JSONObject jobj = jCitylst.getJSONObject(i);
                            JSONArray jparty = jobj.getJSONArray("Parties");
                            // Cities with an empty Parties array are skipped. A cancelled task
                            // stops adding rows but still attaches what it has.
                            if (jparty.length() > 0) {
                                if (isCancelled()) {
                                    break;
                                }
                                PartyListRowItem row = new PartyListRowItem();
                                row.jsnparties = jparty;
                                // The city name serves as both display name and id, because each
                                // row stands for a city rather than a party.
                                row.partyname = jobj.getString("City");
                                row.partyid = jobj.getString("City");
                                row.IsKhatavahi = IsKhatavahi;
                                Cities.add(row);
                            }

                        }
                        // A Status other than "Success" skips this block, so no adapter is
                        // attached and only the progress bar is hidden.
                        dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
                        lstparties.setAdapter(dataAdapter);
                        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));

                    }


                } else {
                    lstparties.setBackgroundResource(R.drawable.ic_nodata);
                    objappfunctions.showAlertDialog(getActivity(), "Data Not Found");
                }
            } catch (Exception er) {
                lstparties.setBackgroundResource(R.drawable.ic_error);
                objappfunctions.showAlertDialog(getActivity(), "Network connection failed.\nPlease connect internet and try again.");
                er.printStackTrace();
            }
            // Runs after success, empty reply and error alike, so the shared progress bar is
            // hidden in every case.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }


}
