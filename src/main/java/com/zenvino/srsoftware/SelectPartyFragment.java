/*
 * Shows the parties stored as a JSON array in shared preferences, lets the user sort them by name
 * or filter them through the menu's search view, and acts on the party the user taps. Each party
 * gets the same city, taken from the "SelectedCity" preference. `arrayListParties` holds the full
 * list, `newlist` holds the latest filter result, and `isfilter` tells the click handler which of
 * the two the list positions refer to. A tap stores the party id and name in preferences. Then,
 * depending on `strReport`, it either replaces this fragment with a `SelectPartyBillFragment` or
 * starts `PartyKhatavahiActivity`.
 */
package com.zenvino.srsoftware;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;

public class SelectPartyFragment extends Fragment {
    FloatingActionButton fabbadd;
    ImageButton btnsort;
    ListView lstparties;
    /**
     * Overwritten on every row tap with the item at the tapped position in the full or filtered
     * list.
     */
    PartyListRowItem selectedparty = new PartyListRowItem();
    SharedPreferences sharedData;
    String strparties;
    JSONArray jsnArrayParties;
    TextView txtlabel;
    TextView txtcitylabel;
    SharedPreferences.Editor editor;
    AppFunctions objapp = new AppFunctions();
    PartyListAdapter dataAdapter;
    /**
     * Starts false, so the first sort tap orders names descending and later taps alternate.
     */
    Boolean isAscending = false;
    Boolean IsKhatavahi = false;
    public String strType = "";
    public String strReport = "";

    private SearchView searchView;
    /**
     * Built once in onCreateView from the stored JSON; sorting reorders it in place.
     */
    ArrayList<PartyListRowItem> arrayListParties = new ArrayList<PartyListRowItem>();
    /**
     * Rebuilt from scratch by every Filter call.
     */
    ArrayList<PartyListRowItem> newlist;
    /**
     * Once Filter has run this stays true, even when the query is cleared, because clearing also
     * calls Filter.
     */
    Boolean isfilter = false;

    public SelectPartyFragment() {
    }

    /**
     * "Report" and "Type" go into the arguments bundle and are read back in onCreateView, so they
     * survive the fragment being recreated.
     */
    public static SelectPartyFragment newInstance(String strReport, String strType) {

        Bundle extras = new Bundle();
        SelectPartyFragment selectPartyFragment = new SelectPartyFragment();
        extras.putString("Type", strType);
        extras.putString("Report", strReport);
        selectPartyFragment.strType = strType;
        selectPartyFragment.strReport = strReport;
        selectPartyFragment.setArguments(extras);
        return selectPartyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selectparty_fragment, null, false);
        // Argument values win over the fields newInstance set; the fields only serve as defaults
        // when a key is absent.
        if (getArguments() != null) {
            strReport = getArguments().getString("Report", strReport);
            strType = getArguments().getString("Type", strType);
        }
        // Without this, onCreateOptionsMenu is not called and the search view never gets its
        // listener.
        setHasOptionsMenu(true);
        fabbadd = (FloatingActionButton) view.findViewById(R.id.fabaddparty);
        lstparties = (ListView) view.findViewById(R.id.lstparties);
        txtlabel = (TextView) view.findViewById(R.id.txtlabel);
        txtcitylabel = (TextView) view.findViewById(R.id.txtlabelcity);
        btnsort = (ImageButton) view.findViewById(R.id.btnsort);
        txtlabel.setText("Parties");

        sharedData = getActivity().getSharedPreferences("AshokStoreEasy", 0);
        IsKhatavahi = sharedData.getBoolean("IsKhatavahi", false);
        strparties = sharedData.getString("Parties", "");
        // Read once here and reused both as the row city and, in the Khatavahi branches, as the
        // stored "partycity".
        String cityname = sharedData.getString("SelectedCity",
                "");
        txtcitylabel.setText(cityname);
        // Adding a party is only offered for bill-type reports when online
        if (strReport.equalsIgnoreCase("Sale Bill") || strReport.equalsIgnoreCase("Purchase Bill") || strReport.equalsIgnoreCase("Purchase Return")
                || strReport.equalsIgnoreCase("Sale Return") || strReport.equalsIgnoreCase("Order") || strReport.equalsIgnoreCase("Purchase Order") || strReport.equalsIgnoreCase("Quotation")
        ) {
            // In the bill-type branch the button stays visible only when `AppFunctions.OnlineType`
            // equals "Online", ignoring case.
            if (AppFunctions.OnlineType.equalsIgnoreCase("Online") == false) {
                fabbadd.setVisibility(View.INVISIBLE);
            }
        } else {
            fabbadd.setVisibility(View.INVISIBLE);
        }
        fabbadd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Replaces this fragment without adding a back stack entry, unlike the row-tap
                // branches, which call addToBackStack.
                CreteBillFragmentMain createBillFragment = CreteBillFragmentMain.newInstance();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.fframeview, createBillFragment).commit();
            }
        });
        try {
            // If the stored text is not a valid JSON array, the constructor throws, the catch
            // below prints it, and the list view gets no adapter.
            jsnArrayParties = new JSONArray(strparties);
            arrayListParties.clear();

            // With zero entries no adapter is created, so `dataAdapter` stays null and the list
            // shows nothing.
            if (jsnArrayParties.length() > 0) {
                for (int i = 0; i < jsnArrayParties.length(); i++) {
                    PartyListRowItem partyListRowItem = new PartyListRowItem();
                    // Every entry must have "PartyName" and "PartyId" strings. A missing key
                    // throws into the catch, which also skips creating the adapter.
                    partyListRowItem.partyname = jsnArrayParties.getJSONObject(i).getString("PartyName");
                    partyListRowItem.city = cityname;
                    partyListRowItem.partyid = jsnArrayParties.getJSONObject(i).getString("PartyId");
                    arrayListParties.add(partyListRowItem);
                }
                dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), arrayListParties);
                lstparties.setAdapter(dataAdapter);
                lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        lstparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes whichever list the current adapter was built from, so this
                // flag must match the adapter last set on the list view.
                if (isfilter) {
                    selectedparty = newlist.get(position);
                } else {
                    selectedparty = arrayListParties.get(position);
                }
                // The first chain handles the Sale reports and the second handles Order, Purchase
                // Order, Quotation and the Purchase reports. The strings don't overlap, so at most
                // one branch runs per tap, and any other report string does nothing.
                if (strReport.equalsIgnoreCase("Sale Bill")) {
                    editor = sharedData.edit();
                    editor.putString("partyid", selectedparty.partyid);
                    editor.putString("PartyName", selectedparty.partyname);
                    // commit() writes synchronously, so the id and name are saved before the next
                    // screen is shown.
                    editor.commit();
                    // The "Sale Bill" report opens the bill list with ("Sale", "Sale"), while
                    // "Sale Return" below passes ("Sale Return", "Sale").
                    SelectPartyBillFragment billFragment = SelectPartyBillFragment.newInstance("Sale", "Sale");
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fframeview, billFragment).addToBackStack("SelectPartyFragment");
                    transaction.commit();
                } else if (strReport.equalsIgnoreCase("Sale Khatavahi")) {
                    editor = sharedData.edit();
                    // The Khatavahi branches also store the city. They pass Type and ReportType as
                    // intent extras and start an activity instead of swapping fragments.
                    editor.putString("partycity", cityname);
                    editor.putString("partyid", selectedparty.partyid);
                    editor.putString("PartyName", selectedparty.partyname);
                    editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("Type", strType);
                    bundle.putString("ReportType", strReport);
                    Intent in = new Intent(getActivity(), PartyKhatavahiActivity.class);
                    in.putExtras(bundle);
                    getActivity().startActivity(in);
                } else if (strReport.equalsIgnoreCase("Sale Return")) {
                    editor = sharedData.edit();
                    editor.putString("partyid", selectedparty.partyid);
                    editor.putString("PartyName", selectedparty.partyname);
                    editor.commit();
                    SelectPartyBillFragment billFragment = SelectPartyBillFragment.newInstance("Sale Return", "Sale");
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fframeview, billFragment).addToBackStack("SelectPartyFragment");
                    transaction.commit();
                }
                if (strReport.equalsIgnoreCase("Order") || strReport.equalsIgnoreCase("Purchase Order") || strReport.equalsIgnoreCase("Quotation")) {
                    editor = sharedData.edit();
                    editor.putString("partyid", selectedparty.partyid);
                    editor.putString("PartyName", selectedparty.partyname);
                    editor.commit();
                    // For these three reports the report string is passed unchanged as both
                    // arguments.
                    SelectPartyBillFragment billFragment = SelectPartyBillFragment.newInstance(strReport, strReport);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fframeview, billFragment).addToBackStack("SelectPartyFragment");
                    transaction.commit();
                } else if (strReport.equalsIgnoreCase("Purchase Khatavahi")) {
                    editor = sharedData.edit();
                    editor.putString("partycity", cityname);
                    editor.putString("partyid", selectedparty.partyid);
                    editor.putString("PartyName", selectedparty.partyname);
                    editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("Type", strType);
                    bundle.putString("ReportType", strReport);
                    Intent in = new Intent(getActivity(), PartyKhatavahiActivity.class);
                    in.putExtras(bundle);
                    getActivity().startActivity(in);
                } else if (strReport.equalsIgnoreCase("Purchase Bill")) {
                    editor = sharedData.edit();
                    editor.putString("partyid", selectedparty.partyid);
                    editor.putString("PartyName", selectedparty.partyname);
                    editor.commit();
                    SelectPartyBillFragment billFragment = SelectPartyBillFragment.newInstance("Purchase", "Purchase");
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fframeview, billFragment).addToBackStack("SelectPartyFragment");
                    transaction.commit();
                } else if (strReport.equalsIgnoreCase("Purchase Return")) {
                    editor = sharedData.edit();
                    editor.putString("partyid", selectedparty.partyid);
                    editor.putString("PartyName", selectedparty.partyname);
                    editor.commit();
                    SelectPartyBillFragment billFragment = SelectPartyBillFragment.newInstance("Purchase Return", "Purchase");
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.fframeview, billFragment).addToBackStack("SelectPartyFragment");
                    transaction.commit();
                }


            }
        });
        btnsort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Sorting an empty list is skipped, and the tap then neither changes the icon
                    // nor flips the direction.
                    if (arrayListParties != null && arrayListParties.size() != 0) {
                        // The icon shows the order just applied: down after a descending sort, up
                        // after an ascending one.
                        if (isAscending == false) {
                            SortReverse("Descending");
                            btnsort.setImageResource(R.drawable.down24);
                        } else {
                            SortReverse("Ascending");
                            btnsort.setImageResource(R.drawable.up24);
                        }
                        isAscending = !isAscending;
                    }
                } catch (Exception ex) {

                }
            }
        });

        return view;
    }

    /**
     * Sorts the full list in place by name and reverses it for "Descending". It then refreshes the
     * adapter created in onCreateView; `newlist` is not reordered.
     */
    private void SortReverse(String type) {
        Collections.sort(arrayListParties, new PartyNameComparator());
        if (type.equalsIgnoreCase("Descending")) {
            Collections.reverse(arrayListParties);
        }
        dataAdapter.notifyDataSetChanged();
        lstparties.invalidate();

    }

    class PartyNameComparator implements Comparator<PartyListRowItem> {

        @Override
        public int compare(PartyListRowItem o1, PartyListRowItem o2) {

            // String.compareTo is case-sensitive, so capitals sort before lower case: "bob",
            // "Anil", "Cara" ascending becomes "Anil", "Cara", "bob".
            return o1.partyname.compareTo(o2.partyname);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With Type "Sale" the title reads "Sale Khatavahi"; every other report, including
        // "Purchase Khatavahi", uses the report string itself.
        if (strReport.equalsIgnoreCase("Sale Khatavahi")) {
            getActivity().setTitle(strType + " Khatavahi");
        } else {
            getActivity().setTitle(strReport);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must already contain `action_search` with a SearchView action view, because
        // this only shows it and wires the listener.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(true);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.equalsIgnoreCase("")) {
                    isfilter = false;
                    lstparties.setBackgroundColor(Color.WHITE);
                    dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), arrayListParties);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                Log.v("query", query);
                // An empty query resets the flag here, but Filter("") still runs below. Every name
                // contains the empty string, so all parties come back in `newlist` and `isfilter`
                // is true again.
                if (query.equalsIgnoreCase("")) {
                    isfilter = false;
                    lstparties.setBackgroundColor(Color.WHITE);
                    dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), arrayListParties);
                }
                Filter(query);
                // Returning true marks the change as handled by this listener.
                return true;
            }


        });

    }

    /**
     * Called on every query change. The query is upper-cased and trimmed before matching, so " ram
     * " matches the same names as "RAM".
     */
    public void Filter(String text) {
        newlist = new ArrayList<>();
        for (int i = 0; i < arrayListParties.size(); i++) {
            String partyname = arrayListParties.get(i).partyname;
            // The query and the stored name are both upper-cased, so the substring test ignores
            // case. "ram" matches both "RAMESH" and "Ramesh".
            text = text.toUpperCase().trim();
            if (partyname.toUpperCase().contains(text)) {
                newlist.add(arrayListParties.get(i));
            }
        }
        // Both outcomes set `isfilter` true. A match shows a white background, and no match shows
        // the no-data drawable behind an empty list.
        if (newlist.size() > 0) {
            lstparties.setBackgroundColor(Color.WHITE);
            isfilter = true;
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), newlist);
        } else {
            lstparties.setBackgroundResource(R.drawable.ic_nodata);
            isfilter = true;
            newlist.clear();
            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), newlist);
        }
        // A new adapter is set on every keystroke, so the divider is applied again each time.
        lstparties.setAdapter(dataAdapter);
        lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
    }

}
