/*
 * Collects the closing details of a bill (agent, transport, reference and group names, discount,
 * extra charge, note and LR number), keeps the net amount current as they change, and sends the
 * finished bill to a web service. onCreateView wires the views to a BillRowItem handed in through
 * newInstance. Spinner listeners store the picked agent and transport on that item, and the amount
 * fields' watchers call calculatetotal, which writes discount, charge, net and round-off back onto
 * it. Tapping save runs IsDataValid, which copies every field onto the bill once more, and then
 * starts the AddNewBill task. That task turns the bill and its items into JSON, calls the add,
 * update or order service, and on success opens the bill's detail screen.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Edits one bill object in place; every listener below reads and writes the same selectedbill, so
 * the values sent on save are whatever the last listener or IsDataValid left there.
 */
public class CreateBillFinishingFragment extends Fragment {

    /**
     * The bill and the update flag are stored straight into fields of the new instance; the
     * argument bundle stays empty.
     */
    public static CreateBillFinishingFragment newInstance(BillRowItem selectedBill ,Boolean editbill) {
        Bundle args = new Bundle();
        CreateBillFinishingFragment frg = new CreateBillFinishingFragment();
        frg.setArguments(args);
        frg.selectedbill = selectedBill;
        frg.isupdate=editbill;
        return frg;
    }
    /**
     * Replaced by the caller's bill in newInstance. The adapters, totals and JSON are all built
     * from this object's lists and amounts.
     */
    BillRowItem selectedbill= new BillRowItem();

    AppFunctions objapp=new AppFunctions();

    Spinner spnagent;
    Spinner spntransport;
    EditText edtlrno;
    EditText edtnote;
    EditText edtcheckedby;
    EditText edtdisc;
    EditText edtdiscrs;
    EditText edtmajuri;

    /**
     * Built over the bill's own agent and transport lists, so a spinner position maps directly to
     * an index in allagents or alltransports.
     */
    PartyListSpinnerAdapter agentadapter;
    PartyListSpinnerAdapter transportadapter;
    TextView txtnetamount;
    TextView txtroundoff;
    TextView txtsubtotal;
    TextView txttotalgst;

    /**
     * Last rupee discount and extra charge parsed from the fields, set by calculatetotal and
     * IsDataValid before they are copied onto the bill.
     */
    Double disc=0.0;
    Double majuri=0.0;
    // Digits typed after the decimal point; -1 while no point has been entered
    int count=-1;

    Button btnsave;
    SharedPreferences sharedData;
    /**
     * True when an existing bill is being changed. It picks the button label, the restored field
     * values, the agent preselection and the UpdateBill service.
     */
    Boolean isupdate=false;

    EditText edtreferenceby;
    Spinner spnreferenceby;
    LinearLayout loutreferenceby;
    EditText edtgroupby;
    Spinner spngroupby;

    /**
     * Both lists gain an "Addnew" entry at index 0 before these adapters are built.
     */
    SpinnerRefByAdapter refspnadapter;
    SpinnerRefByAdapter grbyspnadapter;

    String strednote;
    String strcheckedby;
    String strlsrno;
    /**
     * Read from shared preferences in onCreateView. strReport marks return bills and strType names
     * the transaction kind sent to the service.
     */
    String strType="";
    String strReport="";


    /**
     * Builds the screen, prepares the spinner lists, attaches the listeners, restores stored
     * values on update and shows the first totals; the listeners must exist before the restored
     * text is set so the totals can follow it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflator, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflator.inflate(R.layout.createbillfinishing, container, false);
        // Both keys default to an empty string, which takes the non-return branch in AddNewBill.
        sharedData =getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
        strReport=sharedData.getString("strReport","");
        strType=sharedData.getString("strType","");


        spnagent=(Spinner)rootView.findViewById(R.id.spnagent);
        spntransport=(Spinner)rootView.findViewById(R.id.spntransport);
        edtlrno=(EditText)rootView.findViewById(R.id.edtlrno);
        edtnote=(EditText)rootView.findViewById(R.id.edtnote);
        edtcheckedby=(EditText)rootView.findViewById(R.id.edtcheckedby);

        edtmajuri=(EditText)rootView.findViewById(R.id.edtmajuri);
        edtdisc=(EditText)rootView.findViewById(R.id.edtdisc);
        edtdiscrs=(EditText)rootView.findViewById(R.id.edtdiscrs);
        loutreferenceby=(LinearLayout)rootView.findViewById(R.id.loutreferenceby);
        txtnetamount=(TextView)rootView.findViewById(R.id.txtnetamount);
        txtsubtotal=(TextView)rootView.findViewById(R.id.txtsubtotal);
        txttotalgst=(TextView)rootView.findViewById(R.id.txttotalgst);
        txtroundoff=(TextView)rootView.findViewById(R.id.txtroundoff);
        spngroupby=(Spinner)rootView.findViewById(R.id.spngroupby);
        edtgroupby=(EditText)rootView.findViewById(R.id.edtgroupby);
        spnreferenceby=(Spinner)rootView.findViewById(R.id.spnreferencedby);
        edtreferenceby=(EditText)rootView.findViewById(R.id.edtreferenceby);

        btnsave=(Button)rootView.findViewById(R.id.btnsave);


        // The last argument is passed as 0 to both adapters.
        agentadapter=new PartyListSpinnerAdapter(getActivity(),selectedbill.allagents,0);
        transportadapter=new PartyListSpinnerAdapter(getActivity(),selectedbill.alltransports,0);


        spnagent.setAdapter(agentadapter);
        spntransport.setAdapter(transportadapter);
        if(isupdate)
            btnsave.setText("Update");
        else
            btnsave.setText("Save");

        // Adds the "Addnew" entry only when the list does not already start with it, ignoring
        // case, so building the view again over the same bill does not stack a second entry.
        if(selectedbill.GroupBy.size()>0 && selectedbill.GroupBy.get(0).equalsIgnoreCase("AddNew"))
        {

        }
        else
        {
            selectedbill.GroupBy.add(0, "Addnew");
        }
        if(selectedbill.RefBy.size()>0 && selectedbill.RefBy.get(0).equalsIgnoreCase("AddNew"))
        {

        }
        else
        {
            selectedbill.RefBy.add(0, "Addnew");
        }
        // The adapters take the bill's lists, so the inserted "Addnew" entry is the first choice
        // shown.
        grbyspnadapter=new SpinnerRefByAdapter(getActivity(),selectedbill.GroupBy);
        refspnadapter=new SpinnerRefByAdapter(getActivity(),selectedbill.RefBy);
        spnreferenceby.setAdapter(refspnadapter);
        spngroupby.setAdapter(grbyspnadapter);


        spngroupby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking "Addnew" clears and shows the text field for a new group name; any other
                // choice hides it and copies the name into it, so edtgroupby holds the value
                // IsDataValid stores as selectedGroupby.
                String str=(String) adapterView.getAdapter().getItem(i);
                if(str.equalsIgnoreCase("addnew")){
                    edtgroupby.setText("");
                    edtgroupby.setVisibility(View.VISIBLE);
                }
                else{
                    edtgroupby.setVisibility(View.GONE);
                    edtgroupby.setText(str);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnreferenceby.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same pattern as the group spinner, except that a whole layout is shown or
                // hidden; edtreferenceby ends up holding the value stored as selectedRefBy.
                String str=(String) adapterView.getAdapter().getItem(i);
                if(str.equalsIgnoreCase("addnew")) {
                    edtreferenceby.setText("");
                    loutreferenceby.setVisibility(View.VISIBLE);
                }
                else{
                    loutreferenceby.setVisibility(View.GONE);
                    edtreferenceby.setText(str);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edtdisc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Only typing in this field converts percent to rupees; when the rupee watcher
                    // writes here the field is not focused, so the two watchers do not keep
                    // rewriting each other.
                    if(edtdisc.isFocused()){
                        if(s.length()>0)
                        {
                            // Rupee discount is the percent of SubTotal. For example, 10 on a
                            // SubTotal of 2000 gives 200.00 in edtdiscrs.
                            Double per = Double.parseDouble(s.toString());
                            Double dsctotal=(per / 100) * selectedbill.SubTotal;
                            edtdiscrs.setText(""+String.format("%.2f",dsctotal));
                        }
                        else
                        {
                            edtdiscrs.setText("0.0");
                        }
                        calculatetotal();
                    }

                }catch(Exception ex){
                    // A parse error, such as a field holding only ".", is printed and the totals
                    // are left unchanged for that keystroke.
                    ex.printStackTrace();
                }
            }

            // Caps the field at two decimal digits. count is taken from the digits after the '.'
            // in this field, so a trailing '.' gives 0. When the second digit arrives, count is 2 and the length is frozen
            // at the current text. For example, "12.34" is held at 5 characters.
            @Override
            public void afterTextChanged(Editable s) {

                if(s.length()>0){
                    String str= edtdisc.getText().toString();
                    count = str.indexOf('.') < 0 ? -1 : str.length() - 1 - str.indexOf('.');
                    // A new key listener is set on every change. It shares the fragment-wide count
                    // field with the charge and rupee-discount watchers.
                    edtdisc.setOnKeyListener(new View.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            // Delete lowers the digit count and lifts the length cap to 100
                            // characters, so the frozen length from two decimals no longer blocks
                            // editing.
                            if(keyCode == KeyEvent.KEYCODE_DEL)
                            {
                                count--;
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new InputFilter.LengthFilter(100);
                                edtdisc.setFilters(FilterArray);

                            }
                            // Reaching here with more than two decimals means the cap is in place,
                            // so the user is told why further digits are refused.
                            if(count>2)
                            {
                                Toast.makeText(getActivity(), "Sorry! You cant enter more than two digits after decimal point!", Toast.LENGTH_SHORT).show();
                            }
                            // Returning false lets the key continue to the field as normal.
                            return false;
                        }
                    });
                    if(str.charAt(s.length()-1)=='.')
                    {
                        count=0;
                    }
                    // With the cap set at two decimals, count becomes 3, which makes the key
                    // listener show the warning on the next key.
                    if(count>=0)
                    {
                        if(count==2)
                        {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(s.length());
                            edtdisc.setFilters(FilterArray);
                        }
                        count++;
                    }
                }
            }
        });

        edtmajuri.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Any change the user types in the extra charge reaches the net amount at
                    // once.
                    if(edtmajuri.isFocused()){
                        calculatetotal();
                    }

                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length()>0){
                    String str= edtmajuri.getText().toString();
                    // Same two-decimal cap as the percent field, using the shared count.
                    count = str.indexOf('.') < 0 ? -1 : str.length() - 1 - str.indexOf('.');
                    edtmajuri.setOnKeyListener(new View.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            if(keyCode == KeyEvent.KEYCODE_DEL)
                            {
                                count--;
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new InputFilter.LengthFilter(100);
                                edtmajuri.setFilters(FilterArray);

                            }
                            if(count>2)
                            {
                                Toast.makeText(getActivity(), "Sorry! You cant enter more than two digits after decimal point!", Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });
                    if(str.charAt(s.length()-1)=='.')
                    {
                        count=0;
                    }
                    if(count>=0)
                    {
                        if(count==2)
                        {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(s.length());
                            edtmajuri.setFilters(FilterArray);
                        }
                        count++;
                    }
                }
            }
        });

        edtdiscrs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // Only direct typing here converts rupees back to a percent, for the same
                    // reason as the guard on edtdisc.
                    if(edtdiscrs.isFocused()){
                        if(s.length()>0)
                        {
                            Double per=Double.parseDouble(s.toString());
                            // Percent is rupees over SubTotal. For example, 150 on a SubTotal of
                            // 1000 gives 15.00 in edtdisc.
                            per = (per*100)/selectedbill.SubTotal;
                            edtdisc.setText(""+String.format("%.2f",per));
                        }
                        else
                        {
                            edtdisc.setText("0.0");
                        }
                        calculatetotal();
                    }

                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.length()>0){
                    String str= edtdiscrs.getText().toString();
                    // Same two-decimal cap as the percent field, using the shared count.
                    count = str.indexOf('.') < 0 ? -1 : str.length() - 1 - str.indexOf('.');
                    edtdiscrs.setOnKeyListener(new View.OnKeyListener()
                    {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event)
                        {
                            if(keyCode == KeyEvent.KEYCODE_DEL)
                            {
                                count--;
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new InputFilter.LengthFilter(100);
                                edtdiscrs.setFilters(FilterArray);

                            }
                            if(count>2)
                            {
                                Toast.makeText(getActivity(), "Sorry! You cant enter more than two digits after decimal point!", Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });
                    if(str.charAt(s.length()-1)=='.')
                    {
                        count=0;
                    }
                    if(count>=0)
                    {
                        if(count==2)
                        {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(s.length());
                            edtdiscrs.setFilters(FilterArray);
                        }
                        count++;
                    }
                }
            }
        });

        // From this API level up, the first agent and transport are preselected, so IsDataValid
        // can pass without the user touching either spinner; on update the bill's own agent is
        // selected instead. get(0) requires both lists to be non-empty.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (int i = 0; isupdate && i < selectedbill.allagents.size(); i++)
                if (selectedbill.allagents.get(i).partyid.equals(selectedbill.agent.partyid))
                    spnagent.setSelection(i);
            // The selected position is the one set by the loop above. When nothing matched, or
            // when adding, the spinner is still at its first item, index 0.
            selectedbill.agent = selectedbill.allagents.get(spnagent.getSelectedItemPosition());
            // Transport always starts at the first entry here; the transport listener replaces it
            // when the spinner reports a selection.
            selectedbill.transport = selectedbill.alltransports.get(0);
            spntransport.requestFocus();
        }

        spnagent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the chosen agent object itself, and its partyid is sent as AgentNo.
                selectedbill.agent=(PartyListRowItem)adapterView.getAdapter().getItem(i);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spntransport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the chosen transport, whose partyid is sent as Transport, and then moves
                // focus to the agent spinner.
                selectedbill.transport=(PartyListRowItem)adapterView.getAdapter().getItem(i);
                spnagent.requestFocus();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The task runs only when a transport and an agent are set; IsDataValid has
                    // already written every field onto the bill.
                    if(IsDataValid()) {
                        AddNewBill add = new AddNewBill();
                        add.execute();
                    }
                } catch (NumberFormatException ex) {
                    // Raised by IsDataValid when one of the amount fields cannot be parsed, for
                    // example text such as "1.2.3".
                    Toast.makeText(getActivity(), "Enter a valid amount", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // On update, the stored charge, discount, note and LR number are shown again. Their values reach the
        // totals through calculatetotal below.
        if(isupdate){
            edtmajuri.setText(""+selectedbill.MAJURI);
            edtdisc.setText(""+selectedbill.TotalDiscPer);
            edtdiscrs.setText(""+selectedbill.TotalDiscRes);
            edtnote.setText(""+selectedbill.NOTE);
            edtlrno.setText(""+selectedbill.LRNO);
        }
        // Fills the total views for the first time. On update, it also reapplies the restored
        // discount and charge to the net amount.
        calculatetotal();
        return rootView;
    }
    /**
     * Reads the three amount fields, with an empty field counted as 0, and rebuilds the bill's
     * totals. Only the rupee discount is subtracted; the percent is stored for display and
     * sending.
     */
    public void calculatetotal()
    {
        Double tdpersnt = 0.0;
        Double tdrs = 0.0;
        Double majuri = 0.0;
        if (edtdisc.getText().length() > 0)
            tdpersnt = Double.valueOf(Double.parseDouble(edtdisc.getText().toString()));
        if (edtdiscrs.getText().length() > 0)
            tdrs = Double.valueOf(Double.parseDouble(edtdiscrs.getText().toString()));
        if (edtmajuri.getText().length() > 0)
            majuri = Double.valueOf(Double.parseDouble(edtmajuri.getText().toString()));
        // Kept in fields as well as on the bill; IsDataValid reads these two fields again before
        // saving.
        this.strlsrno = edtlrno.getText().toString();
        this.strcheckedby = edtcheckedby.getText().toString();
        this.disc = tdrs;
        this.majuri = majuri;
        // For example, SubTotal 1000, GST 180, charge 50 and discount 100 give a net of 1130.
        this.selectedbill.NetAmount = this.selectedbill.SubTotal + this.selectedbill.TotalGST + this.majuri - this.disc;
        this.selectedbill.TotalDiscRes = this.disc;
        this.selectedbill.TotalDiscPer = tdpersnt;
        this.selectedbill.MAJURI = this.majuri;
        this.selectedbill.Discount = this.disc;
        // floor(x + 0.5) rounds to the nearest whole rupee, with halves going up. ROUNDOFF is the
        // difference from the 2-decimal net. For example, 1234.56 becomes 1235 with a ROUNDOFF of
        // 0.44, and 1234.40 becomes 1234 with −0.40. When rounding is off, ROUNDOFF is 0.
        if (MainActivity.isRoundOff) {
            Double nt = Double.parseDouble(String.format(Locale.US, "%.2f", this.selectedbill.NetAmount));
            Double rounded = Math.floor(this.selectedbill.NetAmount + 0.5);
            Double roundoff = Double.parseDouble(String.format(Locale.US, "%.2f", Double.valueOf(rounded.doubleValue() - nt.doubleValue())));
            this.selectedbill.ROUNDOFF = roundoff;
            this.selectedbill.NetAmount = rounded;
        } else {
            this.selectedbill.ROUNDOFF = 0.0;
        }
        // Amounts are shown with Double's default text, so 1130 appears as "1130.0".
        this.txtnetamount.setText("" + this.selectedbill.NetAmount);
        this.txtroundoff.setText("" + this.selectedbill.ROUNDOFF);
        this.txtsubtotal.setText("" + this.selectedbill.SubTotal);
        this.txttotalgst.setText("" + this.selectedbill.TotalGST);

    }
    /**
     * Returns false, with a toast, only when the transport or the agent is missing. Otherwise it
     * copies every field onto the bill and recomputes the totals with the same formula and
     * rounding as calculatetotal.
     */
    public boolean IsDataValid()
    {
        if(selectedbill.transport ==null)
        {
            Toast.makeText(getActivity(), "Select transport", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(selectedbill.agent ==null)
        {
            Toast.makeText(getActivity(), "Select Agent", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Empty amount fields are set to "0" so the parses below do not fail on empty text.
        if(edtdisc.getText().length()<=0)
            edtdisc.setText("0");
        if(edtdiscrs.getText().length()<=0)
            edtdiscrs.setText("0");
        if(edtmajuri.getText().length()<=0)
            edtmajuri.setText("0");

        strlsrno = edtlrno.getText().toString();
        strcheckedby = edtcheckedby.getText().toString();
        // Can throw NumberFormatException, which the save button's handler catches and reports as
        // an invalid amount.
        this.disc = Double.parseDouble(edtdiscrs.getText().toString());
        this.majuri = Double.parseDouble(edtmajuri.getText().toString());
        this.selectedbill.NetAmount = this.selectedbill.SubTotal + this.selectedbill.TotalGST + this.majuri - this.disc;
        this.selectedbill.TotalDiscRes = this.disc;
        this.selectedbill.TotalDiscPer = Double.parseDouble(edtdisc.getText().toString());
        this.selectedbill.MAJURI = this.majuri;
        this.selectedbill.Discount = this.disc;
        // Note, checked-by, LR number and the reference and group names reach the bill only here,
        // just before sending.
        this.selectedbill.NOTE = edtnote.getText().toString();
        selectedbill.CHECKEDBY = edtcheckedby.getText().toString();
        selectedbill.LRNO=edtlrno.getText().toString();
        selectedbill.selectedRefBy=edtreferenceby.getText().toString();
        selectedbill.selectedGroupby=edtgroupby.getText().toString();


        // Rounds again so the net amount and ROUNDOFF sent match the field values parsed here.
        if(MainActivity.isRoundOff){
            Double nt=Double.parseDouble(String.format(Locale.US, "%.2f",this.selectedbill.NetAmount));

            Double rounded=(double)Math.floor(this.selectedbill.NetAmount + 0.5);

            Double roundoff=Double.parseDouble(String.format(Locale.US, "%.2f",rounded-nt));
            this.selectedbill.ROUNDOFF =roundoff;
            this.selectedbill.NetAmount=rounded;
        }
        else
            this.selectedbill.ROUNDOFF=0.0;
        return true;
    }

    /**
     * Sends the bill on a background thread. The dialog blocks the screen while it runs, and the
     * result is handled on the UI thread in onPostExecute.
     */
    public class AddNewBill extends AsyncTask<Void, Void, Void> {

        JSONObject jsnparams = new JSONObject();
        JSONObject jsnBillObj = new JSONObject();
        JSONArray jsnBilldDetail = new JSONArray();
        /**
         * Built when the task is created, which happens on the click, so the fragment must be
         * attached at that moment.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        String status= "";
        String billno="";
        /**
         * Set only when building the request or reading the reply throws; status then stays empty.
         */
        boolean failed=false;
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
        protected Void doInBackground(Void... arg0) {
            try {
                // The year and bill-calculation type come from static fields of MainActivity.
                jsnparams.put("year", MainActivity.year);
                jsnparams.put("BillCalType", MainActivity.BillCalType);
                // For return reports, strReport is used as the transaction type and BILL_TYPE gets
                // an "R" prefix. For example, series "A" and tax type "GST" give "RA-GST", while
                // other bills get "A-GST".
                if(!strReport.equals("Sale Return") && !strReport.equals("Purchase Return")) {
                    if(isupdate)
                        jsnBillObj.put("Type",strType);
                    jsnparams.put("TrType", strType);
                    jsnBillObj.put("BILL_TYPE",
                        selectedbill.series.partyname + "-" + selectedbill.taxtype.partyname);
                }
                else {
                    if(isupdate)
                        jsnBillObj.put("Type",strReport);
                    jsnparams.put("TrType", strReport);
                    jsnBillObj.put("BILL_TYPE", "R" +
                        selectedbill.series.partyname + "-" + selectedbill.taxtype.partyname);
                }
                // Only an update sends the existing bill's number, taken from the partyid of the
                // billno entry.
                if(isupdate)
                    jsnBillObj.put("BillNo", selectedbill.billno.partyid);

                jsnBillObj.put("PartyId",selectedbill.partyname.partyid);
                jsnBillObj.put("PartyName",selectedbill.partyname.partyname);
                jsnBillObj.put("STATE_ID",selectedbill.partyname.stateid);
                jsnBillObj.put("BillDate",selectedbill.billdate.partyname);
                jsnBillObj.put("SubTotal",selectedbill.SubTotal);
                jsnBillObj.put("TOTALCGST",selectedbill.TotalCGST);
                jsnBillObj.put("TOTALIGST",selectedbill.TotalIGST);
                jsnBillObj.put("TOTALSGST",selectedbill.TotalSGST);
                jsnBillObj.put("TOTALGST",selectedbill.TotalGST);
                jsnBillObj.put("LRNO",selectedbill.LRNO);
                jsnBillObj.put("CHECKEDBY",selectedbill.CHECKEDBY);
                jsnBillObj.put("NOTE",selectedbill.NOTE);
                jsnBillObj.put("VepariBillNo","");
                jsnBillObj.put("MAJURI",selectedbill.MAJURI);
                jsnBillObj.put("ROUNDOFF",selectedbill.ROUNDOFF);
                jsnBillObj.put("Discount",selectedbill.Discount);
                jsnBillObj.put("NetAmount",selectedbill.NetAmount);
                jsnBillObj.put("TotalDagina",selectedbill.TotalDagina);
                // Transport and agent are sent by partyid; IsDataValid has already ensured both
                // are set.
                jsnBillObj.put("Transport",selectedbill.transport.partyid);
                jsnBillObj.put("TotDiscPer",selectedbill.TotalDiscPer);
                jsnBillObj.put("TotDiscRs",selectedbill.TotalDiscRes);
                jsnBillObj.put("BY_TYPE",selectedbill.cashdebit.partyname);
                jsnBillObj.put("RefBy",selectedbill.selectedRefBy);
                jsnBillObj.put("GroupBy",selectedbill.selectedGroupby);
                jsnBillObj.put("AgentNo",selectedbill.agent.partyid);
                jsnBillObj.put("dbName", AppFunctions.Databasename);
                jsnBilldDetail=new JSONArray();
                // One JSON object per billing item, in list order; an empty list sends an empty
                // BillDetail array.
                for(int i=0;i<selectedbill.billingitems.size();i++){
                    JSONObject jsnitemdetail=new JSONObject();
                    jsnitemdetail.put("ItemNo",selectedbill.billingitems.get(i).ItemNo);
                    jsnitemdetail.put("ItemName",selectedbill.billingitems.get(i).ItemName);
                    jsnitemdetail.put("Unit","");
                    jsnitemdetail.put("ItemDetail",selectedbill.billingitems.get(i).ItemDetail);
                    jsnitemdetail.put("MRP",selectedbill.billingitems.get(i).SaleRate);
                    jsnitemdetail.put("Pack",selectedbill.billingitems.get(i).Pack);
                    // Quantity is sent in single units: Qty times Pack, so 3 packs of 12 gives 36.
                    jsnitemdetail.put("Qty",selectedbill.billingitems.get(i).Qty* selectedbill.billingitems.get(i).Pack);
                    jsnitemdetail.put("Rate",selectedbill.billingitems.get(i).BasicRate);
                    jsnitemdetail.put("Amount",selectedbill.billingitems.get(i).Amount);
                    jsnitemdetail.put("TotalAmount",selectedbill.billingitems.get(i).TotalAmount);
                    jsnitemdetail.put("Disc",selectedbill.billingitems.get(i).Disc);
                    jsnitemdetail.put("BAGS",selectedbill.billingitems.get(i).Pack);
                    jsnitemdetail.put("TAXABLEVALUE",selectedbill.billingitems.get(i).TaxableAmount);
                    jsnitemdetail.put("CGST",selectedbill.billingitems.get(i).CGST);
                    jsnitemdetail.put("SGST",selectedbill.billingitems.get(i).SGST);
                    jsnitemdetail.put("IGST",selectedbill.billingitems.get(i).IGST);
                    // The GST slab is split evenly into CGST and SGST rates and sent whole as the
                    // IGST rate; a slab of 18 gives 9, 9 and 18.
                    jsnitemdetail.put("CGSTRATE",selectedbill.billingitems.get(i).GstSlab/2);
                    jsnitemdetail.put("SGSTRATE",selectedbill.billingitems.get(i).GstSlab/2);
                    jsnitemdetail.put("IGSTRATE",selectedbill.billingitems.get(i).GstSlab);
                    jsnitemdetail.put("BatchNo",selectedbill.billingitems.get(i).batchno);
                    jsnitemdetail.put("ExpiryDate",selectedbill.billingitems.get(i).expirydate);

                    jsnBilldDetail.put(jsnitemdetail);

                }
                jsnBillObj.put("BillDetail",jsnBilldDetail);

                jsnparams.put("BillObj", jsnBillObj);
                // The session token is added after the bill object, at the top level of the
                // request.
                jsnparams.put("token", AppFunctions.token);

                JSONObject jsonObj = null;
                String sRoot = "AddNewBillResult";
                String callservice="";
                // Order, Purchase Order and Quotation types go to AddNewOrder for both add and
                // update. Other bills go to UpdateBill or AddNewBill, and the reply is read under
                // a root key named after the call.
                if(strType.equalsIgnoreCase("Order") || strType.equalsIgnoreCase("Purchase Order") ||
                    strType.equalsIgnoreCase("Quotation"))
                {
                    callservice="AddNewOrder";
                    sRoot="AddNewOrderResult";
                }
                else{
                    if(isupdate)
                    {
                        callservice="UpdateBill";
                        sRoot="UpdateBillResult";
                    }
                    else
                        callservice="AddNewBill";
                }
                AppFunctions objf=new AppFunctions();
                // The service reply is parsed as JSON; a missing root key or Status field throws
                // and sets failed.
                jsonObj = new JSONObject(String.valueOf(objf.CallWebService(callservice, jsnparams, "UserOps.svc/")));
                 status= jsonObj.getJSONObject(sRoot).getString("Status");
                // On success, the reply's Message field carries the bill number passed to the
                // detail screen.
                if(status.equalsIgnoreCase("success"))
                    billno= jsonObj.getJSONObject(sRoot).getString("Message");

            } catch (Exception e) {
                failed=true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The dialog is closed before any navigation or alert, whatever the outcome.
            if(pd.isShowing())
                pd.dismiss();
            // Success swaps the main frame to the home screen and opens the detail activity for
            // the new bill. A thrown error shows the network alert, and any other status shows no
            // message.
            if(status.equalsIgnoreCase("success"))
            {
                HomeFragment frg=new HomeFragment();
                Intent dialogIntent = new Intent(getActivity(),  CreateBillPdfBillDetailActivity.class);
                dialogIntent.putExtra("billno", billno);
                if(!strReport.equals("Sale Return") && !strReport.equals("Purchase Return"))
                    dialogIntent.putExtra("Type", strType);
                else{
                    dialogIntent.putExtra("Type", strReport);
                }
                // billType carries the series and tax type without the "R" prefix used for returns
                // in the request.
                dialogIntent.putExtra("billType",selectedbill.series.partyname + "-" + selectedbill.taxtype.partyname);
                dialogIntent.putExtra("byType",selectedbill.taxtype.partyname);
                dialogIntent.putExtra("reportFor","");
                getFragmentManager().beginTransaction().replace(R.id.fframeview,frg).commit();
                startActivity(dialogIntent);

            }
            else if(failed)
                objapp.showAlertDialog(getContext(),"Network connection failed. \nPlease check your internet connection and try again.");
        }
    }

}
