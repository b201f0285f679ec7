/*
 * Builds the first screen of a sale bill, where the user picks bill type, cash or debit, party,
 * series and date, and passes them as one bill object to CreateBillAddItems. When its view is
 * created it starts a background load of parties, tax types, series, items, agents and transports
 * from the web service. In update mode a second task loads the existing bill's items and date.
 * Spinner and autocomplete listeners write each pick straight into objnewbill, and IsDataValid
 * checks those fields before the item screen opens. The date dialog writes into a static TextView,
 * and the static update flag holds whatever the last newInstance call set.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateSBillFragmentMain extends Fragment {

    /**
     * Static so the static nested SelectedDateFragment can write the picked date; it refers to the
     * view of the most recently created fragment.
     */
    static TextView txtdate;
    Spinner spncashdebit, spntaxtype, spnseries;
    /**
     * Set by the two factories, read in onCreateView and handed to the item screen; being static,
     * every instance sees the value from the last factory call.
     */
    static Boolean isupdate=false;
      AppFunctions objapp = new AppFunctions();
    AutoCompleteTextView atxtparties;
    TextView txtapproxbillno, txtpartybalance;
    ImageButton btnselectdate;
    Button btnsave;
    /**
     * Holds the existing bill's items, which GetSellBillDetails fills in update mode.
     */
    ArrayList<ItemDetailRowItem> tmpmybillingitems = new ArrayList<>();
    /**
     * Each adapter is built in GetBillInitialValues.onPostExecute only when its list is non-empty,
     * so partadapter stays null until parties arrive.
     */
    PartyListSpinnerAdapter partadapter, cashadapter, texttypeadapter, seriesadapter;
    ArrayList<PartyListRowItem> partylist = new ArrayList<>(), cashdebit = new ArrayList<>(), texttype = new ArrayList<>(), serieslist = new ArrayList<>();
    SharedPreferences sharedData;
    /**
     * The bill under construction: every listener stores its selection here and the whole object
     * goes to the item screen.
     */
    BillRowItem objnewbill = new BillRowItem();

    /**
     * Factory for a new bill: clears the static update flag so onCreateView loads only the initial
     * values.
     */
    public static UpdateSBillFragmentMain newInstance() {

        Bundle args = new Bundle();
        UpdateSBillFragmentMain fragment = new UpdateSBillFragmentMain();
        fragment.setArguments(args);
        isupdate=false;
        return fragment;
    }

    /**
     * Factory for editing: the given row becomes objnewbill.billno, whose partyid, partyname,
     * Series and Bill_TYpe GetSellBillDetails later sends as bill number, date and series-type
     * key.
     */
    public static UpdateSBillFragmentMain newInstance(PartyListRowItem bill,String report) {

        Bundle args = new Bundle();
        UpdateSBillFragmentMain fragment = new UpdateSBillFragmentMain();
        isupdate=true;
            fragment.strReport=report;
            fragment.objnewbill.billno=bill;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * strType is sent as "sorsr" in the bill details request; both strings are reloaded from
     * preferences in onCreateView.
     */
    String strType = "", strReport ="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.createbillmain, container, false);
        // Report and type are read from the app's private preferences, replacing any strReport set
        // by the factory; missing keys give empty strings.
        sharedData = getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
        strReport = sharedData.getString("strReport", "");
        strType = sharedData.getString("strType", "");
        atxtparties = (AutoCompleteTextView) v.findViewById(R.id.atxtparties);
        spncashdebit = (Spinner) v.findViewById(R.id.spncashdebit);
        spntaxtype = (Spinner) v.findViewById(R.id.spntaxtype);
        spnseries = (Spinner) v.findViewById(R.id.spnseries);
        txtapproxbillno = (TextView) v.findViewById(R.id.txtcurrentbillno);
        txtpartybalance = (TextView) v.findViewById(R.id.txtpartybalance);
        btnselectdate = (ImageButton) v.findViewById(R.id.btnselectdate);
        txtdate = (TextView) v.findViewById(R.id.txtdate);
        btnsave = (Button) v.findViewById(R.id.btnsave);

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item screen opens only after every check passes; the shown date text is
                // copied into the bill first so the next screen gets the final choice.
                if (IsDataValid()) {
                    objnewbill.billdate.partyname = txtdate.getText().toString();
                    CreateBillAddItems addproduct = CreateBillAddItems.newInstance(objnewbill, isupdate);
                    // The item screen replaces this fragment in the same frame, carrying the bill
                    // object and the update flag.
                    getFragmentManager().beginTransaction().replace(R.id.fframeview, addproduct).commit();
                }
            }
        });

        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports back through populateSetDate, which writes into the static
                // txtdate.
                SelectedDateFragment dp = new SelectedDateFragment();
                dp.show(getFragmentManager(), "DatePicker");
            }
        });

        spncashdebit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem cashDebit = (PartyListRowItem) parent.getAdapter().getItem(position);
                // Stores the whole Cash or Debit row, which IsDataValid later requires to be
                // non-null.
                objnewbill.cashdebit = cashDebit;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        atxtparties.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the chosen party and selects the text so typing replaces
                // it; a party counts only once picked from the dropdown, so typed text alone fails
                // IsDataValid.
                if (hasFocus) {
                    objnewbill.partyname = null;
                    atxtparties.selectAll();
                }
            }
        });
        atxtparties.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Filters the party list on each keystroke; before initial values arrive
                    // partadapter is null, and the resulting exception is caught and printed.
                    partadapter.getFilter().filter(s); //refresh ArrayAdapter
                    partadapter.notifyDataSetChanged();
                    atxtparties.showDropDown();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // With AsyncTask's default serial executor, the details task's background work starts only
        // after the initial-values task's background work finishes.
        new GetBillInitialValues().execute();
        if (isupdate) {
            new GetSellBillDetails().execute();
        }


        atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                PartyListRowItem party = (PartyListRowItem) parent.getAdapter().getItem(position);
                // The only place that sets objnewbill.partyname; the balance is shown, and setText
                // with false keeps the filter from running again and reopening the list.
                objnewbill.partyname = party;
                txtpartybalance.setText(party.Balance + "");
                atxtparties.setText(party.partyname, false);
                MainActivity.hideKeyboardFrom(getContext(), v);

            }
        });
        spnseries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem series = (PartyListRowItem) parent.getAdapter().getItem(position);
                objnewbill.series = series;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Cleared here and set again either by the spinner or by GetBillInitialValues, which
        // preselects the first tax type.
        objnewbill.taxtype=null;
        spntaxtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem taxtype = (PartyListRowItem) parent.getAdapter().getItem(position);
                objnewbill.taxtype = taxtype;
                // Moves focus on to the cash or debit choice once a bill type is picked.
                spncashdebit.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Shows today as the default date in day, three-letter month, four-digit year form; in
        // update mode GetSellBillDetails may later replace it with the server's bill date.
        SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yyyy");
        final Calendar cal = Calendar.getInstance();
        txtdate.setText(myFormat.format(cal.getTime()));
        return v;
    }

    /**
     * Checks run in a fixed order (bill type, cash or debit, party, series, date) and stop at the
     * first failure, which shows a toast or a field error and moves focus there.
     */
    public boolean IsDataValid() {
        if (objnewbill.taxtype == null) {
            Toast.makeText(getActivity(), "Please select Bill Type", Toast.LENGTH_SHORT).show();
            spntaxtype.requestFocus();
            return false;
        }
        else if (objnewbill.cashdebit == null) {
            Toast.makeText(getActivity(), "Please select transaciton type cash or debit", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (atxtparties.getText().length() <= 0 || objnewbill.partyname == null) {
            atxtparties.setError("Invalid");
            atxtparties.requestFocus();
            return false;
        }
        else if (objnewbill.series == null) {
            Toast.makeText(getActivity(), "Please select Series", Toast.LENGTH_SHORT).show();
            spnseries.requestFocus();
            return false;
        }
        else if (txtdate.getText().length() <= 0 || objnewbill.billdate == null) {
            txtdate.setError("Invalid");
            txtdate.requestFocus();
            return false;
        }
       else
        return true;
    }

    /**
     * Static nested dialog, so the fragment manager can recreate it without an outer instance; it
     * reaches the screen only through the static txtdate.
     */
    public static class SelectedDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog opens on today's date.
            final Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dp = new DatePickerDialog(getActivity(), this, year, month, day);


            // Limit the picker to the financial year (1 April to 31 March)
            try {
                SimpleDateFormat startdate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                // For a year Y in MainActivity.year the range is 1-Apr-Y to 31-Mar-(Y+1);
                // Locale.ENGLISH lets "Apr" and "Mar" parse whatever the device language is.
                Date date1 = startdate.parse("1-Apr-" + MainActivity.year);
                SimpleDateFormat enddate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                Date date2 = enddate.parse("31-Mar-" + (MainActivity.year + 1));
                dp.getDatePicker().setMaxDate(date2.getTime());
                dp.getDatePicker().setMinDate(date1.getTime());
            } catch (Exception exp) {

            }
            return dp;

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so one is added; month 0 becomes 1 for January.
            populateSetDate(year, month + 1, dayOfMonth);
        }

        public void populateSetDate(int year, int month, int day) {
            // Round-trips through dd-MM-yyyy: day 7, month 3 gives "7-3-Y", which the lenient
            // parser accepts, and formatting gives "07-Mar-Y".
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy");
            Date date = format1.parse(day + "-" + month + "-" + year, new ParsePosition(0));
            // This formatter uses the default locale, so the month abbreviation follows the device
            // language.
            SimpleDateFormat myFormat = new SimpleDateFormat("dd-MMM-yyyy");
            txtdate.setText(myFormat.format(date));
        }
    }

    /**
     * Parses the input with the source pattern and formats it with the target one, e.g. "07-03-Y"
     * from dd-MM-yyyy to dd-MMM-yyyy gives "07-Mar-Y"; on any failure it returns the text "Parsing
     * exception" instead of throwing.
     */
    public String convertDate(String dateInMilliseconds, String sourcefrmt, String destFormat) {
        try {
            SimpleDateFormat curentFormater = new SimpleDateFormat(sourcefrmt);
            Date dateObj = curentFormater.parse(dateInMilliseconds);
            SimpleDateFormat newformat = new SimpleDateFormat(destFormat);
            String date = newformat.format(dateObj);
            return date;
        } catch (Exception e) {
            e.printStackTrace();
            return "Parsing exception";
        }
    }
    /**
     * Update mode only: fetches the existing bill's item lines and bill date.
     */
    class GetSellBillDetails extends AsyncTask<Void,Void,Void>
    {

        /**
         * The progress dialog is created when the task is constructed, using the activity attached
         * at that moment.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        FragmentManager fm;
        FragmentManager.OnBackStackChangedListener backListener;
        boolean failed;
        String strBillDate;

        /**
         * fm is null if the task is cancelled before doInBackground assigns it, so the check
         * avoids a null dereference.
         */
        private void removeBackListener() {
            if (fm != null) {
                fm.removeOnBackStackChangedListener(backListener);
            }
        }

        @Override
        protected void onCancelled() {
            // When the task is cancelled, onCancelled runs instead of onPostExecute, so the
            // back-stack listener is removed here.
            super.onCancelled();
            removeBackListener();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Loading data please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            fm = getFragmentManager();
            // Any back-stack change, such as leaving this screen, cancels the task with
            // interruption.
            backListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    cancel(true);
                }
            };
            fm.addOnBackStackChangedListener(backListener);
            AppFunctions objapp = new AppFunctions();
            String strJSON = "";
            try {
                JSONArray jArr = new JSONArray();
                JSONObject jObj = new JSONObject();
                jObj.put("token", objapp.token);
                jObj.put("dbName", objapp.Databasename);
                jObj.put("year",MainActivity. year);
                jObj.put("billno",objnewbill.billno.partyid);
                // The stored bill date is converted from dd-MM-yyyy to dd-MMM-yyyy before sending.
                jObj.put("billdate", convertDate(objnewbill.billno.partyname, "dd-MM-yyyy", "dd-MMM-yyyy"));
                // The bill type key joins series and type with a hyphen, e.g. series "A" and type
                // "B" give "A-B".
                jObj.put("billtype", objnewbill.billno.Series+"-"+objnewbill.billno.Bill_TYpe);
                jObj.put("sorsr", strType);

                strJSON = objapp.CallWebService("/GetSellBillDetails",jObj,"UserOps.svc/").toString();
                JSONObject jo = new JSONObject(strJSON);
                // The response must hold a GetSellBillDetailsResult object with billdate and
                // ItemList, or the JSON lookups throw and mark the task failed.
                JSONObject billDetail = jo.getJSONObject("GetSellBillDetailsResult");
                JSONArray itemList = billDetail.getJSONArray("ItemList");
                // Set only once parsing gets this far; otherwise it stays null and onPostExecute
                // leaves the shown date alone.
                strBillDate = "" + billDetail.getString("billdate");
                for(int j=0;j<itemList.length();j++)
                {
                    ItemDetailRowItem objitem = new ItemDetailRowItem();
                    objitem.ItemName=itemList.getJSONObject(j).getString("itemname");
                    objitem.ItemNo=itemList.getJSONObject(j).getString("itemno");
                    // Bags, quantity and rate arrive as strings; a non-numeric value throws, ends
                    // the loop and marks failure, while rows already added stay in the list.
                    objitem.Pack=Double.parseDouble(itemList.getJSONObject(j).getString("bags"));
                    objitem.Qty=Double.parseDouble(itemList.getJSONObject(j).getString("qty"));
                    objitem.SaleRate=Double.parseDouble(itemList.getJSONObject(j).getString("rate"));
                    tmpmybillingitems.add(objitem);
                }
                // The item screen shows these in update mode.
                objnewbill.billno.itemlist = tmpmybillingitems;

            } catch (Exception e) {
                // Any exception from the network call, JSON or number parsing lands here and
                // triggers the alert.
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // After the alert the date is still updated if one was read, and the dialog is
            // dismissed.
            if (failed)
                new AppFunctions().showAlertDialog(getContext(), "Network connection failed. \nPlease check your internet connection and try again.");
            removeBackListener();
            if (strBillDate != null) {
                txtdate.setText(strBillDate);
            }
            if(pd.isShowing())
            {
                pd.dismiss();
            }


        }
    }
    /**
     * Loads everything the bill screens choose from, fills the spinners and the party list, and
     * preselects defaults.
     */
    class GetBillInitialValues extends AsyncTask<Void,Void,Void>
    {

        ProgressDialog pd = new ProgressDialog(getActivity());
        FragmentManager fm;
        FragmentManager.OnBackStackChangedListener backListener;
        boolean failed;

        private void removeBackListener() {
            if (fm != null) {
                fm.removeOnBackStackChangedListener(backListener);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            removeBackListener();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Loading data please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Same cancellation scheme as GetSellBillDetails: a back-stack change cancels the
            // load.
            fm = getFragmentManager();
            backListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    cancel(true);
                }
            };
            fm.addOnBackStackChangedListener(backListener);
            AppFunctions objapp = new AppFunctions();
            String strJSON = "";

            try {
                JSONArray jPartyListToken = new JSONArray();
                JSONArray jTaxTypesToken = new JSONArray();
                JSONArray jSeriesToken = new JSONArray();
                JSONArray jItemsToken = new JSONArray();
                JSONObject jObj = new JSONObject();
                JSONArray  agentsListToken = new JSONArray();;
                JSONArray transportListToken = new JSONArray();
                texttype=new ArrayList<>();


                jObj.put("token", objapp.token);
                jObj.put("dbName", objapp.Databasename);
                strJSON = objapp.CallWebService("/GetBillInitialValues",jObj,"UserOps.svc/").toString();
                JSONObject jo = new JSONObject(strJSON);
                JSONObject initialValues = jo.getJSONObject("GetBillInitialValuesResult");
                jPartyListToken = initialValues.getJSONArray("Parties");
                jTaxTypesToken = initialValues.getJSONArray("TaxTypes");
                jSeriesToken = initialValues.getJSONArray("Series");
                jItemsToken = initialValues.getJSONArray("Items");
                agentsListToken = initialValues.getJSONArray("Agents");
                transportListToken = initialValues.getJSONArray("Transports");
                // Server-side billing settings go into MainActivity statics for later screens to
                // read.
                MainActivity.BillCalType=initialValues.getString("BillCalType");
                MainActivity.isRoundOff=initialValues.getBoolean("RoundOff");
                MainActivity.MyState=initialValues.getInt("UserStateId");
                // Fresh lists are made so the adapters in onPostExecute are built only from this
                // response.
                serieslist = new ArrayList<>();
                partylist=new ArrayList<>();
                texttype=new ArrayList<>();

                for (int j = 0; j < jPartyListToken.length(); j++) {
                    PartyListRowItem objparty = new PartyListRowItem();
                    objparty.partyname = jPartyListToken.getJSONObject(j).getString("PartyName");
                    objparty.partyid = jPartyListToken.getJSONObject(j).getString("PartyId");
                    objparty.stateid = jPartyListToken.getJSONObject(j).getInt("StateId");
                    partylist.add(objparty);
                }

                // Tax types are plain strings; each is wrapped in a row with only partyname set.
                for (int j = 0; j < jTaxTypesToken.length(); j++) {
                    PartyListRowItem objparty = new PartyListRowItem();
                    objparty.partyname= jTaxTypesToken.getString(j);
                    texttype.add(objparty);
                }
                // A series string serves as both its name and its id.
                for (int j = 0; j < jSeriesToken.length(); j++) {
                    PartyListRowItem objparty = new PartyListRowItem();
                    objparty.partyname = jSeriesToken.getString(j);
                    objparty.partyid = jSeriesToken.getString(j);
                    serieslist.add(objparty);
                }
                // The full item catalogue is kept on the bill for the item screen.
                objnewbill.allitems = new ArrayList<>();

                for (int j = 0; j < jItemsToken.length(); j++) {
                    ItemDetailRowItem objItem = new ItemDetailRowItem();
                    objItem.ItemName=jItemsToken.getJSONObject(j).getString("ItemName");
                    objItem.Cess1=jItemsToken.getJSONObject(j).getDouble("Cess1");
                    objItem.Cess2=jItemsToken.getJSONObject(j).getDouble("Cess2");
                    objItem.Disc=jItemsToken.getJSONObject(j).getDouble("Disc");
                   
                    objItem.GstSlab=jItemsToken.getJSONObject(j).getDouble("GstSlab");
                    objItem.Pack=jItemsToken.getJSONObject(j).getDouble("Pack");
                    objItem.Qty=jItemsToken.getJSONObject(j).getDouble("Qty");
                    objItem.SaleRate=jItemsToken.getJSONObject(j).getDouble("SaleRate");
                    objItem.ItemNo=jItemsToken.getJSONObject(j).getString("ItemNo");
                    objnewbill.allitems.add(objItem);
                }

                // Agents and transports are stored on the bill as name and number rows for later
                // screens.
                objnewbill.allagents=new ArrayList<>();
                for(int j=0;j<agentsListToken.length();j++)
                {
                    PartyListRowItem p = new PartyListRowItem();
                    p.partyname= agentsListToken.getJSONObject(j).getString("AgentName");
                    p.partyid=agentsListToken.getJSONObject(j).getString("AgentNo");
                    objnewbill.allagents.add(p);
                }
                objnewbill.alltransports=new ArrayList<>();
                for(int j=0;j<transportListToken.length();j++)
                {
                    PartyListRowItem p = new PartyListRowItem();
                    p.partyname= transportListToken.getJSONObject(j).getString("TransportName");
                    p.partyid= transportListToken.getJSONObject(j).getString("TransportNo");
                    objnewbill.alltransports.add(p);
                }

                // Cash and Debit rows are built locally rather than from the server, and only when
                // all earlier parsing succeeded; otherwise the cash or debit spinner gets no
                // adapter.
                PartyListRowItem cash=new PartyListRowItem();
                cash.partyid="Cash";
                cash.partyname="Cash";
                PartyListRowItem debit=new PartyListRowItem();
                debit.partyname="Debit";
                debit.partyid="Debit";
                cashdebit.add(cash);
                cashdebit.add(debit);
                // Read last, so a missing key here marks failure while the lists built above are
                // kept.
                MainActivity.PackMultiplication=initialValues.getBoolean("PackMultiQty");
                MainActivity.PackCol=initialValues.getBoolean("PackCol");
                MainActivity.IsDiscCal=initialValues.getBoolean("DisCalType");

            } catch (Exception e) {
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (failed)
                new AppFunctions().showAlertDialog(getContext(), "Network connection failed. \nPlease check your internet connection and try again.");
            // Threshold 1 makes suggestions appear after a single typed character.
            if(partylist.size()>0)
            {
                partadapter = new PartyListSpinnerAdapter(getActivity(), partylist, R.color.hinttextcolor);
                atxtparties.setAdapter(partadapter);
                atxtparties.setThreshold(1);
            }
            if(cashdebit.size()>0)
            {
                cashadapter = new PartyListSpinnerAdapter(getActivity(), cashdebit, R.color.hinttextcolor);
                spncashdebit.setAdapter(cashadapter);
            }
            if(texttype.size()>0)
            {
                texttypeadapter = new PartyListSpinnerAdapter(getActivity(), texttype, R.color.hinttextcolor);
                spntaxtype.setAdapter(texttypeadapter);
                // The first tax type and first series are preselected into the bill, so those
                // checks pass without touching the spinners.
                objnewbill.taxtype=texttype.get(0);
            }
            if(serieslist.size()>0)
            {
                seriesadapter = new PartyListSpinnerAdapter(getActivity(), serieslist, R.color.hinttextcolor);
                spnseries.setAdapter(seriesadapter);
                objnewbill.series=serieslist.get(0);
            }
            txtapproxbillno.setText(objnewbill.strRefNo);
            // Focusing the party box runs its focus listener, which clears any chosen party and
            // selects the text before the list opens.
            atxtparties.requestFocus();
            atxtparties.showDropDown();
            // The listener is removed on normal completion as well as in onCancelled.
            removeBackListener();
            if(pd.isShowing())
            {
                pd.dismiss();
            }

        }
    }
}
