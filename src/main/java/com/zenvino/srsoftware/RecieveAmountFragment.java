/*
 * Records a money receipt against a party. The screen loads series, party, bank and payment-mode
 * lists from the UserOps web service, shows them in filtering drop-downs, and posts the finished
 * receipt back to the service. The shared BillRowItem objreciept holds each confirmed selection:
 * picking an item sets its field, and focusing that input again clears it, so a drop-down passes
 * validation only when an item has been picked. GetLists runs from onCreateView and attaches the
 * adapters when it finishes, so typing filters nothing until then. Save runs IsDataVaild, which
 * copies the typed values into objreciept, and then SaveReceipt sends them off the UI thread and
 * reports the outcome in a dialog.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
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

public class RecieveAmountFragment extends Fragment {


    /**
     * Drop-down inputs for party, bank, payment mode ("by") and series, each paired with one of
     * the lists and adapters below.
     */
    AutoCompleteTextView atxtparties, atxtbanks, atxtby, atxtseries;
    TextView txtdate;
    /**
     * These stay null until GetLists finishes, which is why every text watcher checks for null
     * before filtering.
     */
    PartyListSpinnerAdapter partyadapter, bankadapter, byadapter, seriesadapter;
    /**
     * GetLists replaces these lists with new instances on its worker thread, and its onPostExecute
     * then builds the adapters from them on the UI thread.
     */
    ArrayList<PartyListRowItem> parties = new ArrayList<>();
    ArrayList<PartyListRowItem> banklist = new ArrayList<>();
    ArrayList<PartyListRowItem> bylist = new ArrayList<>();
    ArrayList<PartyListRowItem> serieslist = new ArrayList<>();
    /**
     * Holds the current selections and, after a successful IsDataVaild, the amount, date,
     * narration and reference number that SaveReceipt reads.
     */
    BillRowItem objreciept = new BillRowItem();
    EditText edtamount, edtnaration, edtreferenceno;
    Button btnsave;
    /**
     * Container for the bank input, shown or hidden together with atxtbanks according to the
     * chosen payment mode.
     */
    LinearLayout taxtinputlayout;
    ImageButton btnselectdate;

    /**
     * The Bundle is empty because the fragment takes no arguments and loads its data itself.
     */
    public static RecieveAmountFragment newInstance() {
        Bundle args = new Bundle();

        RecieveAmountFragment fragment = new RecieveAmountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.receiveamount, container, false);
        atxtparties = (AutoCompleteTextView) v.findViewById(R.id.atxtparties);
        atxtbanks = (AutoCompleteTextView) v.findViewById(R.id.atxtbank);
        atxtseries = (AutoCompleteTextView) v.findViewById(R.id.atxtmyseries);
        taxtinputlayout = (LinearLayout) v.findViewById(R.id.inputbank);
        atxtby = (AutoCompleteTextView) v.findViewById(R.id.atxtby);


        edtamount = (EditText) v.findViewById(R.id.edtamount);
        edtnaration = (EditText) v.findViewById(R.id.edtnaration);
        edtreferenceno = (EditText) v.findViewById(R.id.edtrefno);

        btnsave = (Button) v.findViewById(R.id.btnsave);
        txtdate = (TextView) v.findViewById(R.id.txtdate);
        btnselectdate = (ImageButton) v.findViewById(R.id.btnselectdate);
        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The date is cleared before the picker opens, so closing the picker without
                // choosing leaves the field empty and IsDataVaild rejects it.
                objreciept.billdate = null;
                txtdate.setText("");

                // The TextView is handed to the dialog directly, and the chosen date is written
                // straight into it.
                SelectedDateFragment modalDialog = SelectedDateFragment.newInstance(txtdate);
                modalDialog.setShowsDialog(true);
                modalDialog.show(getFragmentManager(), "Select Date");
            }
        });
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // IsDataVaild also fills in objreciept's amount, date, narration and reference
                // number, so it must run before SaveReceipt reads them.
                if (IsDataVaild()) {
                    Toast.makeText(getActivity(), "Call Save Reciepts.", Toast.LENGTH_SHORT).show();

                    SaveReceipt objsavereciept = new SaveReceipt();
                    // The thread-pool executor runs the task in parallel rather than queuing it
                    // behind other AsyncTasks on the default serial executor.
                    objsavereciept.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
            }
        });
        atxtseries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Re-entering the field drops the previous series, so a value must be picked from
                // the list again. The popup check keeps an open list from being reopened.
                if (hasFocus && !atxtseries.isPopupShowing()) {
                    objreciept.series = null;
                    atxtseries.showDropDown();
                }
            }
        });
        atxtseries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                objreciept.series = (PartyListRowItem) parent.getAdapter().getItem(position);
                // The two-argument setText exists from API 17 on. Passing false sets the chosen
                // name without filtering, so the drop-down does not reopen.
                if (Build.VERSION.SDK_INT >= 17)
                    atxtseries.setText(objreciept.series.partyname, false);

                // After a series is picked, focus moves on to the party field, the next step in
                // entry order.
                atxtparties.requestFocus();
            }
        });
        atxtseries.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Opens the list as soon as the text is about to change, so typing always shows
                // suggestions.
                if (!atxtseries.isPopupShowing())
                    atxtseries.showDropDown();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // filter the list by the current text
                if (seriesadapter != null) seriesadapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        atxtbanks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !atxtbanks.isPopupShowing()) {
                    // Clears the stored bank on every focus gain, so the bank has to be picked
                    // again from the list.
                    objreciept.bank = null;
                    atxtbanks.showDropDown();
                }
            }
        });
        atxtbanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                objreciept.bank = (PartyListRowItem) parent.getAdapter().getItem(position);
                if (Build.VERSION.SDK_INT >= 17)
                    atxtbanks.setText(objreciept.bank.partyname, false);

                // After a bank is picked, focus moves to the amount.
                edtamount.requestFocus();
            }
        });
        atxtbanks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!atxtbanks.isPopupShowing()) {
                    atxtbanks.showDropDown();
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // filter the list by the current text
                if (bankadapter != null) bankadapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        atxtby.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !atxtby.isPopupShowing()) {
                    objreciept.bytype = null;
                    atxtby.showDropDown();
                }
            }
        });
        atxtby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                objreciept.bytype = (PartyListRowItem) parent.getAdapter().getItem(position);
                if (Build.VERSION.SDK_INT >= 17)
                    atxtby.setText(objreciept.bytype.partyname, false);

                // These four modes need a bank. GetLists gives each By item the same string for
                // partyname and partyid, so this name check agrees with the partyid check in
                // IsDataVaild. For example, picking "Cheque" shows the bank input and routes focus
                // from the reference number to it, while any other mode hides the input.
                if(objreciept.bytype.partyname.equalsIgnoreCase("NEFT") ||objreciept.bytype.partyname.equalsIgnoreCase("RTGS")||objreciept.bytype.partyname.equalsIgnoreCase("CHEQUE")||objreciept.bytype.partyname.equalsIgnoreCase("NET BANKING")){
                    // The bank is cleared in both branches, so a bank picked under an earlier mode
                    // does not stay attached.
                    objreciept.bank=null;
                    edtreferenceno.setNextFocusForwardId(R.id.atxtbank);
                    edtreferenceno.setNextFocusDownId(R.id.atxtbank);
                    atxtbanks.setVisibility(View.VISIBLE);
                    taxtinputlayout.setVisibility(View.VISIBLE);
                }else {
                    objreciept.bank=null;
                    edtreferenceno.setNextFocusForwardId(R.id.edtamount);
                    edtreferenceno.setNextFocusDownId(R.id.edtamount);
                    atxtbanks.setVisibility(View.GONE);
                    taxtinputlayout.setVisibility(View.GONE);
                }
                // The reference number always follows the mode, and its next-focus target was just
                // set to either the bank or the amount.
                edtreferenceno.requestFocus();
            }
        });
        atxtby.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!atxtby.isPopupShowing())
                    atxtby.showDropDown();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // filter the list by the current text
                if (byadapter != null) byadapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                objreciept.partyname = (PartyListRowItem) parent.getAdapter().getItem(position);

                if (Build.VERSION.SDK_INT >= 17)
                    atxtparties.setText(objreciept.partyname.partyname, false);
            }
        });
        atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the picked party and then moves focus to the date button.
                objreciept.partyname = (PartyListRowItem) parent.getAdapter().getItem(position);
                if (Build.VERSION.SDK_INT >= 17)
                    atxtparties.setText(objreciept.partyname.partyname, false);
                btnselectdate.requestFocus();
            }
        });
        atxtparties.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!atxtparties.isPopupShowing()) {
                    atxtparties.showDropDown();
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // filter the list by the current text
                if (partyadapter != null) partyadapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        atxtparties.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Unlike the other inputs, this clears the party and opens the list on every focus
                // gain, even when the list is already showing.
                if (hasFocus) {
                    objreciept.partyname=null;
                    atxtparties.showDropDown();
                }
            }
        });
        // Loads all four lists once for each view creation. Until this finishes, the drop-downs
        // have no adapter.
        GetLists obj = new GetLists();
        obj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return v;
    }


    /**
     * Checks the fields in screen order and stops at the first failure, marking that field with an
     * error. A drop-down passes only if an item was picked (its objreciept field is non-null) and
     * its text is not empty, so typing a name without picking it fails. On success, it writes the
     * amount, the date text, the narration and the reference number into objreciept.
     */
    public boolean IsDataVaild() {

        if (objreciept.series == null || atxtseries.getText().length() <= 0) {
            atxtseries.setError("Invalid");
            return false;
        }
        if (objreciept.partyname == null || atxtparties.getText().length() <= 0) {
            atxtparties.setError("Invalid");
            return false;
        }
        if (objreciept.bytype == null || atxtby.getText().length() <= 0) {
            atxtby.setError("Invalid");
            return false;
        }
        // A bank is required only for these four modes. The case-insensitive compare lets "Cheque"
        // and "CHEQUE" both match.
        if (objreciept.bytype.partyid.equalsIgnoreCase("neft") || objreciept.bytype.partyid.equalsIgnoreCase("rtgs") || objreciept.bytype.partyid.equalsIgnoreCase("net banking") || objreciept.bytype.partyid.equalsIgnoreCase("cheque")) {
            if (objreciept.bank == null || atxtbanks.getText().length() <= 0) {
                atxtbanks.setError("Invalid");
                return false;
            }
        }
        // The date is read from the text the picker wrote, not from a stored Date.
        if (txtdate.getText().length() <= 0) {
            txtdate.setError("Invalid");
            return false;
        }
        // Rejects an empty amount, and any amount whose parseOrZero result is not above zero.
        if(edtamount.getText().length()<=0 || AppFunctions.parseOrZero(edtamount.getText().toString())<=0){
            edtamount.setError("Invalid");
            return false;
        }

        objreciept.Amount=Double.parseDouble(edtamount.getText().toString());
        // A new item is created on each pass, holding the date text in partyid, which SaveReceipt
        // sends as Date.
        objreciept.billdate = new PartyListRowItem();
        objreciept.billdate.partyid = txtdate.getText().toString();
        objreciept.strNaration=edtnaration.getText().toString();
        objreciept.strRefNo=edtreferenceno.getText().toString();
        return true;
    }

    /**
     * Posts objreciept as a Receipt to AddPaymentReceipt and shows the result. status and msg
     * start empty, so a call that throws falls through to the error dialog.
     */
    class SaveReceipt extends AsyncTask<Void, Void, Void> {

        /**
         * Created when the task is constructed on the UI thread, using the fragment's current
         * activity.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        String status = "", msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Saving Receipt");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... args0) {
            // voucher number -1 requests a new one

            JSONObject mainobj = new JSONObject();

            AppFunctions objfunctions = new AppFunctions();
            try {
                JSONObject objrecipet = new JSONObject();
                mainobj = new JSONObject();
                // The outer object carries the token and MainActivity.year, and the receipt itself
                // goes under PRObj.
                mainobj.put("token", AppFunctions.token);
                mainobj.put("year", MainActivity.year);

                objrecipet.put("TranscType", "Receipt");
                objrecipet.put("Series", objreciept.series.partyid);
                objrecipet.put("VourcherNo", "-1");
                objrecipet.put("PartyId", objreciept.partyname.partyid);
                objrecipet.put("PartyName", objreciept.partyname.partyname);
                objrecipet.put("Date", objreciept.billdate.partyid);
                objrecipet.put("By", objreciept.bytype.partyid);
                objrecipet.put("RefNo", objreciept.strRefNo);
                // BankNo is sent as an empty string when no bank was picked, as happens for modes
                // outside the four bank modes.
                if (objreciept.bank == null)
                    objrecipet.put("BankNo", "");
                else
                    objrecipet.put("BankNo", objreciept.bank.partyid);
                objrecipet.put("Amount", objreciept.Amount);
                objrecipet.put("Narration", objreciept.strNaration);

                mainobj.put("PRObj", objrecipet);


                // The result is read from AddPaymentReceiptResult. From here to the end of the try
                // block, the local objreciept hides the field of the same name. Any exception,
                // including a missing key, is only printed and leaves status empty.
                JSONObject objreciept = new JSONObject(String.valueOf(objfunctions.CallWebService("AddPaymentReceipt", mainobj, "UserOps.svc/"))).getJSONObject("AddPaymentReceiptResult");
                status = objreciept.getString("Status");
                msg = objreciept.getString("Message");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (pd.isShowing())
                pd.dismiss();
            // Only a status of "Success", compared case-insensitively, counts as saved. Any other
            // status shows msg, which keeps its initial value if the call threw.
            if (status.equalsIgnoreCase("Success")) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage("Receipt added successfully.")
                        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Clears the inputs that change per receipt but keeps the series
                                // and date, so consecutive receipts reuse them.
                                objreciept.partyname = null;
                                objreciept.bytype = null;
                                objreciept.bank = null;
                                atxtby.setText("");
                                atxtbanks.setText("");
                                edtreferenceno.setText("");
                                edtamount.setText("");
                                edtnaration.setText("");
                                atxtparties.setText("");
                                atxtparties.requestFocus();
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage(msg)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }

        }
    }

    /**
     * Fetches the four lists for the current database in one GetLists call and turns each JSON
     * array into PartyListRowItem lists. Parties and banks arrive as objects with name and id
     * keys, while By types and series are plain strings used as both name and id.
     */
    class GetLists extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args0) {

            AppFunctions objfunctions = new AppFunctions();
            try {
                JSONArray arrParties = new JSONArray();
                JSONArray arrtax = new JSONArray();
                JSONArray arrtransportation = new JSONArray();
                JSONObject mainobj = new JSONObject();
                parties = new ArrayList<>();
                bylist = new ArrayList<>();
                banklist = new ArrayList<>();
                // This request sends dbName and the token, whereas SaveReceipt sends the token and
                // the year.
                mainobj.put("dbName", AppFunctions.Databasename);
                mainobj.put("token", AppFunctions.token);

                JSONObject objGrid = new JSONObject(String.valueOf(objfunctions.CallWebService("GetLists", mainobj, "UserOps.svc/"))).getJSONObject("GetListsResult");
                arrParties = objGrid.getJSONArray("Parties");
                JSONArray arrbanks = objGrid.getJSONArray("BankList");
                JSONArray arrseries = objGrid.getJSONArray("Series");
                JSONArray arrby = objGrid.getJSONArray("ByType");
                arrtax = objGrid.getJSONArray("TaxTypes");
                PartyListRowItem item;
                parties = new ArrayList<>();
                for (int i = 0; i < arrParties.length(); i++) {

                    item = new PartyListRowItem();
                    item.partyname = arrParties.getJSONObject(i).getString("PartyName");
                    item.partyid = arrParties.getJSONObject(i).getString("PartyId");
                    // Of the four lists, only parties carry a state id.
                    item.stateid = arrParties.getJSONObject(i).getInt("StateId");

                    parties.add(item);
                }
                banklist = new ArrayList<>();
                for (int i = 0; i < arrbanks.length(); i++) {

                    item = new PartyListRowItem();
                    item.partyname = arrbanks.getJSONObject(i).getString("BankName");
                    item.partyid = arrbanks.getJSONObject(i).getString("BankId");
                    banklist.add(item);
                }
                bylist = new ArrayList<>();
                for (int i = 0; i < arrby.length(); i++) {

                    item = new PartyListRowItem();
                    item.partyname = arrby.getString(i);
                    item.partyid = arrby.getString(i);
                    bylist.add(item);
                }
                // Unlike the other three lists, serieslist is replaced only here, so if an earlier
                // step throws it keeps whatever it held before.
                serieslist = new ArrayList<>();
                for (int i = 0; i < arrseries.length(); i++) {

                    item = new PartyListRowItem();
                    item.partyname = arrseries.getString(i);
                    item.partyid = arrseries.getString(i);
                    serieslist.add(item);
                }

            } catch (Exception e) {
                // A failure leaves the lists partly filled, and onPostExecute still builds
                // adapters from whatever they hold.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A threshold of 1 makes filtering start after a single typed character.
            partyadapter = new PartyListSpinnerAdapter(getActivity(), parties, R.color.hinttextcolor);
            atxtparties.setAdapter(partyadapter);
            atxtparties.setThreshold(1);

            byadapter = new PartyListSpinnerAdapter(getActivity(), bylist, R.color.hinttextcolor);
            atxtby.setAdapter(byadapter);
            atxtby.setThreshold(1);

            bankadapter = new PartyListSpinnerAdapter(getActivity(), banklist, R.color.hinttextcolor);
            atxtbanks.setAdapter(bankadapter);
            atxtbanks.setThreshold(1);

            seriesadapter = new PartyListSpinnerAdapter(getActivity(), serieslist, R.color.hinttextcolor);
            atxtseries.setAdapter(seriesadapter);
            atxtseries.setThreshold(1);
        // Focus goes to series, the first field in entry order, whose focus listener then opens
        // the series list.
        atxtseries.requestFocus();
        }
    }

    /**
     * Date picker that writes the chosen date, formatted as dd-MMM-yyyy, into a given TextView.
     */
    public static class SelectedDateFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * Set by newInstance rather than read from arguments, so it is null when the system
         * recreates the dialog. populateSetDate then looks the view up in the activity.
         */
        TextView txtdate;

        public static SelectedDateFragment newInstance(TextView txtdate) {
            Bundle args = new Bundle();
            SelectedDateFragment fragment = new SelectedDateFragment();
            fragment.setArguments(args);
            fragment.txtdate = txtdate;
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);


            try {

                // Limits the picker to the April-to-March span that starts with MainActivity.year.
                // For year Y, that is 1-Apr-Y through 31-Mar-(Y+1).
                Date fromdate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("1-Apr-" + MainActivity.year);
                Date todate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("31-Mar-" + (MainActivity.year + 1));

                // If either parse throws, both limits are skipped and the picker accepts any date.
                dialog.getDatePicker().setMaxDate(todate.getTime());
                dialog.getDatePicker().setMinDate(fromdate.getTime());
            } catch (Exception e) {

            }
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0, so 1 is added before the dd-MM-yyyy text is built.
            populateSetDate(year, month + 1, day);

        }

        public void populateSetDate(int year, int month, int day) {
            // For example, day 5 with picker month 3 becomes month 4, giving "5-4-Y". That parses
            // and is reformatted as "05-Apr-Y" under an English default locale.
            Date dt = new SimpleDateFormat("dd-MM-yyyy").parse(day + "-" + month + "-" + year, new ParsePosition(0));
            String mydate = new SimpleDateFormat("dd-MMM-yyyy").format(dt);

            // Covers a dialog recreated without its TextView by finding the date field in the
            // hosting activity.
            if (txtdate == null && getActivity() != null)
                txtdate = (TextView) getActivity().findViewById(R.id.txtdate);
            if (txtdate != null)
                txtdate.setText(mydate);

        }
    }
}
