/*
 * Builds the screen for creating or updating a production process: a finished product picked from
 * a dropdown, a process name, a quantity, notes and a list of ingredient items with quantities.
 * GetProductList loads the product catalogue from the web service into arrItemList and attaches it
 * to both dropdowns. Picking from a dropdown stores that product's ItemNo in productid or partyno,
 * which later validation and saving read. The save button runs IsDataValid and then AddProcess,
 * which posts everything to AddNewProcess and, on success, swaps in ProductionItemListFragment.
 * When strCheck is "1", the fields are prefilled from arrProduction and the saved request carries
 * its process id.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateProductionFragment extends Fragment {

    Button btnproductionadd,btnadditem;
    /**
     * dataAdapter shows the ingredient rows added so far; itemadapter and productionitemadapter
     * back the two dropdowns and stay null until the product list has loaded.
     */
    PartyListAdapter dataAdapter,itemadapter,productionitemadapter;
    AutoCompleteTextView atxtitems,atxtproductionname;
    ListView lstproductionitems;
    /**
     * currentitem is the ingredient last picked from the dropdown, and currentprodutionitem is the
     * finished product last picked; arrProduction is the record whose values are copied into the
     * form in update mode.
     */
    PartyListRowItem currentitem,currentprodutionitem,arrProduction = new PartyListRowItem();
    EditText edtitemqty,edtqty,edtnotes,edtfinishname;
    /**
     * strCheck set to "1" selects update mode; partyno holds the finished product's ItemNo and
     * productid holds the picked ingredient's ItemNo.
     */
    String strCheck = "",partyno,productid;
    AppFunctions objappfunctions = new AppFunctions();
    /**
     * arrItemList holds the catalogue loaded from the server, and arrProductItem holds the
     * ingredient rows sent as the process List.
     */
    ArrayList<PartyListRowItem> arrItemList = new ArrayList<>(),arrProductItem = new ArrayList<>();
    /**
     * Sent as processid only in update mode.
     */
    Integer proprocessid;

    /**
     * Pass "1" to open the form in update mode; any other value gives the add button text.
     */
    public static CreateProductionFragment newInstance(String strcheck) {
        Bundle args = new Bundle();
        CreateProductionFragment fragment = new CreateProductionFragment();
        // The mode is kept in a field and in the arguments bundle.
        fragment.strCheck = strcheck;
        args.putString("strCheck", strcheck);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Fragments need a public no-argument constructor so the system can recreate them; on
     * recreation strCheck comes back from the arguments bundle.
     */
    public CreateProductionFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.createproduction, null, false);
        // Falls back to the field's current value when the bundle has no strCheck key.
        if (getArguments() != null)
            strCheck = getArguments().getString("strCheck", strCheck);

        btnproductionadd = view.findViewById(R.id.btnproductionadd);
        btnadditem = view.findViewById(R.id.btnitemadd);

        atxtitems = view.findViewById(R.id.atxtitems);
        atxtproductionname = view.findViewById(R.id.atxtproductionname);

        lstproductionitems = view.findViewById(R.id.lstproduction);

        edtqty = view.findViewById(R.id.edtqty);
        edtnotes = view.findViewById(R.id.edtnotes);
        edtitemqty = view.findViewById(R.id.edtitemqty);
        edtfinishname = view.findViewById(R.id.edtfinishname);

        btnproductionadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless the form passes validation; validation itself moves focus
                // to the first bad field.
                if (IsDataValid()) {
                    new AddProcess().execute();
                    atxtproductionname.requestFocus();

                }
            }
        });

        btnadditem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean validation = true;
                // currentitem is null until a dropdown entry is clicked after the field last
                // gained focus, so typed text alone never counts as a pick.
                if(currentitem == null){
                    atxtitems.setError("Select Item");
                    validation = false;
                }
                if(edtitemqty.getText().length()<=0){
                    edtitemqty.setError("Enter Qty");
                    validation = false;
                }

                // Both checks run before the result is used, so both fields can show their errors
                // at the same time.
                if(validation == true) {
                    String qty = edtitemqty.getText().toString();

                    // Each click appends a row, so adding the same item twice gives two rows.
                    arrProductItem.add(new PartyListRowItem(currentitem.partyname, productid, qty,1));
                    // The adapter is rebuilt over the whole list on each add rather than being
                    // notified of the new row.
                    dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), arrProductItem);
                    lstproductionitems.setAdapter(dataAdapter);
                    lstproductionitems.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
                    lstproductionitems.deferNotifyDataSetChanged();

                    atxtitems.requestFocus();
                }
            }
        });

        atxtitems.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing the pick on focus forces the user to choose again from the dropdown,
                // which the add-item check depends on.
                if(hasFocus){
                    currentitem = null;
                    atxtitems.selectAll();
                    atxtitems.showDropDown();
                }
            }
        });

        atxtitems.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The guard skips filtering while the product list is still loading or after the
                // load failed.
                if (itemadapter != null) {
                    itemadapter.getFilter().filter(s);
                    itemadapter.notifyDataSetChanged();
                    atxtitems.showDropDown();
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });

        atxtitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem selectedparty = (PartyListRowItem) adapterView.getAdapter().getItem(i);
                currentitem = selectedparty;
                productid = selectedparty.ItemNo;
                // setText with false sets the name without refiltering the dropdown; below API 17
                // neither the text nor the error is changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxtitems.setText(selectedparty.partyname, false);
                    atxtitems.setError(null);
                }
            }
        });

        atxtproductionname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // Only the pick is cleared here; partyno keeps the last ItemNo, and
                    // IsDataValid checks the typed name against it.
                    currentprodutionitem = null;
                    atxtproductionname.selectAll();
                    atxtproductionname.showDropDown();
                }
            }
        });

        atxtproductionname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (productionitemadapter != null) {
                    productionitemadapter.getFilter().filter(s);
                    productionitemadapter.notifyDataSetChanged();
                    atxtproductionname.showDropDown();
                }
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });


        atxtproductionname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem selectedparty = (PartyListRowItem) adapterView.getAdapter().getItem(i);
                currentprodutionitem = selectedparty;
                // partyno becomes fproductid in the saved process and is what IsDataValid checks
                // the typed name against.
                partyno = selectedparty.ItemNo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxtproductionname.setText(selectedparty.partyname, false);
                    atxtproductionname.setError(null);
                }
            }
        });


        // onPostExecute runs on this same UI thread only after this method returns, so partyno set
        // in update mode below is ready when the loaded list resolves the product name.
        new GetProductList().execute();

        // The name dropdown is not filled here because names come from the catalogue that is still
        // loading.
        if(strCheck.equalsIgnoreCase("1"))
        {
            btnproductionadd.setText("Production Update");
            edtfinishname.setText(arrProduction.partyname);
            edtqty.setText(arrProduction.fqty);
            edtnotes.setText(arrProduction.note);

            // After this assignment, rows added with the add-item button go into arrProduction's
            // own list.
            arrProductItem = arrProduction.list;
            partyno = arrProduction.ItemNo;
            proprocessid = arrProduction.proprocessid;

            dataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), arrProductItem);
            lstproductionitems.setAdapter(dataAdapter);
            lstproductionitems.setDivider(ContextCompat.getDrawable(getContext(), R.drawable.listdivider));
            lstproductionitems.deferNotifyDataSetChanged();


        }
        else {
            btnproductionadd.setText("Production Add");
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only "0" gives the create title; any other value, not just "1", gives the update title.
        if(strCheck.equals("0")) {
            getActivity().setTitle("Create Production");
        }else{
            getActivity().setTitle("Update Production");
        }

    }

    /**
     * Checks in order the finished product, the process name and the quantity, and stops at the
     * first failure after marking it and moving focus there. For the first check, the typed text
     * must equal the name that itemfilter finds for partyno; if the catalogue has not loaded,
     * itemfilter returns an empty string, so any typed name fails. A quantity that is present is
     * still rejected when parseOrZero gives zero or less.
     */
    public boolean IsDataValid()
    {
        // The typed name must match the product held in partyno. An empty
        // ingredient list is not rejected and is sent as an empty List.
        if (atxtproductionname.getText().length() <= 0 || partyno == null
                || !atxtproductionname.getText().toString().equals(itemfilter(partyno))) {
            atxtproductionname.setError("Invalid");
            atxtproductionname.requestFocus();
            return false;
        }
        if (edtfinishname.getText().length() <= 0) {
            edtfinishname.setError("Invalid");
            edtfinishname.requestFocus();
            return false;
        }
        if (edtqty.getText().length() <= 0 || AppFunctions.parseOrZero(edtqty.getText().toString()) <= 0) {
            edtqty.setError("Invalid");
            edtqty.requestFocus();
            return false;
        }
        return true;
    }


    // Loads the product list used by both item pickers
    private class GetProductList extends AsyncTask<Void, Void, Void> {

        /**
         * The cast requires the host activity to be MainActivity; the bar is read when the task is
         * constructed.
         */
        ProgressBar pd = ((MainActivity)getActivity()).mainprogressbar;
        Object result;
        JSONObject jsnmainparam = new JSONObject(),jsnparams = new JSONObject();

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);
            try
            {
                // A failure here is ignored, so the request would go out without these keys.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            }
            catch (Exception ex) {}
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread; the raw response is kept for onPostExecute to parse.
            result = objappfunctions.CallWebService("GetListOfProducts",jsnparams,"UserOps.svc/");
            return null;
        }
        
        @Override
        protected void onPostExecute(Void unused)
        {
            try
            {
                // A null response returns quietly, leaving both dropdowns without an adapter.
                if(result!=null)
                {
                    jsnmainparam = new JSONObject(String.valueOf(result));
                    jsnmainparam = jsnmainparam.getJSONObject("GetListOfProductsResult");
                    // Any status other than Success also returns quietly with no message.
                    if(jsnmainparam.getString("Status").equalsIgnoreCase("Success"))
                    {
                        JSONArray jarr = jsnmainparam.getJSONArray("List");
                        for(int i=0;i<jarr.length();i++)
                        {
                            JSONObject obj = jarr.getJSONObject(i);
                            PartyListRowItem pli = new PartyListRowItem();
                            // getString and getBoolean throw when a key is missing, so one
                            // incomplete product aborts the whole loop and ends in the network
                            // alert below.
                            pli.ItemNo = "" + obj.getString("ItemNo");
                            pli.partyname = "" + obj.getString("ItemName");
                            pli.GroupId = "" + obj.getString("GroupId");
                            pli.CompanyId = "" + obj.getString("CompanyId");
                            pli.ItemType = "" + obj.getString("ItemType");
                            pli.Unit = "" + obj.getString("Unit");
                            pli.SaleRate = "" + obj.getString("SaleRate");
                            pli.PurRate = "" + obj.getString("PurRate");
                            pli.GSTRate = "" + obj.getString("GSTRate");
                            pli.RateType = "" + obj.getString("ratetype");
                            pli.HSNCode = "" + obj.getString("HSNCode");
                            pli.mrp = "" + obj.getString("mrp");
                            pli.packof = "" + obj.getString("packof");
                            pli.minqty = "" + obj.getString("minqty");
                            pli.opqty = "" + obj.getString("opqty");
                            pli.opamt = "" + obj.getString("opamt");
                            pli.minsrate ="" + obj.getString("minsrate");
                            pli.maxsrate ="" + obj.getString("maxsrate");
                            pli.cessper ="" + obj.getString("cessper");
                            pli.cesspcs ="" + obj.getString("cesspcs");
                            pli.barcode ="" + obj.getString("barcode");
                            pli.nameguj ="" + obj.getString("nameGuj");
                            pli.discountper ="" + obj.getString("discountper");
                            pli.itemcode ="" + obj.getString("itemcode");
                            pli.showitem = obj.getBoolean("showitem");
                            pli.inventorycount = obj.getBoolean("inventorycount");


                            arrItemList.add(pli);
                        }

                        // Both dropdowns are built over the same arrItemList, and the list is
                        // appended to without being cleared first.
                        itemadapter = new PartyListAdapter(getActivity(), arrItemList);
                        atxtitems.setAdapter(itemadapter);

                        productionitemadapter = new PartyListAdapter(getActivity(), arrItemList);
                        atxtproductionname.setAdapter(productionitemadapter);


                        // In update mode the product name is shown only now, once itemfilter can
                        // look partyno up in the loaded catalogue.
                        if(strCheck.equals("1"))
                        {
                           //Production Name
                            atxtproductionname.setText(""+itemfilter(partyno), false);
                            atxtproductionname.setError(null);
                        }

                    }
                }
            }
            catch (Exception ex)
            {
                // Any parse or key error is reported as a connection failure.
                objappfunctions.showAlertDialog(getContext(), "Network connection failed.\nPlease connect internet and try again.");
            }
            // The progress bar is hidden on every path, including failures.
            if(pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }

    }

    // Saves a new or updated production process
    public class AddProcess extends AsyncTask<Void, Void,Void>
    {
        JSONObject jsnmainparam;
        JSONObject jsnparams = new JSONObject();
        JSONObject jsnmainparams = new JSONObject();
        JSONArray jsnitemlistarr = new JSONArray();
        ProgressDialog pd;
        Object returnobject;

        String status = "", strmessage = null;

        /**
         * The dialog is built from getActivity(), so the task must be created while the fragment
         * is attached.
         */
        public AddProcess()
        {
            jsnparams = new JSONObject();
            jsnitemlistarr = new JSONArray();
            jsnmainparams = new JSONObject();
            pd=new ProgressDialog(getActivity());
            status = "";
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
        protected Void doInBackground(Void... params) {
            try
            {
                // Only update mode sends processid; without it the same AddNewProcess call is made
                // with no process id.
                if (strCheck.equalsIgnoreCase("1")) {
                    jsnparams.put("processid", proprocessid);
                }

                    // Each ingredient row becomes an object with productid and quantity; an empty
                    // list is sent as an empty array.
                    for(int i=0;i<arrProductItem.size();i++)
                    {
                        JSONObject objc = new JSONObject();
                        objc.put("productid",arrProductItem.get(i).ItemNo);
                        objc.put("quantity",arrProductItem.get(i).fqty);
                        jsnitemlistarr.put(objc);
                    }
                jsnparams.put("processname", edtfinishname.getText().toString());
                jsnparams.put("fproductid", partyno);
                jsnparams.put("fqty", edtqty.getText().toString());
                jsnparams.put("note", edtnotes.getText().toString());
                //insert the ingredient item list into the process object
                jsnparams.put("List",jsnitemlistarr);


                // The server expects the process nested under the "process" key, with the database
                // name and token beside it.
                jsnmainparams.put("process", jsnparams);
                jsnmainparams.put("dbName", AppFunctions.Databasename);
                jsnmainparams.put("token", AppFunctions.token);

                String strurl = "AddNewProcess";
                AppFunctions objappfunctions = new AppFunctions();
                returnobject = objappfunctions.CallWebService(strurl, jsnmainparams, "UserOps.svc/");
                // When the call returns null, String.valueOf gives "null", which is not a JSON
                // object, so this throws and status stays empty.
                jsnmainparam = new JSONObject(String.valueOf(returnobject));
                status = jsnmainparam.getJSONObject("AddNewProcessResult").getString("Status");
                // The check is case-sensitive, unlike the status check in GetProductList.
                if (status.equals("Success")) {
                    strmessage = jsnmainparam.getJSONObject("AddNewProcessResult").getString("Message");
                } else {
                    strmessage = jsnmainparam.getJSONObject("AddNewProcessResult").getString("Message");
                }

            }
            catch (Exception ex)
            {
                // After any exception here, status is empty unless it was already read, and
                // strmessage is null unless the Message was read, so onPostExecute shows the
                // network alert.
                if (pd.isShowing())
                    pd.dismiss();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused)
        {
            super.onPostExecute(unused);
            if (pd.isShowing())
                pd.dismiss();
            // The list and messages are shown here, on the UI thread.
            if (status.equals("Success")) {
                // On success the form is replaced in the main frame by the production list, so the
                // entered values are not kept.
                ProductionItemListFragment productionItemListFragment = new ProductionItemListFragment();
                getFragmentManager().beginTransaction().replace(R.id.fframeview, productionItemListFragment).commit();
            }
            else if (strmessage != null)
                Toast.makeText(getContext(), strmessage, Toast.LENGTH_LONG).show();
            else if (!status.equals("Success"))
                objappfunctions.showAlertDialog(getContext(), "Network connection failed. \nPlease check your internet connection and try again.");

        }
    }

    /**
     * Returns the name of the first catalogue entry whose ItemNo matches productid, or an empty
     * string when none matches or the list is empty. String.matches treats productid as a regular
     * expression that must match the whole ItemNo, so a plain id such as 12 matches only the
     * ItemNo 12. A null productid throws, which is why IsDataValid checks partyno for null first.
     */
    public String itemfilter(String productid)
    {
        for(int i=0;i<arrItemList.size();i++)
        {
            if(arrItemList.get(i).ItemNo.matches(productid))
            {
                return arrItemList.get(i).partyname;
            }
        }
        return "";
    }
}
