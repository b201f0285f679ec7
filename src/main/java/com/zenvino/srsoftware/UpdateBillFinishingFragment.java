/*
 * Lets the user finish editing a sale bill held in a BillRowItem: pick transport and agent, enter
 * a majuri charge and a discount as a percent or in rupees, and save the bill to the server.
 * newInstance hands in the bill object. onCreateView wires spinners and text boxes to that same
 * object, and each recompute writes the totals back into it. calculatetotal and IsDataValid both
 * derive NetAmount and ROUNDOFF from the boxes, so the object holds the screen's values when
 * UpdateBill turns it into JSON. A successful save swaps in HomeFragment and opens the bill detail
 * activity with the bill number the server returns.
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
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * newInstance puts nothing into the arguments bundle. The bill reaches this fragment only as a
 * field reference, so edits made here also change the caller's BillRowItem object.
 */
public class UpdateBillFinishingFragment extends Fragment {

    /**
     * Starts as an empty BillRowItem and is replaced by newInstance. Every watcher, spinner
     * listener and the save task read and write this one object.
     */
    BillRowItem selectedbill = new BillRowItem();
    EditText edtlrno, edtnote, edtcheckedby, edtmajuri, edtdisc, edtdiscrs;
    /**
     * Refreshed from the text boxes by calculatetotal and IsDataValid.
     */
    String strlsrno, strednote, strcheckedby;
    Button btnsave;

    Spinner spntransport, spnagent;
    PartyListRowItem objmybill;
    PartyListSpinnerAdapter agentadapter, transportadapter;
    TextView txtnetamount, txtsubtotal, txttotalgst, txtroundoff;
    /**
     * Last rupee discount and majuri parsed from the boxes, written by calculatetotal and
     * IsDataValid.
     */
    Double disc = 0.0, majuri = 0.0;
    /**
     * count tracks the majuri box, and countdisc and countdiscrs the percent and rupee boxes. -1
     * means no decimal point has been seen yet, and 0 to 3 track the digits typed after it.
     */
    int count = -1, countdisc = -1, countdiscrs = -1;

    /**
     * Stores the bill and the party item straight into the new fragment's fields, so call it
     * before the fragment is shown.
     */
    public static UpdateBillFinishingFragment newInstance(BillRowItem bill, PartyListRowItem partylistitem) {
        Bundle args = new Bundle();
        UpdateBillFinishingFragment fragment = new UpdateBillFinishingFragment();
        fragment.setArguments(args);
        fragment.selectedbill = bill;
        fragment.objmybill = partylistitem;
        return fragment;
    }

    /**
     * Inflates the layout, binds spinners to the bill's agent and transport lists, and attaches
     * watchers that keep the percent and rupee discounts in step and cap each amount at two
     * decimals. It then preselects the saved party, fills the boxes from the bill and computes the
     * totals once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

        // Both adapters are built over lists carried by the bill, so the spinners show whatever
        // agents and transports the bill object was loaded with.
        agentadapter = new PartyListSpinnerAdapter(getActivity(), selectedbill.allagents, 0);
        transportadapter = new PartyListSpinnerAdapter(getActivity(), selectedbill.alltransports, 0);
        spnagent.setAdapter(agentadapter);
        spntransport.setAdapter(transportadapter);

        edtmajuri.addTextChangedListener(new TextWatcher() {

            // Recomputes only while this box has focus, so text that code sets while focus is
            // elsewhere does not trigger a recompute here. A partial entry such as "." fails to
            // parse, and the catch keeps that from ending the app.
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    if (edtmajuri.isFocused()) {
                        calculatetotal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            public void afterTextChanged(Editable s) {
                // Limit input to two digits after the decimal point
                if (s.length() > 0) {
                    String str = edtmajuri.getText().toString();

                    // A fresh key listener replaces the earlier one on each change. Pressing
                    // delete lowers count and lifts the length cap to 100 so the text can be
                    // edited again.
                    edtmajuri.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                count = count - 1;
                                InputFilter[] radioButtonFilterArray = new InputFilter[1];
                                radioButtonFilterArray[0] = new InputFilter.LengthFilter(100);
                                edtmajuri.setFilters(radioButtonFilterArray);
                            }

                            // Shows the warning when a key arrives after two decimals are already
                            // in. Returning false lets the key still reach the box.
                            if (count > 2) {
                                Toast.makeText(
                                        getActivity(),
                                        "Sorry! You cant enter more than two digits after decimal point!",
                                        Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });

                    // Typing "12." sets count to 0, and the increment below makes it 1. "12.5"
                    // raises it to 2. "12.50" meets count == 2, so the length is capped at 5 and
                    // count becomes 3.
                    if (str.charAt(s.length() - 1) == '.') {
                        count = 0;
                    }
                    if (count >= 0) {
                        // Capping the length at the current size blocks any further characters
                        // until delete lifts the cap.
                        if (count == 2) {
                            InputFilter[] radioButtonFilterArray2 = new InputFilter[1];
                            radioButtonFilterArray2[0] = new InputFilter.LengthFilter(s.length());
                            edtmajuri.setFilters(radioButtonFilterArray2);

                        }
                        count = count + 1;
                    }
                }
            }
        });

        edtdisc.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    if (edtdisc.isFocused()) {


                        if (cs.length() > 0) {
                            // Turns the percent into rupees of SubTotal. For example, 5 on a
                            // SubTotal of 2000 gives 0.05 × 2000 = 100.00.
                            Double netamount = Double.parseDouble(cs.toString()) / 100 * selectedbill.SubTotal;

                            // The rupee box is not focused while this one is, so its watcher skips
                            // the reverse conversion. This keeps the two boxes from rewriting each
                            // other in a loop.
                            edtdiscrs.setText("" + String.format("%.2f", netamount));
                        } else {
                            // Clearing the percent also clears the rupee discount, so NetAmount
                            // drops the discount.
                            edtdiscrs.setText("0.0");
                        }
                        calculatetotal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            // Same two-decimal limit as the majuri box, tracked in countdisc.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String str = edtdisc.getText().toString();

                    edtdisc.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                countdisc = countdisc - 1;
                                InputFilter[] radioButtonFilterArray = new InputFilter[1];
                                radioButtonFilterArray[0] = new InputFilter.LengthFilter(100);
                                edtdisc.setFilters(radioButtonFilterArray);
                            }

                            if (countdisc > 2) {
                                Toast.makeText(
                                        getActivity(),
                                        "Sorry! You cant enter more than two digits after decimal point!",
                                        Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });

                    if (str.charAt(s.length() - 1) == '.') {
                        countdisc = 0;
                    }
                    if (countdisc >= 0) {
                        if (countdisc == 2) {
                            InputFilter[] radioButtonFilterArray2 = new InputFilter[1];
                            radioButtonFilterArray2[0] = new InputFilter.LengthFilter(s.length());
                            edtdisc.setFilters(radioButtonFilterArray2);

                        }
                        countdisc = countdisc + 1;
                    }
                }
            }
        });

        edtdiscrs.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    if (edtdiscrs.isFocused()) {


                        if (cs.length() > 0) {
                            // Turns rupees back into a percent of SubTotal. For example, 100 on a
                            // SubTotal of 2000 gives 100 × 100 / 2000 = 5.00.
                            Double netamount = Double.parseDouble(cs.toString()) * 100 / selectedbill.SubTotal;

                            edtdisc.setText("" + String.format("%.2f", netamount));
                        } else {
                            edtdisc.setText("0.0");
                        }
                        calculatetotal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            // Same two-decimal limit again, tracked in countdiscrs.
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String str = edtdiscrs.getText().toString();

                    edtdiscrs.setOnKeyListener(new View.OnKeyListener() {
                        public boolean onKey(View v, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                                countdiscrs = countdiscrs - 1;
                                InputFilter[] radioButtonFilterArray = new InputFilter[1];
                                radioButtonFilterArray[0] = new InputFilter.LengthFilter(100);
                                edtdiscrs.setFilters(radioButtonFilterArray);
                            }

                            if (countdiscrs > 2) {
                                Toast.makeText(
                                        getActivity(),
                                        "Sorry! You cant enter more than two digits after decimal point!",
                                        Toast.LENGTH_SHORT).show();
                            }
                            return false;
                        }
                    });

                    if (str.charAt(s.length() - 1) == '.') {
                        countdiscrs = 0;
                    }
                    if (countdiscrs >= 0) {
                        if (countdiscrs == 2) {
                            InputFilter[] radioButtonFilterArray2 = new InputFilter[1];
                            radioButtonFilterArray2[0] = new InputFilter.LengthFilter(s.length());
                            edtdiscrs.setFilters(radioButtonFilterArray2);

                        }
                        countdiscrs = countdiscrs + 1;
                    }
                }
            }
        });

        // Filters each adapter by the bill's saved party. When a match turns up, the bill takes
        // the first matching item, so it points at an item from the spinner's own list. The
        // filters finish asynchronously, and the listeners run later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            transportadapter.getFilter().filter(selectedbill.transport.partyname, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int found) {
                    if (found > 0) {
                        selectedbill.transport = (PartyListRowItem) transportadapter.getItem(0);
                    }
                }
            });
            // The agent filter uses the saved agent's partyid, while the transport filter above
            // uses partyname.
            agentadapter.getFilter().filter(selectedbill.agent.partyid, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int found) {
                    if (found > 0) {
                        selectedbill.agent = (PartyListRowItem) agentadapter.getItem(0);
                    }
                }
            });

            // Focus goes to the first text box only on this version branch.
            edtlrno.requestFocus();
        }

        // A spinner also reports its first selection after layout, so this sets the bill's agent
        // to whatever item sits at the selected position.
        spnagent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> pparent, View view, int position, long l) {
                selectedbill.agent = (PartyListRowItem) pparent.getAdapter().getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> pparent) {
            }
        });


        spntransport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> pparent, View view, int position, long l) {
                // Picking a transport stores it on the bill and moves focus on to the agent
                // spinner.
                selectedbill.transport = (PartyListRowItem) pparent.getAdapter().getItem(position);
                spnagent.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> pparent) {
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save task starts only after IsDataValid has checked both parties and written
                // fresh totals into the bill.
                if (IsDataValid()) {
                    new UpdateBill().execute();
                }

            }
        });

        // The loaded bill's majuri and discount fill their boxes, so the totals below keep them.
        edtmajuri.setText("" + selectedbill.MAJURI);
        edtdisc.setText("" + selectedbill.TotalDiscPer);
        edtdiscrs.setText("" + selectedbill.TotalDiscRes);
        // Called directly because the watchers skip their recompute while the boxes are unfocused.
        calculatetotal();

        return view;
    }

    /**
     * Parses the three boxes, treating an empty box as 0, and writes majuri, both discount forms
     * and NetAmount into the bill. Only the rupee discount affects the total. The percent is
     * stored as entered. Text that does not parse throws NumberFormatException, which the watchers
     * catch.
     */
    public void calculatetotal() {
        Double disc, majuri, disper;
        disper = (edtdisc.getText().length() > 0 ? Double.parseDouble(edtdisc.getText().toString()) : 0);
        disc = (edtdiscrs.getText().length() > 0 ? Double.parseDouble(edtdiscrs.getText().toString()) : 0);
        majuri = (edtmajuri.getText().length() > 0 ? Double.parseDouble(edtmajuri.getText().toString()) : 0);
        strlsrno = edtlrno.getText().toString();
        strcheckedby = edtcheckedby.getText().toString();

        this.disc = disc;
        this.majuri = majuri;

        // For example, SubTotal 2000, TotalGST 100, majuri 20 and a discount of 100 give 2000 +
        // 100 + 20 − 100 = 2020.
        selectedbill.NetAmount = selectedbill.SubTotal + selectedbill.TotalGST + majuri - disc;
        selectedbill.TotalDiscRes = disc;
        selectedbill.TotalDiscPer = disper;
        selectedbill.MAJURI = majuri;
        selectedbill.Discount = disc;

        if (MainActivity.isRoundOff) {
            // Formatting with Locale.US keeps a '.' decimal separator, so parseDouble can read the
            // text back whatever the device locale is.
            Double actualamount = Double.parseDouble(String.format(Locale.US, "%.2f", selectedbill.NetAmount));
            // floor(x + 0.5) rounds to the nearest whole amount, with halves going up. For
            // example, 1150.40 becomes 1150 with ROUNDOFF -0.40, and 1150.60 becomes 1151 with
            // ROUNDOFF 0.40. When round-off is off, ROUNDOFF is 0.
            selectedbill.NetAmount = Math.floor(selectedbill.NetAmount + 0.5);
            selectedbill.ROUNDOFF = Double.parseDouble(String.format(Locale.US, "%.2f", selectedbill.NetAmount - actualamount));
        } else {
            selectedbill.ROUNDOFF = 0.0;
        }

        // Shows the bill's subtotal and GST as well, so all four labels match the bill object
        // after each recompute.
        txtnetamount.setText("" + selectedbill.NetAmount);
        txtroundoff.setText("" + selectedbill.ROUNDOFF);
        txtsubtotal.setText("" + selectedbill.SubTotal);
        txttotalgst.setText("" + selectedbill.TotalGST);

    }

    /**
     * Returns false and shows a toast when transport or agent is missing. Only the first missing
     * one is reported. Otherwise it fills empty boxes and repeats the calculatetotal arithmetic so
     * the bill holds the current values just before saving.
     */
    public boolean IsDataValid() {
        boolean flag = true;
        if (selectedbill.transport == null) {
            Toast.makeText(getActivity(), "Please Select Transport", Toast.LENGTH_LONG).show();
            flag = false;

        } else if (selectedbill.agent == null) {
            Toast.makeText(getActivity(), "Please Select Agent", Toast.LENGTH_LONG).show();
            flag = false;

        } else {


            // Writing "0" into empty boxes keeps the parses below from failing on empty text.
            if (edtdisc.getText().length() <= 0) {
                edtdisc.setText("0");
            }
            if (edtdiscrs.getText().length() <= 0) {
                edtdiscrs.setText("0");
            }
            if (edtmajuri.getText().length() <= 0) {
                edtmajuri.setText("0");
            }

            strlsrno = edtlrno.getText().toString();
            strcheckedby = edtcheckedby.getText().toString();
            disc = Double.parseDouble(edtdiscrs.getText().toString());
            majuri = Double.parseDouble(edtmajuri.getText().toString());

            // Same formula and round-off as calculatetotal, so a saved bill matches the labels on
            // screen.
            selectedbill.NetAmount = selectedbill.SubTotal + selectedbill.TotalGST + majuri - disc;
            selectedbill.TotalDiscRes = disc;
            selectedbill.TotalDiscPer = Double.parseDouble(edtdisc.getText().toString());
            selectedbill.MAJURI = majuri;
            selectedbill.Discount = disc;

            if (MainActivity.isRoundOff) {
                Double actualamount = Double.parseDouble(String.format(Locale.US, "%.2f", selectedbill.NetAmount));
                selectedbill.NetAmount = Math.floor(selectedbill.NetAmount + 0.5);
                selectedbill.ROUNDOFF = Double.parseDouble(String.format(Locale.US, "%.2f", selectedbill.NetAmount - actualamount));
            } else {
                selectedbill.ROUNDOFF = 0.0;
            }
        }

        return flag;
    }

    /**
     * Sends the whole bill to the UpdateBill service in the background, under a dialog the user
     * cannot dismiss. status and billno carry the result from the background step to
     * onPostExecute.
     */
    public class UpdateBill extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject(), jsnBillObj = new JSONObject();
        JSONArray jsnBilldDetail = new JSONArray();

        String status = "", billno = "";
        /**
         * The dialog is built when the task object is created, using getActivity, so the task must
         * be created while the fragment is attached.
         */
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
            // Any exception here leaves status empty, so onPostExecute closes the dialog, shows a
            // message, and the user stays on this screen.
            try {
                // The request wraps year, BillCalType, the bill object and the token at the top
                // level.
                jsnparams.put("year", MainActivity.year);
                jsnparams.put("BillCalType", MainActivity.BillCalType);

                jsnBillObj.put("BillNo", selectedbill.billno.partyid);
                jsnBillObj.put("Type", "Sale");
                jsnBillObj.put("PartyId", selectedbill.partyname.partyid);
                jsnBillObj.put("PartyName", selectedbill.partyname.partyname);
                jsnBillObj.put("STATE_ID", selectedbill.partyname.stateid);


                jsnBillObj.put("BillDate", selectedbill.billdate.partyname);
                // Joins series and tax type with a hyphen. onPostExecute builds the same string
                // again for the next screen.
                jsnBillObj.put("BILL_TYPE", selectedbill.series.partyname + "-" + selectedbill.taxtype.partyname);
                jsnBillObj.put("SubTotal", selectedbill.SubTotal);
                jsnBillObj.put("TOTALCGST", selectedbill.TotalCGST);
                jsnBillObj.put("TOTALIGST", selectedbill.TotalIGST);
                jsnBillObj.put("TOTALSGST", selectedbill.TotalSGST);
                jsnBillObj.put("TOTALGST", selectedbill.TotalGST);

                jsnBillObj.put("AgentNo", selectedbill.agent.partyid);
                jsnBillObj.put("MAJURI", selectedbill.MAJURI);
                jsnBillObj.put("ROUNDOFF", selectedbill.ROUNDOFF);
                jsnBillObj.put("Discount", selectedbill.Discount);
                jsnBillObj.put("NetAmount", selectedbill.NetAmount);
                jsnBillObj.put("TotalDagina", selectedbill.TotalDagina);
                jsnBillObj.put("Transport", selectedbill.transport.partyid);
                jsnBillObj.put("TotDiscPer", selectedbill.TotalDiscPer);
                jsnBillObj.put("TotDiscRs", selectedbill.TotalDiscRes);
                jsnBillObj.put("BY_TYPE", selectedbill.cashdebit.partyname);

                jsnBilldDetail = new JSONArray();
                // Adds one JSON object per billing item, in list order. An empty list sends an
                // empty BillDetail array.
                for (int idx = 0; idx < selectedbill.billingitems.size(); idx++) {
                    JSONObject jsnobject = new JSONObject();
                    jsnobject.put("ItemNo", selectedbill.billingitems.get(idx).ItemNo);
                    jsnobject.put("ItemName", selectedbill.billingitems.get(idx).ItemName);
                    jsnobject.put("Unit", "");
                    jsnobject.put("ItemDetail", selectedbill.billingitems.get(idx).ItemDetail);
                    jsnobject.put("MRP", selectedbill.billingitems.get(idx).SaleRate);
                    jsnobject.put("Pack", selectedbill.billingitems.get(idx).Pack);
                    jsnobject.put("Qty", selectedbill.billingitems.get(idx).Qty);
                    jsnobject.put("Rate", selectedbill.billingitems.get(idx).BasicRate);
                    jsnobject.put("Amount", selectedbill.billingitems.get(idx).Amount);
                    jsnobject.put("TotalAmount", selectedbill.billingitems.get(idx).TotalAmount);
                    jsnobject.put("Disc", selectedbill.billingitems.get(idx).Disc);

                    // BAGS repeats the Pack value. MRP comes from SaleRate and Rate from
                    // BasicRate.
                    jsnobject.put("BAGS", selectedbill.billingitems.get(idx).Pack);
                    jsnobject.put("TAXABLEVALUE", selectedbill.billingitems.get(idx).TaxableAmount);
                    jsnobject.put("CGST", selectedbill.billingitems.get(idx).CGST);
                    jsnobject.put("SGST", selectedbill.billingitems.get(idx).SGST);
                    jsnobject.put("IGST", selectedbill.billingitems.get(idx).IGST);
                    // CGST and SGST rates each get half the GST slab, and IGST gets the whole
                    // slab. For example, a slab of 18 gives 9, 9 and 18.
                    jsnobject.put("CGSTRATE", (selectedbill.billingitems.get(idx).GstSlab / 2));
                    jsnobject.put("SGSTRATE", (selectedbill.billingitems.get(idx).GstSlab / 2));
                    jsnobject.put("IGSTRATE", selectedbill.billingitems.get(idx).GstSlab);

                    jsnBilldDetail.put(jsnobject);
                }

                jsnBillObj.put("BillDetail", jsnBilldDetail);
                jsnparams.put("BillObj", jsnBillObj);
                jsnparams.put("token", AppFunctions.token);

                // The service reply is turned into text with String.valueOf and parsed as JSON. A
                // reply that is not valid JSON throws and leaves status empty.
                Object response = new AppFunctions().CallWebService("UpdateBill", jsnparams, "UserOps.svc/");
                JSONObject jsnobj = new JSONObject(String.valueOf(response));

                // On success the Message field holds the bill number that is passed to the bill
                // detail activity.
                status = jsnobj.getJSONObject("UpdateBillResult").getString("Status");
                if (status.equalsIgnoreCase("success")) {
                    billno = jsnobj.getJSONObject("UpdateBillResult").getString("Message");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The dialog closes whatever the outcome, before the result is checked.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Any status other than "success" (in any letter case) counts as a failure.
            if (status.equalsIgnoreCase("success")) {
                HomeFragment fragment = new HomeFragment();

                Intent itntbillgenerate = new Intent(getActivity(), CreateBillPdfBillDetailActivity.class);
                itntbillgenerate.putExtra("billno", billno);
                itntbillgenerate.putExtra("Type", "Sale");
                itntbillgenerate.putExtra("billType", selectedbill.series.partyname + "-" + selectedbill.taxtype.partyname);
                itntbillgenerate.putExtra("byType", selectedbill.taxtype.partyname);
                itntbillgenerate.putExtra("reportFor", "");

                // Replaces this screen with HomeFragment in the fframeview container, then opens
                // the bill detail activity on top.
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
                startActivity(itntbillgenerate);
            } else {
                // The user stays on this screen with the values still entered, so pressing save
                // again resends the same bill.
                Toast.makeText(getActivity(), "Bill could not be saved. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
