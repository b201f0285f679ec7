/*
 * Shows a form for creating or updating a product and sends it to a remote web service.
 * onCreateView binds the widgets and wires spinner listeners that copy each selection into a
 * string field. It then starts GetProductInitialValues, which fetches the company, group, unit,
 * product-type and rate-type lists and fills the matching spinners. When strCheck is "1", that
 * task also preselects and pre-fills values from arrProduct. The save button runs IsDataValid and
 * then AddProduct, which reads the form, substitutes defaults for empty fields and posts the
 * product. Spinner positions index straight into the parallel id lists, so each list and its
 * adapter must keep the same order.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateProductFragment extends Fragment {

    /**
     * Bound in onCreateView; apart from the four required fields, most are read only when
     * AddProduct builds its request.
     */
    EditText edtwsrate,edtmrp,edtopqty,edtopamt,edtpackof,edtminqty,edtminsrate,edtmaxsrate,edtbarcode,edtcessper,edtcessrp,edtdisc,edtitemalias,edtitemcode,edtnameguj,edthsncode,edtsalerate,edtpurchaserate;
    CheckBox chkshowitem,chkinventorycount;
    EditText edtitemname;
    Spinner spnpartytype,spncreditdebit,spnRegType,spnItemgroup,spnproducttype,spnunittype;
    SharedPreferences sharedData;
    BillRowItem selectedbill =  new BillRowItem();
    Button btnsave;
    /**
     * Supplies the values pre-filled into the form, and the ItemNo sent, when strCheck is "1".
     */
    PartyListRowItem arrProduct = new PartyListRowItem();
    /**
     * GST rate strings, filled only by newInstance; a fragment made with the no-arg constructor
     * gets an empty list and an empty GST spinner.
     */
    ArrayList<String> arrPartyType = new ArrayList<String>();
    SpinnerRefByAdapter partytypeadapter,creditdebitadapter,regtypeadapter,partystateadapter,unitadapter,producttypeadapter;
    /**
     * "0" gives the "Add" button and "Create Product" title; "1" pre-fills the form and sends
     * ItemNo; any other value gets the "Update" labels but no pre-fill.
     */
    String strCheck = "";
    AppFunctions objapp =  new AppFunctions();
    String strType = "";
    String strReport = "";
    /**
     * Selection holders, set by the spinner listeners and read by AddProduct; one still null at
     * save time is dropped from the request, because org.json's put removes a key whose value is
     * null.
     */
    String strGstRate,strpartytype,strpartystate,strcredit,strRateType,strCompanyId,strGroupid,strUnit,strItemType,strItemName;

    /**
     * Kept parallel with arrCompId, so the spinner position that shows a name also indexes that
     * company's id.
     */
    ArrayList<String> arrCompName =  new ArrayList<String>();
    ArrayList<String> arrCompId =  new ArrayList<String>();
    /**
     * Group names for spnItemgroup, parallel with the group ids in arrstateid.
     */
    ArrayList<String> arrPartyState =  new ArrayList<String>();
    String strregtype;
    /**
     * Rate-type strings for spnRegType; the GST listener selects its position 0 or 2.
     */
    ArrayList<String> arrRegisterType =  new ArrayList<String>();
    ArrayList<String> arrstateid =  new ArrayList<String>();
    ArrayList<String> arrItemUnits =  new ArrayList<String>();
    ArrayList<String> arrProducttypes =  new ArrayList<String>();
    public CreateProductFragment() {
    }

    /**
     * Builds the fragment with its mode flag and the fixed GST rate list; list order sets spinner
     * positions, so "0.00" is position 0.
     */
    public static CreateProductFragment newInstance(String strCheck) {
        CreateProductFragment fragment = new CreateProductFragment();
        fragment.strCheck = strCheck;
        fragment.arrPartyType.add("0.00");
        fragment.arrPartyType.add("0.10");
        fragment.arrPartyType.add("0.25");
        fragment.arrPartyType.add("3.00");
        fragment.arrPartyType.add("5.00");
        fragment.arrPartyType.add("12.00");
        fragment.arrPartyType.add("18.00");
        fragment.arrPartyType.add("28.00");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.createproductfragment, container, false);
        sharedData = getActivity().getSharedPreferences("SampleShopData", Context.MODE_PRIVATE);
        // The task's onPostExecute runs on the UI thread only after onCreateView returns, so the
        // widget fields bound below are already set when it fills them.
        new GetProductInitialValues().execute();
        chkshowitem = (CheckBox) view.findViewById(R.id.chkshowthisitem);
        chkinventorycount = (CheckBox) view.findViewById(R.id.chkinventorycount);
        // From XML
        edtwsrate  =(EditText) view.findViewById(R.id.edtwsalerate);
        edtmrp  =(EditText) view.findViewById(R.id.edtmrp);
        edtopqty  =(EditText) view.findViewById(R.id.edtopqty);
        edtopamt  =(EditText) view.findViewById(R.id.edtopamt);
        edtpackof  =(EditText) view.findViewById(R.id.edtpackof);
        edtminqty  =(EditText) view.findViewById(R.id.edtminqty);
        edtminsrate  =(EditText) view.findViewById(R.id.edtminsrate);
        edtmaxsrate  =(EditText) view.findViewById(R.id.edtmaxsrate);
        edtbarcode  =(EditText) view.findViewById(R.id.edtbarcode);
        edtcessper  =(EditText) view.findViewById(R.id.edtcessper);
        edtcessrp  =(EditText) view.findViewById(R.id.edtcessrs);
        edtdisc  =(EditText) view.findViewById(R.id.edtdiscount);
        edtitemalias  =(EditText) view.findViewById(R.id.edtitemalias);
        edtitemcode  =(EditText) view.findViewById(R.id.edtitemcode);
        edtnameguj  =(EditText) view.findViewById(R.id.edtproductnameguj);
        edthsncode  =(EditText) view.findViewById(R.id.edtHSNCode);
        edtsalerate  =(EditText) view.findViewById(R.id.edtsalerate);
        edtpurchaserate  =(EditText) view.findViewById(R.id.edtPurchaseRate);
        edtitemname  =(EditText) view.findViewById(R.id.edtitemname);
        // Spinner From XML

        spnpartytype  =(Spinner) view.findViewById(R.id.spnpartytype);
        spncreditdebit  =(Spinner) view.findViewById(R.id.spncreditdebittype);
        spnRegType  =(Spinner) view.findViewById(R.id.spnregtype);
        spnItemgroup  =(Spinner) view.findViewById(R.id.spnitemgroup);
        spnunittype  =(Spinner) view.findViewById(R.id.spnUnit);
        spnproducttype  =(Spinner) view.findViewById(R.id.spnprodtype);

        // GST SELECTION
        partytypeadapter = new SpinnerRefByAdapter(getContext(), arrPartyType);
        spnpartytype.setAdapter(partytypeadapter);
        spnpartytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                strGstRate = (String) parent.getAdapter().getItem(position);
                // Any rate other than "0.00" locks the rate type to position 2; choosing "0.00"
                // unlocks it and resets it to position 0. Example: picking "18.00" forces the
                // third rate-type entry.
                if(!strGstRate.equalsIgnoreCase("0.00")){
                    spnRegType.setEnabled(false);
                    spnRegType.setSelection(2, true);
                }else{
                    spnRegType.setEnabled(true);
                    spnRegType.setSelection(0, true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spnRegType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                // Stores the displayed rate-type text itself, not an index or id.
                strRateType = (String) parent.getAdapter().getItem(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spnItemgroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                // Maps the position to the group id in arrstateid, so the request carries the id
                // rather than the shown group name.
                strGroupid = arrstateid.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spncreditdebit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                // Stores the company id that is parallel to the selected company name.
                strCompanyId = arrCompId.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spnproducttype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                strItemType = arrProducttypes.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spnunittype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
                strUnit = arrItemUnits.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        btnsave  = (Button) view.findViewById(R.id.btnpartysave);
        // Any value other than "0" labels the button "Update".
        if(strCheck.equalsIgnoreCase("0")){
            btnsave.setText("Add");
        }else{
            btnsave.setText("Update");
        }
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An invalid form does nothing visible: no message is shown and no request is
                // sent.
                if (IsDataValid()){
                    // The name is upper-cased on the UI thread before the task starts; for example
                    // "rice" is sent as "RICE".
                    strItemName  = edtitemname.getText().toString().toUpperCase();
                    new AddProduct().execute();
                }
            }
        });
        // Fills only the four required fields here; spinner selections and the remaining fields
        // are applied after the lookup lists arrive.
        if(strCheck.equalsIgnoreCase("1")){
            edtitemname.setText(arrProduct.partyname);
            edtsalerate.setText(arrProduct.SaleRate);
            edthsncode.setText(arrProduct.HSNCode);
            edtpurchaserate.setText(arrProduct.PurRate);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(strCheck.equalsIgnoreCase("0")){
            getActivity().setTitle("Create Product");
         }else{
            getActivity().setTitle("Update Product");
        }
    }

    /**
     * Requires purchase rate, sale rate, item name and HSN code to be non-empty. The comparison is
     * exact, so a single space passes. Because of this check, AddProduct's "0" defaults for those
     * three fields are not reached from the save button.
     */
    private Boolean IsDataValid() {
        if (edtpurchaserate.getText().toString().equals("")){
            return false;
         }else if (edtsalerate.getText().toString().equals("")){
            return false;
        }else if (edtitemname.getText().toString().equals("")){
            return false;
        }else if (edthsncode.getText().toString().equals("")){
            return false;
         }else{
            return true;
        }
    }

    /**
     * Loads the lookup lists once per onCreateView and fills all spinners except the GST one, plus
     * the edit-mode fields.
     */
    public class GetProductInitialValues  extends AsyncTask<Void, Void, Void> {

        JSONObject jsnparams = new JSONObject();
        JSONArray jsnItemCompanies = new JSONArray();
        JSONArray jsnItemGroups = new JSONArray();
        JSONArray jsnItemUnits = new JSONArray();
        JSONArray jsnProductTypes = new JSONArray();
        JSONArray jsnReateType = new JSONArray();
        JSONObject jsonresultinitalvalue  = new JSONObject();
        String status = "";
        boolean blnNetworkFailed = false;
        // Progress dialog
        ProgressDialog pd = new ProgressDialog(getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Get Data \nPlease wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The request carries only the database name and token held statically in
                // AppFunctions.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
                AppFunctions objclsweb =  new AppFunctions();
                Object jsonResult = objclsweb.CallWebService("GetProductInitialsValue", jsnparams, "UserOps.svc/");
                // A null result becomes the string "null", which JSONObject rejects; that
                // exception lands in the catch below like any network error.
                JSONObject jsonresult = new JSONObject(String.valueOf(jsonResult));
                jsonresultinitalvalue = jsonresult.getJSONObject("GetProductInitialsValueResult");
                status = jsonresultinitalvalue.getString("Status");
            }catch (Exception e){
                // Any failure, whether transport, parsing or a missing Status, sets this flag and
                // leaves status empty, so onPostExecute fills no spinners.
                blnNetworkFailed = true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pd.isShowing())
                pd.dismiss();
            if (blnNetworkFailed){
                objapp.showAlertDialog(getContext(),"Network connection failed. \nPlease check your internet connection and try again.");
            }
            // Only a "Success" status (any case) fills the lists; any other status leaves the
            // spinners empty without a message.
            if(status.equalsIgnoreCase("Success")){
                try {
                    jsnItemCompanies = jsonresultinitalvalue.getJSONArray("ItemCompanies");
                    jsnItemGroups = jsonresultinitalvalue.getJSONArray("ItemGroups");
                    jsnItemUnits = jsonresultinitalvalue.getJSONArray("ItemUnits");
                    jsnProductTypes  = jsonresultinitalvalue.getJSONArray("ProductTypes");
                    jsnReateType  = jsonresultinitalvalue.getJSONArray("ReateType");
                    JSONObject obj = new JSONObject();
                    // Each company object must have CompanyId and CompanyName; a missing key
                    // throws and stops all later filling.
                    for (int i = 0; i < jsnItemCompanies.length(); i++)
                    {
                        String strgroupname = new String();
                        String strgroupid = new String();
                        obj = jsnItemCompanies.getJSONObject(i);
                        strgroupid = obj.getString("CompanyId");
                        strgroupname = obj.getString("CompanyName");
                        arrCompName.add(strgroupname);
                        arrCompId.add(strgroupid);
                    }
                    obj = new JSONObject();
                    // Group names and ids go into arrPartyState and arrstateid, which back
                    // spnItemgroup.
                    for (int i = 0; i < jsnItemGroups.length(); i++) {
                        String strgroupname = new String();
                        String strgroupid = new String();
                        obj = jsnItemGroups.getJSONObject(i);
                        strgroupid = obj.getString("GroupId");
                        strgroupname = obj.getString("GroupName");
                        arrPartyState.add(strgroupname);
                        arrstateid.add(strgroupid);
                    }
                    // Units, product types and rate types arrive as plain string arrays and are
                    // stored as shown.
                    for (int i = 0; i < jsnItemUnits.length(); i++) {
                        String strgroupname = new String();
                        strgroupname = jsnItemUnits.getString(i);
                        arrItemUnits.add(strgroupname);
                    }
                    for (int i = 0; i < jsnProductTypes.length(); i++) {
                        String strgroupname = new String();
                        strgroupname = jsnProductTypes.getString(i);
                        arrProducttypes.add(strgroupname);
                    }
                    for (int i = 0; i < jsnReateType.length(); i++) {
                        String strgroupname = new String();
                        strgroupname = jsnReateType.getString(i);
                        arrRegisterType.add(strgroupname);
                    }

                    // Adapters are created only after every list is complete. Once a spinner gets
                    // a non-empty adapter it selects its first entry, and its listener then sets
                    // the matching str field.
                    creditdebitadapter = new SpinnerRefByAdapter(getContext(), arrCompName);
                    regtypeadapter = new SpinnerRefByAdapter(getContext(), arrRegisterType);
                    partystateadapter = new SpinnerRefByAdapter(getContext(), arrPartyState);
                    unitadapter = new SpinnerRefByAdapter(getContext(), arrItemUnits);
                    producttypeadapter = new SpinnerRefByAdapter(getContext(), arrProducttypes);
                    spnItemgroup.setAdapter(partystateadapter);
                    spncreditdebit.setAdapter(creditdebitadapter);
                    spnunittype.setAdapter(unitadapter);
                    spnproducttype.setAdapter(producttypeadapter);
                    spnRegType.setAdapter(regtypeadapter);
                    // In update mode each spinner is moved to the product's stored value; indexOf
                    // yields -1 when that value is not in the list.
                    if(strCheck.equalsIgnoreCase("1")){
                        if(arrCompId.size()>0){
                            spncreditdebit.setSelection(arrCompId.indexOf(arrProduct.CompanyId), true);
                        }
                        if(arrstateid.size()>0){
                            spnItemgroup.setSelection(arrstateid.indexOf(arrProduct.GroupId), true);
                        }
                        if (arrPartyType.size()>0){
                            // strGstRate is set directly so it holds the product's rate whether or
                            // not the selection listener runs.
                            strGstRate =  arrProduct.GSTRate;
                            spnpartytype.setSelection(arrPartyType.indexOf(arrProduct.GSTRate));
                        }
                        if(arrItemUnits.size()>0){
                            spnunittype.setSelection(arrItemUnits.indexOf(arrProduct.Unit));
                        }
                        if(arrRegisterType.size()>0){
                            spnRegType.setSelection(arrRegisterType.indexOf(arrProduct.RateType), true);
                        }
                        if(arrProducttypes.size()>0){
                            spnproducttype.setSelection(arrProducttypes.indexOf(arrProduct.ItemType), true);
                        }

                        // The remaining product fields are copied as stored, including the two
                        // checkbox states.
                        edtmrp.setText(arrProduct.mrp);
                        edtpackof.setText(arrProduct.packof);
                        edtminqty.setText(arrProduct.minqty);
                        edtopqty.setText(arrProduct.opqty);
                        edtopamt.setText(arrProduct.opamt);
                        edtminsrate.setText(arrProduct.minsrate);
                        edtmaxsrate.setText(arrProduct.maxsrate);
                        edtnameguj.setText(arrProduct.nameguj);
                        edtitemcode.setText(arrProduct.itemcode);
                        edtitemalias.setText(arrProduct.itemalias);
                        edtwsrate.setText(arrProduct.wsrate);
                        chkinventorycount.setChecked(arrProduct.inventorycount);
                        chkshowitem.setChecked(arrProduct.showitem);
                        edtdisc.setText(arrProduct.discountper);
                        edtbarcode.setText(arrProduct.barcode);
                        edtcessper.setText(arrProduct.cessper);
                        edtcessrp.setText(arrProduct.cesspcs);
                    }
                }
                catch (JSONException e) {
                    // A malformed list entry stops processing at that point; entries already added
                    // stay in the lists.
                    Toast.makeText(getContext() , "Something Wrong" , Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds the product JSON from the form, posts it, and reports the server's result.
     */
    public class AddProduct extends AsyncTask<Void, Void, Void> {

        JSONObject jsnparams = new JSONObject();
        JSONObject jsnmainparam = new JSONObject();
        JSONObject jsnBillObj = new JSONObject();
        JSONArray jsnBilldDetail = new JSONArray();
        String status = "";
        // Server message, shown on the UI thread after saving
        String strmessage = "";
        boolean blnNetworkFailed = false;
        // Progress dialog
        ProgressDialog pd = new ProgressDialog(getActivity());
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

            try {
                // Only update mode sends ItemNo; without it the request carries no product number.
                if(strCheck.equalsIgnoreCase("1")){
                    jsnparams.put("ItemNo", arrProduct.ItemNo);
                }
                jsnparams.put("ItemName", strItemName);
                jsnparams.put("GroupId", strGroupid);
                jsnparams.put("CompanyId", strCompanyId);
                jsnparams.put("ItemType", strItemType);
                jsnparams.put("Unit", strUnit);
                jsnparams.put("GSTRate", strGstRate);
                jsnparams.put("RateType", strRateType);
                // Each optional field is sent as typed, or as a default when empty. For example,
                // an empty MRP box sends "mrp":"0".
                if (edtsalerate.getText().length() > 0) {
                    jsnparams.put("SaleRate", edtsalerate.getText().toString());
                }else {
                    jsnparams.put("SaleRate", "0");
                }
                if (edtpurchaserate.getText().length() > 0) {
                    jsnparams.put("PurRate", edtpurchaserate.getText().toString());
                }else {
                    jsnparams.put("PurRate", "0");
                }
                jsnparams.put("HSNCode", edthsncode.getText().toString());
                // An empty HSN code is sent as "0".
                if (edthsncode.getText().length() > 0) {
                    jsnparams.put("HSNCode", edthsncode.getText().toString());
                }else {
                    jsnparams.put("HSNCode", "0");
                }
                if (edtmrp.getText().length() > 0) {
                    jsnparams.put("mrp",  edtmrp.getText().toString());
                }else {
                    jsnparams.put("mrp", "0");
                }

                // Pack size is the one numeric field that defaults to "1" rather than "0".
                if (edtpackof.getText().length() > 0) {
                    jsnparams.put("packof",  edtpackof.getText().toString());
                }else {
                    jsnparams.put("packof", "1");
                }
                if (edtminqty.getText().length() > 0) {
                    jsnparams.put("minqty",  edtminqty.getText().toString());
                }else {
                    jsnparams.put("minqty", "0");
                }
                if (edtopqty.getText().length() > 0) {
                    jsnparams.put("opqty",  edtopqty.getText().toString());
                }else {
                    jsnparams.put("opqty", "0");
                }
                if (edtopamt.getText().length() > 0) {
                    jsnparams.put("opamt",  edtopamt.getText().toString());
                }else {
                    jsnparams.put("opamt", "0");
                }
                if (edtminsrate.getText().length() > 0) {
                    jsnparams.put("minsrate",  edtminsrate.getText().toString());
                }else {
                    jsnparams.put("minsrate", "0");
                }
                if (edtmaxsrate.getText().length() > 0) {
                    jsnparams.put("maxsrate",  edtmaxsrate.getText().toString());
                }else {
                    jsnparams.put("maxsrate", "0");
                }
                if (edtcessper.getText().length() > 0) {
                    jsnparams.put("cessper",  edtcessper.getText().toString());
                }else {
                    jsnparams.put("cessper", "0");
                }
                if (edtcessrp.getText().length() > 0) {
                    jsnparams.put("cesspcs",  edtcessrp.getText().toString());
                }else {
                    jsnparams.put("cesspcs", "0");
                }
                // An empty barcode or item code is sent as the string "0".
                if (edtbarcode.getText().length() > 0) {
                    jsnparams.put("barcode",  edtbarcode.getText().toString());
                }else {
                    jsnparams.put("barcode", "0");
                }
                if (edtdisc.getText().length() > 0) {
                    jsnparams.put("discountper",  edtdisc.getText().toString());
                }else {
                    jsnparams.put("discountper", "0");
                }
                if (edtitemcode.getText().length() > 0) {
                    jsnparams.put("itemcode",  edtitemcode.getText().toString());
                }else {
                    jsnparams.put("itemcode", "0");
                }
                // Alias and the second-language name are sent as typed, even when empty.
                jsnparams.put("itemalias", edtitemalias.getText().toString());

                if (edtwsrate.getText().length() > 0) {
                    jsnparams.put("wsrate",  edtwsrate.getText().toString());
                }else {
                    jsnparams.put("wsrate", "0");
                }
                // Checkbox states go as JSON booleans, not strings.
                jsnparams.put("inventorycount", chkinventorycount.isChecked());
                jsnparams.put("showitem", chkshowitem.isChecked());
                jsnparams.put("nameGuj", edtnameguj.getText().toString());
                // Builds the body {"product": {...}, "dbName": ..., "token": ...}.
                jsnmainparam.put("product", jsnparams);
                jsnmainparam.put("dbName", AppFunctions.Databasename);
                jsnmainparam.put("token", AppFunctions.token);
                AppFunctions objclsweb =  new AppFunctions();
                Object jsonResult = objclsweb.CallWebService("AddNewProduct", jsnmainparam, "UserOps.svc/");
                JSONObject jsonresult = new JSONObject(String.valueOf(jsonResult));
                // Message is read for every status. A non-success status without a Message
                // leaves strmessage empty, and onPostExecute then shows the status itself.
                status = jsonresult.getJSONObject("AddNewProductResult").getString("Status");
                // For "Success" the Message key is mandatory: getString throws if it is missing,
                // and the catch below then reports a network failure.
                if (status.equalsIgnoreCase("Success")){
                    strmessage =  jsonresult.getJSONObject("AddNewProductResult").getString("Message");
                }else{
                    strmessage =  jsonresult.getJSONObject("AddNewProductResult").optString("Message");
                }
            }catch (Exception e){
                // Any exception, including an unexpected response shape, sets this flag and leaves
                // status empty.
                blnNetworkFailed = true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pd.isShowing()){
                pd.dismiss();
            }
            // After a failure the alert is shown and the form is replaced by ProductListFragment
            // in the fframeview container. Status is then empty, so neither branch below runs.
            if (blnNetworkFailed){
                objapp.showAlertDialog(getContext(),"Network connection failed. \nPlease check your internet connection and try again.");
                ProductListFragment listFragment = new ProductListFragment();
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.fframeview, listFragment).commit();
            }
            // On success only a toast is shown, and the form stays on screen.
            if (status.equalsIgnoreCase("Success")){
                Toast.makeText(getContext(), strmessage, Toast.LENGTH_LONG).show();
            }else if (status.length() > 0){
                objapp.showAlertDialog(getContext(), strmessage.length() > 0 ? strmessage : status);
            }
        }
    }

}
