/*
 * Collects the header of a bill (party, cash or debit, tax type, series and date) and passes it to
 * CreateBillAddItems. onCreateView wires the widgets and starts GetBillInitialValues, which
 * fetches parties, tax types, series, items, agents and transports from the web service and fills
 * the dropdowns. In update mode that task then starts GetSellBillDetails, which loads the existing
 * bill and preselects its values. Every selection is written into the one shared objnewbill. The
 * static txtdate and isupdate fields are shared with the factory methods and with the nested date
 * dialog.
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

public class CreteBillFragmentMain extends Fragment {

    AutoCompleteTextView atxtparties;
    Spinner spncashdebit,spntaxtype,spnseries;
    TextView txtapproxbillno,txtpartybalance;
    ImageButton btnselectdate;
    /**
     * Static so that the static nested SelectedDateFragment can write the picked date into it;
     * only the most recently created view is reachable this way.
     */
    static TextView txtdate;
    Button btnsave;
    String type;
    PartyListSpinnerAdapter partadapter, cashadapter,texttypeadapter,seriesadapter;
    /**
     * Line items of the bill being edited, filled by GetSellBillDetails. On save they are handed
     * on as objnewbill.billingitems; the list stays empty for a new bill.
     */
    ArrayList<ItemDetailRowItem> tmpmybillingitems = new ArrayList<>();
    SharedPreferences sharedData;
    ArrayList<PartyListRowItem>
            partylist = new ArrayList<>(),
            cashdebit = new ArrayList<>(),
            texttype = new ArrayList<>(),
            serieslist = new ArrayList<>();
    AppFunctions objapp = new AppFunctions();
    /**
     * Accumulates every choice made on this screen and the lists loaded from the server. It is the
     * single object passed to the next fragment.
     */
    BillRowItem objnewbill=new BillRowItem();
    /**
     * Static flag set by whichever factory method ran last. It switches on the state check on save
     * and the loading of an existing bill after the initial values arrive.
     */
    public static Boolean isupdate=false;
    /**
     * All three values are replaced from shared preferences in onCreateView. strType is sent as
     * sorsr and strpartyid becomes the id of the party loaded for an update.
     */
    String strType="",strReport="",strpartyid="";

    /**
     * Factory for a new bill; clears isupdate so the state check and the bill reload are both
     * skipped.
     */
    public static CreteBillFragmentMain newInstance() {
        Bundle bundle = new Bundle();
        CreteBillFragmentMain fragment = new CreteBillFragmentMain();
        fragment.setArguments(bundle);
        isupdate=false;
        return fragment;
    }

    /**
     * Factory for editing a bill. billno carries the bill's id in partyid, its date as dd-MM-yyyy
     * in partyname, and its Series and Bill_TYpe, all of which GetSellBillDetails reads. The
     * billtype stored in strReport is overwritten from preferences in onCreateView.
     */
    public static CreteBillFragmentMain newInstance(PartyListRowItem billno, String billtype) {
        Bundle bundle = new Bundle();
        CreteBillFragmentMain fragment = new CreteBillFragmentMain();
        isupdate=true;
        fragment.strReport=billtype;
        fragment.objnewbill.billno = billno;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.createbillmain, container, false);

        sharedData = getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);

        // These reads run on every view creation, so the preference values win over anything the
        // factory set.
        strReport = sharedData.getString("strReport", "");
        strType=sharedData.getString("strType","");
        strpartyid=sharedData.getString("partyid","");

        atxtparties = (AutoCompleteTextView) v.findViewById(R.id.atxtparties);
        spncashdebit = (Spinner) v.findViewById(R.id.spncashdebit);
        spntaxtype = (Spinner) v.findViewById(R.id.spntaxtype);
        spnseries = (Spinner) v.findViewById(R.id.spnseries);
        txtapproxbillno = (TextView) v.findViewById(R.id.txtcurrentbillno);
        txtpartybalance = (TextView) v.findViewById(R.id.txtpartybalance);
        btnselectdate = (ImageButton) v.findViewById(R.id.btnselectdate);
        txtdate=(TextView)v.findViewById(R.id.txtdate);

        btnsave = (Button) v.findViewById(R.id.btnsave);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless every header field passes; IsDataValid already shows the
                // reason and focuses the field.
                if (IsDataValid())
                {
                    Boolean issame=false;
                    // In update mode the party's stateid must equal MainActivity.MyState, which
                    // GetBillInitialValues sets from UserStateId. For example, a state of 24 on
                    // both sides passes and 24 against 27 shows the toast. New bills skip this
                    // check.
                    if(isupdate==true)
                    {
                        if(MainActivity.MyState==objnewbill.partyname.stateid)
                        {
                            issame=true;
                        }
                        else { issame=false; }
                    }
                    else { issame=true; }

                    if(issame==true)
                    {
                        // The displayed date text is stored in billdate.partyname, so the next
                        // screen gets the dd-MMM-yyyy string shown here.
                        objnewbill.billdate.partyname=txtdate.getText().toString();
                        objnewbill.billingitems=tmpmybillingitems;

                        // Replacing the frame keeps nothing of this fragment's view, so everything
                        // the next screen needs travels inside objnewbill.
                        CreateBillAddItems cbills = CreateBillAddItems.newInstance(objnewbill,isupdate);
                        getFragmentManager().beginTransaction().replace(R.id.fframeview, cbills).commit();
                    }
                    else
                    {
                        // State must be same
                        Toast.makeText(getContext(),"State must be same",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog writes its result straight into the static txtdate rather than
                // returning it.
                SelectedDateFragment newFragment = new SelectedDateFragment();
                newFragment.show(getFragmentManager(),"DatePicker");
            }
        });

        // Cash or Debit Spinner
        spncashdebit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem p = (PartyListRowItem)parent.getAdapter().getItem(position);
                // The chosen item object itself is stored; IsDataValid only checks that one has
                // been picked.
                objnewbill.cashdebit=p;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selected party auto complete
        atxtparties.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing the party on focus means text typed by hand is never accepted. Only a
                // pick from the dropdown through the item click listener sets it again, otherwise
                // IsDataValid reports Invalid.
                if (hasFocus) {
                    objnewbill.partyname=null;
                    atxtparties.selectAll();
                }
            }
        });
        atxtparties.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // partadapter is null until GetBillInitialValues has finished, so typing
                    // earlier throws. The catch only prints that exception and the dropdown simply
                    // shows nothing.
                    partadapter.getFilter().filter(charSequence);
                    partadapter.notifyDataSetChanged();
                    atxtparties.showDropDown();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Get all initial values of Bill for selections of dropdowns
        new GetBillInitialValues().execute();

        // A dropdown pick is the only place a party is set for a new bill. Its Balance is shown,
        // and the text is replaced without filtering again because the second argument is false.
        atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem p = (PartyListRowItem)parent.getAdapter().getItem(position);
                objnewbill.partyname=p;
                txtpartybalance.setText(""+p.Balance);
                atxtparties.setText(p.partyname, false);
                MainActivity.hideKeyboardFrom(getContext(), view);
            }
        });

        // Select series
        spnseries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem p = (PartyListRowItem)parent.getAdapter().getItem(position);
                // The item is stored whole; its partyname and partyid both hold the series string
                // from the server.
                objnewbill.series=p;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Select Taxtype
        objnewbill.taxtype=null;
        // taxtype starts as null so validation fails until a spinner selection is made or
        // GetBillInitialValues assigns the first entry as the default.
        spntaxtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem p = (PartyListRowItem)parent.getAdapter().getItem(position);
                // Moving focus to the cash or debit spinner steps the user on to the next field.
                objnewbill.taxtype=p;
                spncashdebit.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Today's date is the default. The month abbreviation follows the device's default locale,
        // because no Locale is given here.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Calendar cal = Calendar.getInstance();
        String formattedDate = simpleDateFormat.format(cal.getTime());
        txtdate.setText(formattedDate);

        return v;
    }

    /**
     * Checks run in a fixed order: tax type, cash or debit, party, series, date. The first failure
     * shows a message or an error mark, focuses the matching field and returns false, so only one
     * problem is reported per tap.
     */
    public boolean IsDataValid()
    {
        boolean isdatavalid=true;

        if(objnewbill.taxtype==null)
        {
            Toast.makeText(getActivity(),"Please select Bill Type",Toast.LENGTH_SHORT).show();
            spntaxtype.requestFocus();
            return false;
        }

        if(objnewbill.cashdebit ==null)
        {
            Toast.makeText(getActivity(),"Please select transaciton type cash or debit",Toast.LENGTH_SHORT).show();
            return false;
        }

        // Non-empty text is not enough: a party object must also have come from the dropdown or
        // from a loaded bill.
        if (atxtparties.getText().length() > 0)
        {
            if (objnewbill.partyname == null) {
                atxtparties.setError("Invalid");
                atxtparties.requestFocus();
                return false;
            }
        }
        else {
            atxtparties.setError("Invalid");
            atxtparties.requestFocus();
            return false;
        }

        if(objnewbill.series ==null)
        {
            Toast.makeText(getActivity(),"Please select Series",Toast.LENGTH_SHORT).show();
            spnseries.requestFocus();
            return false;
        }

        // Both the text and the billdate object must be present; billdate itself is never assigned
        // on this screen.
        if(!(txtdate.getText().length()>0 && objnewbill.billdate!=null))
        {
            txtdate.setError("Invalid");
            txtdate.requestFocus();
            return false;
        }

        return isdatavalid;
    }

    /**
     * Loads the lookup lists for the screen, shows a blocking progress dialog meanwhile, and on
     * completion binds the non-empty lists to their widgets.
     */
    class GetBillInitialValues extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        FragmentManager fragmentManager;
        FragmentManager.OnBackStackChangedListener backStackListener;

        /**
         * Built on the UI thread from onCreateView, so the dialog is created there before
         * execute() calls onPreExecute.
         */
        public GetBillInitialValues() {
            pd = new ProgressDialog(getActivity());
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
        protected Void doInBackground(Void... params) {

            // A back stack change after the opening transaction has run cancels this task. AsyncTask
            // then calls onCancelled instead of onPostExecute, so the adapters are not set and the
            // dialog stays open.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Runs as a posted task on the UI thread while the network call below proceeds
                    // in the background, because fragment manager listeners are registered from
                    // the UI thread.
                    fragmentManager = getFragmentManager();
                    backStackListener = new FragmentManager.OnBackStackChangedListener() {
                        public void onBackStackChanged() {
                            cancel(true);
                        }
                    };
                    fragmentManager.addOnBackStackChangedListener(backStackListener);
                }
            });

            AppFunctions objapp = new AppFunctions();

            try
            {
                JSONArray jsonarrSeries = new JSONArray();
                JSONArray jsonarrTaxType = new JSONArray();
                JSONArray jsonarrItems = new JSONArray();
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonAgents = new JSONArray();
                JSONArray jsonTransport = new JSONArray();

                /* create a JsonObject */
                JSONObject jsonobj = new JSONObject();
                jsonarrItems  = new JSONArray();

                // Reset before the request, so after a failed call the tax type list is empty and
                // onPostExecute leaves that spinner without an adapter.
                texttype = new ArrayList<>();
                jsonobj.put("token", AppFunctions.token);
                jsonobj.put("dbName", AppFunctions.Databasename);

                // The request carries only the token and database name; the reply wraps all lists
                // inside GetBillInitialValuesResult.
                JSONObject jsonObject = new JSONObject(String.valueOf(objapp.CallWebService("/GetBillInitialValues", jsonobj, "UserOps.svc/")));
                jsonObject = jsonObject.getJSONObject("GetBillInitialValuesResult");

                jsonArray = jsonObject.getJSONArray("Parties");
                jsonarrTaxType = jsonObject.getJSONArray("TaxTypes");
                jsonarrSeries = jsonObject.getJSONArray("Series");
                jsonarrItems = jsonObject.getJSONArray("Items");
                jsonAgents = jsonObject.getJSONArray("Agents");
                jsonTransport = jsonObject.getJSONArray("Transports");
                // These statics are shared app-wide: MyState feeds the state check on save and the
                // others are read by other screens.
                MainActivity.BillCalType=jsonObject.getString("BillCalType");
                MainActivity.isRoundOff = jsonObject.getBoolean("RoundOff");
                MainActivity.MyState = jsonObject.getInt("UserStateId");

                // parties
                serieslist  = new ArrayList<>();
                partylist = new ArrayList<>();
                texttype = new ArrayList<>();
                // Each party keeps its StateId so that the state comparison on save can use it.
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    PartyListRowItem p = new PartyListRowItem();
                    p.partyname = jsonArray.getJSONObject(i).getString("PartyName");
                    p.partyid = jsonArray.getJSONObject(i).getString("PartyId");
                    p.stateid=jsonArray.getJSONObject(i).getInt("StateId");

                    partylist.add(p);
                }

                // Text Type
                for (int i = 0; i < jsonarrTaxType.length(); i++)
                {
                    // Tax types come as plain strings, so only partyname is filled and partyid
                    // stays unset.
                    PartyListRowItem p = new PartyListRowItem();
                    p.partyname = jsonarrTaxType.getString(i);
                    texttype.add(p);
                }

                // Series
                for (int i = 0; i < jsonarrSeries.length(); i++)
                {
                    PartyListRowItem p = new PartyListRowItem();
                    p.partyname = jsonarrSeries.getString(i);
                    // Series use the same string as both name and id; the update path later
                    // matches on partyname.
                    p.partyid = jsonarrSeries.getString(i);
                    serieslist.add(p);
                }

                // All items
                objnewbill.allitems=new ArrayList<>();
                // Items, agents and transports are not shown here; they are stored on objnewbill
                // for the item entry screen.
                for (int i = 0; i < jsonarrItems.length(); i++)
                {
                    ItemDetailRowItem p = new ItemDetailRowItem();
                    p.ItemName = jsonarrItems.getJSONObject(i).getString("ItemName");
                    p.Cess1 = jsonarrItems.getJSONObject(i).getDouble("Cess1");
                    p.Cess2 = jsonarrItems.getJSONObject(i).getDouble("Cess2");
                    p.Disc = jsonarrItems.getJSONObject(i).getDouble("Disc");
                    p.GstSlab = jsonarrItems.getJSONObject(i).getDouble("GstSlab");
                    p.Pack = jsonarrItems.getJSONObject(i).getDouble("Pack");
                    p.Qty = jsonarrItems.getJSONObject(i).getDouble("Qty");
                    p.SaleRate = jsonarrItems.getJSONObject(i).getDouble("SaleRate");
                    p.ItemNo = jsonarrItems.getJSONObject(i).getString("ItemNo");

                    objnewbill.allitems.add(p);
                }

                // All agents
                objnewbill.allagents=new ArrayList<>();
                for (int i = 0; i < jsonAgents.length(); i++)
                {
                    PartyListRowItem p = new PartyListRowItem();
                    p.partyname = jsonAgents.getJSONObject(i).getString("AgentName");
                    p.partyid = jsonAgents.getJSONObject(i).getString("AgentNo");

                    objnewbill.allagents.add(p);
                }

                // All Transport
                objnewbill.alltransports= new ArrayList<>();
                for (int i = 0; i < jsonTransport.length(); i++)
                {
                    PartyListRowItem p = new PartyListRowItem();
                    p.partyname = jsonTransport.getJSONObject(i).getString("TransportName");
                    p.partyid = jsonTransport.getJSONObject(i).getString("TransportNo");

                    objnewbill.alltransports.add(p);
                }

                // The two fixed choices Cash and Debit are added locally, not from the server,
                // using the same string for name and id.
                PartyListRowItem p = new PartyListRowItem();
                p.partyid="Cash";
                p.partyname="Cash";
                PartyListRowItem p2 = new PartyListRowItem();
                p2.partyname="Debit";
                p2.partyid="Debit";
                cashdebit.add(p);
                cashdebit.add(p2);

                // Pack calculation type
                MainActivity.PackMultiplication = jsonObject.getBoolean("PackMultiQty");

                // Pack column display
                MainActivity.PackCol = jsonObject.getBoolean("PackCol");
                // A missing key or wrong type in any getBoolean or getInt throws into the catch,
                // so fields after that point keep their earlier values.
                MainActivity.IsDiscCal = jsonObject.getBoolean("DisCalType");

            } catch (Exception ex) {
                objapp.showAlertDialog(getContext(),"Network connection failed. \n" +
                        "Please check your internet connection and try again.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Unhooks the cancel listener now that the task is over, so later back stack changes
            // no longer call cancel on a finished task.
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
            if (partylist.size() > 0) {
                partadapter = new PartyListSpinnerAdapter(getActivity(), partylist, R.color.hinttextcolor);
                atxtparties.setAdapter(partadapter);
                // A threshold of 1 starts suggestions after the first typed character.
                atxtparties.setThreshold(1);
            }

            if (cashdebit.size() > 0) {
                cashadapter = new PartyListSpinnerAdapter(getActivity(), cashdebit, R.color.hinttextcolor);
                spncashdebit.setAdapter(cashadapter);
            }

            if (texttype.size() > 0) {
                texttypeadapter = new PartyListSpinnerAdapter(getActivity(), texttype, R.color.hinttextcolor);
                spntaxtype.setAdapter(texttypeadapter);
                // The first tax type becomes the default, so validation passes even if the user
                // never touches that spinner; series gets the same treatment below.
                objnewbill.taxtype = texttype.get(0);
            }

            if (serieslist.size() > 0) {
                seriesadapter = new PartyListSpinnerAdapter(getActivity(), serieslist, R.color.hinttextcolor);
                spnseries.setAdapter(seriesadapter);
                objnewbill.series = serieslist.get(0);
            }

            // Shows whatever reference number objnewbill holds; this task does not set it.
            txtapproxbillno.setText(objnewbill.strRefNo);

            atxtparties.requestFocus();
            atxtparties.showDropDown();

            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Chained here so that serieslist, cashdebit and texttype are already filled when
            // GetSellBillDetails searches them to preselect the bill's values.
            if(isupdate) // bill update
            {
                new GetSellBillDetails().execute();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        }
    }

    /**
     * Loads one saved bill for editing: it fills objnewbill, preselects the spinners, adds the
     * bill's party and collects its line items.
     */
    class GetSellBillDetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        FragmentManager fragmentManager;
        FragmentManager.OnBackStackChangedListener backStackListener;
        /**
         * Set when the request or parsing throws, so that onPostExecute can show the alert on the
         * UI thread after the dialog is closed.
         */
        boolean failed;

        public GetSellBillDetails() {
            pd = new ProgressDialog(getActivity());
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
        protected Void doInBackground(Void... params) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    fragmentManager = getFragmentManager();
                    backStackListener = new FragmentManager.OnBackStackChangedListener() {
                        public void onBackStackChanged() {
                            cancel(true);
                        }
                    };
                    fragmentManager.addOnBackStackChangedListener(backStackListener);
                }
            });

            AppFunctions objapp = new AppFunctions();

            try
            {
                JSONArray jsonarrItems  = new JSONArray();

                /* create a JsonObject */
                JSONObject jsonobj = new JSONObject();

                jsonobj.put("token", AppFunctions.token);
                jsonobj.put("dbName", AppFunctions.Databasename);
                jsonobj.put("year", MainActivity.year);
                // The bill's id travels in the partyid field of the billno item passed to the
                // factory.
                jsonobj.put("billno", objnewbill.billno.partyid);
                // The stored date is dd-MM-yyyy and the service expects dd-MMM-yyyy. For example,
                // 05-03 of a year becomes 05-Mar of that year. On a parse error the literal string
                // returned by convertDate is sent instead.
                jsonobj.put("billdate", convertDate(objnewbill.billno.partyname,"dd-MM-yyyy","dd-MMM-yyyy"));
                // The bill type is the series and type joined by a hyphen, for example series A
                // with type B gives A-B.
                jsonobj.put("billtype",objnewbill.billno.Series+"-"+objnewbill.billno.Bill_TYpe);
                jsonobj.put("sorsr",strType);

                JSONObject jsonObject = new JSONObject(String.valueOf(objapp.CallWebService("/GetSellBillDetails", jsonobj, "UserOps.svc/")));
                jsonObject = jsonObject.getJSONObject("GetSellBillDetailsResult");

                JSONArray jsonarrBillingItems = jsonObject.getJSONArray("ItemList");


                // UI changes are posted to the UI thread because this code runs in the background.
                final String billdate = jsonObject.getString("billdate");
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        txtdate.setText("" + billdate);
                    }
                });
                // Amounts arrive as strings and are parsed; a non-numeric value throws, sets
                // failed and skips every assignment after it.
                objnewbill.SubTotal = Double.parseDouble(jsonObject.getString("subtotatal"));
                objnewbill.NetAmount = Double.parseDouble(jsonObject.getString("netamount"));
                objnewbill.ROUNDOFF = Double.parseDouble(jsonObject.getString("roundoff"));
                objnewbill.MAJURI = Double.parseDouble(jsonObject.getString("majuri"));
                objnewbill.agent.partyid=jsonObject.getString("agentno");
                objnewbill.LRNO = jsonObject.getString("lrno");
                objnewbill.NOTE = jsonObject.getString("note");
                objnewbill.TotalCGST = Double.parseDouble(jsonObject.getString("totalcgst"));
                objnewbill.TotalDagina = Double.parseDouble(jsonObject.getString("totaldagina"));
                objnewbill.type=jsonObject.getString("billtype");
                // Writes into the cashdebit object already on objnewbill, so a selection must
                // exist; a null here ends in the catch.
                objnewbill.cashdebit.itemname=jsonObject.getString("cashdebitpos");
                // Kept here too: a spinner pick on the UI thread may replace objnewbill.cashdebit
                // before the selection below runs.
                final String cashdebitpos = objnewbill.cashdebit.itemname;

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Select Series Value on update
                        for(int i=0; i<serieslist.size();i++)
                        {
                            // Compares against ""+value, so a null Series becomes the text null.
                            // With repeated matches the last index wins, and setSelection triggers
                            // the spinner listener that stores the item on objnewbill.
                            if(serieslist.get(i).partyname.equals(""+objnewbill.billno.Series))
                            {
                                spnseries.setSelection(i,true);
                            }
                        }

                        // Select Cash debit Value on update
                        for(int i=0; i<cashdebit.size();i++)
                        {
                            // Matches Cash or Debit by name against the value returned as
                            // cashdebitpos.
                            if(cashdebit.get(i).partyname.equals(""+cashdebitpos))
                            {
                                spncashdebit.setSelection(i,true);
                            }
                        }

                        // Select Text Type Value on update
                        for(int i=0; i<texttype.size();i++)
                        {
                            // Selecting the tax type also runs its listener, which moves focus to
                            // the cash or debit spinner.
                            if(texttype.get(i).partyname.equals(""+objnewbill.billno.Bill_TYpe))
                            {
                                spntaxtype.setSelection(i,true);
                            }
                        }
                    }
                });

                // The bill's party is built from the response rather than taken from the party
                // list, with its display city kept in salepartycityguj.
                PartyListRowItem p=new PartyListRowItem();
                p.partyname=jsonObject.getString("salepartyname");
                p.salepartycityguj=jsonObject.getString("salepartycity");
                // The id comes from the partyid stored in shared preferences, not from the
                // response.
                p.partyid=strpartyid;
                p.stateid=Integer.parseInt(jsonObject.getString("stateid"));

                partylist.add(p);
                // Setting the party here lets validation pass without a dropdown pick. Focusing
                // the party field later clears it again through the focus listener.
                objnewbill.partyname=p;

                for (int i = 0; i < jsonarrBillingItems.length(); i++)
                {
                    ItemDetailRowItem objitem = new ItemDetailRowItem();
                    objitem.ItemName = jsonarrBillingItems.getJSONObject(i).getString("itemname");
                    objitem.ItemNo = jsonarrBillingItems.getJSONObject(i).getString("itemno");
                    objitem.Pack = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("bags"));
                    objitem.Qty = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("qty"));
                    objitem.SaleRate = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("rate"));
                    // BasicRate starts equal to SaleRate; GstSlab is filled from igstrate.
                    objitem.BasicRate = objitem.SaleRate;
                    objitem.TotalAmount = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("totalamount"));
                    objitem.Amount = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("amount"));
                    objitem.SGST = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("sgst"));
                    objitem.CGST = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("cgst"));
                    objitem.IGST = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("igst"));
                    objitem.GstSlab = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("igstrate"));
                    objitem.TaxableAmount = Double.parseDouble(jsonarrBillingItems.getJSONObject(i).getString("taxablevalue"));
                    objitem.batchno = jsonarrBillingItems.getJSONObject(i).getString("batchno");
                    objitem.expirydate = jsonarrBillingItems.getJSONObject(i).getString("expirydate");

                    // Items are appended to the fragment's list, which is also assigned to
                    // billno.itemlist and, on save, to objnewbill.billingitems.
                    tmpmybillingitems.add(objitem);
                }

                objnewbill.billno.itemlist=tmpmybillingitems;

            } catch (Exception ex) {
                // The alert is deferred to onPostExecute; assignments made before the failure are
                // kept.
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
            // Shows the loaded party as name, a hyphen, then city. The false argument stops this
            // text from filtering the dropdown.
            if (objnewbill.partyname != null) {
                atxtparties.setText(objnewbill.partyname.partyname+"-"+objnewbill.partyname.salepartycityguj, false);
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (failed)
                objapp.showAlertDialog(getContext(),"Network connection failed. \n" +
                        "Please check your internet connection and try again.");
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            fragmentManager.removeOnBackStackChangedListener(backStackListener);
        }
    }

    /**
     * Static so the system can re-create it without a reference to the outer fragment; it reaches
     * the screen only through the static txtdate.
     */
    public static class SelectedDateFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Today is the initial selection in the picker.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);

            // Limit the picker to the financial year
            try
            {
                // The allowed range runs from 1-Apr of MainActivity.year to 31-Mar of the next
                // year; with a year Y that is 1-Apr-Y through 31-Mar-(Y+1). Locale.ENGLISH makes
                // the month names Apr and Mar parse on any device.
                Date d1=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("1-Apr-"+ MainActivity.year);
                Date d2=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("31-Mar-"+ (MainActivity.year+1));
                // If either parse fails the catch swallows it and the picker keeps no limits.
                picker.getDatePicker().setMaxDate(d2.getTime());
                picker.getDatePicker().setMinDate(d1.getTime());
            }
            catch (Exception ex)
            {

            }

            return picker;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so 0 becomes 1 for January before the string is
            // built.
            month = month + 1;
            populateSetDate(year, month, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Builds an unpadded string such as 5-3 followed by the year, which the dd-MM-yyyy
            // parser still accepts.
            String datestr = day + "-" + month + "-" + year;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
            // Parsing with a ParsePosition returns null instead of throwing on bad input; here the
            // values come straight from the picker.
            Date date = new SimpleDateFormat("dd-MM-yyyy").parse(datestr, new ParsePosition(0));
            txtdate.setText("" + simpleDateFormat.format(date));
        }
    }

    /**
     * Re-formats a date string from one pattern to another, for example 05-03 of a year from
     * dd-MM-yyyy to 05-Mar of that year in dd-MMM-yyyy. The month abbreviation follows the
     * device's default locale.
     */
    public String convertDate(String datestr, String frmformat, String toformat)
    {
        // Returned unchanged when parsing or formatting fails, so callers receive this text
        // instead of a date.
        String output="Parsing exception";
        SimpleDateFormat simpleDateFormat = null;
        try {
            simpleDateFormat = new SimpleDateFormat(frmformat);

            Date date = simpleDateFormat.parse(datestr);

            simpleDateFormat = new SimpleDateFormat(toformat);

            output = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
