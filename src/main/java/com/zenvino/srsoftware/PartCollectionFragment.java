/*
 * Lets the user pick a party type (sale or purchase), a city and a collection date, then passes
 * these to the collection report screen through shared preferences. Choosing a type in the type
 * spinner starts GetCities, which disables the show button and calls the GetPartyList web service
 * with that type. On a Success status it fills the city spinner with an "All" entry plus each city
 * that has parties, then re-enables the button. The date text starts at today in dd-MMM-yyyy form,
 * and DateDialog rewrites it through the static txtDate field. Pressing the show button stores the
 * include-zero flag, the date as yyyy-MM-dd, the city and the type, then swaps in
 * ShowPartyCollectionFragment.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PartCollectionFragment extends Fragment{

    /**
     * Static so the static nested DateDialog can write the picked date back; it points at
     * whichever view the most recent onCreateView inflated.
     */
    public static TextView txtDate;
    /**
     * Cleared in onCreateView and set by onDateSet; the show button reads txtDate's text, not this
     * field.
     */
    public static String strdate;
    CheckBox chkincludezero;

    Spinner spncity,spntotaltype;
    ImageButton btnselectdate;
    Button btnshowpartycollection;

    PartyListSpinnerAdapter dataAdapter;
    SpinnerRefByAdapter totaltypeadapter;

    SharedPreferences sharedKeys;
    SharedPreferences.Editor editor;

    AppFunctions objAppFunctions = new AppFunctions();
    /**
     * The order fixes the spinner positions: 0 is "Sale Party" and 1 is "Purchase Party".
     */
    ArrayList<String> Type = new ArrayList<>();


    /**
     * The Bundle stays empty, so strReport and strType live only in the fields set here. strType
     * is expected to be "Sale" or "Purchase" so that strType + " Party" matches an entry in Type.
     */
    public static PartCollectionFragment newInstance(String strReport, String strType){
        Bundle args = new Bundle();
        PartCollectionFragment fragment = new PartCollectionFragment();
        fragment.strReport = strReport;
        fragment.strType = strType;
        fragment.Type.add("Sale Party");
        fragment.Type.add("Purchase Party");
        fragment.setArguments(args);
        return fragment;
    }

    ArrayList<PartyListRowItem> Cities = new ArrayList<>();
    /**
     * strSelectedCity takes the chosen item's partyid, which is the city name for city entries and
     * "All" for the first entry.
     */
    String strSelectedCity = "", SelectedType = "", strReport = "",strType="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.party_collection_fragment, null);

        txtDate = (TextView) view.findViewById(R.id.txtselectdate);
        chkincludezero = (CheckBox) view.findViewById(R.id.chkincludezero);
        spntotaltype = (Spinner) view.findViewById(R.id.spntotaltype);

        btnselectdate = (ImageButton)view.findViewById(R.id.btnselectdate);
        btnshowpartycollection = (Button) view.findViewById(R.id.btnShowPartyCollection);
        sharedKeys = getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);

        spncity = (Spinner) view.findViewById(R.id.spncity);

        strdate = "";
        // Puts today's date in the field so a report can be shown without opening the picker.
        setTodayDate(txtDate);

        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartCollectionFragment.DateDialog objDialog = new PartCollectionFragment.DateDialog();
                objDialog.setShowsDialog(true);
                objDialog.show(getFragmentManager().beginTransaction(), "datePicker");
            }
        });


        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartCollectionFragment.DateDialog objDialog = new PartCollectionFragment.DateDialog();
                objDialog.setShowsDialog(true);
                objDialog.show(getFragmentManager().beginTransaction(), "datePicker");
            }
        });

        totaltypeadapter = new SpinnerRefByAdapter(getActivity(), Type);
        spntotaltype.setAdapter(totaltypeadapter);
        // Example: strType "Purchase" gives "Purchase Party", which is index 1. A strType matching
        // neither label gives -1.
        spntotaltype.setSelection(Type.indexOf(strType + " Party"));

        // A Spinner reports its initial selection after layout, so the city list loads for the
        // menu's party type without any tap.
        spntotaltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the label back to the short type used as viewFor in the request and passed
                // to the report. Any label other than "Sale Party" counts as Purchase.
                SelectedType = Type.get(position);
                getActivity().setTitle(SelectedType+" Collection");

                if(SelectedType.equalsIgnoreCase("Sale Party") ){
                    strType="Sale";
                }else {
                    strType="Purchase";
                }
                try{
                    // The button stays disabled until a city load succeeds, so the show handler
                    // always has a city adapter to read. This runs again each time the type
                    // changes.
                    btnshowpartycollection.setEnabled(false);
                    btnshowpartycollection.setTextColor(Color.GRAY);
                    new PartCollectionFragment.GetCities().execute();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        btnshowpartycollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor = sharedKeys.edit();
                Boolean sendZeroValParty = (chkincludezero.isChecked()) ? true : false;
                // The city adapter is rebuilt on each load with "All" at position 0, so an
                // untouched spinner selects All.
                PartyListRowItem cityitem = (PartyListRowItem) spncity.getSelectedItem();
                strSelectedCity = cityitem.partyid;
                editor.putBoolean("IncludeZero", sendZeroValParty);
                // Converts the shown dd-MMM-yyyy text to yyyy-MM-dd. If parsing fails, convertDate
                // stores the text "Parsing exception" instead of a date.
                editor.putString("CollectionDate", convertDate(txtDate.getText().toString(),"dd-MMM-yyyy","yyyy-MM-dd"));
                editor.putString("CollectionCity", strSelectedCity);
                editor.putString("collectiontype", SelectedType);

                // commit writes before returning, so the values are in place when
                // ShowPartyCollectionFragment reads them.
                editor.commit();

                ShowPartyCollectionFragment mfment = ShowPartyCollectionFragment.newInstance(strReport, strType);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The back stack entry lets Back return to this selection screen.
                transaction.replace(R.id.fframeview, mfment).addToBackStack("ShowPartyCollection");
                transaction.commit();
            }
        });

        return view;
    }

    /**
     * Makes MainActivity's shared progress bar visible.
     */
    public void updateStatusBar(final String message) {
        ((MainActivity)getActivity()).mainprogressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title starts as strReport. The type spinner's first selection, which arrives after
        // layout, replaces it with "<type> Collection".
        getActivity().setTitle(strReport);
    }

    /**
     * Parses the input with oldformat and re-formats it with dateFormat, both in the default
     * locale. On any failure it returns the literal "Parsing exception" rather than throwing.
     */
    public String convertDate(String dateInMilliseconds,String oldformat, String dateFormat) {
        try{
            SimpleDateFormat df = new SimpleDateFormat(oldformat);
            Date date  = df.parse(dateInMilliseconds);
            String formattedDate = new SimpleDateFormat(dateFormat).format(date);
            return formattedDate;
        }catch (Exception e){
            e.printStackTrace();
            return "Parsing exception";
        }
    }

    /**
     * Formats the current device date as dd-MMM-yyyy in the default locale, which is the same
     * pattern and locale that convertDate parses.
     */
    public void setTodayDate(TextView txtdate) {
        try{
            Calendar cal = Calendar.getInstance();
            Date date = cal.getTime();
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
            String formattedDate = df.format(date);
            txtdate.setText(formattedDate);
        }catch (Exception e){

        }
    }

    /**
     * Communicates with the fragment only through the static txtDate and strdate fields.
     */
    public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        DatePickerDialog date;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker always opens on today, not on the date currently shown.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            date = new DatePickerDialog(getActivity(), this,
                    year, month, day);
            return date;
        }

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            try{
                // DatePicker months are zero-based, hence the +1; for example, monthOfYear 2
                // becomes "3". The dd/MM/yyyy parse below also accepts single-digit day and month
                // values.
                strdate=dayOfMonth+"/"+ (monthOfYear + 1)+"/"+year;

                SimpleDateFormat dt = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat dt2 = new SimpleDateFormat("dd-MMM-yyyy");

                Date oldDate = dt.parse(strdate);
                // The view gets dd-MMM-yyyy, the form convertDate expects later. strdate ends as
                // yyyy-MM-dd.
                String displayDate = strdate = dt2.format(oldDate);
                strdate=new SimpleDateFormat("yyyy-MM-dd").format(oldDate);

                txtDate.setText(displayDate);
            }catch (Exception e){

            }
        }
    }

    /**
     * An inner class so it can read and update the fragment's strType, Cities, spncity and button.
     * pd is captured when the task is constructed in onItemSelected.
     */
    private class GetCities extends AsyncTask<Void, Integer, Void> {

        ProgressBar pd = ((MainActivity)getActivity()).mainprogressbar;
        Object result="";
        JSONObject jsnparams = new JSONObject();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!pd.isShown()) {
                pd.setVisibility(View.VISIBLE);
            }
            updateStatusBar("");
            try {
                // The request carries session values held statically in AppFunctions and
                // MainActivity, plus the selected type as viewFor.
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("year", MainActivity.year);
                jsnparams.put("viewFor", strType);
            } catch (Exception ex) { }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            if( strType.equalsIgnoreCase("Sale")){
                // Runs off the main thread and stores the raw response, which onPostExecute parses
                // as JSON text.
                result = objAppFunctions.CallWebService("GetPartyList", jsnparams, "UserOps.svc/");
            }else {
                result = objAppFunctions.CallWebService("GetPartyList", jsnparams, "UserOps.svc/");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                // A null response leaves the spinner unchanged and the button disabled.
                if (this.result!= null) {
                    // The list is cleared and "All" is re-added on every load, so switching type
                    // does not accumulate entries. "All" carries an empty parties array.
                    Cities.clear();
                    PartyListRowItem ob = new PartyListRowItem();
                    ob.jsnparties = new JSONArray();
                    ob.partyname = "All";
                    ob.partyid = "All";
                    Cities.add(0, ob);
                    // Expected shape: GetPartyListResult holding Response.Status and a PartyObj
                    // array of objects with City and Parties.
                    JSONObject jsnroot = new JSONObject(String.valueOf(this.result)).getJSONObject("GetPartyListResult");
                    String status = jsnroot.getJSONObject("Response").getString("Status");
                    if(status.equalsIgnoreCase("Success")){
                        JSONArray jsnarrParties = jsnroot.getJSONArray("PartyObj");
                        for (int i = 0; i < jsnarrParties.length(); i++) {
                            JSONObject jsnparty = jsnarrParties.getJSONObject(i);
                            JSONArray jsnarr = jsnparty.getJSONArray("Parties");
                            // Cities with an empty Parties array are skipped. The city name serves
                            // as both the label and the id.
                            if (jsnarr.length() > 0) {
                                PartyListRowItem obj = new PartyListRowItem();
                                obj.jsnparties = jsnarr;
                                obj.partyname = jsnparty.getString("City");
                                obj.partyid = jsnparty.getString("City");
                                obj.IsKhatavahi=false;
                                Cities.add(obj);
                            }
                        }
                        // A new adapter on each load resets the selection to position 0 ("All").
                        dataAdapter = new PartyListSpinnerAdapter(getActivity().getApplicationContext(),Cities,R.color.listviewitem1);
                        spncity.setAdapter(dataAdapter);

                        btnshowpartycollection.setEnabled(true);
                        btnshowpartycollection.setTextColor(Color.WHITE);
                    }
                }
            } catch (Exception e) {
                // Any JSON or key error lands here and shows the connection alert. A non-Success
                // status shows nothing and leaves the button disabled.
                objAppFunctions.showAlertDialog(getActivity(),"No response from server.\nPlease check internet connection and try again.");
                e.printStackTrace();
            }
            // Reached on every path, including errors, so the progress bar is always hidden
            // afterwards.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }
}
