/*
 * Loads the lookup lists and one stored sale bill from a web service, fills four pick-from-list
 * fields and a date with the bill's values, and on save passes the edited header to
 * UpdateBillAddItems. onCreateView attaches every listener, starts GetBillInitialValues and shows
 * today's date, which the task later replaces with the bill's own date. A field counts as chosen
 * only when its matching object on objnewbill is set, either by the loaded bill or by tapping a
 * dropdown row, and focusing a field clears that choice again. The static txtdate is shared with
 * the nested date dialog, which writes the picked date into it, and is nulled in onDestroyView.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateBillFragmentMain extends Fragment{

    AutoCompleteTextView atxttexttype,atxtparties,atxtcashdebit,atxtseries;
    PartyListSpinnerAdapter partadapter,cashadapter,seriesadapter,texttypeadapter;
    /**
     * Replaced by new lists in the background task, and read only in onPostExecute, when the
     * adapters are built.
     */
    ArrayList<PartyListRowItem> partylist=new ArrayList<PartyListRowItem>();
    /**
     * Unlike the other three lists, this one is never replaced: the task appends its two fixed
     * entries to the list created here.
     */
    ArrayList<PartyListRowItem> cashdebit=new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> texttype=new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> serieslist=new ArrayList<PartyListRowItem>();
    /**
     * Bill being edited. The task fills it from the server, dropdown picks overwrite its choice
     * fields, IsDataValid checks them, and save hands it on.
     */
    BillRowItem objnewbill=new BillRowItem();
    /**
     * Bill picked on the calling screen. Its partyid, Series and Bill_TYpe form the key of the
     * detail request.
     */
    PartyListRowItem mybill=new PartyListRowItem();
    ImageButton btnselectdate;
    Button btnsave;
    /**
     * Static so that the static SelectedDateFragment can write the picked date here without
     * holding a reference to this fragment.
     */
    static TextView txtdate;
    /**
     * The bill is stored straight into the field. The arguments Bundle stays empty.
     */
    public static UpdateBillFragmentMain newInstance(PartyListRowItem mybillobj) {
        Bundle args = new Bundle();
        UpdateBillFragmentMain fragment = new UpdateBillFragmentMain();
        fragment.setArguments(args);
        fragment.mybill=mybillobj;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView=inflater.inflate(R.layout.createbillmain,container,false);
        atxtparties=(AutoCompleteTextView)rootView.findViewById(R.id.atxtparties);
        atxtcashdebit=(AutoCompleteTextView)rootView.findViewById(R.id.atxtcashdebit);
        atxttexttype=(AutoCompleteTextView)rootView.findViewById(R.id.atxttype);
        atxtseries=(AutoCompleteTextView)rootView.findViewById(R.id.atxtseries);
        btnselectdate=(ImageButton)rootView.findViewById(R.id.btnselectdate);
        txtdate=(TextView)rootView.findViewById(R.id.txtdate);
        btnsave=(Button)rootView.findViewById(R.id.btnsave);

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IsDataValid()) {
                    // Only the date text the user sees is copied into billdate.partyname.
                    // billdate.partyid keeps the date loaded from the server.
                    objnewbill.billdate.partyname = txtdate.getText().toString();
                    UpdateBillAddItems addbill = UpdateBillAddItems.newInstance(objnewbill,mybill);
                    // Swaps this screen for the item screen inside fframeview. No back stack entry
                    // is added here.
                    getFragmentManager().beginTransaction().replace(R.id.fframeview,addbill).commit();

                }
            }
        });

        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reports back only through the static txtdate, not through a callback
                // to this fragment.
                DialogFragment newfrag=new SelectedDateFragment();
                newfrag.show(getFragmentManager(),"DatePicker");
            }
        });
        atxtseries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus forgets the current series, so the user must pick a row again
                // before IsDataValid accepts the field.
                if (b) {
                    objnewbill.series=null;
                    atxtseries.showDropDown();
                }
            }
        });
        atxtseries.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapters exist only after the task's onPostExecute, so typing before loading
                // ends filters nothing but still opens the popup.
                if (seriesadapter != null) seriesadapter.getFilter().filter(s);
                atxtseries.showDropDown();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        atxtcashdebit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    objnewbill.cashdebit=null;
                    atxtcashdebit.showDropDown();
                }
            }
        });
        atxtcashdebit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the other fields, this one filters in afterTextChanged, once the edit is
                // already applied.
                atxtcashdebit.showDropDown();
                if (cashadapter != null) cashadapter.getFilter().filter(s);
            }
        });
        atxttexttype.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    objnewbill.taxtype=null;
                    atxttexttype.showDropDown();
                }
            }
        });
        atxttexttype.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Opens the popup before the edit lands, in case it was closed.
                if (!atxttexttype.isPopupShowing())
                    atxttexttype.showDropDown();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (texttypeadapter != null) texttypeadapter.getFilter().filter(s);
                if (texttypeadapter != null) texttypeadapter.notifyDataSetChanged();
                atxttexttype.showDropDown();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        atxtparties.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The party choice is cleared only once the adapter exists. Focus arriving
                    // while loading is still running keeps the value the task is filling in.
                    if (partadapter != null) objnewbill.partyname=null;
                    atxtparties.showDropDown();
                }
            }
        });
        atxtparties.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (partadapter != null) partadapter.getFilter().filter(charSequence);
                if (partadapter != null) partadapter.notifyDataSetChanged();
                atxtparties.showDropDown();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });
        // Started after the text watchers are attached, so the setText calls in onPostExecute also
        // run those watchers.
        GetBillInitialValues getBillInitialValues=new GetBillInitialValues();
        getBillInitialValues.execute();

        atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row is read from the adapter, not from partylist, because filtering shifts
                // positions. For example, index 0 after typing one letter is the first match, not
                // the first party.
                PartyListRowItem obj=(PartyListRowItem)adapterView.getAdapter().getItem(i);
                objnewbill.partyname=obj;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxtparties.setText(obj.partyname,false);
                }
                // Picks move focus through the fields in this order: tax type, then cash or debit,
                // then party, then series. Each requestFocus runs the next field's focus listener,
                // which clears its choice and opens its dropdown.
                atxtseries.requestFocus();
            }
        });
        atxtcashdebit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem obj= (PartyListRowItem)adapterView.getAdapter().getItem(i);
                objnewbill.cashdebit=obj;
                atxtcashdebit.setText(obj.partyname,false);
                atxtparties.requestFocus();
            }
        });
        atxtseries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem obj= (PartyListRowItem)adapterView.getAdapter().getItem(i);
                objnewbill.series=obj;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxtseries.setText(obj.partyname,false);
                }
            }
        });
        atxttexttype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem obj= (PartyListRowItem)adapterView.getAdapter().getItem(i);
                objnewbill.taxtype=obj;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxttexttype.setText(obj.partyname,false);
                }
                atxtcashdebit.requestFocus();
            }
        });
        // Today's date, with the month abbreviation in the device's default locale, is shown until
        // the task writes the loaded bill's date over it.
        SimpleDateFormat dateformat=new SimpleDateFormat("dd-MMM-yyyy");
        String mydate =dateformat.format(Calendar.getInstance().getTime());
        txtdate.setText(mydate);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the field nulled, the date dialog and a late-finishing task skip the write. The
        // null checks in populateSetDate and onPostExecute depend on this.
        txtdate=null;
    }

    /**
     * Checks tax type, cash or debit, party, series and date in that order. Only the first failing
     * field gets the "Invalid" error and focus. A field passes only when it has text and a chosen
     * object. For example, a party name typed in full but never tapped in the list leaves
     * objnewbill.partyname null, so the check fails.
     */
    public boolean IsDataValid(){
        boolean bvalid=false;

        if (atxttexttype.getText().length()>0 && objnewbill.taxtype !=null) {
            if (atxtcashdebit.getText().length() > 0 && objnewbill.cashdebit !=null) {
                if (atxtparties.getText().length() > 0 && objnewbill.partyname !=null) {


                    if (atxtseries.getText().length()>0 && objnewbill.series !=null) {
                        if(txtdate.getText().length() > 0 && objnewbill.billdate !=null) {
                            bvalid = true;
                        }else{
                            bvalid = false;
                            txtdate.setError("Invalid");
                            txtdate.requestFocus();
                        }
                    } else {
                        bvalid = false;
                        atxtseries.setError("Invalid");
                        atxtseries.requestFocus();
                    }

                } else {
                    bvalid = false;
                    atxtparties.setError("Invalid");
                    atxtparties.requestFocus();
                }
            } else {
                bvalid = false;
                atxtcashdebit.setError("Invalid");
                atxtcashdebit.requestFocus();
            }
        }else {
            bvalid=false;
            atxttexttype.setError("Invalid");
            atxttexttype.requestFocus();
        }
        return bvalid;
    }

    /**
     * Runs two web calls one after the other off the UI thread. The first gets the lookup lists
     * and settings. The second, keyed by mybill, gets the stored bill.
     */
    class GetBillInitialValues extends AsyncTask<Void,Void,Void>{
        /**
         * Set in the catch and read in onPostExecute on the UI thread.
         */
        boolean loadfailed=false;

        @Override
        protected Void doInBackground(Void... voids) {
            AppFunctions myfunc=new AppFunctions();
            try {

                JSONArray jsonarrparty = new JSONArray();
                JSONArray jsonarrtaxtype = new JSONArray();
                JSONArray jsonarrseries = new JSONArray();
                JSONArray jsonArrItems = new JSONArray();

                JSONObject jsonobjData=new JSONObject();
                JSONArray jsonArrAgents = new JSONArray();
                JSONArray jsonArrTransport = new JSONArray();
                texttype = new ArrayList<PartyListRowItem>();
                jsonobjData.put("token", AppFunctions.token);
                // CallWebService's result is turned into a string and parsed as JSON. The payload
                // sits under GetBillInitialValuesResult.
                JSONObject myobj = new JSONObject(String.valueOf(myfunc.CallWebService("GetBillInitialValues", jsonobjData, "UserOps.svc/")));

                JSONObject myinnerobj=myobj.getJSONObject("GetBillInitialValuesResult");
                jsonarrparty=myinnerobj.getJSONArray("Parties");
                jsonarrtaxtype=myinnerobj.getJSONArray("TaxTypes");
                jsonarrseries=myinnerobj.getJSONArray("Series");
                jsonArrItems=myinnerobj.getJSONArray("Items");
                jsonArrAgents=myinnerobj.getJSONArray("Agents");
                jsonArrTransport=myinnerobj.getJSONArray("Transports");
                // Settings from the server go into MainActivity's static fields, where code
                // outside this class can read them.
                MainActivity.BillCalType=myinnerobj.getString("BillCalType");
                MainActivity.isRoundOff=myinnerobj.getBoolean("RoundOff");
                MainActivity.MyState=myinnerobj.getInt("UserStateId");
                PartyListRowItem obj;
                serieslist = new ArrayList<PartyListRowItem>();
                partylist = new ArrayList<PartyListRowItem>();
                texttype = new ArrayList<PartyListRowItem>();

                // Parties carry a name, an id and a state id. Tax types and series below are plain
                // string arrays, so each string serves as both name and id.
                for (int k = 0; k < jsonarrparty.length(); k++) {
                    obj = new PartyListRowItem();
                    obj.partyname = jsonarrparty.getJSONObject(k).getString("PartyName");
                    obj.partyid = jsonarrparty.getJSONObject(k).getString("PartyId");
                    obj.stateid = jsonarrparty.getJSONObject(k).getInt("StateId");
                    partylist.add(obj);
                }

                for (int k = 0; k < jsonarrtaxtype.length(); k++) {
                    obj = new PartyListRowItem();
                    obj.partyname = jsonarrtaxtype.getString(k);
                    obj.partyid = jsonarrtaxtype.getString(k);
                    texttype.add(obj);
                }


                for (int k = 0; k < jsonarrseries.length(); k++) {
                    obj = new PartyListRowItem();
                    obj.partyname = jsonarrseries.getString(k);
                    obj.partyid = jsonarrseries.getString(k);
                    serieslist.add(obj);
                }
                ItemDetailRowItem objitem;
                // The full item catalogue, kept on the bill separately from the bill's own lines
                // loaded further down.
                objnewbill.allitems = new ArrayList<ItemDetailRowItem>();
                for (int intitem = 0; intitem < jsonArrItems.length(); intitem++) {
                    objitem = new ItemDetailRowItem();
                    objitem.ItemName = jsonArrItems.getJSONObject(intitem).getString("ItemName");
                    objitem.Cess1 = jsonArrItems.getJSONObject(intitem).getDouble("Cess1");
                    objitem.Cess2= jsonArrItems.getJSONObject(intitem).getDouble("Cess2");
                    objitem.Disc= jsonArrItems.getJSONObject(intitem).getDouble("Disc");
                    objitem.GstSlab= jsonArrItems.getJSONObject(intitem).getDouble("GstSlab");
                    objitem.Pack= jsonArrItems.getJSONObject(intitem).getDouble("Pack");
                    objitem.Qty= jsonArrItems.getJSONObject(intitem).getDouble("Qty");
                    objitem.SaleRate= jsonArrItems.getJSONObject(intitem).getDouble("SaleRate");
                    objitem.ItemNo= jsonArrItems.getJSONObject(intitem).getString("ItemNo");
                    objnewbill.allitems.add(objitem);
                }
                objnewbill.allagents = new ArrayList<PartyListRowItem>();
                for (int i = 0; i < jsonArrAgents.length(); i++) {
                    obj = new PartyListRowItem();
                    obj.partyname = jsonArrAgents.getJSONObject(i).getString("AgentName");
                    obj.partyid = jsonArrAgents.getJSONObject(i).getString("AgentNo");
                    objnewbill.allagents.add(obj);
                }

                objnewbill.alltransports = new ArrayList<PartyListRowItem>();
                for (int i = 0; i < jsonArrTransport.length(); i++) {
                    obj = new PartyListRowItem();
                    obj.partyname = jsonArrTransport.getJSONObject(i).getString("TransportName");
                    obj.partyid = jsonArrTransport.getJSONObject(i).getString("TransportNo");
                    objnewbill.alltransports.add(obj);
                }
                // Cash and Debit are fixed entries, not loaded from the server. Running the task
                // again would append a second pair.
                obj=new PartyListRowItem();
                obj.partyid="Cash";
                obj.partyname="Cash";
                PartyListRowItem obj1=new PartyListRowItem();
                obj1.partyname="Debit";
                obj1.partyid="Debit";
                cashdebit.add(obj);
                cashdebit.add(obj1);

                // These keys are read only after all the lists are built, so a missing key here
                // fails after the lists are filled but before the detail request.
                MainActivity.PackMultiplication=myinnerobj.getBoolean("PackMultiQty");
                MainActivity.PackCol=myinnerobj.getBoolean("PackCol");
                MainActivity.IsDiscCal=myinnerobj.getBoolean("DisCalType");

                JSONObject billdetailobj=new JSONObject();

                // Bill number, working year, series-plus-type, sale kind and token identify the
                // stored bill to GetBillDetail.
                billdetailobj.put("billno",mybill.partyid);
                billdetailobj.put("year",MainActivity.year);
                // A series "A" and a type "B" are sent as "A-B".
                billdetailobj.put("billType",mybill.Series+"-"+mybill.Bill_TYpe);
                billdetailobj.put("byType","Sale");
                billdetailobj.put("token",AppFunctions.token);
                billdetailobj.put("reportFor","");

                JSONObject billdetailwebobj=new JSONObject();

                billdetailwebobj = new JSONObject(String.valueOf(myfunc.CallWebService("GetBillDetail", billdetailobj, "UserOps.svc/")));
                JSONObject billdetailinnerobj=billdetailwebobj.getJSONObject("GetBillDetailResult");
                JSONObject billdetaillist= billdetailinnerobj.getJSONObject("BillMaster");
                JSONArray billitemsjson=billdetaillist.getJSONArray("BillDetail");
                JSONObject billresponse=billdetailinnerobj.getJSONObject("Response");

                // The loaded values are written into the objects objnewbill already holds, and
                // onPostExecute reads them back from there to fill the fields.
                objnewbill.partyname.partyid= billdetaillist.getString("PartyId");
                objnewbill.partyname.partyname= billdetaillist.getString("PartyName");
                objnewbill.partyname.stateid= billdetaillist.getInt("STATE_ID");

                objnewbill.series.partyid= billdetaillist.getString("Series");
                objnewbill.series.partyname= billdetaillist.getString("Series");
                objnewbill.NetAmount= billdetaillist.getDouble("NetAmount");
                objnewbill.SubTotal= billdetaillist.getDouble("SubTotal");
                objnewbill.TotalCGST= billdetaillist.getDouble("TOTALCGST");
                objnewbill.TotalGST= billdetaillist.getDouble("TOTALGST");
                objnewbill.TotalSGST= billdetaillist.getDouble("TOTALSGST");
                objnewbill.TotalIGST= billdetaillist.getDouble("TOTALIGST");
                objnewbill.TotalDiscPer= billdetaillist.getDouble("TotDiscPer");
                objnewbill.TotalDiscRes= billdetaillist.getDouble("TotDiscRs");
                objnewbill.ROUNDOFF= billdetaillist.getDouble("ROUNDOFF");
                objnewbill.MAJURI= billdetaillist.getDouble("MAJURI");


                objnewbill.billdate.partyid= billdetaillist.getString("BillDate");
                objnewbill.billdate.partyname= billdetaillist.getString("BillDate");

                SimpleDateFormat dateformat=new SimpleDateFormat("dd-MMM-yyyy");
                SimpleDateFormat myformat=new SimpleDateFormat("dd-MM-yyyy");
                // The server date comes as dd-MM-yyyy and is turned into the dd-MMM-yyyy form used
                // by txtdate, so the text copied back at save keeps one format. If the text does
                // not match, this parse returns null instead of throwing, and format then throws
                // into the catch.
                Date tmpdate= myformat.parse(objnewbill.billdate.partyname,new ParsePosition(0));
                String mydate =dateformat.format(tmpdate);
                objnewbill.billdate.partyid= mydate;
                objnewbill.billdate.partyname= mydate;

                objnewbill.taxtype.partyid= billdetaillist.getString("BILL_TYPE");
                objnewbill.taxtype.partyname= billdetaillist.getString("BILL_TYPE");

                objnewbill.transport.partyname= billdetaillist.getString("Transport");
                objnewbill.transport.partyid= billdetaillist.getString("Transport");
                // Ties the edited bill to the number of the bill being updated.
                objnewbill.billno.partyid=mybill.partyid;
                objnewbill.agent.partyid= billdetaillist.getString("AgentNo");
                objnewbill.cashdebit.partyid= billdetaillist.getString("BY_TYPE");
                objnewbill.cashdebit.partyname= billdetaillist.getString("BY_TYPE");

                // The stored bill's own lines. GstSlab is taken from IGSTRATE and BasicRate from
                // Rate.
                objnewbill.billingitems=new ArrayList<ItemDetailRowItem>();
                for(int i=0;i<billitemsjson.length();i++){
                    JSONObject tmpobj=billitemsjson.getJSONObject(i);
                    ItemDetailRowItem item=new ItemDetailRowItem();
                    item.ItemName=tmpobj.getString("ItemName");
                    item.ItemNo=tmpobj.getString("ItemNo");
                    item.Amount=tmpobj.getDouble("Amount");
                    item.Qty=tmpobj.getDouble("Qty");
                    item.BasicRate=tmpobj.getDouble("Rate");
                    item.TotalAmount=tmpobj.getDouble("TotalAmount");
                    item.GstSlab=tmpobj.getDouble("IGSTRATE");
                    item.Pack=tmpobj.getDouble("Pack");
                    item.CGST=tmpobj.getDouble("CGST");
                    item.SGST=tmpobj.getDouble("SGST");
                    item.IGST=tmpobj.getDouble("IGST");
                    item.Disc=tmpobj.getDouble("Disc");
                    item.TaxableAmount=tmpobj.getDouble("TAXABLEVALUE");
                    objnewbill.billingitems.add(item);

                }
            }catch (Exception e){
                // Any exception ends loading here, and onPostExecute still runs with whatever was
                // filled so far and reports the failure. A missing key in the first response also
                // means the bill detail call is never made.
                e.printStackTrace();
                loadfailed=true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // After a failure the adapters are still built, so the dropdowns work with whatever
            // lists were filled before the error.
            if(loadfailed)
            {
                Toast.makeText(getActivity(), "Unable to load bill data", Toast.LENGTH_LONG).show();
            }
            // Adapters are built here on the UI thread once the background lists are complete. A
            // threshold of 1 lets filtering start from the first typed character.
            partadapter=new PartyListSpinnerAdapter(getActivity(),partylist,R.color.hinttextcolor);
            atxtparties.setAdapter(partadapter);
            atxtparties.setThreshold(1);

            cashadapter=new PartyListSpinnerAdapter(getActivity(),cashdebit,R.color.hinttextcolor);
            atxtcashdebit.setAdapter(cashadapter);
            atxtcashdebit.setThreshold(1);

            texttypeadapter=new PartyListSpinnerAdapter(getActivity(),texttype,R.color.hinttextcolor);
            atxttexttype.setAdapter(texttypeadapter);
            atxttexttype.setThreshold(1);

            seriesadapter=new PartyListSpinnerAdapter(getActivity(),serieslist,R.color.hinttextcolor);
            atxtseries.setAdapter(seriesadapter);
            atxtseries.setThreshold(1);

            // The fields are filled only where setText with the filter flag is available. On older
            // devices the fields stay empty and the tax type stays editable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                atxttexttype.setText(objnewbill.taxtype.partyname,false);
                atxtseries.setText(objnewbill.series.partyname,false);
                atxtparties.setText(objnewbill.partyname.partyname,false);
                // The loaded bill's own cash or debit is preset, as text and as the choice.
                atxtcashdebit.setText(objnewbill.cashdebit.partyname,false);
                if (txtdate != null) txtdate.setText(objnewbill.billdate.partyname);

                // The setText calls above run the text watchers, which open the dropdowns, so each
                // popup is closed again here.
                if(atxttexttype.isPopupShowing()){
                    atxttexttype.dismissDropDown();
                }
                if(atxtseries.isPopupShowing()){
                    atxtseries.dismissDropDown();
                }
                if(atxtcashdebit.isPopupShowing()){
                    atxtcashdebit.dismissDropDown();
                }
                if(atxtparties.isPopupShowing()){
                    atxtparties.dismissDropDown();
                }
                // The tax type of a loaded bill is locked.
                atxttexttype.setEnabled(false);
            }

        }
    }

    /**
     * Date picker that opens on today and writes the chosen date into the shared txtdate.
     */
    public static class SelectedDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year=c.get(Calendar.YEAR);
            int month=c.get(Calendar.MONTH);
            int day=c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog mydialog=new DatePickerDialog(getActivity(),this,year,month,day);
            // limit selection to the financial year from 1 April to 31 March
            try {
                SimpleDateFormat mymaxdate=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                // The month names are parsed in English. If "Apr" or "Mar" is not
                // recognised, the catch leaves the picker unlimited.
                Date maxfinalDate=mymaxdate.parse("1-Apr-"+MainActivity.year);

                SimpleDateFormat mymindate=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Date minfinalDate=mymindate.parse("31-Mar-"+(MainActivity.year+1));

                // maxfinalDate holds 1 April of MainActivity.year and becomes the minimum.
                // minfinalDate holds 31 March of the next year and becomes the maximum.
                mydialog.getDatePicker().setMaxDate(minfinalDate.getTime());
                mydialog.getDatePicker().setMinDate(maxfinalDate.getTime());
            }catch (Exception ex){

            }
            return mydialog;
        }

        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            // DatePicker months count from 0, so January arrives as 0 and is passed on as 1 to
            // match the MM pattern.
            populateSetDate(i,i1+1,i2);
        }
        /**
         * Builds unpadded "day-month-year" text and reformats it. For example, day 5 and month 4
         * give "5-4-" plus the year, which dd-MM-yyyy still parses and which comes out as
         * "05-Apr-" plus the year in an English locale.
         */
        public void populateSetDate(int year,int month, int day){
            SimpleDateFormat dateformat = new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat myformat = new SimpleDateFormat("dd-MM-yyyy");
            Date tmpdate = myformat.parse(day + "-" + month + "-" + year, new ParsePosition(0));
            String mydate = dateformat.format(tmpdate);
            // Only the visible text changes. objnewbill takes the date when save copies txtdate
            // into billdate.partyname.
            if (txtdate != null) txtdate.setText(mydate);
        }
    }
}
