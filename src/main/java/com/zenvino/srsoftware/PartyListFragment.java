/*
 * Shows the parties fetched from the server in a searchable list and opens the party editor for
 * adding or editing. newInstance stores the report and type in arguments, and onCreateView copies
 * them into shared preferences. onCreateView also wires the add button and item clicks, then
 * starts GetPartyList. That task posts the database name and token to the GetListOfParties
 * service, turns each returned record into a PartyListRowItem in Cities and attaches a
 * PartyListAdapter. The search box in the options menu then filters that adapter. The editor opens
 * only when AppFunctions.OnlineType is "Online".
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartyListFragment extends Fragment {
    FloatingActionButton fabbadd;
    TextView txtlabel;
    AppFunctions objappfunctions = new AppFunctions();
    /**
     * Holds every party from the last load, in server order; it is cleared in onCreateView before
     * each fetch so repeated views do not duplicate entries.
     */
    ArrayList<PartyListRowItem> Cities = new ArrayList<>();
    ArrayList<PartyListRowItem> newlist = new ArrayList<>();
    /**
     * Stays null until the party list has loaded, which is why the search listener checks it
     * before filtering.
     */
    PartyListAdapter dataAdapter = null;
    ListView lstparties;
    ImageButton btnsort;
    boolean IsKhatavahi = false;
    Boolean IsSortDescending =false;
    Boolean isfilter = false;
    String strType = "",strReport="";
    SharedPreferences sharedData;
    SharedPreferences.Editor editor;
    private SearchView searchView;

    /**
     * The values go both into fields and into the argument bundle, so they survive when the system
     * recreates the fragment from its arguments alone.
     */
    public static PartyListFragment newInstance(String strReport, String strType) {
        Bundle args = new Bundle();
        PartyListFragment fragment = new PartyListFragment();
        fragment.strReport = strReport;
        fragment.strType = strType;
        args.putString("strReport", strReport);
        args.putString("strType", strType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listofpartyfragment, null, false);
        sharedData = getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
        editor = sharedData.edit();
        // Arguments take priority over the field values, which serve only as defaults when a key
        // is absent.
        strReport = getArguments().getString("strReport", strReport);
        strType = getArguments().getString("strType", strType);
        // commit writes the report and type synchronously, so code reading these keys afterwards
        // sees the new values.
        editor.putString("strReport", strReport);
        editor.putString("strType", strType);
        editor.commit();

        fabbadd = (FloatingActionButton) view.findViewById(R.id.fabadd);
        // The comparison is case-insensitive; in any other mode the add button is hidden but still
        // keeps its space in the layout.
        if (!AppFunctions.OnlineType.equalsIgnoreCase("Online")) {
            fabbadd.setVisibility(View.INVISIBLE);
        }
        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button opens the editor with "0" and no party data, whereas an item
                // click passes "1" along with the tapped row.
                CreatePartyFragment createPartyFragment = CreatePartyFragment.newInstance("0");
                getFragmentManager().beginTransaction().replace(R.id.fframeview, createPartyFragment).commit();
            }
        });
        lstparties = (ListView) view.findViewById(R.id.lstpartylist);
        try {
            Cities.clear();
            GetPartyList getPartyList = new GetPartyList();
            getPartyList.execute();
        } catch (Exception e) {

        }
        lstparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem item = null;
                try {
                    // The row is read through the adapter so it matches what the user sees after
                    // filtering, not the same position in Cities.
                    item = (PartyListRowItem) parent.getAdapter().getItem(position);
                    // Outside online mode a tap does nothing.
                    if (AppFunctions.OnlineType.equalsIgnoreCase("Online")) {
                        CreatePartyFragment createPartyFragment = CreatePartyFragment.newInstance("1");
                        createPartyFragment.DataParty = item;
                        getFragmentManager().beginTransaction().replace(R.id.fframeview, createPartyFragment).commit();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Party List");
        // Needed for onCreateOptionsMenu to run, which is where the search action is made visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // findItem returns null when the inflated menu has no action_search item, so that item
        // must exist in the menu.
        MenuItem menuItem = menu.findItem(R.id.action_search);
        menuItem.setVisible(true);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke re-filters the current adapter; returning true marks the change
                // as handled.
                Log.v("query", query);
                if (dataAdapter != null) {
                    dataAdapter.getFilter().filter(query);
                }
                return true;
            }
        });

    }

    /**
     * Builds a new adapter from the parties whose name contains the upper-cased, trimmed query.
     * Names are compared as stored, so " ab " becomes "AB" and matches "ABC Stores" but not "abc
     * stores". With no match the full list is shown, and if Cities is empty the previous adapter
     * stays. isfilter records which of the two lists was used.
     */
    public void Filter(String str) {
        newlist = new ArrayList<>();
        for (int i = 0; i < Cities.size(); i++) {
            String name = Cities.get(i).partyname;

            str = str.toUpperCase().trim();

            if ((name).contains(str)) {
                newlist.add(Cities.get(i));
            }
        }
        if (newlist.size() > 0) {
            isfilter = true;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), newlist);
        } else if (Cities.size() > 0) {
            isfilter = false;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
        }
        lstparties.setAdapter(dataAdapter);
        lstparties.setDivider(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.listdivider));
    }

    private class GetPartyList extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        /**
         * This field is bound when the task is constructed, so the fragment must already be
         * attached to a MainActivity at that point.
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
                // The request carries only the database name and the session token.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception ex) {
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            result = objappfunctions.CallWebService("GetListOfParties", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (result != null) {

                    lstparties.setBackgroundColor(Color.WHITE);
                    String strResult = String.valueOf(result);
                    JSONObject jsnGetListOfPartiess = new JSONObject(strResult);
                    JSONObject jsnGetListOfParties = jsnGetListOfPartiess.getJSONObject("GetListOfPartiesResult");
                    // Status sits directly on GetListOfPartiesResult; a status other than Success
                    // leaves the list without an adapter.
                    if (jsnGetListOfParties.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray jsnPartyMaster = jsnGetListOfParties.getJSONArray("List");
                        for (int i = 0; i < jsnPartyMaster.length(); i++) {
                            JSONObject jsobpartymaster = jsnPartyMaster.getJSONObject(i);
                            PartyListRowItem party = new PartyListRowItem();
                            // Each field is forced to a String with ""+, and vattinno is set to
                            // empty rather than read from the record.
                            party.partyid = "" + jsobpartymaster.getString("PartyNo");
                            party.partytype = "" + jsobpartymaster.getString("PartyType");
                            party.partyname = "" + jsobpartymaster.getString("PartyName");
                            party.legalname = "" + jsobpartymaster.getString("LegalName");
                            party.address = "" + jsobpartymaster.getString("Address");
                            party.city = "" + jsobpartymaster.getString("City");
                            party.pincode = "" + jsobpartymaster.getString("PinCode");
                            party.state = "" + jsobpartymaster.getString("State");
                            party.mob = "" + jsobpartymaster.getString("Mobile");
                            party.landlineno = "" + jsobpartymaster.getString("Landline");
                            party.email = "" + jsobpartymaster.getString("EmailId");
                            party.vattinno = "";
                            party.disc = "" + jsobpartymaster.getString("Disc");
                            party.regtype = "" + jsobpartymaster.getString("RegisterType");
                            party.gstin = "" + jsobpartymaster.getString("GSTIN");
                            party.gstregdate = "" + jsobpartymaster.getString("Gst_Reg_Date");
                            party.panno = "" + jsobpartymaster.getString("PAN");
                            party.salepartynameguj = "" + jsobpartymaster.getString("SalepartyGuj");
                            party.salepartycityguj = "" + jsobpartymaster.getString("SalepartyCityGuj");
                            party.opbal = "" + jsobpartymaster.getString("OPBal");
                            party.creddebit = "" + jsobpartymaster.getString("CreditDebit");
                            party.bankaccno = "" + jsobpartymaster.getString("BankAccNo");
                            party.ifcode = "" + jsobpartymaster.getString("IFSCode");
                            party.creditlimitamt = "" + jsobpartymaster.getString("CreditLimitAmount");
                            party.creditlimitdays = "" + jsobpartymaster.getString("CreditLimitDays");
                            party.password = "" + jsobpartymaster.getString("Password");
                            party.partyratetype = "" + jsobpartymaster.getString("Party_Rate_Type");
                            Cities.add(party);
                        }
                        // Cities itself is handed to the adapter, which takes its own copy for
                        // filtering.
                        dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), Cities);
                        lstparties.setAdapter(dataAdapter);
                        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
                    }

                } else {
                    // A null reply shows the no-data image instead of a list.
                    lstparties.setBackgroundResource(R.drawable.ic_nodata);
                }
            } catch (Exception ex) {
                // Any failure here, including malformed JSON or a missing field, shows the same
                // connection message. Records parsed before the failure stay in Cities with no
                // adapter attached.
                objappfunctions.showAlertDialog(getActivity(), "Network connection failed.\nPlease connect internet and try again.");
            }
            // The progress bar is hidden only if it is currently shown, on both the success and
            // failure paths.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }

        }
    }
}
