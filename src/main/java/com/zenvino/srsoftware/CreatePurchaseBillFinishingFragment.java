/*
 * Collects the closing details of a purchase bill (transport, agent, discount, majuri, notes),
 * recomputes its net amount and round-off, and posts the whole bill with its item lines to a web
 * service. newInstance hands in one BillRowItem that acts as shared state: the text watchers call
 * calculatetotal, which writes the totals into that bill and into the labels. The save button
 * first runs IsDataValid, which repeats the same calculation but guards against parse errors. It
 * then starts AddNewBill, which turns the bill into JSON, calls the AddNewBill operation, and on
 * success shows the home screen and opens the bill's PDF detail activity.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class CreatePurchaseBillFinishingFragment extends Fragment {

    /**
     * The bill being finished; calculatetotal and IsDataValid write its totals, and AddNewBill
     * reads it to build the request.
     */
    BillRowItem selectedbill = new BillRowItem();

    /**
     * Display-only labels that calculatetotal refreshes from the bill after each recalculation.
     */
    TextView txtsubtotal,txttotalgst,txtnetamount,txtroundoff;
    Spinner spntransport,spnagent;
    EditText edtlrno,edtnote,edtcheckedby,edtdisc,edtdiscrs,edtmajuri;
    Button btnsave;
    String strlsrno, strednote, strcheckedby;
    /**
     * Last parsed rupee discount and majuri; the discount comes from the rupee field, never from
     * the percent field.
     */
    Double disc = 0.0, majuri = 0.0;

    PartyListSpinnerAdapter agentadapter,transportadapter;


    /**
     * The bill goes straight into the field rather than into the arguments bundle, so the bundle
     * set here carries nothing.
     */
    public static CreatePurchaseBillFinishingFragment newInstance(BillRowItem selecteditem) {
        Bundle bundle = new Bundle();
        CreatePurchaseBillFinishingFragment fragment = new CreatePurchaseBillFinishingFragment();
        fragment.setArguments(bundle);
        fragment.selectedbill = selecteditem;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.createbillfinishing, container, false);

        spnagent = (Spinner) view.findViewById(R.id.spnagent);
        spntransport = (Spinner) view.findViewById(R.id.spntransport);
        edtlrno = (EditText) view.findViewById(R.id.edtlrno);
        edtnote = (EditText) view.findViewById(R.id.edtnote);
        edtcheckedby = (EditText) view.findViewById(R.id.edtcheckedby);
        edtmajuri = (EditText) view.findViewById(R.id.edtmajuri);
        edtdisc = (EditText) view.findViewById(R.id.edtdisc);
        edtdiscrs = (EditText) view.findViewById(R.id.edtdiscrs);
        txtnetamount = (TextView) view.findViewById(R.id.txtnetamount);
        txtsubtotal = (TextView) view.findViewById(R.id.txtsubtotal);
        txttotalgst = (TextView) view.findViewById(R.id.txttotalgst);
        txtroundoff = (TextView) view.findViewById(R.id.txtroundoff);
        btnsave = (Button) view.findViewById(R.id.btnsave);

        agentadapter = new PartyListSpinnerAdapter(getActivity(), selectedbill.allagents,0);
        transportadapter = new PartyListSpinnerAdapter(getActivity(), selectedbill.alltransports,0);
        spnagent.setAdapter(agentadapter);
        spntransport.setAdapter(transportadapter);

        // The percent and rupee discount fields mirror each other: typing in one rewrites the
        // other, then totals are recomputed.
        edtdisc.addTextChangedListener(new TextWatcher() {
            // Each watcher keeps its own decimal-place counter: -1 means no decimal point has been
            // seen yet; 0 or more counts the edits made after the point.
            int count = -1;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    // The focus test stops an echo loop: when this watcher writes the rupee field,
                    // that field is not focused, so its own watcher skips the conversion.
                    if (edtdisc.isFocused() == true) {
                        if (s.length() > 0) {
                            // Percent of subtotal to rupees, e.g. 10 with SubTotal 500 gives
                            // 10/100*500 = 50.00 in the rupee field.
                            Double catgst = Double.parseDouble(s.toString())/100 * selectedbill.SubTotal;
                            edtdiscrs.setText(""+String.format("%.2f",catgst));
                        } else {
                            edtdiscrs.setText("0.0");
                        }

                        calculatetotal();
                    }

                }
                catch (Exception ex)
                {
                    // Input that is not yet a number, such as a lone ".", throws here and is
                    // swallowed, so the other field and the totals keep their last values.
                    ex.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // The counter used below is this watcher's field; the onTextChanged parameter named
            // count only shadows it there.
            @Override
            public void afterTextChanged(final Editable s) {
                // Limits input to two digits after the decimal point
                if (s.length() > 0) {
                    final  String edtLog = edtdisc.getText().toString();
                    // A new key listener replaces the previous one on every text change; it
                    // captures this watcher, so it shares the same counter.
                    edtdisc.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // Delete steps the counter back and lifts the length cap to 100
                            // characters, so the user can edit again after the field was locked.
                            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                count--;
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new InputFilter.LengthFilter(100);
                                edtdisc.setFilters(FilterArray);

                            }
                            if (count > 2) {
                                Toast.makeText(getActivity(), "Sorry! You cant enter more than two digits after decimal point!", Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });
                    // A trailing point starts counting, so the block below immediately moves the
                    // counter from 0 to 1.
                    if (edtLog.charAt(s.length() - 1) == '.') {
                        count = 0;
                    }

                    if (count >= 0) {
                        // Trace: "5." sets 0 then 1; "5.2" moves it to 2; "5.25" finds 2, caps the
                        // length at 4, and moves it to 3, so further typing is blocked.
                        if (count == 2) {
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
            // Same decimal-place counter as the percent watcher, kept separately for the majuri
            // field.
            int count = -1;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    // Majuri has no partner field, so a change only triggers the recalculation.
                    if (edtmajuri.isFocused() == true)
                    {
                        calculatetotal();
                    }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Limits input to two digits after the decimal point
                if (s.length() > 0) {
                    final  String edtLog = edtmajuri.getText().toString();
                    edtmajuri.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                count--;
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new InputFilter.LengthFilter(100);
                                edtmajuri.setFilters(FilterArray);

                            }
                            if (count > 2) {
                                Toast.makeText(getActivity(), "Sorry! You cant enter more than two digits after decimal point!", Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });
                    if (edtLog.charAt(s.length() - 1) == '.') {
                        count = 0;
                    }

                    if (count >= 0) {
                        if (count == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(s.length());
                            edtmajuri.setFilters(FilterArray);
                        }
                        count++;
                    }
                }
            }
        });

        // Reverse of the percent watcher: a rupee amount is turned back into a percent of the
        // subtotal.
        edtdiscrs.addTextChangedListener(new TextWatcher() {
            int count = -1;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    if (edtdiscrs.isFocused() == true) {
                        if (s.length() > 0) {
                            // Rupees to percent, e.g. 50 with SubTotal 500 gives 50*100/500 =
                            // 10.00 in the percent field.
                            Double catgst = Double.parseDouble(s.toString()) * 100 /selectedbill.SubTotal;
                            edtdisc.setText(""+String.format("%.2f",catgst));
                        } else {
                            edtdisc.setText("0.0");
                        }

                        calculatetotal();
                    }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Limits input to two digits after the decimal point
                if (s.length() > 0) {
                    final  String edtLog = edtdiscrs.getText().toString();
                    edtdiscrs.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                count--;
                                InputFilter[] FilterArray = new InputFilter[1];
                                FilterArray[0] = new InputFilter.LengthFilter(100);
                                edtdiscrs.setFilters(FilterArray);

                            }
                            if (count > 2) {
                                Toast.makeText(getActivity(), "Sorry! You cant enter more than two digits after decimal point!", Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });
                    if (edtLog.charAt(s.length() - 1) == '.') {
                        count = 0;
                    }

                    if (count >= 0) {
                        if (count == 2) {
                            InputFilter[] FilterArray = new InputFilter[1];
                            FilterArray[0] = new InputFilter.LengthFilter(s.length());
                            edtdiscrs.setFilters(FilterArray);
                        }
                        count++;
                    }
                }
            }
        });

        // On API 17 and later the first agent and first transport are preselected, so the null
        // checks in IsDataValid pass without a spinner callback; get(0) needs both lists to be
        // non-empty.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            selectedbill.agent = selectedbill.allagents.get(0);
            selectedbill.transport = selectedbill.alltransports.get(0);

            edtlrno.requestFocus();
        }

        spnagent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter item itself is stored on the bill; AddNewBill later reads fields
                // from the selected entry.
                selectedbill.agent = (PartyListRowItem)adapterView.getAdapter().getItem(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spntransport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a transport moves focus to the agent spinner to continue the entry
                // order.
                selectedbill.transport = (PartyListRowItem)adapterView.getAdapter().getItem(i);
                spnagent.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bill is sent only after validation has filled defaults and refreshed the
                // totals it will post.
                if(IsDataValid())
                {
                    new AddNewBill().execute();
                }
            }
        });

        // Shows the totals for the incoming bill before the user types anything.
        calculatetotal();
        return view;
    }

    /**
     * Rebuilds the net amount from the bill's subtotal and GST plus the three edit fields, stores
     * every part on the bill, and refreshes the labels; the watchers call it on each keystroke.
     */
    public void calculatetotal()
    {
        Double netamt = 0.0;

        Double totaldic=0.0,dicrs = 0.0, mayuri = 0.0;

        // An empty field counts as zero; any other unparsable text throws to the caller, which is
        // a watcher's catch block.
        totaldic = (edtdisc.getText().length()<=0)?0.0: Double.parseDouble(edtdisc.getText().toString());
        dicrs = (edtdiscrs.getText().length()<=0)?0.0: Double.parseDouble(edtdiscrs.getText().toString());
        mayuri = (edtmajuri.getText().length()>0)? Double.parseDouble(edtmajuri.getText().toString()):0.0;

        strlsrno = edtlrno.getText().toString();
        strcheckedby = edtcheckedby.getText().toString();

        // The rupee field is the only discount that enters the net amount; the percent is stored
        // only for reporting.
        disc = dicrs;
        majuri = mayuri;

        // Example: SubTotal 1000, TotalGST 180, majuri 20, discount 50 gives 1000 + 180 + 20 - 50
        // = 1150.
        netamt = selectedbill.SubTotal + selectedbill.TotalGST + majuri - disc;
        selectedbill.NetAmount = netamt;
        selectedbill.TotalDiscRes = disc;
        selectedbill.TotalDiscPer = totaldic;
        selectedbill.MAJURI = majuri;
        selectedbill.Discount = disc;

        // With round-off on, the net is rounded to the nearest whole rupee and the difference is
        // kept separately as ROUNDOFF.
        if(MainActivity.isRoundOff == true)
        {
            Double roundoffamt = 0.0;
            // Example: 1234.56 becomes floor(1235.06) = 1235 with round-off 0.44; 1234.40 becomes
            // 1234 with round-off -0.40.
            Double net = Math.floor(selectedbill.NetAmount + 0.5);
            Double round = net - Double.parseDouble((String.format(Locale.US, "%.2f", selectedbill.NetAmount)));
            roundoffamt = Double.parseDouble(String.format(Locale.US, "%.2f", round));

            selectedbill.ROUNDOFF = roundoffamt;
            selectedbill.NetAmount = net;
        }

        // When round-off is off, ROUNDOFF shows whatever value the bill already holds.
        txtnetamount.setText(selectedbill.NetAmount+"");
        txtroundoff.setText(selectedbill.ROUNDOFF+"");
        txtsubtotal.setText(selectedbill.SubTotal+"");
        txttotalgst.setText(selectedbill.TotalGST+"");

    }

    /**
     * Gate for saving: it requires a transport and an agent, turns empty amount fields into "0",
     * and recomputes the same totals as calculatetotal. Text that does not parse makes it show a
     * toast and return false instead of throwing.
     */
    public boolean IsDataValid()
    {
        Double netamt = 0.0;

        // Transport is checked before agent, so only the first missing choice is reported.
        if(selectedbill.transport == null)
        {
            Toast.makeText(getActivity(),"Please Select Transport",Toast.LENGTH_SHORT).show();
            return false;
        }

        if(selectedbill.agent == null)
        {
            Toast.makeText(getActivity(),"Please Select Agent",Toast.LENGTH_SHORT).show();
            return false;
        }

        // Filling in "0" makes the parses below succeed on empty fields and shows the user the
        // value that will be sent.
        if(edtdisc.getText().length()<=0)
        {
            edtdisc.setText("0");
        }

        if(edtdiscrs.getText().length()<=0)
        {
            edtdiscrs.setText("0");
        }

        if(edtmajuri.getText().length()<=0)
        {
            edtmajuri.setText("0");
        }

        strlsrno = edtlrno.getText().toString();
        strcheckedby = edtcheckedby.getText().toString();

        // The bill's net amount and discount are updated inside the try, so a parse failure part
        // way can leave some of them already changed.
        try {
            disc = Double.parseDouble(edtdiscrs.getText().toString());
            majuri = Double.parseDouble(edtmajuri.getText().toString());

            netamt = selectedbill.SubTotal + selectedbill.TotalGST + majuri - disc;
            selectedbill.NetAmount = netamt;
            selectedbill.TotalDiscRes = disc;
            selectedbill.TotalDiscPer = Double.parseDouble(edtdisc.getText().toString());
        } catch (NumberFormatException ex) {
            Toast.makeText(getActivity(),"Please enter a valid amount",Toast.LENGTH_SHORT).show();
            return false;
        }
        selectedbill.MAJURI = majuri;
        selectedbill.Discount = disc;

        // Same nearest-rupee rounding as in calculatetotal, applied to the freshly validated
        // amounts.
        if(MainActivity.isRoundOff == true)
        {
            Double roundoffamt = 0.0;
            Double net = Math.floor(selectedbill.NetAmount + 0.5);
            Double round = net - Double.parseDouble((String.format(Locale.US, "%.2f", selectedbill.NetAmount)));
            roundoffamt = Double.parseDouble(String.format(Locale.US, "%.2f", round));
            selectedbill.ROUNDOFF = roundoffamt;
            selectedbill.NetAmount = net;
        }

        return true;
    }

    /**
     * Posts the finished bill: onPreExecute shows a blocking dialog, doInBackground builds the
     * JSON and calls the service, and onPostExecute either navigates on success or shows a failure
     * toast.
     */
    public class AddNewBill extends AsyncTask<Void,Void,Void>
    {
        /**
         * jsnparams is the request envelope, jsnBillObj the bill header, and jsnBilldDetail the
         * item lines nested inside it.
         */
        JSONObject jsnparams = new JSONObject(),jsnBillObj=new JSONObject();
        JSONArray jsnBilldDetail=new JSONArray();
        /**
         * Both stay empty unless the service answers with a success status, and onPostExecute
         * decides only from status.
         */
        String status="",billno="";
        /**
         * Built when the task object is created, on the UI thread inside the save click, so
         * getActivity() refers to the hosting activity.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Saving Record \nPlease wait...");
            // Not cancelable, so the user cannot leave the screen while the request is in flight.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {
                // Envelope fields read from shared settings on MainActivity; TrType marks this as
                // a purchase rather than a sale.
                jsnparams.put("year",MainActivity.year);
                jsnparams.put("BillCalType",MainActivity.BillCalType);
                jsnparams.put("TrType","Purchase");

                jsnBillObj.put("PartyId",selectedbill.partyname.partyid);
                jsnBillObj.put("PartyName",selectedbill.partyname.partyname);
                jsnBillObj.put("STATE_ID",selectedbill.partyname.stateid);
                jsnBillObj.put("BillDate",selectedbill.billdate.partyname);
                // BILL_TYPE joins the series and tax type with a hyphen; the same string is passed
                // to the PDF activity on success.
                jsnBillObj.put("BILL_TYPE",selectedbill.series.partyname+"-"+selectedbill.taxtype.partyname);
                jsnBillObj.put("SubTotal",selectedbill.SubTotal);
                jsnBillObj.put("TOTALCGST",selectedbill.TotalCGST);
                jsnBillObj.put("TOTALIGST",selectedbill.TotalIGST);
                jsnBillObj.put("TOTALSGST",selectedbill.TotalSGST);
                jsnBillObj.put("TOTALGST",selectedbill.TotalGST);
                jsnBillObj.put("VepariBillNo",selectedbill.billno.partyid);
                jsnBillObj.put("MAJURI",selectedbill.MAJURI);
                jsnBillObj.put("ROUNDOFF",selectedbill.ROUNDOFF);
                jsnBillObj.put("Discount",selectedbill.Discount);
                jsnBillObj.put("NetAmount",selectedbill.NetAmount);
                jsnBillObj.put("TotalDagina",selectedbill.TotalDagina);
                jsnBillObj.put("Transport",selectedbill.transport.partyid);
                jsnBillObj.put("TotDiscPer",selectedbill.TotalDiscPer);
                jsnBillObj.put("TotDiscRs",selectedbill.TotalDiscRes);
                jsnBillObj.put("BY_TYPE",selectedbill.cashdebit.partyname);

                // A fresh array for each run, so the item lines are never appended twice to the
                // same request.
                jsnBilldDetail = new JSONArray();

                // Each billing item becomes one detail object; both Pack and BAGS are filled from
                // the same Pack value.
                for(int i=0;i<selectedbill.billingitems.size();i++)
                {
                    JSONObject jsnObj=new JSONObject();

                    jsnObj.put("ItemNo",selectedbill.billingitems.get(i).ItemNo);
                    jsnObj.put("ItemName",selectedbill.billingitems.get(i).ItemName);
                    jsnObj.put("Unit","");
                    jsnObj.put("ItemDetail",selectedbill.billingitems.get(i).ItemDetail);
                    jsnObj.put("MRP",selectedbill.billingitems.get(i).SaleRate);
                    jsnObj.put("Pack",selectedbill.billingitems.get(i).Pack);
                    jsnObj.put("Qty",selectedbill.billingitems.get(i).Qty);
                    jsnObj.put("Rate",selectedbill.billingitems.get(i).BasicRate);
                    jsnObj.put("Amount",selectedbill.billingitems.get(i).Amount);
                    jsnObj.put("TotalAmount",selectedbill.billingitems.get(i).TotalAmount);
                    jsnObj.put("Disc",selectedbill.billingitems.get(i).Disc);
                    jsnObj.put("BAGS",selectedbill.billingitems.get(i).Pack);
                    jsnObj.put("TAXABLEVALUE",selectedbill.billingitems.get(i).TaxableAmount);
                    jsnObj.put("CGST",selectedbill.billingitems.get(i).CGST);
                    jsnObj.put("SGST",selectedbill.billingitems.get(i).SGST);
                    jsnObj.put("IGST",selectedbill.billingitems.get(i).IGST);
                    // The GST slab is split evenly between the CGST and SGST rates, while IGSTRATE
                    // carries the whole slab; for example, a slab of 18 gives 9, 9 and 18.
                    jsnObj.put("CGSTRATE",(selectedbill.billingitems.get(i).GstSlab/2));
                    jsnObj.put("SGSTRATE",(selectedbill.billingitems.get(i).GstSlab/2));
                    jsnObj.put("IGSTRATE",selectedbill.billingitems.get(i).GstSlab);

                    jsnBilldDetail.put(jsnObj);
                }

                jsnBillObj.put("BillDetail",jsnBilldDetail);
                jsnparams.put("BillObj",jsnBillObj);
                // The session token travels in the envelope next to BillObj, not inside the bill.
                jsnparams.put("token",AppFunctions.token);

                // Appending "" turns a null reply into the string "null", which is not a JSON
                // object, so the constructor throws and the catch below handles it.
                String msg = new AppFunctions().CallWebService("AddNewBill",jsnparams,"UserOps.svc/")+"";
                JSONObject myjosnobj =new JSONObject(msg);
                // Status is compared without regard to case; on success the service's Message
                // field carries the new bill number.
                status = myjosnobj.getJSONObject("AddNewBillResult").getString("Status");
                if(status.equalsIgnoreCase("success"))
                {
                    billno = myjosnobj.getJSONObject("AddNewBillResult").getString("Message");
                }
            }
            catch (Exception ex)
            {
                // Any failure in building, calling or parsing leaves status empty, which
                // onPostExecute reports as a failed save.
                ex.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog is dismissed before either outcome so it never stays over the next screen
            // or the toast.
            if(pd.isShowing())
            {
                pd.dismiss();
            }
            if(status.equalsIgnoreCase("success"))
            {
                // The home fragment replaces this screen first, so returning from the PDF activity
                // does not land back on the finished bill.
                HomeFragment myfragment = new HomeFragment();
                getFragmentManager().beginTransaction().replace(R.id.fframeview,myfragment).commit();

                // The PDF detail activity gets the new bill number plus the type, bill type and
                // payment type needed to show it; reportFor is left empty.
                Intent i = new Intent(getActivity(),CreateBillPdfBillDetailActivity.class);
                i.putExtra("billno",billno);
                i.putExtra("Type","Purchase");
                i.putExtra("billType",selectedbill.series.partyname+"-"+selectedbill.taxtype.partyname);
                i.putExtra("byType",selectedbill.cashdebit.partyname);
                i.putExtra("reportFor","");
                startActivity(i);
            }
            else
            {
                Toast.makeText(getActivity(),"Could not create the purchase bill, Please try again..!!",Toast.LENGTH_LONG).show();
            }
        }
    }
}
