/*
 * Shows the bills of one party for one report kind, fetched from a web service, and lets the user
 * sort them by date or amount, add a bill, open one or delete one. newInstance sets the report
 * name and type. onCreateView reads the selected party from shared preferences, wires the buttons
 * and list, and starts getPartyBill. That task builds its request on the UI thread, calls the
 * service in the background, then fills arraylistPartyBills and attaches a PartyBillAdapter built
 * on that same list. Sorting and DeleteBill change that shared list in place and tell the adapter.
 * Both tasks show and hide the activity's shared progress bar.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment holding the bill list and the sort state for one party and one report kind.
 */
public class SelectPartyBillFragment extends Fragment {
    SharedPreferences sharedData;
    SharedPreferences.Editor editor;
    String strselectedcity, strReport, strpartyid, strselectedparty;
    FloatingActionButton fabbadd;
    String strType = "";
    ListView lstparties;
    AppFunctions objapp = new AppFunctions();
    PartyBillAdapter dataAdapter;
    /**
     * This list is the one handed to PartyBillAdapter, so sorting or removing rows here and
     * calling notifyDataSetChanged is enough to refresh the screen.
     */
    ArrayList<PartyListRowItem> arraylistPartyBills = new ArrayList<>();
    TextView txtpartyname;
    JSONObject jsnParties;
    ImageButton imbbtndatesort, imgbtnsortbyamount;
    /**
     * Sort toggles: false means the next click sorts ascending, and each click flips the flag.
     */
    Boolean IsByDateDecending = false;
    Boolean IsByAmountDesc = false;

    public static SelectPartyBillFragment newInstance(String addreport, String type) {

        Bundle args = new Bundle();
        args.putString("strReport", addreport);
        args.putString("strType", type);

        SelectPartyBillFragment fragment = new SelectPartyBillFragment();
        fragment.setArguments(args);
        // strType and strReport are set on the instance and in the argument bundle, which restores
        // them when the system recreates the fragment. onCreateView and both tasks read them.
        fragment.strType = type;
        fragment.strReport = addreport;

        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so strReport has already been read back from the
        // arguments.
        getActivity().setTitle(strReport);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent and is not attached; the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.selectbill_fragment, null, false);

        if (getArguments() != null) {
            // The current field value is the fallback, so a missing key keeps what newInstance
            // set.
            strReport = getArguments().getString("strReport", strReport);
            strType = getArguments().getString("strType", strType);
        }

        lstparties = (ListView) view.findViewById(R.id.lstparties);
        fabbadd = (FloatingActionButton) view.findViewById(R.id.fabaddbill);
        txtpartyname = (TextView) view.findViewById(R.id.txtpartyname);

        sharedData = getActivity().getSharedPreferences("AshokStoreEasy",
                Context.MODE_PRIVATE);
        // "0" is used when no party id has been saved.
        strpartyid = sharedData.getString("partyid", "0");
        strselectedcity = sharedData.getString("SelectedCity", "");
        strselectedparty = sharedData.getString("PartyName", "");

        txtpartyname.setText(strselectedparty);

        imbbtndatesort = (ImageButton) view.findViewById(R.id.btnsortbydate);
        imgbtnsortbyamount = (ImageButton) view.findViewById(R.id.btnsortbyamount);

        // The add button is shown only for these seven report kinds, and only when OnlineType is
        // "Online". Any other report hides it. INVISIBLE still keeps the button's space in the
        // layout.
        if (strReport.equalsIgnoreCase("Sale Bill") || strReport.equalsIgnoreCase("Purchase Bill") ||
                strReport.equalsIgnoreCase("Purchase Return") || strReport.equalsIgnoreCase("Sale Return") ||
                strReport.equalsIgnoreCase("Order") || strReport.equalsIgnoreCase("Purchase Order") ||
                strReport.equalsIgnoreCase("Quotation"))
        {
            if (!AppFunctions.OnlineType.equalsIgnoreCase("Online")){
                fabbadd.setVisibility(View.INVISIBLE);
            }
        }else{
            fabbadd.setVisibility(View.INVISIBLE);
        }

        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens an empty bill form. replace without addToBackStack swaps the frame
                // content, so Back does not return to this list.
                CreteBillFragmentMain fragment=CreteBillFragmentMain.newInstance();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.fframeview, fragment).commit();



            }
        });
        try {
            // The list is a field and outlives the view, so it is cleared before reloading.
            // Without this, rows would be added twice when the view is created again.
            arraylistPartyBills.clear();
            getPartyBill task = new getPartyBill();
            task.execute();
        } catch (Exception az) {
            az.printStackTrace();
        }
        lstparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For type "Sale" a tapped bill opens in the bill editor in update mode. Every
                // other type opens its PDF detail screen.
                if (strType.equalsIgnoreCase("Sale")) {
                    PartyListRowItem item = (PartyListRowItem) parent.getAdapter().getItem(position);
                    editor = sharedData.edit();
                    // The row's partyid holds the service's BillId, so "BillNo" gets the bill
                    // number. commit writes it at once, before the next screen reads it.
                    editor.putString("BillNo", arraylistPartyBills.get(position).partyid);
                    editor.commit();

                    Bundle bundle = new Bundle();
                    bundle.putString("Type", strType);
                    bundle.putString("partyid", strpartyid);
                    bundle.putString("ReportType", strReport);
                    // Series and bill type are joined with a dash, for example Series "A" and type
                    // "GST" give "A-GST".
                    bundle.putString("billType", item.Series + "-" + item.Bill_TYpe);
                    bundle.putString("reportFor", "");


                    CreteBillFragmentMain fragment=CreteBillFragmentMain.newInstance(arraylistPartyBills.get(position),strReport);
                    // The static isupdate flag is set before the transaction is committed, so it
                    // is in place when the editor fragment starts.
                    CreteBillFragmentMain.isupdate=true;
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.fframeview, fragment).commit();

                } else {
                    PartyListRowItem item = (PartyListRowItem) parent.getAdapter().getItem(position);
                    editor = sharedData.edit();

                    editor.putString("BillNo", arraylistPartyBills.get(position).partyid);
                    editor.commit();

                    Bundle bundle = new Bundle();
                    bundle.putString("Type", strType);
                    bundle.putString("ReportType", strReport);
                    bundle.putString("billType", item.Series + "-" + item.Bill_TYpe);
                    bundle.putString("reportFor", "");

                    // The detail activity gets the type, report and bill type as extras. The bill
                    // number reaches it only through "BillNo" in shared preferences.
                    Intent intent = new Intent(getActivity(), PdfBillDetailActivity.class);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
            }
        });
        imgbtnsortbyamount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicks do nothing until bills are loaded.
                if (arraylistPartyBills != null && arraylistPartyBills.size() != 0) {
                    // Flag false: sort ascending, show down24, flag becomes true. The next click
                    // sorts descending and shows up24.
                    if (IsByAmountDesc == true) {
                        sortByAmount("Descending");
                        imgbtnsortbyamount.setImageResource(R.drawable.up24);
                    } else {
                        sortByAmount("Ascending");
                        imgbtnsortbyamount.setImageResource(R.drawable.down24);
                    }
                    IsByAmountDesc = !IsByAmountDesc;
                }
            }
        });

        imbbtndatesort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (arraylistPartyBills != null && arraylistPartyBills.size() != 0) {
                    // Same toggle as the amount button, using IsByDateDecending.
                    if (IsByDateDecending == true) {
                        sortByDate("Descending");
                        imbbtndatesort.setImageResource(R.drawable.up24);
                    } else {
                        sortByDate("Ascending");
                        imbbtndatesort.setImageResource(R.drawable.down24);
                    }
                    IsByDateDecending = !IsByDateDecending;
                }
            }
        });
        return view;
    }

    /**
     * Sorts ascending with BillDateComparator, then reverses for "Descending". Any other string
     * leaves the list ascending. The adapter holds the same list, so a notify redraws the new
     * order.
     */
    public void sortByDate(String reportType) {

        Collections.sort(arraylistPartyBills, new BillDateComparator());
        if (reportType.equalsIgnoreCase("Descending"))
            Collections.reverse(arraylistPartyBills);
        if (dataAdapter != null)
            dataAdapter.notifyDataSetChanged();

        lstparties.invalidate();
    }

    public void sortByAmount(String reportType) {

        // Amounts are parsed again on every comparison. A non-numeric Amount throws
        // NumberFormatException out of the click handler.
        Collections.sort(arraylistPartyBills, new AmountComparator());
        if (reportType.equalsIgnoreCase("Descending"))
            Collections.reverse(arraylistPartyBills);
        if (dataAdapter != null)
            dataAdapter.notifyDataSetChanged();

        lstparties.invalidate();
    }

    /**
     * Public entry point for deleting one row. The adapter is given this fragment when it is
     * built.
     */
    public void DeleteBill(PartyListRowItem item) {
        DeleteBill task = new DeleteBill();
        task.execute(item);
    }

    /**
     * Orders rows by numeric value, so "100" sorts after "20", unlike a string comparison.
     */
    class AmountComparator implements Comparator<PartyListRowItem> {
        public int compare(PartyListRowItem left, PartyListRowItem right) {
            if (Double.parseDouble(left.BillAmount) > Double.parseDouble(right.BillAmount)) {
                return 1;
            } else if (Double.parseDouble(left.BillAmount) < Double.parseDouble(right.BillAmount)) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    class BillDateComparator implements Comparator<PartyListRowItem> {
        public int compare(PartyListRowItem left, PartyListRowItem right) {
            // Orders rows by each item's compareDate, the field filled when getPartyBill calls
            // setDate.
            return left.compareDate.compareTo(right.compareDate);
        }
    }

    private class DeleteBill extends AsyncTask<PartyListRowItem, Void, Void> {
        Object result;
        /**
         * The bar is fetched when the task is built on the UI thread. The host activity must be a
         * MainActivity.
         */
        ProgressBar pd = (ProgressBar) ((MainActivity) getActivity()).mainprogressbar;
        JSONObject jsnparms = new JSONObject();
        PartyListRowItem obj = new PartyListRowItem();

        protected void onPreExecute() {
            super.onPreExecute();

            pd.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(PartyListRowItem... params) {
            try {
                // The row is kept so that onPostExecute can remove the same object.
                obj = params[0];
                jsnparms.put("token", AppFunctions.token);
                jsnparms.put("BillNo", params[0].partyid);
                jsnparms.put("BillType", params[0].Bill_TYpe);
                // partyname holds the bill date string, set from "BillDate" while loading.
                jsnparms.put("BillDate", params[0].partyname);
                jsnparms.put("Type", strReport);
                jsnparms.put("year", MainActivity.year);

                // The raw reply is stored and read on the UI thread. An exception leaves result
                // null.
                result = objapp.CallWebService("DeleteBill", jsnparms, "UserOps.svc/");

            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                // The row is removed only when the service reports Success. remove matches the
                // same item object that was passed in.
                if (new JSONObject(String.valueOf(this.result)).getJSONObject("DeleteBillResult").getString("Status").equalsIgnoreCase("Success")) {
                    arraylistPartyBills.remove(obj);
                    dataAdapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The progress bar is hidden whether or not the delete succeeded.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }

    private class getPartyBill extends AsyncTask<Void, Void, Void> {
        Object result;
        ProgressBar pd = (ProgressBar) ((MainActivity) getActivity()).mainprogressbar;
        JSONObject jsnparms = new JSONObject();

        protected void onPreExecute() {
            super.onPreExecute();

            pd.setVisibility(View.VISIBLE);
            // The request is built on the UI thread before doInBackground runs. A failing put is
            // ignored, so a key may be missing.
            try {
                jsnparms.put("dbName", AppFunctions.Databasename);
                jsnparms.put("partyid", strpartyid);
                jsnparms.put("year", MainActivity.year);
                jsnparms.put("type", strReport);
                jsnparms.put("token", AppFunctions.token);
            } catch (Exception ex) {

            }

        }


        protected Void doInBackground(Void... params) {
            // "Order", "Purchase Order" and "Quotation" call GetPartyOrderBills. Every other type,
            // "Sale" included, calls GetPartyBills. The reply key read in onPostExecute must
            // follow the same split.
            if (strType.equalsIgnoreCase("Sale")) {
                result = objapp.CallWebService("GetPartyBills", jsnparms, "UserOps.svc/");
            } else if (strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") || strType.equalsIgnoreCase("Quotation")) {
                result = objapp.CallWebService("GetPartyOrderBills", jsnparms, "UserOps.svc/");
            } else {
                result = objapp.CallWebService("GetPartyBills", jsnparms, "UserOps.svc/");
            }
            return null;
        }


        protected void onPostExecute(Void result) {
            try {
                // With no reply nothing is shown, and only the progress bar is hidden.
                if (this.result != null) {
                    JSONObject jsnRes1 = new JSONObject(String.valueOf(this.result));
                    JSONObject jsnRes = null;

                    if (strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") || strType.equalsIgnoreCase("Quotation")) {
                        jsnRes = jsnRes1.getJSONObject("GetPartyOrderBillsResult");
                    }else {
                        jsnRes = jsnRes1.getJSONObject("GetPartyBillsResult");
                    }

                    JSONObject reposne = jsnRes.getJSONObject("Response");
                    String status = reposne.getString("Status");

                    // Any status other than Success leaves the list empty with no message.
                    if (status.equalsIgnoreCase("Success")) {
                        JSONArray jsnparties = jsnRes.getJSONArray("Bills");

                        // An empty bill list shows an alert and pops this fragment off the back
                        // stack. The bar is hidden first, and the isShown check later skips hiding
                        // it twice.
                        if (jsnparties.length() <= 0) {
                            pd.setVisibility(View.GONE);
                            objapp.showAlertDialog(getActivity(), "No bills found.");
                            getFragmentManager().popBackStack();
                        } else {
                            for (int i = 0; i < jsnparties.length(); i++) {
                                JSONObject jsnparty = jsnparties.getJSONObject(i);
                                // Empty JSON objects in the array are skipped.
                                if (jsnparty.length() > 0) {
                                    PartyListRowItem item = new PartyListRowItem();
                                    // The generic row fields are reused: partyname holds the bill
                                    // date and partyid holds the bill id. DeleteBill and the click
                                    // handler depend on this mapping.
                                    item.partyname = jsnparty.getString("BillDate");
                                    item.partyid = jsnparty.getString("BillId");
                                    item.BillAmount = jsnparty.getString("Amount");
                                    item.Bill_TYpe = jsnparty.getString("BILL_TYPE");
                                    item.Series = jsnparty.getString("Series");
                                    item.setDate(item.partyname);

                                    arraylistPartyBills.add(item);
                                }
                            }
                            // The adapter wraps the same arraylistPartyBills, and receives this
                            // fragment so it can reach DeleteBill.
                            dataAdapter = new PartyBillAdapter(getActivity().getApplicationContext(), arraylistPartyBills, SelectPartyBillFragment.this);
                            // Assign adapter to ListView
                            lstparties.setAdapter(dataAdapter);
                            lstparties.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));

                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Runs whatever the outcome, including after a caught parse error.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }
}
