/*
 * Lets the user build the list of item rows for a production entry and saves the whole entry to a
 * web service. The user picks an item from an autocomplete list and enters quantity, rate, amount
 * and available quantity. Rows live in the static list CreateProductionEnteryFragment.arrProItem,
 * and the header values sent on save come from that class's other static fields. Clicking a row
 * loads it into the form and switches the add button to update mode, and the next add click writes
 * back to that position instead of appending. strCheck decides the title, whether the job-work
 * button shows, and which record id and job-work flag are sent.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateProductionEnterySecondstepFragment extends Fragment {

    Button btnprocessadd, btnjobwork,btnproductionadd;
    ListView lstproductionenterylist;
    AutoCompleteTextView atxtproductionname;
    EditText edtqty,edtamt,edtrate,edtavaqty;
    CreateProcessItemListAdapter processdataAdapter;
    PartyListAdapter finishproductdataAdapter;
    /**
     * Item number of the last item picked from the dropdown or loaded from a clicked row. It is
     * null until one of those happens and is not cleared after a row is saved, so a later add with
     * the same name still passes the match check.
     */
    String partyno;
    PartyListRowItem currentprodutionitem;
    /**
     * Position in arrProItem that an update overwrites. It only matters while isupdate is true.
     */
    Integer selectindex=0;

    /**
     * Mode flag. "0" is treated as a new entry, and "1" as an update of
     * CreateProductionEnteryFragment.updatedata.
     */
    String strCheck="";
    /**
     * True between a row click and the next successful add click. It makes that click overwrite
     * the row at selectindex instead of appending.
     */
    Boolean isupdate=false;
    AppFunctions objappfunctions=new AppFunctions();

    /**
     * The mode flag is kept in a field on the new instance and in the arguments Bundle.
     */
    public static CreateProductionEnterySecondstepFragment newInstance(String ischeck) {
        Bundle args = new Bundle();
        args.putString("strCheck", ischeck);
        CreateProductionEnterySecondstepFragment fragment = new CreateProductionEnterySecondstepFragment();
        fragment.strCheck = ischeck;
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.createproductionentery_secondstep, null, false);
        // The argument value replaces the field set by newInstance. Arguments survive re-creation
        // of the fragment by the system, but the field would fall back to an empty string.
        if (getArguments() != null) {
            strCheck = getArguments().getString("strCheck", strCheck);
        }
        btnprocessadd=(Button)view.findViewById(R.id.btnprocessadd);
        btnjobwork=(Button)view.findViewById(R.id.btnjobwork);
        btnproductionadd=(Button)view.findViewById(R.id.btnproductionadd);
        atxtproductionname=(AutoCompleteTextView)view.findViewById(R.id.atxtproductionname);
        edtamt=(EditText)view.findViewById(R.id.edtamt);
        edtavaqty=(EditText)view.findViewById(R.id.edtavaqty);
        edtqty=(EditText)view.findViewById(R.id.edtqty);
        edtrate=(EditText)view.findViewById(R.id.edtrate);
        lstproductionenterylist=(ListView)view.findViewById(R.id.lstproductionenterylist);

        // The adapter wraps the shared static list itself, so rows already in arrProItem show as
        // soon as the view is built.
        processdataAdapter = new CreateProcessItemListAdapter(getActivity().getApplicationContext(), CreateProductionEnteryFragment.arrProItem);
        lstproductionenterylist.setAdapter(processdataAdapter);
        lstproductionenterylist.setDivider(ContextCompat.getDrawable(getContext(),R.drawable.listdivider));
        lstproductionenterylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
                try {
                    // Loading a row puts the form in update mode before any field is filled. If
                    // parsing below throws, the mode stays on with the form partly filled.
                    btnprocessadd.setText("Update");
                    isupdate = true;
                    selectindex = position;
                    PartyListRowItem itemListViewItem = (PartyListRowItem) parent.getAdapter().getItem(position);
                    partyno = itemListViewItem.ItemNo;
                    // setText with false as the second argument needs API 17 and does not trigger
                    // dropdown filtering. On older devices the name field keeps its previous text.
                    if (Build.VERSION.SDK_INT >= 17) {
                        atxtproductionname.setText("" + itemfilter(partyno), false);
                    }
                    atxtproductionname.dismissDropDown();
                    edtqty.setText("" + itemListViewItem.fqty);
                    // A zero rate is shown as rate 1 with amount equal to the quantity. For
                    // example, a row with fqty "5" and rate 0 shows rate "1" and amount "5".
                    if (itemListViewItem.rate == 0) {
                        edtrate.setText("1");
                        edtamt.setText("" + itemListViewItem.fqty);
                    } else {
                        edtrate.setText("" + itemListViewItem.rate);
                        edtamt.setText("" + itemListViewItem.amount);
                    }
                    // When givenqty is zero, the available quantity falls back to fqty. For
                    // example, givenqty 0.0 and fqty "5" show "5".
                    if (Float.parseFloat(itemListViewItem.givenqty.toString()) == 0) {
                        edtavaqty.setText(itemListViewItem.fqty);
                    } else {
                        edtavaqty.setText("" + itemListViewItem.givenqty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnprocessadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IsDataValid checks only that fields are non-empty. Text that is not a number
                // is reported and nothing is saved.
                if(IsDataValid()) {
                    PartyListRowItem currentitem = new PartyListRowItem();
                    currentitem.partyname = atxtproductionname.getText().toString();
                    try {
                        currentitem.rate = Double.parseDouble(edtrate.getText().toString());
                        currentitem.givenqty = Double.parseDouble(edtavaqty.getText().toString());
                        currentitem.fqty = edtqty.getText().toString();
                        currentitem.amount = Double.parseDouble(edtamt.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getContext(), "Invalid number", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // partyno comes from the last dropdown pick or list-row click. A name that
                    // does not match that item is rejected.
                    if (partyno == null || !itemfilter(partyno).equals(currentitem.partyname)) {
                        atxtproductionname.setError("Invalid");
                        atxtproductionname.requestFocus();
                        return;
                    }
                    currentitem.ItemNo = partyno;

                    // Update copies each field onto the existing object at selectindex, which
                    // keeps the row's position in the list. Otherwise the new object is appended
                    // at the end.
                    if (isupdate) {
                        CreateProductionEnteryFragment.arrProItem.get(selectindex).ItemNo = currentitem.ItemNo;
                        CreateProductionEnteryFragment.arrProItem.get(selectindex).partyname = currentitem.partyname;
                        CreateProductionEnteryFragment.arrProItem.get(selectindex).rate = currentitem.rate;
                        CreateProductionEnteryFragment.arrProItem.get(selectindex).givenqty = currentitem.givenqty;
                        CreateProductionEnteryFragment.arrProItem.get(selectindex).fqty = currentitem.fqty;
                        CreateProductionEnteryFragment.arrProItem.get(selectindex).amount = currentitem.amount;
                    } else {
                        CreateProductionEnteryFragment.arrProItem.add(currentitem);
                    }
                    // Resets the form to add mode with quantity, amount and available quantity at
                    // 0 and rate at 1. The name field and partyno are left as they were.
                    btnprocessadd.setText("Add");
                    isupdate = false;
                    edtqty.setText("0");
                    edtamt.setText("0");
                    edtavaqty.setText("0");
                    edtrate.setText("1");
                    // A fresh adapter over the same list is set so the list view redraws with the
                    // changed or added row.
                    processdataAdapter = new CreateProcessItemListAdapter(getActivity().getApplicationContext(), CreateProductionEnteryFragment.arrProItem);
                    lstproductionenterylist.setAdapter(processdataAdapter);
                    lstproductionenterylist.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
                    lstproductionenterylist.deferNotifyDataSetChanged();
                }
            }
        });
        btnproductionadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AddNewProduction().execute();
            }
        });
        btnjobwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateProductionEnteryJobWorkerFragment fragment=CreateProductionEnteryJobWorkerFragment.newInstance(strCheck);
                getFragmentManager().beginTransaction().replace(R.id.fframeview,fragment).commit();
            }
        });
        // The job-work button shows only when job work is enabled globally, and only when the
        // entry is new or the record being updated is itself a job-work entry.
        if(MainActivity.isjobwork){
            if(strCheck.equals("0")){
                btnjobwork.setVisibility(View.VISIBLE);
            }
            else {
                if(CreateProductionEnteryFragment.updatedata.isjobwork){
                    btnjobwork.setVisibility(View.VISIBLE);
                }
                else {
                    btnjobwork.setVisibility(View.GONE);
                }
            }
        }
        else {
            btnjobwork.setVisibility(View.GONE);
        }
        finishproductdataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), CreateProductionEnteryFragment.arrItemList);
        atxtproductionname.setAdapter(finishproductdataAdapter);
        // On focus all text is selected and the full dropdown opens, so typing replaces the
        // current name.
        atxtproductionname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    atxtproductionname.selectAll();
                    atxtproductionname.showDropDown();
                }
            }
        });
        atxtproductionname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the item adapter and reopens the dropdown. Filtering
                // runs asynchronously, so the shown list can lag one keystroke behind.
                finishproductdataAdapter.getFilter().filter(s);
                finishproductdataAdapter.notifyDataSetChanged();
                atxtproductionname.showDropDown();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        atxtproductionname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

                PartyListRowItem carditem = (PartyListRowItem) parent.getAdapter().getItem(position);
                currentprodutionitem = carditem;
                // A dropdown pick is the only place besides a row click that sets partyno. Typing
                // a name without picking leaves partyno pointing at the earlier item, and the add
                // check then rejects the name.
                partyno = carditem.ItemNo;
                if (Build.VERSION.SDK_INT >= 17) {
                    atxtproductionname.setText(carditem.partyname, false);
                    atxtproductionname.setError(null);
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
        // Any strCheck other than "0" gets the update title.
        if (strCheck.equals("0")){
            getActivity().setTitle("Create Productioni Entery");
        }else {
            getActivity().setTitle("Update Production Update");
        }
    }

    /**
     * Checks run in order: name, quantity, amount, available quantity, rate. Only the first empty
     * field gets the error and focus, and the method returns false at once.
     */
    public boolean IsDataValid(){
        if(atxtproductionname.getText().length()<=0){
            atxtproductionname.setError("Invalid");
            atxtproductionname.requestFocus();
            return false;
        }else if(edtqty.getText().length()<=0){
            edtqty.setError("Invalid");
            edtqty.requestFocus();
            return false;
        }else if(edtamt.getText().length()<=0){
            edtamt.setError("Invalid");
            edtamt.requestFocus();
            return false;
        }else if(edtavaqty.getText().length()<=0){
            edtavaqty.setError("Invalid");
            edtavaqty.requestFocus();
            return false;
        }else if(edtrate.getText().length()<=0){
            edtrate.setError("Invalid");
            edtrate.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Looks up the name for an item number in CreateProductionEnteryFragment.arrItemList and
     * returns the first match. String.matches treats CCode as a regular expression that must match
     * the whole ItemNo. An unknown number gives an empty string, which never equals a non-empty
     * typed name.
     */
    public String itemfilter(String CCode){
        for(int i=0;i<CreateProductionEnteryFragment.arrItemList.size();i++){
            if(CreateProductionEnteryFragment.arrItemList.get(i).ItemNo.matches(CCode)){
                return CreateProductionEnteryFragment.arrItemList.get(i).partyname;
            }
        }
        return "";
    }
    /**
     * Sends the entry to the AddNewProduction operation off the UI thread. status and msg carry
     * the outcome from doInBackground to onPostExecute.
     */
    public class AddNewProduction extends AsyncTask<Void,Void,Void> {
        String status="", msg=null;
        ProgressDialog pd;
        public AddNewProduction() {
            // The dialog is built from the current activity, so the task must be constructed while
            // the fragment is attached.
            pd = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Saving Record \nPlease wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonsaveplaceorder = new JSONObject();
                JSONObject jsonproduction = new JSONObject();
                // The record id is sent only in update mode, so a create request carries no
                // pro_id.
                if(strCheck.equalsIgnoreCase("1")){
                    jsonproduction.put("pro_id", CreateProductionEnteryFragment.updatedata.ItemNo);
                }
                jsonproduction.put("pro_date", CreateProductionEnteryFragment.strdate);
                jsonproduction.put("pro_name", CreateProductionEnteryFragment.cpename);
                jsonproduction.put("item_no", CreateProductionEnteryFragment.cpeproductid);
                jsonproduction.put("note", CreateProductionEnteryFragment.cpenote);
                jsonproduction.put("qty", CreateProductionEnteryFragment.cpeqty);
                jsonproduction.put("avg_rate", CreateProductionEnteryFragment.avg_rate);
                // In update mode the job-work flag comes from the record being edited; for a new
                // entry it comes from the global setting.
                if(strCheck.equals("1")){
                    jsonproduction.put("isjobwork", CreateProductionEnteryFragment.updatedata.isjobwork);
                }
                else {
                    jsonproduction.put("isjobwork", MainActivity.isjobwork);
                }

                // Service and status fields are always sent as zero or empty from this screen.
                jsonproduction.put("jobworkerid", 0);
                jsonproduction.put("serviceid", 0);
                jsonproduction.put("sqty", 0.0);
                jsonproduction.put("srate", 0.0);
                jsonproduction.put("samount", 0.0);
                jsonproduction.put("prostatus", "");
                jsonproduction.put("compdate", "");
                jsonproduction.put("remark", "");

                JSONArray addaddProdution = new JSONArray();
                // One JSON object per row in arrProItem, in list order. An empty list sends an
                // empty "List" array.
                for (int i = 0; i < CreateProductionEnteryFragment.arrProItem.size(); i++) {
                    JSONObject jsonProduction = new JSONObject();
                    jsonProduction.put("ritemrate", CreateProductionEnteryFragment.arrProItem.get(i).rate);
                    jsonProduction.put("ritemno", CreateProductionEnteryFragment.arrProItem.get(i).ItemNo);
                    jsonProduction.put("ritemamount", CreateProductionEnteryFragment.arrProItem.get(i).amount);
                    jsonProduction.put("givenqty", CreateProductionEnteryFragment.arrProItem.get(i).givenqty);
                    jsonProduction.put("rqty", CreateProductionEnteryFragment.arrProItem.get(i).fqty);
                    addaddProdution.put(jsonProduction);
                }
                jsonproduction.put("List", addaddProdution);
                jsonsaveplaceorder.put("productiondetail", jsonproduction);
                // The request wrapper adds the session token, database name and year alongside the
                // production detail.
                jsonsaveplaceorder.put("token", AppFunctions.token);
                jsonsaveplaceorder.put("dbName", AppFunctions.Databasename);
                jsonsaveplaceorder.put("year", MainActivity.year);

                AppFunctions objservice=new AppFunctions();
                Object saveresponceobj = objservice.CallWebService("AddNewProduction", jsonsaveplaceorder, "UserOps.svc/");
                String strsaveresponce = String.valueOf(saveresponceobj);
                JSONObject jsonsaveresult = new JSONObject(strsaveresponce);
                // Only AddNewProductionResult.Status decides success. A missing key or an
                // unparseable response throws into the catch below.
                status = jsonsaveresult.getJSONObject("AddNewProductionResult").getString("Status");
                if(status.equals("Success")) {
                    jsonsaveresult.getJSONObject("AddNewProductionResult").getString("Message");

                }
                else{
                    // The server message is kept only for failures, and onPostExecute shows it.
                    msg= jsonsaveresult.getJSONObject("AddNewProductionResult").getString("Message");
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(pd.isShowing()){
                pd.dismiss();
            }
            // Messages are shown here, on the UI thread.
            if(status.equals("Success")){
                // On success the screen is replaced by the production list.
                // commitAllowingStateLoss avoids an exception if the activity state was already
                // saved while the request ran.
                ProductionEnteryListFragment fragment=new ProductionEnteryListFragment();
                getFragmentManager().beginTransaction().replace(R.id.fframeview,fragment).commitAllowingStateLoss();
            }
            // A failure with a server message shows that message as a toast. A failure without one
            // shows the network alert.
            if(!status.equals("Success") && msg!=null){
                Toast.makeText(getContext(), msg,Toast.LENGTH_LONG).show();
            }else if(!status.equals("Success")){
                objappfunctions.showAlertDialog(getContext(),"Network connection failed. \nPlease check your internet connection and try again.");
            }
        }
    }
}
