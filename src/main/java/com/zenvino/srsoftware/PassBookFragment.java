/*
 * Lets the user pick a date range, a city and a party, then opens PdfPassBookActivity with those
 * choices as extras. When the view is created, a background GetPartyList task fetches cities and
 * their parties from the web service and fills the city spinner. Choosing a city rebuilds the
 * party spinner from that city's JSON party array. DateDialog writes the picked dates straight
 * into the static text views, so those views must be bound by onCreateView before any dialog
 * reports a date.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassBookFragment extends Fragment {


    /**
     * Static so that the static nested DateDialog can set them directly; each onCreateView rebinds
     * them to the newest inflated views.
     */
    public static TextView txtDatefrom, txtdateto;

    Button btnselectdatefrom,btnselectdateto;
    ArrayList<PartyListRowItem> Cities = new ArrayList<>();

    PartyListSpinnerAdapter dataAdapter;
    Spinner spnCities,spnParties;
    ArrayList<PartyListRowItem> Parties=new ArrayList<>();
    AppFunctions objAppFunctions=new AppFunctions();

    /**
     * strdate holds the last picked date as dd-MMM-yyyy, and the pass* fields hold the same date
     * as yyyy-MM-dd; nothing in this class reads the pass* values back.
     */
    public static String strdate="",showdatefrom,showdateto,passdatefrom,passdateto;
    static final int DATE_FROM = 1;

    Button btnshowtotalsale;
    SharedPreferences sharedKeys;

    String SelectedCityId="",SelectedPartyId="";


    /**
     * The arguments bundle stays empty, so the fragment gets all its data from the party-list call
     * and from user input.
     */
    public static PassBookFragment newInstance() {

        PassBookFragment fragment = new PassBookFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.passbook_fragment, null);
        txtDatefrom = (TextView) inflatedView.findViewById(R.id.txtdatefrom);
        txtdateto = (TextView) inflatedView.findViewById(R.id.txtdateto);
        btnselectdatefrom= (Button) inflatedView.findViewById(R.id.btnselectdatefrom);
        btnselectdateto= (Button) inflatedView.findViewById(R.id.btnselectdateto);
        spnCities= (Spinner) inflatedView.findViewById(R.id.spncity);
        spnParties= (Spinner) inflatedView.findViewById(R.id.spnParty);
        btnshowtotalsale= (Button) inflatedView.findViewById(R.id.btnShowTotalSale);

        // Read into a field here but not used again anywhere in this class.
        sharedKeys=getActivity().getSharedPreferences("SampleShopPrefs", Context.MODE_PRIVATE);
        strdate="";

        txtDatefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Argument DATE_FROM (1) makes DateDialog write into txtDatefrom; any other value
                // sends the result to txtdateto.
                PassBookFragment.DateDialog dialogdate = PassBookFragment.DateDialog.newInstance(DATE_FROM);
                dialogdate.setTargetFragment(PassBookFragment.this, DATE_FROM);
                dialogdate.show(getFragmentManager(), "Date");
            }
        });
        txtdateto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Argument 2 selects the "to" field; the request code stays DATE_FROM, so only the
                // argument tells the two dialogs apart.
                PassBookFragment.DateDialog dialogdate = PassBookFragment.DateDialog.newInstance(2);
                dialogdate.setTargetFragment(PassBookFragment.this, DATE_FROM);
                dialogdate.show(getFragmentManager(), "To");
            }
        });

        btnselectdateto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassBookFragment.DateDialog dialogdate = PassBookFragment.DateDialog.newInstance(2);
                dialogdate.setTargetFragment(PassBookFragment.this, DATE_FROM);
                dialogdate.show(getFragmentManager(), "To");
            }
        });
        btnselectdatefrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PassBookFragment.DateDialog dialogdate = PassBookFragment.DateDialog.newInstance(DATE_FROM);
                dialogdate.setTargetFragment(PassBookFragment.this, DATE_FROM);
                dialogdate.show(getFragmentManager(), "Date");
            }
        });

        btnshowtotalsale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent =new Intent(getActivity(), PdfPassBookActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("partycity",SelectedCityId);
                bundle.putString("partyno",SelectedPartyId);
                // Both dates are sent in their displayed dd-MMM-yyyy text form, not as the
                // yyyy-MM-dd strings held in passdatefrom and passdateto.
                bundle.putString("sdate",txtDatefrom.getText().toString());
                bundle.putString("edate",txtdateto.getText().toString());

                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });


        spnParties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Party ids come from the Parties list that the city listener last built, so the
                // index i must match the adapter built from that same list.
                SelectedPartyId=Parties.get(i).partyid;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // For the "All" entry at index 0 this id is the literal "All"; for any other
                    // entry it is the city name, because the party list stores the city name as
                    // its id.
                    SelectedCityId=Cities.get(i).partyid;
                    Parties = new ArrayList<>();
                    // Index 0 is the "All" city, which has an empty party array, so only an "All"
                    // party is offered; any other city gets "All" followed by its own parties.
                    if (i == 0) {
                        PartyListRowItem all = new PartyListRowItem();
                        all.jsnparties = new JSONArray();
                        all.partyname = "All";
                        all.partyid = "All";
                        Parties.add(0, all);
                    } else {
                        PartyListRowItem all = new PartyListRowItem();
                        all.jsnparties = new JSONArray();
                        all.partyname = "All";
                        all.partyid = "All";
                        Parties.add(0, all);
                        // Each element must carry PartyId and PartyName; a missing key throws
                        // JSONException, which is caught below, and the party spinner then keeps
                        // its previous adapter.
                        for (int j = 0; j < Cities.get(i).jsnparties.length(); j++) {
                            JSONObject party = Cities.get(i).jsnparties.getJSONObject(j);
                            PartyListRowItem rowItem = new PartyListRowItem();
                            rowItem.partyid = party.getString("PartyId");
                            rowItem.partyname = party.getString("PartyName");
                            Parties.add(rowItem);
                        }
                    }
                    PartyListSpinnerAdapter adapter=new PartyListSpinnerAdapter(getActivity(),Parties,R.color.listviewitem2);
                    spnParties.setAdapter(adapter);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The fetch runs in the background, so the city spinner stays empty until onPostExecute
        // sets its adapter; the default dates below are set right away.
        new GetPartyList().execute();
        setFromDate();
        txtdateto.setText(objAppFunctions.getCurrentDate());
       return inflatedView;
    }
    /**
     * Sets the from date to 01-Apr of the year before the current one; it assumes getCurrentDate
     * returns three dash-separated fields with the year last.
     */
    public void setFromDate()
    {
        try
        {
            // From date is 1st April of the previous year
            String[] fromdate = objAppFunctions.getCurrentDate().split("-");
            String fromday = "01";
            // The year field is parsed as an int and reduced by one; if it is not numeric, the
            // exception is swallowed and txtDatefrom keeps whatever text it had.
            fromdate[2] = String.valueOf(Integer.parseInt(fromdate[2]) - 1);
            String frommonth = "Apr";
            String fromyear = fromdate[2];
            txtDatefrom.setText(fromday + "-" + frommonth + "-" + fromyear);
        }
        catch (Exception ex)
        {

        }
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Passbook");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows a date picker and copies the chosen date into one of the fragment's static text views,
     * chosen by the "date" argument.
     */
    public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        DatePickerDialog date;
        int resultcode=0;

        public DateDialog(){

        }

        public static DateDialog newInstance(int date){
            DateDialog f = new DateDialog();
            Bundle args = new Bundle();
            args.putInt("date", date);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            // Read from the arguments, so the choice between the from and to field survives the
            // dialog being rebuilt by the framework.
            resultcode = getArguments().getInt("date");

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The picker always opens at today's date, whatever the field shows.
            date = new DatePickerDialog(getActivity(),this,year,month,day);
            return date;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                // DatePicker months are zero-based, hence the +1; for example, dayOfMonth 5 and
                // monthOfYear 2 give "5/3/…", which is reparsed and shown as "05-Mar-…" and stored
                // as "…-03-05".
                strdate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
                SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat dt1 = new SimpleDateFormat("dd-MMM-yyyy");
                Date d = dt.parse(strdate);
                strdate = dt1.format(d);
                if (resultcode == DATE_FROM) {
                    txtDatefrom.setText(strdate);
                    passdatefrom = (new SimpleDateFormat("yyyy-MM-dd")).format(d);
                } else {
                    txtdateto.setText(strdate);
                    passdateto = (new SimpleDateFormat("yyyy-MM-dd")).format(d);
                }
                // This notifies the target fragment, whose onActivityResult is empty, so the
                // visible effect comes only from the setText calls above.
                getTargetFragment().onActivityResult(getTargetRequestCode(),resultcode,getActivity().getIntent());
            }
            catch (Exception ex)
            {

            }
        }
    }

    /**
     * Fetches the party list off the main thread and turns it into the city spinner's rows on the
     * main thread.
     */
    private class GetPartyList extends AsyncTask<Void, Void, Void> {
        Object result;
        JSONObject jsnparams=new JSONObject();
        /**
         * Assigned when the task object is created, so the hosting activity must be a MainActivity
         * or construction fails with ClassCastException.
         */
        ProgressBar pd=((MainActivity)getActivity()).mainprogressbar;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(!pd.isShown())
            {
                pd.setVisibility(View.VISIBLE);
            }
            try {
                // Request parameters are built on the main thread before doInBackground reads
                // them; a failure here is swallowed and the call goes out with whatever keys were
                // put.
                jsnparams.put("year",MainActivity.year);
                jsnparams.put("token",AppFunctions.token);
            }
            catch (Exception ex)
            {

            }
        }
        @Override
        protected Void doInBackground(Void... voids) {
            result = objAppFunctions.CallWebService("GetPartyList", jsnparams,"UserOps.svc/");
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // A null result or a non-Success status leaves Cities and the spinner unchanged
                // and only hides the progress bar.
                if (result != null) {
                    JSONObject jsnresults = new JSONObject(String.valueOf(result));
                    jsnresults = jsnresults.getJSONObject("GetPartyListResult");

                    if (jsnresults.getJSONObject("Response").getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray jarrcitys = jsnresults.getJSONArray("PartyObj");
                        Cities.clear();
                        for (int i=0;i<jarrcitys.length();i++) {
                            JSONObject city = jarrcitys.getJSONObject(i);
                            JSONArray jsnparties = city.getJSONArray("Parties");
                            // Cities with no parties are left out, so every city row after index 0
                            // has at least one party.
                            if (jsnparties.length() > 0) {
                                PartyListRowItem rowItem = new PartyListRowItem();
                                rowItem.jsnparties = jsnparties;
                                rowItem.partyname = city.getString("City");
                                // The city name is stored as both the label and the id, which is
                                // why SelectedCityId ends up holding a city name.
                                rowItem.partyid = city.getString("City");
                                rowItem.IsKhatavahi = false;
                                Cities.add(rowItem);
                            }
                        }
                        // "All" is inserted at index 0 after the loop, so the city listener's i ==
                        // 0 branch always refers to it.
                        PartyListRowItem all = new PartyListRowItem();
                        all.jsnparties = new JSONArray();
                        all.partyname = "All";
                        all.partyid = "All";
                        Cities.add(0, all);

                        dataAdapter = new PartyListSpinnerAdapter(getActivity().getApplicationContext(), Cities, R.color.listviewitem1);
                        spnCities.setAdapter(dataAdapter);
                    }
                }
            } catch (Exception ex) {
                // Any parse or JSON error, including a missing key, ends here; the show button is
                // disabled, so the user cannot open the report without a party list.
                objAppFunctions.showAlertDialog(getActivity(), "No response from server.\nPlease check internet connection.");
                ex.printStackTrace();
                btnshowtotalsale.setEnabled(false);
            }
            // Runs on both the success and error paths, so the progress bar shown in onPreExecute
            // is always hidden again.
            if(pd.isShown())
            {
                pd.setVisibility(View.GONE);
            }
        }
    }
}
