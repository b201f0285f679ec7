/*
 * Lets the user pick a party type (sale or purchase), a city, a party within it and a bill date,
 * then opens PendingBillActivity with those choices. Choosing a type in spntotaltype starts
 * GetPartyList, which fetches cities with their parties from the web service and fills spnCities.
 * Choosing a city rebuilds the party spinner from that city's JSON array, and choosing a party
 * records its id. The show button is disabled when each load starts and re-enabled only when a
 * load succeeds. DateDialog writes the picked date into the static strdate and txtDate fields, and
 * the show button later reads strdate.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingBillFragment extends Fragment {

    public PendingBillFragment() {

    }

    /**
     * strReport and strType go straight onto fields while the arguments Bundle stays empty. The
     * Type list gets its two entries here, so the spinner built in onCreateView has index 0 for
     * sale and 1 for purchase.
     */
    public static PendingBillFragment newInstance(String strReport,String strType) {
        Bundle args = new Bundle();
        PendingBillFragment fragment = new PendingBillFragment();
        fragment.setArguments(args);
        fragment.strReport=strReport;
        fragment.strType=strType;
        fragment.Type.add("Sale Party");
        fragment.Type.add("Purchase Party");
        return fragment;
    }
    ImageButton btnselectdate;
    /**
     * These are static so the nested static DateDialog can write them. strdate keeps the last
     * picked date for every instance and is null until a date has been picked in this process.
     */
    public static String strdate;
    public static TextView txtDate,txtDatefrom,txtdateto;
    Spinner spnCities,spnParties;
    /**
     * Each Cities row holds one city: partyname and partyid both carry the city name, and
     * jsnparties holds that city's parties. An "All" row sits at index 0. Parties is rebuilt on
     * each city selection, also with its own "All" row at index 0.
     */
    ArrayList<PartyListRowItem> Cities = new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> Parties = new ArrayList<PartyListRowItem>();
    Button btnshowpendingbills;
    static final int DATE_FROM = 1;
    PartyListSpinnerAdapter dataAdapter;
    AppFunctions objAppFunctions = new AppFunctions();
    /**
     * These hold the current spinner choices. SelectedCityId is a city name or "All", and
     * SelectedPartyId is a PartyId or "All".
     */
    String SelectedCityId="";
    String SelectedPartyId="";
    String SelectedType="";
    String strType="",strReport="";
    Spinner spntotaltype;
    ArrayList<String> Type = new ArrayList<String>();
    SpinnerRefByAdapter totaltypeadapter;
    SharedPreferences sharedKeys;
    SharedPreferences.Editor editor;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pending_bills_fragment, null);

        txtDatefrom = (TextView) rootView.findViewById(R.id.txtdatefrom);
        txtdateto = (TextView) rootView.findViewById(R.id.txtdateto);
        txtDate = (TextView) rootView.findViewById(R.id.txtselectdate);
        spnCities=(Spinner) rootView.findViewById(R.id.spncity);
        spnParties=(Spinner) rootView.findViewById(R.id.spnParty);
        spntotaltype = (Spinner) rootView.findViewById(R.id.spntotaltype);
        btnshowpendingbills=(Button) rootView.findViewById(R.id.btnShowPendingBills);

        sharedKeys = getActivity().getSharedPreferences("SampleShopPrefs", Context.MODE_PRIVATE);

        btnselectdate = (ImageButton) rootView.findViewById(R.id.btnselectdate);
        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                DateDialog dialog = new DateDialog();
                dialog.setShowsDialog(true);
                dialog.show(getFragmentManager().beginTransaction(), "datePicker");
            }
        });

        btnshowpendingbills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen city and party are saved with commit, which writes synchronously,
                // before the next activity is started.
                editor = sharedKeys.edit();
                editor.putString("pending_partycity", SelectedCityId);
                editor.putString("pending_partyid", SelectedPartyId);
                editor.commit();

                // strType here reflects the last type chosen in the spinner. billsDate is null if
                // no date has been picked yet.
                Bundle args = new Bundle();
                args.putString("Type", strType);
                args.putString("ReportType",strReport);
                args.putString("partytype",SelectedType);
                args.putString("billsDate",strdate);
                Intent pendingbills = new Intent(PendingBillFragment.this.getActivity(), PendingBillActivity.class);
                pendingbills.putExtras(args);
                getActivity().startActivity(pendingbills);
            }
        });

        totaltypeadapter = new SpinnerRefByAdapter(getActivity(), Type);
        spntotaltype.setAdapter(totaltypeadapter);
        // "Sale" maps to index 0 and "Purchase" to index 1 through the " Party" suffix. The
        // spinner then reports this initial selection through the listener below, which performs
        // the first load.
        spntotaltype.setSelection(Type.indexOf(strType + " Party"));
        spntotaltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectedType=Type.get(position);
                getActivity().setTitle(SelectedType + " Pending Bill");
                if(SelectedType.equalsIgnoreCase("Sale Party"))
                {
                    strType="Sale";
                }
                else
                {
                    strType="Purchase";
                }
                // The button is disabled while the party list reloads, so a report can't be opened
                // with a city or party from the previous type. GetPartyList re-enables it on
                // success.
                btnshowpendingbills.setEnabled(false);
                btnshowpendingbills.setTextColor(Color.GRAY);
                 new GetPartyList().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnParties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes Parties, which must be the list currently backing spnParties;
                // the city listener replaces both together.
                SelectedPartyId=Parties.get(position).partyid;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try
                {
                    SelectedCityId=Cities.get(position).partyid;
                      // Both branches start with an "All" row, so party index 0 always means all
                      // parties, and for city 0 ("All") no individual parties are listed. For
                      // example, a city with two parties gives a Parties list of size 3: All, then
                      // the two in server order.
                      Parties=new ArrayList<>();
                    if(position==0)
                    {
                        PartyListRowItem objPartyListRowItem = new PartyListRowItem();
                        objPartyListRowItem.jsnparties = new JSONArray();
                        objPartyListRowItem.partyname = "All";
                        objPartyListRowItem.partyid = "All";
                        Parties.add(0,objPartyListRowItem);
                    }
                    else {
                        PartyListRowItem objPartyListRowItem = new PartyListRowItem();
                        objPartyListRowItem.jsnparties = new JSONArray();
                        objPartyListRowItem.partyname = "All";
                        objPartyListRowItem.partyid = "All";
                        Parties.add(0,objPartyListRowItem);
                        for (int i = 0; i < Cities.get(position).jsnparties.length(); i++) {
                            JSONObject objparty = Cities.get(position).jsnparties.getJSONObject(i);
                            PartyListRowItem objRowItem = new PartyListRowItem();
                            objRowItem.partyid = objparty.getString("PartyId");
                            objRowItem.partyname = objparty.getString("PartyName");
                            Parties.add(objRowItem);
                        }
                    }
                    // A new adapter is set on every city change. The spinner then returns to
                    // position 0, the All row.
                    PartyListSpinnerAdapter partyspinadap = new PartyListSpinnerAdapter(getActivity(), Parties, R.color.listviewitem2);
                    spnParties.setAdapter(partyspinadap);
                }
                catch (Exception e)
                {e.printStackTrace();}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title comes from strReport here and is overwritten with the type name plus " Pending
        // Bill" whenever a type is selected.
        getActivity().setTitle(strReport);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static fields would otherwise keep the destroyed view hierarchy reachable. After
        // this, a date picked in a still-open DateDialog has no TextView to write to, and the
        // resulting exception is caught in onDateSet.
        txtDate = null;
        txtDatefrom = null;
        txtdateto = null;
    }

    /**
     * A new task runs on each type selection. The request sends viewFor=strType as it stands when
     * the task starts, so the loaded cities match the type just chosen.
     */
    private class GetPartyList extends AsyncTask<Void, Void, Void> {

        JSONObject jsnparams = new JSONObject();
        Object result;

        /**
         * This is read when the task object is created, so the fragment must be attached to a
         * MainActivity at that moment.
         */
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!pd.isShown()){pd.setVisibility(View.VISIBLE);}
            try {
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("year", MainActivity.year);
                jsnparams.put("viewFor", strType);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception ex) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(strType.equalsIgnoreCase("Sale"))
            {
                result = objAppFunctions.CallWebService("GetPartyList", jsnparams, "UserOps.svc/");
            }
            else {
                result = objAppFunctions.CallWebService("GetPartyList", jsnparams, "UserOps.svc/");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // When the fragment has been detached during the request, only the progress bar is
            // hidden and no views are touched.
            if (getActivity() == null) {
                pd.setVisibility(View.GONE);
                return;
            }
            try {
                if (result != null) {
                    // The expected shape is GetPartyListResult holding Response.Status plus a
                    // PartyObj array of {City, Parties:[{PartyId, PartyName}]}. A missing key
                    // throws and lands in the catch.
                    JSONObject responseobj = new JSONObject(String.valueOf(result));
                    JSONObject responsedata = responseobj.getJSONObject("GetPartyListResult");
                    JSONObject Response = responsedata.getJSONObject("Response");

                    // On a non-success status nothing changes, so the button stays disabled and
                    // the old city list remains.
                    if (Response.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray CityParties = responsedata.getJSONArray("PartyObj");
                        Cities = new ArrayList<>();
                        for (int x = 0; x < CityParties.length(); x++) {
                            JSONObject objcity = CityParties.getJSONObject(x);
                            JSONArray objparties = objcity.getJSONArray("Parties");

                             // Cities with no parties are dropped. For example, three cities where
                             // one has an empty Parties array give a spinner of All plus two
                             // cities.
                             if(objparties.length()>0)
                            {
                                PartyListRowItem objPartyListRowItem = new PartyListRowItem();
                                objPartyListRowItem.jsnparties = objparties;
                                objPartyListRowItem.partyname = objcity.getString("City");
                                objPartyListRowItem.partyid = objcity.getString("City");
                                objPartyListRowItem.IsKhatavahi = false;
                                Cities.add(objPartyListRowItem);
                            }
                        }

                        PartyListRowItem objPartyListRowItem = new PartyListRowItem();
                        objPartyListRowItem.jsnparties = new JSONArray();
                        objPartyListRowItem.partyname = "All";
                        objPartyListRowItem.partyid = "All";
                        // Setting this adapter makes spnCities report position 0, which fills the
                        // party spinner with only the All row.
                        Cities.add(0,objPartyListRowItem);
                        dataAdapter = new PartyListSpinnerAdapter(getActivity().getApplicationContext(), Cities,R.color.listviewitem1);
                        spnCities.setAdapter(dataAdapter);

                        btnshowpendingbills.setEnabled(true);
                        btnshowpendingbills.setTextColor(Color.WHITE);
                     }
                }
            } catch (Exception ex) {
                // Any parse failure is reported as a connection problem, including a reply that
                // arrived but had an unexpected shape.
                objAppFunctions.showAlertDialog(getActivity(),"No response from server.\nPlease check internet connection and try again.");
                ex.printStackTrace();
                btnshowpendingbills.setEnabled(false);
            }
            // This runs after success, a non-success status or a caught exception alike.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Because the class is static, it can be recreated by the fragment manager without a
     * PendingBillFragment instance. It therefore reaches the parent only through the static
     * strdate and txtDate fields.
     */
    public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        DatePickerDialog date;
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // The picker opens on today's date each time, not on the last picked date.
            Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            date = new DatePickerDialog(getActivity(), this,
                    yy, mm, dd);
            return date;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                // DatePicker months are zero-based, hence the +1. Reparsing through dd/MM/yyyy
                // pads the day and names the month: day 5 with monthOfYear 2 becomes 5/3/year and
                // then 05-Mar-year in an English locale.
                strdate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat requiredFormat = new SimpleDateFormat("dd-MMM-yyyy");
                strdate = requiredFormat.format(inputFormat.parse(strdate));

                txtDate.setText(strdate);
            } catch (Exception ex) { }
        }
    }
}
