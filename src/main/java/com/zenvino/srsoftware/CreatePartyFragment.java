/*
 * Shows a form for creating a party record, or for updating one, and sends it to a web service.
 * newInstance sets the mode in strCheck and fills the party-type and rate-type lists. onCreateView
 * binds the views and starts GetNewPartyIntialValues, which loads the credit/debit,
 * registration-type and state lists into the spinners and then either fills the form from
 * DataParty or applies defaults. Spinner listeners copy each choice into a string field. The save
 * button runs IsDataValid and then AddParty, which posts the fields and on success swaps in the
 * party list. The static strdate and txtselectgstregdate let the static DateDialog store the
 * picked date.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreatePartyFragment extends Fragment {

    Spinner spnpartytype,spncreditdebit,spnpartyratetype;
    EditText edtpartname,edtlegalname,edtmob,edtcity,edtaddress1,edtaddress2,edtbankaccountno,edtifccode,
            edtsalepartnameguj,edtsalepartycityguj,edtopbal,edtlandline,edtemail,edtcreditlimitamt,edtcreditlimitdays,edtpartypassword;
    Spinner spnState,spnRegType;
    EditText edtpincode,edtgstin,edtpanno,edtpartydisc;
    Button btnsave;
    ImageButton imggstregdate;
    public static TextView txtselectgstregdate;
    SharedPreferences sharedData;
    BillRowItem selectedbill = new BillRowItem();
    /**
     * Mode flag set by newInstance: "0" creates a party and "1" updates DataParty. It decides the
     * title, the credit/debit defaulting, the pre-fill, and whether PartyNo is sent.
     */
    String strCheck = "";
    /**
     * Filled only in newInstance, with "Sale Party" at index 0. Update mode selects by indexOf on
     * this list, so its text must match the stored party type.
     */
    ArrayList<String> arrPartyType = new ArrayList<>();
    PartyListRowItem DataParty = new PartyListRowItem();
    AppFunctions objapp = new AppFunctions();
    String strType="",strReport = "";
    ArrayList<String> arrCreditDebit = new ArrayList<>();
    ArrayList<String> arrPartyRateType = new ArrayList<>();
    /**
     * arrPartyState and arrstateid are parallel lists: the same index holds a state's name and its
     * id. The spinner shows names and the listener turns the position into an id.
     */
    ArrayList<String> arrPartyState = new ArrayList<>();
    ArrayList<String> arrRegisterType = new ArrayList<>();
    ArrayList<String> arrstateid = new ArrayList<>();
    /**
     * Each of these is written only by its spinner's listener, so it holds whatever the spinner
     * last reported. AddParty reads them as they are.
     */
    String strpartystate,strpartytype,strpartyratetype,strregtype,strcredit;

    SpinnerRefByAdapter partytypeadapter,creditdebitadapter,regtypeadapter,partystateadapter,partyratetypeadapter;

    /**
     * The mode and the two lists are stored in instance fields, not in the arguments Bundle, which
     * stays empty.
     */
    public static CreatePartyFragment newInstance(String strCheckBill)
    {
        Bundle args = new Bundle();
        CreatePartyFragment fragment = new CreatePartyFragment();
        fragment.setArguments(args);
        fragment.strCheck = strCheckBill;
        fragment.arrPartyType.add("Sale Party");
        fragment.arrPartyType.add("Purchase Party");
        fragment.arrPartyRateType.add("Retail");
        fragment.arrPartyRateType.add("Wholesale");
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.createpartyfragment, container, false);
        sharedData = getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);

        edtpartname = (EditText) view.findViewById(R.id.edtpartname);
        edtlegalname = (EditText) view.findViewById(R.id.edtlegalname);
        edtaddress1 = (EditText) view.findViewById(R.id.edtaddres1);
        edtaddress2 = (EditText) view.findViewById(R.id.edtaddres2);
        edtcity = (EditText) view.findViewById(R.id.edtcity);
        edtpincode = (EditText) view.findViewById(R.id.edtpincode);
        edtmob = (EditText) view.findViewById(R.id.edtpartmob);
        edtlandline = (EditText) view.findViewById(R.id.edtlandline);
        edtemail = (EditText) view.findViewById(R.id.edtemail);
        imggstregdate = (ImageButton) view.findViewById(R.id.btngstregdate);
        edtpartydisc = (EditText) view.findViewById(R.id.edtpartydisc);
        edtgstin = (EditText) view.findViewById(R.id.edtpartygst);
        txtselectgstregdate = (TextView) view.findViewById(R.id.txtselectgstregdate);
        edtpanno = (EditText) view.findViewById(R.id.edtpanno);
        edtsalepartnameguj = (EditText) view.findViewById(R.id.edtsalepartnameguj);
        edtsalepartycityguj = (EditText) view.findViewById(R.id.edtsalepartycityguj);
        edtopbal = (EditText) view.findViewById(R.id.edtopbal);
        edtbankaccountno = (EditText) view.findViewById(R.id.edtbankaccountno);
        edtifccode = (EditText) view.findViewById(R.id.edtifccode);
        edtcreditlimitamt = (EditText) view.findViewById(R.id.edtcreditlimitamt);
        edtcreditlimitdays = (EditText) view.findViewById(R.id.edtcreditlimitdays);
        edtpartypassword = (EditText) view.findViewById(R.id.edtpartypassword);

        spnpartytype = (Spinner) view.findViewById(R.id.spnpartytype);
        spncreditdebit = (Spinner) view.findViewById(R.id.spncreditdebittype);
        spnRegType = (Spinner) view.findViewById(R.id.spnregtype);
        spnState = (Spinner) view.findViewById(R.id.spnpartstate);
        spnpartyratetype = (Spinner) view.findViewById(R.id.spnpartyratetype);

        // The rate-type spinner gets its adapter here because its list already exists. The other
        // four spinners wait for the service data.
        partyratetypeadapter = new SpinnerRefByAdapter(getContext(), arrPartyRateType);
        spnpartyratetype.setAdapter(partyratetypeadapter);

        // Until this task succeeds, the party-type, state, credit/debit and registration spinners
        // have no adapter.
        new GetNewPartyIntialValues().execute();

        imggstregdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog writes the chosen date into the static strdate and
                // txtselectgstregdate, not into this instance.
                DateDialog dialogFragment = new DateDialog();
                dialogFragment.setShowsDialog(true);
                dialogFragment.show(getFragmentManager().beginTransaction(), "datePicker");
            }
        });

        spnpartytype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // In create mode, once credit/debit values are loaded, "Sale Party" selects
                // credit/debit index 1 and any other type selects index 0. For example, "Purchase
                // Party" selects whatever the service listed first, so this depends on the
                // server's order.
                strpartytype = (String)parent.getAdapter().getItem(position);
                if(arrCreditDebit.size()>0){
                    if(strCheck.equals("0")) {
                        if (strpartytype.equalsIgnoreCase("Sale Party")) {
                            spncreditdebit.setSelection(1);
                        } else {
                            spncreditdebit.setSelection(0);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is turned into a state id through the parallel list, so
                // strpartystate holds an id, not a name.
                strpartystate = arrstateid.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnpartyratetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strpartyratetype = arrPartyRateType.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spncreditdebit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strcredit = (String) parent.getAdapter().getItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnRegType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strregtype = (String)parent.getAdapter().getItem(position);
                // Choosing "Unregistered" clears and locks the GSTIN field, so IsDataValid skips
                // the pattern check and an empty GSTIN is sent.
                if (strregtype.equalsIgnoreCase("Unregistered")) {
                    edtgstin.setText("");
                    edtgstin.setEnabled(false);
                } else {
                    edtgstin.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnsave = (Button) view.findViewById(R.id.btnpartysave);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation can also rewrite fields (the PAN and the opening balance) before
                // AddParty reads them.
                if(IsDataValid()){
                    new AddParty().execute();
                }
            }
        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if(strCheck.equalsIgnoreCase("0")){
            getActivity().setTitle("Create Party");
        }
        else {
            getActivity().setTitle("Update Party");

        }
    }

    /**
     * Runs the checks in order and stops at the first failure, which focuses the field, shows a
     * toast and returns false. Even a failed run keeps its edits: the PAN copied from the GSTIN
     * and the "0" put into an empty opening balance.
     */
    private Boolean IsDataValid()
    {
        // Accepts exactly 15 characters: 2 digits, 5 capital letters, 4 digits, a letter, a digit,
        // a literal Z, then a letter or digit. For example "27PQRST5678K2Z9" matches, and the PAN
        // taken from it below is "PQRST5678K".
        String p = "\\d{2}[A-Z]{5}\\d{4}[A-Z]{1}\\d[Z]{1}[A-Z\\d]{1}";

        if (!Pattern.matches(p, edtgstin.getText().toString()) & !strregtype.equalsIgnoreCase("Unregistered")) {
            Toast.makeText(getContext(), "Invalid GSTNO", Toast.LENGTH_LONG)
                    .show();
            edtgstin.requestFocus();
            return false;
        }
        // The PAN is embedded in the GSTIN at positions 3..12 (indexes 2..11)
        if (!strregtype.equalsIgnoreCase("Unregistered")){
            // This runs only after the GSTIN has matched the 15-character pattern above, so the
            // string is long enough and substring(2, 12) cannot throw.
            edtpanno.setText(edtgstin.getText().toString().substring(2, 12));
        }

        if (edtemail.getText().length() < 0
                && !Pattern.matches("^[_a-z0-9-]+(.[a-z0-9-]+)@[a-z0-9-]+(.[a-z0-9-]+)*(.[a-z]{2,4})$", edtemail.getText().toString())) {
            edtemail.requestFocus();
            Toast.makeText(getContext(), "Invalid Email",
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // The PIN code is optional. When given, it must be six digits not starting with 0, so
        // "012345" is rejected.
        if (edtpincode.getText().length() > 0
                && !Pattern.matches("^[1-9][0-9]{5}$", edtpincode.getText().toString())) {
            edtpincode.requestFocus();
            Toast.makeText(getContext(), "Invalid PINCODE",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // The mobile number is optional. When given, it must be exactly ten digits, so a number
        // with a space or a +91 prefix fails.
        if (edtmob.getText().length() > 0
                && !Pattern.matches("^[0-9]{10}$", edtmob.getText().toString())) {
            edtmob.requestFocus();
            Toast.makeText(getContext(), "Invalid MOBILE NUMBER",
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // An empty opening balance becomes "0" before the name check runs, so the field keeps "0"
        // even when validation then fails.
        if (edtopbal.getText().length() <= 0) {
            edtopbal.setText("0");
        }
        if (edtpartname.getText().length() <= 0) {
            edtpartname.requestFocus();
            Toast.makeText(getContext(), "Enter Party Name",
                    Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    // Random six-digit number between 100000 and 299999, used as the default party password
    public int gen() {
        Random r = new SecureRandom();
        // nextInt(2) gives 0 or 1, so the leading factor is 1 or 2. For example 1 and 4567 give
        // 2*100000+4567 = 204567.
        return (1 + r.nextInt(2)) * 100000 + r.nextInt(100000);
    }


    /**
     * Fetches the lookup lists in the background. All spinner and form changes happen in
     * onPostExecute on the UI thread.
     */
    public class GetNewPartyIntialValues extends AsyncTask<Void,Void,Void>
    {
        JSONObject jsnparams = new JSONObject();
        JSONArray jsnCreditDebit = new JSONArray();
        JSONArray jsnPartyStates = new JSONArray();
        JSONArray jsnRegisterType = new JSONArray();
        JSONObject jsonresultinitalvalue = new JSONObject();
        String status = "";
        boolean failed = false;
        /**
         * The dialog is built when the task object is created, so the task must be constructed
         * while the fragment is attached to its activity.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Get Intial Values \nPlease wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // The request carries only the database name and session token held statically in
                // AppFunctions.
                jsnparams.put("dbName",AppFunctions.Databasename);
                jsnparams.put("token",AppFunctions.token);
                // The service wraps its payload in "GetNewPartyIntialValuesResult". Any network or
                // parse failure leaves status as "", so onPostExecute only shows the alert.
                jsonresultinitalvalue = new JSONObject(String.valueOf(new AppFunctions().CallWebService("GetNewPartyIntialValues", jsnparams, "UserOps.svc/")));
                jsonresultinitalvalue  = jsonresultinitalvalue.getJSONObject("GetNewPartyIntialValuesResult");
                // Any status other than "Success" leaves every spinner except rate type without an
                // adapter, and shows no message.
                status = jsonresultinitalvalue.getString("Status");
            }
            catch (Exception e)
            {
                failed = true;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (pd.isShowing())
                pd.dismiss();
            if (failed)
                objapp.showAlertDialog(getContext(), "Network connection failed. \nPlease check your internet connection and try again.");
            if (status.equalsIgnoreCase("Success")) {
                try
                {
                    // A missing key or a wrong type in the payload throws JSONException, which
                    // skips the rest of this block, including the pre-fill.
                    jsnCreditDebit = jsonresultinitalvalue.getJSONArray("CreditDebit");
                    jsnRegisterType = jsonresultinitalvalue.getJSONArray("RegisterType");
                    jsnPartyStates = jsonresultinitalvalue.getJSONArray("PartyStates");
                    for (int i = 0; i < jsnCreditDebit.length(); i++) {
                        String strCreditDebit = new String();
                        strCreditDebit = jsnCreditDebit.getString(i);
                        arrCreditDebit.add(strCreditDebit);
                    }

                    // The party-type adapter is attached only after arrCreditDebit is filled, so
                    // the listener's first call can already apply the credit/debit default.
                    partytypeadapter = new SpinnerRefByAdapter(getContext(), arrPartyType);
                    spnpartytype.setAdapter(partytypeadapter);

                    JSONObject jsnobjstate = new JSONObject();
                    for (int i = 0; i < jsnPartyStates.length(); i++) {
                        String strstateid = new String();
                        String strstatename = new String();
                        jsnobjstate = jsnPartyStates.getJSONObject(i);
                        strstateid = jsnobjstate.getString("StateId");
                        strstatename = jsnobjstate.getString("StateName");
                        arrPartyState.add(strstatename);
                        arrstateid.add(strstateid);
                    }

                    for (int i = 0; i < jsnRegisterType.length(); i++) {
                        String strRegisterType = new String();
                        strRegisterType = jsnRegisterType.getString(i);
                        arrRegisterType.add(strRegisterType);
                    }

                    creditdebitadapter = new SpinnerRefByAdapter(getContext(), arrCreditDebit);
                    regtypeadapter = new SpinnerRefByAdapter(getContext(), arrRegisterType);
                    partystateadapter = new SpinnerRefByAdapter(getContext(), arrPartyState);

                    partyratetypeadapter = new SpinnerRefByAdapter(getContext(), arrPartyRateType);

                    spnState.setAdapter(partystateadapter);
                    spncreditdebit.setAdapter(creditdebitadapter);
                    spnRegType.setAdapter(regtypeadapter);


                    // Update mode copies DataParty into the form. Fields behind a null check keep
                    // their empty text when the value is absent, while the others are always set.
                    if(strCheck.equalsIgnoreCase("1")){
                        if (strCheck.equalsIgnoreCase("1")) {

                            edtpartname.setText("" + DataParty.partyname);
                            edtlegalname.setText("" + DataParty.legalname);

                            edtaddress1.setText("" + DataParty.address);
                            edtcity.setText("" + DataParty.city);
                            edtpincode.setText("" + DataParty.pincode);
                            edtmob.setText("" + DataParty.mob);
                            edtlandline.setText("" + DataParty.landlineno);
                            edtemail.setText("" + DataParty.email);
                            if(DataParty.opbal !=null){
                                edtopbal.setText("" + DataParty.opbal);
                            }

                            if(DataParty.panno !=null) {
                                edtpanno.setText("" + DataParty.panno);
                            }
                            if(DataParty.gstin !=null) {
                                edtgstin.setText("" + DataParty.gstin);
                            }

                            if(DataParty.bankaccno !=null) {
                                edtbankaccountno.setText("" + DataParty.bankaccno);
                            }
                            if(DataParty.ifcode != null) {
                                edtifccode.setText("" + DataParty.ifcode);
                            }
                            if(DataParty.salepartynameguj !=null) {
                                edtsalepartnameguj.setText("" + DataParty.salepartynameguj);
                            }
                            if(DataParty.salepartycityguj !=null) {
                                edtsalepartycityguj.setText("" + DataParty.salepartycityguj);
                            }
                            if(DataParty.disc !=null) {
                                edtpartydisc.setText("" + DataParty.disc);
                            }
                            if(DataParty.password !=null) {
                                edtpartypassword.setText("" + DataParty.password);
                            }


                            edtcreditlimitamt.setText("" + DataParty.creditlimitamt);
                            edtcreditlimitdays.setText("" + DataParty.creditlimitdays);

                            btnsave.setText("Update");

                            // Each selection is found by looking up the stored value in the list
                            // its spinner shows. State is matched against arrstateid because
                            // DataParty.state holds an id.
                            spnpartytype.setSelection(arrPartyType.indexOf(DataParty.partytype), true);
                            // The stored GST date is turned from dd/MM/yyyy into dd-MMM-yyyy for
                            // display. The same text goes into strdate, which AddParty sends
                            // unless the picker is used again.
                            strdate = convertDate(DataParty.gstregdate, "dd/MM/yyyy", "dd-MMM-yyyy");
                            txtselectgstregdate.setText("" + strdate);

                            spnState.setSelection(arrstateid.indexOf(DataParty.state));
                            spnRegType.setSelection(arrRegisterType.indexOf(DataParty.regtype));
                            spncreditdebit.setSelection(arrCreditDebit.indexOf(DataParty.creddebit));
                            spnpartyratetype.setSelection(arrPartyRateType.indexOf(DataParty.partyratetype));
                        }
                    }
                    else {
                        // The default GST date is set twice: once as display text and once in
                        // yyyy-MM-dd form in strdate, the same form DateDialog produces.
                        txtselectgstregdate.setText("1-Jul-2017");
                        strdate = "2017-07-01";
                        // New parties get a random six-digit password from gen, which the user can
                        // edit before saving.
                        edtpartypassword.setText("" + gen());
                        // StateCode is looked up among the state ids and CompanyType among the
                        // registration types, so these preselect the company's own state and type.
                        spnState.setSelection(arrstateid.indexOf(AppFunctions.StateCode));
                        spnRegType.setSelection(arrRegisterType.indexOf(AppFunctions.CompanyType));
                    }
                }
                catch (JSONException j)
                {
                    j.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds a Party object from the form and the spinner fields, posts it to the AddParty
     * operation, and in onPostExecute reports the result and moves to the party list on success.
     */
    public class AddParty extends AsyncTask<Void,Void,Void>
    {

        JSONObject jsnparams = new JSONObject();
        JSONObject jsnmainparam = new JSONObject();
        JSONObject jsnBillObj = new JSONObject();
        JSONArray jsnBilldDetail = new JSONArray();
        String status = "";
        Boolean failed = false;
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
            try
            {
                    // PartyNo is sent only in update mode. Without it the request describes a new
                    // party.
                    if (strCheck.equalsIgnoreCase("1")) {
                        jsnparams.put("PartyNo", DataParty.partyid);
                    }
                    jsnparams.put("PartyType", strpartytype);
                    // Party name, legal name and city are upper-cased. The other text fields are
                    // sent as typed.
                    jsnparams.put("PartyName", edtpartname.getText().toString().toUpperCase());
                    jsnparams.put("LegalName", edtlegalname.getText().toString().toUpperCase());
                    String straddress = "";
                    // The two address lines are joined with no separator, so "12 Main" and "Road"
                    // become "12 MainRoad".
                    straddress = edtaddress1.getText().toString() + edtaddress2.getText().toString();
                    jsnparams.put("Address", straddress);
                    jsnparams.put("City", edtcity.getText().toString().toUpperCase());
                    jsnparams.put("PinCode", edtpincode.getText().toString());
                    jsnparams.put("State", strpartystate);
                    jsnparams.put("Mobile", edtmob.getText().toString());
                    jsnparams.put("Landline", edtlandline.getText().toString());
                    jsnparams.put("EmailId", edtemail.getText().toString());
                    jsnparams.put("VATTIN", "");
                    jsnparams.put("RegisterType", strregtype);
                    jsnparams.put("GSTIN", edtgstin.getText().toString());
                    jsnparams.put("Gst_Reg_Date", strdate);
                    jsnparams.put("PAN", edtpanno.getText().toString());
                    jsnparams.put("SalepartyGuj", edtsalepartnameguj.getText().toString());
                    jsnparams.put("SalepartyCityGuj", edtsalepartycityguj.getText().toString());
                    // IsDataValid has already put "0" into an empty field, so this branch repeats
                    // that default.
                    if (edtopbal.getText().length() > 0) {
                        jsnparams.put("OPBal", edtopbal.getText().toString());
                    } else {
                        jsnparams.put("OPBal", "0");
                    }

                    jsnparams.put("CreditDebit", strcredit);

                    if(edtbankaccountno.getText().length()>0){
                        jsnparams.put("BankAccNo", edtbankaccountno.getText());
                    }
                    else
                    {
                        jsnparams.put("BankAccNo", "");
                    }
                    if(edtifccode.getText().length()>0){
                        jsnparams.put("IFSCode", edtifccode.getText());
                    }
                    else
                    {
                        jsnparams.put("IFSCode", "");
                    }
                    // Empty credit-limit days, credit-limit amount and discount are each sent as
                    // "0". Empty bank account and code are sent as empty strings.
                    if(edtcreditlimitdays.getText().length() >0){
                        jsnparams.put("CreditLimitDays", edtcreditlimitdays.getText());
                    }
                    else
                    {
                        jsnparams.put("CreditLimitDays", "0");
                    }
                    if(edtcreditlimitamt.getText().length() >0){
                        jsnparams.put("CreditLimitAmount", edtcreditlimitamt.getText());
                    }
                    else
                    {
                        jsnparams.put("CreditLimitAmount", "0");
                    }
                    if(edtpartydisc.getText().length()>0){
                        jsnparams.put("Disc",edtpartydisc.getText());
                    }
                    else
                    {
                        jsnparams.put("Disc", "0");
                    }
                    jsnparams.put("Password", edtpartypassword.getText());
                    jsnparams.put("Party_Rate_Type", strpartyratetype);


                    // The party fields are nested under "Party", and the database name and token
                    // sit beside it at the top level.
                    jsnmainparam.put("Party", jsnparams);

                jsnmainparam.put("dbName",AppFunctions.Databasename);
                jsnmainparam.put("token",AppFunctions.token);
                JSONObject jsonresultAddBill = new JSONObject(String.valueOf(new AppFunctions().CallWebService("AddParty", jsnmainparam, "UserOps.svc/")));
                String Message = new String();
                // Only the status decides what happens next. Any exception, including a missing
                // AddPartyResult, sets failed instead.
                status = jsonresultAddBill.getJSONObject("AddPartyResult").getString("Status");
                if (status.equalsIgnoreCase("Success")) {
                    Message = jsonresultAddBill.getJSONObject("AddPartyResult").getString("Message");
                } else {
                    Message = jsonresultAddBill.getJSONObject("AddPartyResult").getString("Message");
                }
            }
            catch (Exception e)
            {
                failed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing())
                pd.dismiss();
            // Messages are shown here, on the UI thread.
            if (failed)
                objapp.showAlertDialog(getContext(), "Network connection failed. \nPlease check your internet connection and try again.");
            else
                Toast.makeText(getContext(), status.equalsIgnoreCase("Success") ? "Success" : "Fail", Toast.LENGTH_LONG).show();
            // On success the form is replaced in fframeview by a fresh party list, so the user
            // returns to the list after each save.
            if (status.equalsIgnoreCase("Success")) {
                Fragment somefragment;
                somefragment = PartyListFragment.newInstance("Sale","Sale");
                FragmentManager manager = getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.fframeview, somefragment);
                transaction.commit();
            }
        }
    }

    /**
     * The GST registration date shared between instances and DateDialog. It is yyyy-MM-dd when set
     * by the picker or the create default, and dd-MMM-yyyy when copied from an existing party.
     * AddParty sends it as Gst_Reg_Date.
     */
    public static String strdate;

    /**
     * Opens a date picker on today's date. When a date is picked, it updates the static strdate
     * and the static label.
     */
    public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        DatePickerDialog date;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            final Bundle args = new Bundle();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            date = new DatePickerDialog(getActivity(), this, year, month,
                    day);
            return date;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            try
            {
                // The picker's month starts at 0, so 1 is added. Numeric parsing also accepts
                // one-digit days and months like "5/3/...".
                strdate = day + "/" + (month + 1) + "/" + year;
                SimpleDateFormat sdfSource = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat sdfDestination = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = sdfSource.parse(strdate);
                // Shown as dd-MMM-yyyy, sent to the service as yyyy-MM-dd
                String strDisplayDate = sdfDestination.format(date);
                strdate = strDisplayDate;
                sdfDestination = new SimpleDateFormat("yyyy-MM-dd");
                // The display text and the value sent to the service come from the same parsed
                // Date, so they always name the same day.
                strdate = sdfDestination.format(date);
                txtselectgstregdate.setText(strDisplayDate);
            }
            catch (Exception e){

            }
        }
    }

    /**
     * Parses inputDate with inputPattern and formats it with outputPattern. On any parse failure,
     * null input included, it returns the text "Parsing exception" instead of throwing, and
     * callers display that text.
     */
    public String convertDate(String inputDate,String inputPattern,String outputPattern)  {
        String dateStr = inputDate;

        try {
            SimpleDateFormat sdfSource = new SimpleDateFormat(inputPattern);
            Date date = sdfSource.parse(dateStr);
            SimpleDateFormat sdfDestination = new SimpleDateFormat(outputPattern);
            dateStr = sdfDestination.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            dateStr = "Parsing exception";
        }

        return dateStr;
    }

    /**
     * Writes the current date, in dd-MMM-yyyy, into the given TextView. Any exception leaves the
     * view unchanged.
     */
    public void setTodayDate(TextView txt)
    {
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar cal = Calendar.getInstance();
            Date date;
            date = cal.getTime();
            String strDate = df.format(date);
            txt.setText(strDate);
        }
        catch (Exception e){

        }
    }

}
