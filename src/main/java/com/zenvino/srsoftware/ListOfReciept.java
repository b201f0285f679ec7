/*
 * Shows the list of receipts or payments, chosen by the "type" argument, and lets the user search,
 * delete or add entries. When the view is created, GetListOfReceipt fetches the list from the web
 * service on a background thread and fills myreceipts. On the UI thread it then builds a
 * RecieptListAdapter over that list. The search box narrows the adapter's rows through Filter.
 * CallDeleteReceipt stores the chosen row in selected, and DeleteMyReceipt removes that row from
 * the same shared list once the server confirms the delete.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListOfReciept extends Fragment {
    FloatingActionButton fabbadd;
    ListView lstreceipts;
    ArrayList<RecieptRowItem> newlist;
    RecieptListAdapter dataadapter;
    private SearchView searchView;
    AppFunctions objappfunctions = new AppFunctions();
    /**
     * Rows from the last load; the adapter is built over this list, and DeleteMyReceipt removes
     * from it in place, so both must keep referring to the same object.
     */
    ArrayList<RecieptRowItem> myreceipts = new ArrayList<>();
    /**
     * Row waiting to be deleted; CallDeleteReceipt sets it before DeleteMyReceipt starts, and the
     * task reads it both in the background and after it finishes.
     */
    RecieptRowItem selected = new RecieptRowItem();
    /**
     * "payment" switches the screen, service call and add form to payments; any other value,
     * including null, gives the receipt behaviour.
     */
    String type = "";
    String Cmpname="",CmpAddress="",Cmpmobno="";

    public ListOfReciept() {
        // Required empty public constructor
    }
    public static ListOfReciept newInstance() {
        Bundle args = new Bundle();
        ListOfReciept fragment = new ListOfReciept();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listofreciept, container, false);
        setHasOptionsMenu(true);
        // The argument is read only while the field still holds its initial empty value; once set,
        // the field keeps its value when the view is recreated.
        if (type == "") {
            type = getArguments().getString("type");

        }
        setHasOptionsMenu(true);
        lstreceipts = view.findViewById(R.id.lstreciepts);
        fabbadd = view.findViewById(R.id.fabadd);
        // Adding is offered only when OnlineType is "Online" (case ignored); INVISIBLE hides the
        // button but keeps its space in the layout.
        if(!AppFunctions.OnlineType.equalsIgnoreCase("Online"))
        fabbadd.setVisibility(View.INVISIBLE);
        fabbadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // Replaces this list in the fframeview container with the payment or receipt entry
                // form that matches the current mode.
                if ("payment".equals(type)) {
                    PaymentAmountFragment fragment = PaymentAmountFragment.newInstance();
                    FragmentManager fragmentManager1 = getFragmentManager();
                    fragmentManager1.beginTransaction().replace(R.id.fframeview, fragment).commit();
                } else {
                    RecieveAmountFragment fragment = RecieveAmountFragment.newInstance();
                    getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
                }
            }
        });

        // The list is reloaded every time the view is created; lstreceipts gets its adapter only
        // when the task finishes.
        GetListOfReceipt getListOfReceipt = new GetListOfReceipt();
        getListOfReceipt.execute();
        if ("payment".equals(type)) {
            getActivity().setTitle("Payment");
        } else {
            getActivity().setTitle("Reciept");
        }
        return view;
    }

    /**
     * On success the row is taken out of myreceipts with List.remove, so item should be an element
     * of that list.
     */
    public void CallDeleteReceipt(RecieptRowItem item) {
        selected = item;
        DeleteMyReceipt deleteMyReceipt = new DeleteMyReceipt();
        deleteMyReceipt.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Shows the search action for this screen; every text change refilters, and returning
        // false leaves submit to the default handling.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.v("query", newText);
                Filter(newText);
                return false;
            }
        });


    }

    /**
     * Before the first load has finished, dataadapter is null and typed text is ignored.
     */
    public void Filter(String text) {
        if (dataadapter != null)
            dataadapter.getFilter().filter(text);
    }

    /**
     * Shows a dialog that cannot be dismissed by touching outside it, then calls GetPayemntList or
     * GetReceiptList and turns the reply's "List" array into rows. Any exception sets loadFailed
     * instead of stopping the screen.
     */
    class GetListOfReceipt extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd = new ProgressDialog(getActivity());
        boolean loadFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pd.setTitle(getString(R.string.app_name));
            this.pd.setMessage("Loading data please wait....");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String methodname = "";
                // The service method name depends on the mode; the reply is wrapped under the same
                // name plus "Result".
                if ("payment".equals(type))
                    methodname = "GetPayemntList";
                else
                    methodname = "GetReceiptList";

                // Asks for all parties in the year held by MainActivity, using the database name
                // and session token saved at login.
                JSONObject mainparams = new JSONObject();
                JSONArray jsonArray;
                mainparams.put("dbName", AppFunctions.Databasename);
                mainparams.put("PartyNo", "All");
                mainparams.put("year", MainActivity.year);
                mainparams.put("token", AppFunctions.token);
                JSONObject objResult = new JSONObject();
                AppFunctions objappfunctions = new AppFunctions();
                objResult = new JSONObject(String.valueOf(objappfunctions.CallWebService(methodname, mainparams, "UserOps.svc/")));
                objResult = new JSONObject(String.valueOf(objResult));
                if ("payment".equals(type)) {
                    objResult = objResult.getJSONObject("GetPayemntListResult");
                    jsonArray = objResult.getJSONArray("List");
                } else {
                    objResult = objResult.getJSONObject("GetReceiptListResult");
                    jsonArray = objResult.getJSONArray("List");
                }
                // A fresh list replaces the old one only after the reply parses. If an earlier
                // step fails, the previous rows stay.
                myreceipts = new ArrayList<>();

                // Every entry must contain all the keys read below. A missing key throws, which
                // ends the loop, keeps the rows parsed so far and marks the load as failed.
                for (int i = 0; i < jsonArray.length(); i++) {
                    RecieptRowItem item = new RecieptRowItem();
                    item.Amount = jsonArray.getJSONObject(i).getDouble("Amount");
                    item.bankname.partyid = jsonArray.getJSONObject(i).getString("BankNo");
                    item.bankname.partyname = jsonArray.getJSONObject(i).getString("BankName");
                    item.strby = jsonArray.getJSONObject(i).getString("By");
                    item.strdate = jsonArray.getJSONObject(i).getString("Date");
                    item.strid = jsonArray.getJSONObject(i).getString("Id");
                    item.strpartyid = jsonArray.getJSONObject(i).getString("PartyId");
                    item.strpartyname = jsonArray.getJSONObject(i).getString("PartyName");
                    item.strreference = jsonArray.getJSONObject(i).getString("RefNo");
                    item.strseries = jsonArray.getJSONObject(i).getString("Series");
                    item.strtranstype = jsonArray.getJSONObject(i).getString("TranscType");
                    item.strvoucherno = jsonArray.getJSONObject(i).getString("VourcherNo");
                    // The company details come from HomeFragment's static fields and are copied
                    // onto each row.
                    item.cmpname=HomeFragment.Cmpname;
                    item.cmpaddress=HomeFragment.CmpAddress;
                    item.cmpmob=HomeFragment.Cmpmobno;
                    myreceipts.add(item);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                loadFailed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing())
                pd.dismiss();
            // A new adapter is set even after a failure, so the list shows whatever rows were
            // collected, possibly none, and the toast explains the gap.
            dataadapter = new RecieptListAdapter(getActivity(), myreceipts, ListOfReciept.this);
            lstreceipts.setAdapter(dataadapter);
            if (loadFailed)
                Toast.makeText(getActivity(), "Unable to load data", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the Id of selected to DeletePaymentOrReceipt and drops the row from the list only
     * after a confirmed Success.
     */
    class DeleteMyReceipt extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd = new ProgressDialog(getActivity());
        boolean deleted = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pd.setTitle(getString(R.string.app_name));
            this.pd.setMessage("Deleting Receipt please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                AppFunctions objappfunctions = new AppFunctions();
                JSONObject mainparams = new JSONObject();
                mainparams.put("Id", selected.strid);
                mainparams.put("token", AppFunctions.token);
                JSONObject objresult = new JSONObject();
                objresult = new JSONObject(String.valueOf(objappfunctions.CallWebService("DeletePaymentOrReceipt", mainparams, "UserOps.svc/")));
                objresult = new JSONObject(String.valueOf(objresult));
                // Only a Success status counts; the service answers Error for an entry it could not delete.
                deleted = objresult.getJSONObject("DeletePaymentOrReceiptResult").getString("Status").equalsIgnoreCase("Success");
            } catch (Exception ex) {
                // A network or parse failure leaves deleted false, so the user sees the failure
                // toast.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing())
                pd.dismiss();
            if (deleted) {
                // The row is removed from the list the adapter shares, and notifyDataSetChanged
                // redraws it without reloading.
                myreceipts.remove(selected);
                dataadapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "Unable to delete receipt", Toast.LENGTH_LONG).show();
            }
        }
    }
}
