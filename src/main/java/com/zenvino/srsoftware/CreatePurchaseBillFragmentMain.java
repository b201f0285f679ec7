/*
 * Builds the first screen of a purchase bill, where the user picks a tax type, cash or debit, a
 * party and a series from lists, types a bill number and chooses a date, with each list pick
 * stored on the shared objnewbill. onCreateView binds the widgets, wires focus, text and
 * item-click listeners, shows today's date and starts GetBillInitialValues. That task fetches
 * parties, tax types, series, items, agents and transports from the web service off the UI thread,
 * then attaches adapters and default picks on the UI thread. Focusing a picker clears its stored
 * pick, so a value only counts once it is chosen from the list. Save runs IsDataValid and, when it
 * passes, hands objnewbill to CreatePurchaseBillAddItems in place of this fragment, while
 * SelectedDateFragment writes a picked date back into the shared static txtdate.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class CreatePurchaseBillFragmentMain extends Fragment {

    /**
     * The four pickers share one pattern: a PartyListSpinnerAdapter over a list of
     * PartyListRowItem, whose partyname is the shown text. The adapters stay null until the loader
     * finishes, so the text watchers check for null first.
     */
    AutoCompleteTextView atxtparties;
    AutoCompleteTextView atxtcashdebit;
    AutoCompleteTextView atxttexttype;
    AutoCompleteTextView atxtseries;
    ImageButton btnselectdate;
    Button btnsave;
    EditText edtbillno;
    PartyListSpinnerAdapter partadapter;
    PartyListSpinnerAdapter cashadapter;
    PartyListSpinnerAdapter texttypeadapter;
    /**
     * Static so that the static nested SelectedDateFragment, which holds no reference to this
     * fragment, can write the picked date. It points at the view of whichever instance ran
     * onCreateView last.
     */
    static TextView txtdate;
    PartyListSpinnerAdapter seriesadapter;

    // for store given party list
    ArrayList<PartyListRowItem> partylist = new ArrayList<>();
    /**
     * Gets the two fixed entries Cash and Debit in the loader. Unlike the other lists it is
     * appended to there, not replaced.
     */
    ArrayList<PartyListRowItem> cashdebit=new ArrayList<>();
    ArrayList<PartyListRowItem> texttype=new ArrayList<>();
    ArrayList<PartyListRowItem> serieslist =new ArrayList<>();
    /**
     * The bill under construction: list picks, bill number, transaction type and the loaded lookup
     * lists all land here, and the whole object is passed on to the item screen.
     */
    BillRowItem objnewbill=new BillRowItem();
    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads it.
     */
    public static CreatePurchaseBillFragmentMain newInstance() {
        Bundle args = new Bundle();
        CreatePurchaseBillFragmentMain fragmentDemo = new CreatePurchaseBillFragmentMain();
        fragmentDemo.setArguments(args);
        return fragmentDemo;
    }
    /**
     * Inflates the layout, binds the widgets and wires the listeners that keep objnewbill in step
     * with the pickers. It then shows today's date and starts the background load; the adapters
     * only arrive later, in onPostExecute.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.createpurchasebillmain, container, false);
        // InitControls
        atxtparties=(AutoCompleteTextView)view.findViewById(R.id.atxtparties);
        atxtcashdebit=(AutoCompleteTextView)view.findViewById(R.id.atxtcashdebit);
        atxttexttype=(AutoCompleteTextView)view.findViewById(R.id.atxttype);
        atxtseries=(AutoCompleteTextView)view.findViewById(R.id.atxtseries);
        btnselectdate=(ImageButton)view.findViewById(R.id.btnselectdate);
        edtbillno=(EditText)view.findViewById(R.id.edtbillno);
        txtdate=(TextView)view.findViewById(R.id.txtdate);
        btnsave=(Button) view.findViewById(R.id.btnsave);
        edtbillno=(EditText)view.findViewById(R.id.edtbillno);

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // IsDataValid also fills billno and strtrtype, so it has to run before the bill is
                // handed on.
                if (IsDataValid())
                {
                    // The displayed date text, in dd-MMM-yyyy form, is stored in the name field of
                    // billdate.
                    objnewbill.billdate.partyname=txtdate.getText().toString();
                    CreatePurchaseBillAddItems obj=CreatePurchaseBillAddItems.newInstance(objnewbill);
                    // The add-items fragment replaces this one in the frame, and the transaction
                    // is not added to the back stack.
                    getFragmentManager().beginTransaction().replace(R.id.fframeview,obj).commit();
                }
            }
        });

        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog writes its result straight into the static txtdate, so nothing comes
                // back here.
                DialogFragment newFragment = new CreatePurchaseBillFragmentMain.SelectedDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });


        // For Series
        atxtseries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Gaining focus drops the stored series, so saving needs a fresh pick from the
                // list. Because picking a party moves focus here, the default series set after
                // loading is cleared at that point.
                if (b){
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
                // seriesadapter is assigned only in onPostExecute, so filtering is skipped until
                // loading has finished.
                if (seriesadapter != null) {
                    seriesadapter.getFilter().filter(s);
                }
                // Opens the list on every keystroke, even before the adapter exists.
                atxtseries.showDropDown();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // for Cash and Debit
        atxtcashdebit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                {
                    // Typed or preset text alone never satisfies IsDataValid for this field; only
                    // an item click sets cashdebit again.
                    objnewbill.cashdebit = null;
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
                // This picker filters after the edit, while the others filter in onTextChanged;
                // either way, every change reruns the filter.
                atxtcashdebit.showDropDown();
                if (cashadapter != null) cashadapter.getFilter().filter(s);
            }
        });


        // for Text Type
        atxttexttype.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                {
                    // Once this field is focused, the default tax type set after loading is
                    // dropped until an entry is chosen again.
                    objnewbill.taxtype=null;
                    atxttexttype.showDropDown();
                }
            }
        });

        atxttexttype.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Opens the list before the edit is applied, if it is not already open.
                if (!atxttexttype.isPopupShowing()){
                    atxttexttype.showDropDown();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the loaded tax types by the current text; skipped until the loader has
                // attached the adapter.
                if (texttypeadapter != null) texttypeadapter.getFilter().filter(s);
                if (texttypeadapter != null) texttypeadapter.notifyDataSetChanged();
                atxttexttype.showDropDown();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // For filling the parties
        atxtparties.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                {
                    // Clears the party so that a name typed without choosing from the list fails
                    // validation.
                    objnewbill.partyname=null;
                    atxtparties.showDropDown();
                }
            }
        });
        atxtparties.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering and refreshing run only once the loader has made the adapter;
                // showDropDown runs regardless.
                if (partadapter != null) partadapter.getFilter().filter(s);
                if (partadapter != null) partadapter.notifyDataSetChanged();
                atxtparties.showDropDown();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On item click listener for party autocompletetext box
        atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Takes the clicked row from the adapter at the clicked position, not from
                // partylist by index.
                PartyListRowItem obj = (PartyListRowItem)adapterView.getAdapter().getItem(i);
                objnewbill.partyname=obj;
                // The two-argument setText exists from API 17, and with false it replaces the text
                // without filtering again. Older devices keep the text the widget fills in on
                // selection.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxtparties.setText(obj.partyname,false);
                }
                // Picks move focus along a chain: tax type, then cash/debit, then party, then
                // series.
                atxtseries.requestFocus();
            }
        });

        // On item click listener for Cash Debit AutoCompleteTextView
        atxtcashdebit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem obj = (PartyListRowItem)adapterView.getAdapter().getItem(i);
                objnewbill.cashdebit=obj;
                atxtcashdebit.setText(obj.partyname,false);
                atxtparties.requestFocus();
            }
        });

        // On item click for Series
        atxtseries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem obj = (PartyListRowItem)adapterView.getAdapter().getItem(i);
                // Series ends the focus chain, so no field is focused next.
                objnewbill.series=obj;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxtseries.setText(obj.partyname,false);
                }
            }
        });

        // on item click listener for text type
        atxttexttype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem text = (PartyListRowItem)adapterView.getAdapter().getItem(i);
                objnewbill.taxtype = text;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxttexttype.setText(text.partyname,false);
                }
                atxtcashdebit.requestFocus();
            }
        });

        // Get current date by calender object
        final Calendar c= Calendar.getInstance();
        // get current date
        SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy");
        // Uses the default locale and the same dd-MMM-yyyy pattern as the date dialog, so the
        // shown date keeps one form either way.
        String todaydate=sdf.format(c.getTime());
        //put todaydate to the text view
        txtdate.setText(todaydate);
        // Load the initial values for the bill
        new GetBillInitialValues().execute();
        return view;
    }

    /**
     * Checks the fields in a fixed order (tax type, cash/debit, party, series, bill number, date)
     * and stops at the first failure, marking that field and moving focus to it. A picker passes
     * only when its text is non-empty and a list entry is stored. On success it builds billno from
     * the bill-number text, used as both id and name, and sets strtrtype, so calling it changes
     * objnewbill.
     */
    public boolean IsDataValid() {
        if (atxttexttype.getText().length() <= 0 || objnewbill.taxtype==null) {
            atxttexttype.setError("Invalid");
            atxttexttype.requestFocus();
            return false;
        }
        if (atxtcashdebit.getText().length() <=0 || objnewbill.cashdebit==null) {
            atxtcashdebit.setError("Invalid");
            atxtcashdebit.requestFocus();
            return false;
        }
        if (atxtparties.getText().length() <=0 || objnewbill.partyname==null) {
            atxtparties.setError("Invalid");
            atxtparties.requestFocus();
            return false;
        }
        if (atxtseries.getText().length() <=0 || objnewbill.series==null) {
            atxtseries.setError("Invalid");
            atxtseries.requestFocus();
            return false;
        }
        if (edtbillno.getText().length() <=0 || edtbillno.getText().toString().isEmpty()) {
            edtbillno.setError("invalid");
            edtbillno.requestFocus();
            return false;
        }
        // billdate is only checked for null here; the save handler copies the date text into it
        // after this returns.
        if (txtdate.getText().length() <=0 || objnewbill.billdate==null) {
            txtdate.setError("Invalid");
            txtdate.requestFocus();
            return false;
        }
        objnewbill.billno=new PartyListRowItem();
        objnewbill.billno.partyid=edtbillno.getText().toString();
        objnewbill.billno.partyname=edtbillno.getText().toString();
        objnewbill.strtrtype="Purchase";
        return true;
    }

    // For filllings the selected date into the txtdate textview
    public static class SelectedDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        /**
         * Opens on today's date. The bounds come from MainActivity.year: for a value Y they parse
         * as 1-Apr-Y and 31-Mar-(Y+1), and the English locale lets the month names parse whatever
         * the device locale is.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar=Calendar.getInstance();
            int yy=calendar.get(Calendar.YEAR);
            int mm=calendar.get(Calendar.MONTH);
            int dd=calendar.get(Calendar.DAY_OF_MONTH);
            final DatePickerDialog datepickerdialog=new DatePickerDialog(getActivity(),this,yy,mm,dd);
            // Limit the picker to the financial year from 1 April to 31 March
            try {
                Date mindate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("1-Apr-" + MainActivity.year);
                Date maxdate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("31-Mar-" + (MainActivity.year + 1));
                datepickerdialog.getDatePicker().setMaxDate(maxdate.getTime());
                datepickerdialog.getDatePicker().setMinDate(mindate.getTime());
            }
            catch (Exception e){}
            return datepickerdialog;
        }
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
            // DatePicker months start at 0, so one is added; March, for example, arrives as 2 and
            // is passed on as 3.
            populateSetDate(i, i1+1, i2);
        }
        /**
         * Rebuilds the picked date as d-M-yyyy text, parses it with dd-MM-yyyy and reformats it as
         * dd-MMM-yyyy in the default locale; day 5 of month 3 becomes 05-Mar followed by the year.
         * The result overwrites the shared txtdate.
         */
        public void populateSetDate(int year,int month,int day)
        {
            SimpleDateFormat fmt=new SimpleDateFormat("dd-MMM-yyyy");
            SimpleDateFormat fmt2=new SimpleDateFormat("dd-MM-yyyy");
            Date date=fmt2.parse(day+"-"+month+"-"+year,new ParsePosition(0));
            String str=fmt.format(date);
            txtdate.setText(str);
        }
    }

    /**
     * doInBackground calls the web service and fills the lists off the UI thread, then
     * onPostExecute wraps them in adapters on the UI thread. Any exception is printed and ignored,
     * so onPostExecute still runs with whatever the lists held when loading stopped.
     */
    class GetBillInitialValues extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected Void doInBackground(Void... voids) {
            AppFunctions obj=new AppFunctions();
            try
            {
                JSONArray parties=new JSONArray();
                JSONArray taxtypes=new JSONArray();
                JSONArray series=new JSONArray();
                JSONArray allitems=new JSONArray();
                JSONObject input=new JSONObject();
                JSONObject result;
                JSONArray transports=new JSONArray();
                JSONArray agents=new JSONArray();
                texttype=new ArrayList<>();
                // The request carries only the session token and database name held on
                // AppFunctions.
                input.put("token",AppFunctions.token);
                input.put("dbName",AppFunctions.Databasename);
                // The response string is parsed as JSON and unwrapped from
                // GetBillInitialValuesResult. A missing key in any of the reads that follow throws
                // and ends the load at that point.
                result=new JSONObject(String.valueOf(obj.CallWebService("GetBillInitialValues",input,"UserOps.svc/")));
                result=result.getJSONObject("GetBillInitialValuesResult");
                parties=result.getJSONArray("Parties");
                taxtypes=result.getJSONArray("TaxTypes");
                series=result.getJSONArray("Series");
                allitems=result.getJSONArray("Items");
                agents=result.getJSONArray("Agents");
                transports=result.getJSONArray("Transports");
                // These settings are written to static fields on MainActivity rather than to the
                // bill.
                MainActivity.BillCalType=result.getString("BillCalType");
                MainActivity.isRoundOff=result.getBoolean("RoundOff");
                MainActivity.MyState=result.getInt("UserStateId");
                // The lists are replaced with new objects here, so the adapters made in
                // onPostExecute wrap these new lists.
                serieslist=new ArrayList<>();
                partylist=new ArrayList<>();
                texttype=new ArrayList<>();
                // Fill parties in object of list
                for (int i=0;i<parties.length();i++)
                {
                    PartyListRowItem obj1=new PartyListRowItem();
                    obj1.partyname=parties.getJSONObject(i).getString("PartyName");
                    obj1.partyid=parties.getJSONObject(i).getString("PartyId");
                    obj1.stateid=parties.getJSONObject(i).getInt("StateId");
                    partylist.add(obj1);
                }
                // Tax types and series arrive as plain strings; each string serves as both id and
                // name.
                for (int i=0;i<taxtypes.length();i++)
                {
                    PartyListRowItem obj1=new PartyListRowItem();
                    obj1.partyname=taxtypes.getString(i);
                    obj1.partyid=taxtypes.getString(i);
                    texttype.add(obj1);
                }
                // For series
                for (int i=0;i<series.length();i++)
                {
                    PartyListRowItem obj1=new PartyListRowItem();
                    obj1.partyname=series.getString(i);
                    obj1.partyid=series.getString(i);
                    serieslist.add(obj1);
                }

                // Items, agents and transports are stored on the bill itself, so they travel with
                // it to the item screen.
                objnewbill.allitems=new ArrayList<>();
                // For Getting All Items
                for (int i=0;i<allitems.length();i++)
                {
                    ItemDetailRowItem obj1=new ItemDetailRowItem();
                    obj1.ItemName=allitems.getJSONObject(i).getString("ItemName");
                    obj1.Cess1=allitems.getJSONObject(i).getDouble("Cess1");
                    obj1.Cess2=allitems.getJSONObject(i).getDouble("Cess2");
                    obj1.Disc=allitems.getJSONObject(i).getDouble("Disc");
                    obj1.GstSlab=allitems.getJSONObject(i).getDouble("GstSlab");
                    obj1.Pack=allitems.getJSONObject(i).getDouble("Pack");
                    obj1.Qty=allitems.getJSONObject(i).getDouble("Qty");
                    obj1.SaleRate=allitems.getJSONObject(i).getDouble("SaleRate");
                    obj1.ItemNo=allitems.getJSONObject(i).getString("ItemNo");
                    objnewbill.allitems.add(obj1);
                }
                // For Agents

                objnewbill.allagents=new ArrayList<>();
                for (int i=0;i<agents.length();i++)
                {
                    PartyListRowItem obj1=new PartyListRowItem();
                    obj1.partyname=agents.getJSONObject(i).getString("AgentName");
                    obj1.partyid=agents.getJSONObject(i).getString("AgentNo");
                    objnewbill.allagents.add(obj1);
                }

                // For Transports
                objnewbill.alltransports=new ArrayList<>();
                for (int i=0;i<transports.length();i++)
                {
                    PartyListRowItem obj1=new PartyListRowItem();
                    obj1.partyname=transports.getJSONObject(i).getString("TransportName");
                    obj1.partyid=transports.getJSONObject(i).getString("TransportNo");
                    objnewbill.alltransports.add(obj1);
                }

                // Fixed Cash and Debit options
                PartyListRowItem obj1=new PartyListRowItem();
                // Cash and Debit do not come from the service; for both, the id equals the shown
                // text.
                obj1.partyid="Cash";
                obj1.partyname="Cash";
                PartyListRowItem obj2=new PartyListRowItem();
                obj2.partyname="Debit";
                obj2.partyid="Debit";
                cashdebit.add(obj1);
                cashdebit.add(obj2);
                // Check PackMulQty
                {
                    // Read last, so an exception anywhere earlier leaves these MainActivity flags
                    // with their previous values.
                    MainActivity.PackMultiplication=result.getBoolean("PackMultiQty");
                    MainActivity.PackCol=result.getBoolean("PackCol");
                    MainActivity.IsDiscCal=result.getBoolean("DisCalType");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Adapters are built only here, after loading. A threshold of 1 lets suggestions start
            // from the first typed character.
            partadapter = new PartyListSpinnerAdapter(getActivity(),partylist, R.color.hinttextcolor);
            atxtparties.setAdapter(partadapter);
            atxtparties.setThreshold(1);
            cashadapter=new PartyListSpinnerAdapter(getActivity(),cashdebit, R.color.hinttextcolor);
            atxtcashdebit.setAdapter(cashadapter);
            atxtcashdebit.setThreshold(1);
            texttypeadapter=new PartyListSpinnerAdapter(getActivity(),texttype, R.color.hinttextcolor);
            atxttexttype.setAdapter(texttypeadapter);
            atxttexttype.setThreshold(1);
            seriesadapter=new PartyListSpinnerAdapter(getActivity(),serieslist, R.color.hinttextcolor);
            atxtseries.setAdapter(seriesadapter);
            atxtseries.setThreshold(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Defaults tax type and series to the first entries, each only when its list has
                // an entry. The cash/debit text is preset to Debit, but
                // objnewbill.cashdebit stays null until an item is picked.
                if (!texttype.isEmpty()) {
                    objnewbill.taxtype=texttype.get(0);
                    atxttexttype.setText(texttype.get(0).partyname,false);
                }
                if (!serieslist.isEmpty()) {
                    objnewbill.series=serieslist.get(0);
                    atxtseries.setText(objnewbill.series.partyname,false);
                }
                atxtcashdebit.setText("Debit",true);
                // Setting the texts fires the watchers, which call showDropDown, so the lists
                // opened by the defaults are closed again here.
                if (atxttexttype.isPopupShowing()){
                    atxttexttype.dismissDropDown();
                }
                if (atxtseries.isPopupShowing()){
                    atxtseries.dismissDropDown();
                }
                if (atxtcashdebit.isPopupShowing()){
                    atxtcashdebit.dismissDropDown();
                }
            }
            // Leaves the party field focused with its list open; its focus listener also clears
            // any stored party at this point.
            atxtparties.requestFocus();
            atxtparties.showDropDown();
        }
    }
}
