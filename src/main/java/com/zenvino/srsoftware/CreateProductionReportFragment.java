/*
 * Lets the user pick a jobworker and a date range, then fetches a jobwork report and hands its
 * rows to a PDF view fragment. On creation, a background task loads the jobworker list into an
 * auto-complete field. Picking an entry stores its id in strjwid, and any typing resets that id to
 * "-1". Two date dialogs write display dates into static text views, which the report request
 * later reads. When the fields pass validation, the report task posts the dates, the id and a
 * details flag to the web service. It parses the returned rows and, if there are any, replaces the
 * frame with the report view.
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
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateProductionReportFragment extends Fragment {
    /**
     * Mode string: "0" gives the create title, any other value the update title, and "1" also
     * makes the jobworker list task preselect the entry from updatedata. A value in the argument
     * bundle overrides the field in onActivityCreated.
     */
    String strCheck = "";

    AutoCompleteTextView atxtjobworkname;
    /**
     * Static so the static date dialog classes can write to it; it always points at the view from
     * the most recent onCreateView.
     */
    public static TextView txtjwenddate;
    public static TextView txtjwsstartdate;

    AppFunctions objappfunctions = new AppFunctions();
    String jobwid = "";

    /**
     * "-1" means no dropdown entry is currently chosen; it is sent as "pid" in the report request.
     */
    String strjwid = "-1";

    Button btnjobworkreportadd;
    ArrayList<PartyListRowItem> arrJobWorklist = new ArrayList<>();//Jobworker List
    ArrayList<PartyListRowItem> arrJobWorkreportlist = new ArrayList<>();//Jobwork Report List

    ImageButton btnjobworkstartdate, btnjobworkenddate;
    /**
     * Shared by both date dialogs and the report parser, so each of them overwrites the last
     * value.
     */
    public static String strdate;
    PartyListRowItem currentprodutionitem;

    PartyListAdapter productionjobworkdataAdapter;
    /**
     * Static, so the value written through an instance in newInstance is shared by every instance
     * of this fragment.
     */
    public static Boolean isbackpress = false;
    String proprocessid = "";
    /**
     * Must be non-null when strCheck is "1"; otherwise the preselect step throws, and the catch in
     * GetJobworkerList shows the network alert.
     */
    static PartyListRowItem updatedata;

    CheckBox chkjwwithdetails;

    /**
     * The mode is stored both in the field and in the bundle, so it survives the fragment being
     * recreated from its arguments.
     */
    public static CreateProductionReportFragment newInstance(String data) {
        Bundle args = new Bundle();

        CreateProductionReportFragment fragment = new CreateProductionReportFragment();
        args.putString("strCheck", data);
        fragment.strCheck = data;
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The bundle stays empty here, so onActivityCreated finds no "strCheck" key and keeps the
     * field value set below.
     */
    public static CreateProductionReportFragment newInstance(String data, PartyListRowItem rowdata, ArrayList<PartyListRowItem> PreProcessGivenItemlist, Boolean isback) {
        Bundle args = new Bundle();

        CreateProductionReportFragment fragment = new CreateProductionReportFragment();
        fragment.strCheck = data;
        fragment.updatedata = rowdata;
        fragment.isbackpress = isback;
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)

    {
        // Defines the xml file for the fragment
        View rootview = inflater.inflate(R.layout.create_jobwork_report, null, false);

        atxtjobworkname = (AutoCompleteTextView) rootview.findViewById(R.id.atxtjobworkname);
        txtjwenddate = (TextView) rootview.findViewById(R.id.txtjwenddate);
        txtjwsstartdate = (TextView) rootview.findViewById(R.id.txtjwsstartdate);
        btnjobworkreportadd = (Button) rootview.findViewById(R.id.btnjobworkreportadd);
        btnjobworkstartdate = (ImageButton) rootview.findViewById(R.id.btnjobworkstartdate);
        btnjobworkenddate = (ImageButton) rootview.findViewById(R.id.btnjobworkenddate);
        chkjwwithdetails = (CheckBox) rootview.findViewById(R.id.chkjwwithdetails);
        //**********Get Jobworker List (Start)***********
        GetJobworkerList getjobworklist = new GetJobworkerList();
        // The adapter is null until this task finishes, which is why the text watcher checks it
        // before filtering.
        getjobworklist.execute();
        //**********Get Jobworker List (End)*************

        btnjobworkreportadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-empty text is checked, so a typed name that was never picked from the
                // dropdown is sent with pid "-1".
                if (IsDataValid()) {
                    //**********Get Jobwork Report data(Start)**********
                    GetJobworkReportList getrocessdata = new GetJobworkReportList();
                    getrocessdata.execute();
                    //**********Get Jobwork Report data(End)************
                }
            }
        });

        atxtjobworkname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the chosen item and selects the text, so typing replaces
                // it; the full list is shown at once.
                if (hasFocus) {
                    currentprodutionitem = null;
                    atxtjobworkname.selectAll();
                    atxtjobworkname.showDropDown();
                }
            }
        });


        atxtjobworkname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit invalidates the chosen id, because the text may no longer match the
                // picked entry.
                strjwid = "-1";
                if (productionjobworkdataAdapter != null) {
                    // Narrows the dropdown to entries matching the typed text.
                    productionjobworkdataAdapter.getFilter().filter(s);
                    productionjobworkdataAdapter.notifyDataSetChanged();
                }
                atxtjobworkname.showDropDown();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        atxtjobworkname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PartyListRowItem rowitem = (PartyListRowItem) adapterView.getAdapter().getItem(position);
                currentprodutionitem = rowitem;
                // The two-argument setText, which sets the text without refiltering, needs API 17;
                // below that this listener leaves the text as the widget set it.
                if (Build.VERSION.SDK_INT >= 17) {
                    atxtjobworkname.setText(rowitem.partyname, false);
                    atxtjobworkname.setError(null);
                }
                // Assigned after setText, because the text watcher resets strjwid to "-1" on that
                // text change.
                strjwid = rowitem.ItemNo;
            }
        });

        //Show Date picker dialog
        btnjobworkenddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialog dialog = new DateDialog();
                dialog.setShowsDialog(true);
                // Both date buttons use the same "datePicker" tag.
                dialog.show(getFragmentManager().beginTransaction(), "datePicker");
            }
        });

        btnjobworkstartdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartDateDialog dialog = new StartDateDialog();
                dialog.setShowsDialog(true);
                dialog.show(getFragmentManager().beginTransaction(), "datePicker");
            }
        });


        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("strCheck")) {
            strCheck = getArguments().getString("strCheck");
        }

        // An empty strCheck also falls into the update title.
        if (strCheck.equals("0")) {
            getActivity().setTitle("Create Jobwork Report");
        } else {
            getActivity().setTitle("Update Jobwork Report");
        }
    }

    /**
     * Checks run in order: name, then start date, then end date, and the first failure stops them.
     * Only an empty name gets an inline error and focus; empty dates get a toast.
     */
    public boolean IsDataValid() {
        if (atxtjobworkname.getText().length() <= 0) {
            atxtjobworkname.setError("Invalid");
            atxtjobworkname.requestFocus();
            return false;
        }
        else if (txtjwsstartdate.getText().length() <= 0) {
            Toast.makeText(getContext(), "Please Select Start Date", Toast.LENGTH_SHORT).show();
            return false;
        } else if (txtjwenddate.getText().length() <= 0) {
            Toast.makeText(getContext(), "Please Select End Date", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Convert Input string date format to Output String Date format.
     *
     * @param inputdate        Input Date
     * @param inputformat      Format of the input date
     * @param outputdateformat Format which you want out
     */
    public String convertDate(String inputdate, String inputformat, String outputdateformat) {
        // Returned unchanged if parsing fails before it is reassigned; on failure the method
        // returns the text "Parsing exception" rather than throwing.
        String formatedDate = "";

        final String OLD_FORMAT = inputformat; //"MM/dd/yyyy hh:mm:ss a"
        final String NEW_FORMAT = outputdateformat; //dd-MMM-yyyy

        Date d = null;
        try {
            // Both patterns use English, so the "a" marker in the input and the MMM month name
            // in the output use English wording.
            SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.ENGLISH);
            d = sdf.parse(inputdate);
            // The same formatter is reused by swapping its pattern, so the parsed Date is
            // re-rendered; for example month number 3 in the input becomes "Mar" in the output.
            sdf.applyPattern(NEW_FORMAT);
            formatedDate = sdf.format(d);
            return formatedDate;
        } catch (Exception e) {
            e.printStackTrace();
            return "Parsing exception";
        }
    }

    //Get Jobwork Report Data(Start)
    private class GetJobworkReportList extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        /**
         * Read when the task is constructed, so the host activity must be MainActivity at that
         * moment or the cast fails.
         */
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;
        boolean withdetails;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);

            try {
                // The dates are sent as the displayed dd-MMM-yyyy text, not as the yyyy-MM-dd
                // value left in strdate.
                jsnparams.put("fromdate", txtjwsstartdate.getText().toString());
                jsnparams.put("todate", txtjwenddate.getText().toString());
                // strjwid starts as "-1", is set when a dropdown item is picked, and goes back to
                // "-1" whenever the name text is edited.
                jsnparams.put("pid", strjwid);
                // Kept in a field so parsing in onPostExecute follows the flag that was sent, even
                // if the checkbox changes while the request runs.
                withdetails = chkjwwithdetails.isChecked();
                jsnparams.put("flag", withdetails);
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; result stays null if the call yields nothing, and then
            // onPostExecute only hides the progress bar.
            result = objappfunctions.CallWebService("GetJobworkReportList", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void jsondata) {
            try {
                if (result != null) {
                    // The response is wrapped under "GetJobworkReportListResult"; any status other
                    // than "Success" produces no report and no message.
                    JSONObject jsonObject = new JSONObject(String.valueOf(result)).getJSONObject("GetJobworkReportListResult");
                    if (jsonObject.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("List");


                        //****************Set all report rows in Model********************
                        arrJobWorkreportlist = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            PartyListRowItem rowItem = new PartyListRowItem();
                            rowItem.ItemNo = "" + jsonObj.getInt("proid");
                            rowItem.partyname = "" + jsonObj.getString("salepartyname");
                            rowItem.itemname = "" + jsonObj.getString("itemname");
                            rowItem.prostatus = "" + jsonObj.getString("prostatus");
                            // A prodate that fails to parse gives "Parsing exception" as the row's
                            // date instead of aborting the loop.
                            strdate = convertDate(jsonObj.getString("prodate"), "MM/dd/yyyy hh:mm:ss a", "dd-MMM-yyyy");
                            rowItem.selecteddate = strdate;
                            rowItem.samount = jsonObj.getDouble("samount");
                            rowItem.sqty = jsonObj.getDouble("sqty");
                            rowItem.srate = jsonObj.getDouble("srate");

                            // The flag that was sent decides whether detail fields are read. If a
                            // detail field is missing, getDouble throws and the network-failure
                            // alert is shown.
                            if (withdetails) {
                                rowItem.givenqty = jsonObj.getDouble("givenqty");
                                rowItem.rate = jsonObj.getDouble("rate");
                                rowItem.amount = jsonObj.getDouble("amount");
                                rowItem.unit = jsonObj.getString("unit");
                                rowItem.fqty = jsonObj.getString("qty");
                            }

                            arrJobWorkreportlist.add(rowItem);
                        }

                        // An empty result list leaves the screen as it is, without any notice to
                        // the user.
                        if (arrJobWorkreportlist.size() > 0) {
                            String strrpttype = withdetails ? "Details" : "Summary";

                            //Show view jobwork pdf
                            JobworkReportPDFView reportview = JobworkReportPDFView.newInstance(arrJobWorkreportlist, txtjwsstartdate.getText().toString(),
                                    txtjwenddate.getText().toString(), strrpttype, HomeFragment.Cmpname);
                            // Committed from the async callback; the report view takes the place
                            // of this fragment in fframeview.
                            getFragmentManager().beginTransaction()
                                    .replace(R.id.fframeview, reportview).commit();
                        }
                    }
                }
            } catch (Exception e) {
                objappfunctions.showAlertDialog(getContext(), "Network connection failed.\nPlease connect internet and try again.");
            }
            // The bar belongs to the activity, so whichever task finishes hides it, even if the
            // other task is still running.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }

    //Get Jobwork Report Data(End)

    //**********Get Jobworker List (Start)*************
    private class GetJobworkerList extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        /**
         * Same shared activity progress bar as the report task, with the same MainActivity
         * requirement.
         */
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);

            try {
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = objappfunctions.CallWebService("JobworkerList", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void jsondata) {
            try {
                if (result != null) {
                    // A JSON error, missing key or non-numeric "partyno" lands in the catch and
                    // shows the network alert.
                    JSONObject jsonObject = new JSONObject(String.valueOf(result)).getJSONObject("JobworkerListResult");
                    if (jsonObject.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("List");
                        //****************Set all jobworkers in Model********************
                        arrJobWorklist = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            PartyListRowItem rowItem = new PartyListRowItem();
                            rowItem.ItemNo = "" + jsonObj.getInt("partyno");
                            rowItem.partyname = "" + jsonObj.getString("partyname");
                            arrJobWorklist.add(rowItem);
                        }
                        // Built only after the list is complete; until then the field has no
                        // suggestions.
                        productionjobworkdataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), arrJobWorklist);
                        atxtjobworkname.setAdapter(productionjobworkdataAdapter);
                        if (strCheck.equals("1")) {
                            // jobwid, the text and strjwid are set here. strjwid is set after the
                            // text, since editing the text resets it.
                            jobwid = updatedata.jobworkerid + "";
                            // The loop does not break, so if several entries match, the last one
                            // wins. If none match, the text is not set and strjwid stays "-1".
                            for (int i = 0; i < arrJobWorklist.size(); i++) {
                                // ItemNo came from getInt, so parseInt here gets a numeric string.
                                if (Integer.parseInt(arrJobWorklist.get(i).ItemNo) == updatedata.jobworkerid) {
                                    jobwid = arrJobWorklist.get(i).ItemNo;
                                    atxtjobworkname.setText(arrJobWorklist.get(i).partyname + "", false);
                                    atxtjobworkname.dismissDropDown();
                                    strjwid = arrJobWorklist.get(i).ItemNo;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                objappfunctions.showAlertDialog(getContext(), "Network connection failed.\nPlease connect internet and try again.");
            }
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }

    //**********Get Jobworker List (End)***************

    public static class StartDateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        DatePickerDialog date;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker opens on today's date from the device calendar.
            final Calendar c = Calendar.getInstance();
            Bundle bundle = new Bundle();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return date = new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker picker, int year, int month, int days) {
            try {
                // DatePicker months are zero-based, so 1 is added. For example, day 5 with month
                // index 2 gives "5/3/<year>", which the dd/MM/yyyy formatter parses into day 5 of
                // March.
                strdate = days + "/" + (month + 1) + "/" + year;
                String newdate = strdate;
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                // Uses the default locale, so the MMM month name follows the device language,
                // unlike convertDate, which fixes English.
                SimpleDateFormat targetformate = new SimpleDateFormat("dd-MMM-yyyy");
                Date CDate = formatter.parse(newdate);
                newdate = targetformate.format(CDate);
                // strdate finally holds the yyyy-MM-dd form, while the text view below shows the
                // dd-MMM-yyyy form.
                strdate = newdate;
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                strdate = formatter.format(CDate);
                // Writes through the static field, so it updates whichever start-date view was
                // created last; a parse error skips this and leaves the view unchanged.
                txtjwsstartdate.setText(newdate);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same steps as StartDateDialog, except the result goes to the end-date view.
     */
    public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        DatePickerDialog date;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();
            Bundle bundle = new Bundle();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The dialog is returned and also kept in the date field.
            return date = new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker picker, int year, int month, int days) {
            try {
                strdate = days + "/" + (month + 1) + "/" + year;
                String newdate = strdate;
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat targetformate = new SimpleDateFormat("dd-MMM-yyyy");
                Date CDate = formatter.parse(newdate);
                newdate = targetformate.format(CDate);
                strdate = newdate;
                formatter = new SimpleDateFormat("yyyy-MM-dd");
                // Overwrites the dd-MMM-yyyy value from the line above, leaving strdate in
                // yyyy-MM-dd form.
                strdate = formatter.format(CDate);
                // Only reached if parsing succeeded; any exception is swallowed and the end date
                // stays as it was.
                txtjwenddate.setText(newdate);
            } catch (Exception ex) {

            }
        }
    }
}
