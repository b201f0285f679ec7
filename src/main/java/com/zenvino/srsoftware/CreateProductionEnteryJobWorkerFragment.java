/*
 * Builds the job-work step of a production entry, where the user picks a job worker and a service
 * from autocomplete lists, enters quantity, rate, amount, status, completion date and remark, and
 * then saves. Creating the view starts two web-service loads that fill static lists and the
 * autocomplete adapters. Choosing a job worker, or loading one in update mode, starts a third load
 * that lists that worker's item balances. The save task merges these fields with the header values
 * and item list held statically by CreateProductionEnteryFragment and posts them as one
 * AddNewProduction request. strCheck "1" means update mode, which prefills from
 * CreateProductionEnteryFragment.updatedata and sends pro_id.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateProductionEnteryJobWorkerFragment extends Fragment {
    /**
     * Shared helper for the web-service calls and the alert dialogs that every task in this class
     * uses.
     */
    AppFunctions objappfunctions = new AppFunctions();
    /**
     * jobwid and servicesno hold the selected rows' ItemNo strings and are sent as jobworkerid and
     * serviceid. They stay null until a row is picked or update mode fills them.
     */
    String jobwid, jobworkname, servicesno, servicename;
    Integer selectindex = 0;
    /**
     * Static so the static DateDialog can write the picked date back. onCreateView resets
     * strjwdate to null each time the view is built.
     */
    public static TextView txtselectjwdate;
    public static String strjwdate;
    EditText edtqty, edtamt, edtrate, edtremark;
    Spinner spnstatus;
    ListView lstproductionenterylist;
    AutoCompleteTextView atxtproductionjobworker, atxtproductionservice;
    PartyListSpinnerAdapter itemadapter;
    Button btnproductionjwfinish;
    ImageButton btnjobworkdate;
    String strCheck = "";
    /**
     * Set by the status spinner to the chosen row's partyname, not its ItemNo, and sent as
     * prostatus.
     */
    String strStatus = "";
    Boolean isupdate = false;
    /**
     * Static lists are shared by every instance of this fragment. arrStatus is filled once, and
     * the other three are replaced with new lists on each successful load.
     */
    static ArrayList<PartyListRowItem> arrJobWork = new ArrayList<PartyListRowItem>();
    static ArrayList<PartyListRowItem> arrStatus = new ArrayList<PartyListRowItem>();
    static ArrayList<PartyListRowItem> arrServiceslist = new ArrayList<PartyListRowItem>();
    static ArrayList<PartyListRowItem> arrjobworkitemlist = new ArrayList<PartyListRowItem>();
    PartyListAdapter productionjobworkdataAdapter, productionservicesdataAdapter;
    PartyListRowItem currentprodutionitem;

    /**
     * Stores strCheck both in the field and in the arguments bundle. The bundle survives fragment
     * recreation, and onCreateView reads the value back from it.
     */
    public static CreateProductionEnteryJobWorkerFragment newInstance(String strCheck) {
        Bundle args = new Bundle();
        CreateProductionEnteryJobWorkerFragment fragment = new CreateProductionEnteryJobWorkerFragment();
        fragment.strCheck = strCheck;
        args.putString("strCheck", strCheck);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.createproductionentery_jobwork, null, false);
        // The argument takes precedence, and the current field value is the fallback when the key
        // is missing.
        if (getArguments() != null)
            strCheck = getArguments().getString("strCheck", strCheck);
        btnjobworkdate = (ImageButton) view.findViewById(R.id.btnjobworkdate);
        btnproductionjwfinish = (Button) view.findViewById(R.id.btnproductionjwfinish);
        txtselectjwdate = (TextView) view.findViewById(R.id.txtproductionenteryjwdate);
        // Cleared so a date picked on an earlier visit is not sent with this entry.
        strjwdate = null;
        atxtproductionservice = (AutoCompleteTextView) view.findViewById(R.id.atxtproductionservice);
        atxtproductionjobworker = (AutoCompleteTextView) view.findViewById(R.id.atxtproductionjobworker);
        edtamt = (EditText) view.findViewById(R.id.edtjwamount);
        edtremark = (EditText) view.findViewById(R.id.edtremark);
        edtqty = (EditText) view.findViewById(R.id.edtjwqty);
        edtrate = (EditText) view.findViewById(R.id.edtjwrate);
        spnstatus = (Spinner) view.findViewById(R.id.spnstatus);
        // The static list survives between screens, so the two fixed statuses are added only on
        // the first build. Update mode later matches them by name against updatedata.prostatus.
        if (arrStatus.isEmpty()) {
            PartyListRowItem obj = new PartyListRowItem();
            obj.partyname = "Pendding";
            obj.ItemNo = "1";
            arrStatus.add(obj);
            obj = new PartyListRowItem();
            obj.ItemNo = "2";
            obj.partyname = "Completed";
            arrStatus.add(obj);
        }
        itemadapter = new PartyListSpinnerAdapter(getActivity(), arrStatus, R.color.listviewitem1);
        spnstatus.setAdapter(itemadapter);
        spnstatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> av, View view, int position, long id) {
                // The adapter's getItem is used, so the status name comes from the row the adapter
                // actually holds at that position.
                PartyListRowItem itemobj = (PartyListRowItem) av.getAdapter().getItem(position);
                strStatus = itemobj.partyname;
            }

            @Override
            public void onNothingSelected(AdapterView<?> av) {
            }
        });

        btnjobworkdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DateDialog newedt = new DateDialog();
                newedt.setShowsDialog(true);
                // The dialog reports the picked date through the static txtselectjwdate and
                // strjwdate rather than through this instance.
                newedt.show(getFragmentManager().beginTransaction(), "datePicker");

            }
        });
        lstproductionenterylist = (ListView) view.findViewById(R.id.lstproductionenteryjwlist);
        btnproductionjwfinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The save request is sent only after every required text field has passed
                // IsDataValid.
                if (IsDataValid())
                    new AddNewProduction().execute();

            }
        });
        atxtproductionjobworker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Selecting all on focus lets typing replace the current name, and the full
                    // list drops down at once.
                    atxtproductionjobworker.selectAll();
                    atxtproductionjobworker.showDropDown();
                }
            }
        });
        atxtproductionjobworker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is assigned only when GetJobworkerList succeeds; until then typing
                // does not filter.
                if (productionjobworkdataAdapter != null) {
                    productionjobworkdataAdapter.getFilter().filter(s);
                    productionjobworkdataAdapter.notifyDataSetChanged();
                    atxtproductionjobworker.showDropDown();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        atxtproductionjobworker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current, possibly filtered, data, so the
                // row is read through getItem rather than from arrJobWork.
                PartyListRowItem selected = (PartyListRowItem) parent.getAdapter().getItem(position);
                jobwid = selected.ItemNo;
                jobworkname = selected.partyname;
                // jobwid is assigned first because GetJobworkerItemList reads it in onPreExecute
                // when execute is called.
                new GetJobworkerItemList().execute();
                // setText with a filter flag exists from API 17 on. Passing false sets the name
                // without refiltering or reopening the dropdown. Below API 17 the text and any
                // error stay as they were.
                if (Build.VERSION.SDK_INT >= 17) {
                    atxtproductionjobworker.setText(selected.partyname, false);
                    atxtproductionjobworker.setError(null);
                }
            }
        });
        atxtproductionservice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    atxtproductionservice.selectAll();
                    atxtproductionservice.showDropDown();
                }
            }
        });
        atxtproductionservice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (productionservicesdataAdapter != null) {
                    productionservicesdataAdapter.getFilter().filter(s);
                    productionservicesdataAdapter.notifyDataSetChanged();
                    atxtproductionservice.showDropDown();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        atxtproductionservice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PartyListRowItem selected = (PartyListRowItem) parent.getAdapter().getItem(position);
                // IsDataValid checks only that the service text is not empty. servicesno therefore
                // holds the last row picked here, or the update-mode prefill, or null.
                servicesno = selected.ItemNo;
                servicename = selected.partyname;
                if (Build.VERSION.SDK_INT >= 17) {
                    atxtproductionservice.setText(selected.partyname, false);
                    atxtproductionservice.setError(null);
                }
            }
        });
        // Both loads run at the same time and share the activity's progress bar. Each shows it on
        // start and hides it on finish, so the first one to finish hides it.
        new GetJobworkerList().execute();
        new GetJobworkServicerList().execute();
        // Update mode fills the plain fields at once. The worker and service names are filled
        // later, when their lists arrive in GetJobworkerList and GetJobworkServicerList.
        if (strCheck.equals("1")) {
            txtselectjwdate.setText( CreateProductionEnteryFragment.updatedata.compdate);
            edtrate.setText(""+CreateProductionEnteryFragment.updatedata.srate);
            edtamt.setText(""+CreateProductionEnteryFragment.updatedata.samount);
            edtqty.setText(""+CreateProductionEnteryFragment.updatedata.sqty);
            edtremark.setText(""+CreateProductionEnteryFragment.updatedata.remark);
            // Selects the status whose name equals the saved prostatus. With no match the spinner
            // keeps its default position.
            for (int i = 0; i < arrStatus.size(); i++) {
                if (arrStatus.get(i).partyname.equals(CreateProductionEnteryFragment.updatedata.prostatus)) {
                    spnstatus.setSelection(i);
                }
            }
        }
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any strCheck other than "0", including "1", gets the update title.
        if (strCheck.equals("0")) {
            getActivity().setTitle("Create Productioni Entery");
        } else {
            getActivity().setTitle("Update Production Update");
        }

    }

    /**
     * Requests JobworkerList with dbName and token, rebuilds arrJobWork from each entry's partyno
     * and partyname, and attaches a new adapter to the job-worker field.
     */
    private class GetJobworkerList extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        /**
         * Read when the task is constructed, so the host must be MainActivity and the fragment
         * must be attached at that moment.
         */
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setVisibility(View.VISIBLE);
            try {

                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception ex) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread. The raw result is kept in a field for onPostExecute.
            result = objappfunctions.CallWebService("JobworkerList", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                // A null result or a Status other than Success leaves the list and adapter
                // unchanged and shows no alert. Malformed JSON or a missing key goes to the catch
                // and shows the network alert.
                if (result != null) {
                    JSONObject resultObject = new JSONObject(String.valueOf(result));
                    resultObject = resultObject.getJSONObject("JobworkerListResult");
                    if (resultObject.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray arrayjson = resultObject.getJSONArray("List");
                        arrJobWork = new ArrayList<PartyListRowItem>();
                        for (int i = 0; i < arrayjson.length(); i++) {
                            JSONObject json_data = arrayjson.getJSONObject(i);
                            PartyListRowItem partylstitem = new PartyListRowItem();
                            partylstitem.ItemNo = "" + json_data.getInt("partyno");
                            partylstitem.partyname = "" + json_data.getString("partyname");
                            arrJobWork.add(partylstitem);
                        }
                        productionjobworkdataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), arrJobWork);
                        atxtproductionjobworker.setAdapter(productionjobworkdataAdapter);
                        // In update mode the saved worker id is copied into jobwid before the
                        // item-list load starts, so that load does not wait for the name match
                        // below.
                        if (strCheck.equals("1")) {
                            jobwid = ""+CreateProductionEnteryFragment.updatedata.jobworkerid;

                            new GetJobworkerItemList().execute();
                            for (int i = 0; i < arrJobWork.size(); i++) {
                                // ItemNo was built from getInt, so parseInt always gets a numeric
                                // string. If several rows match, the last match sets the text.
                                if (Integer.parseInt(arrJobWork.get(i).ItemNo) == CreateProductionEnteryFragment.updatedata.jobworkerid) {
                                    jobwid = arrJobWork.get(i).ItemNo;
                                    // Passing false writes the name without refiltering, and the
                                    // next line closes any dropdown that was open.
                                    atxtproductionjobworker.setText(""+arrJobWork.get(i).partyname, false);
                                    atxtproductionjobworker.dismissDropDown();
                                }
                            }

                        }

                    }
                }
            } catch (Exception ex) {
              objappfunctions.showAlertDialog(getContext(), "Network connection failed.\nPlease connect internet and try again.");
            }
            // The bar is hidden only if it is still shown, because the other load may already have
            // hidden it.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the current jobwid as jobworkerid and shows the returned item balances in the list
     * view under the form.
     */
    private class GetJobworkerItemList extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);
            try {
                // jobwid is read on the UI thread at the start of the task, so a later selection
                // does not change a request that is already running.
                jsnparams.put("jobworkerid", jobwid);
                jsnparams.put("dbName",AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception ex) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            result = objappfunctions.CallWebService("GetJobworkerItemList", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {

                if (result != null) {
                    JSONObject resultObject = new JSONObject(String.valueOf(result));
                    resultObject = resultObject.getJSONObject("GetJobworkerItemListResult");
                    if (resultObject.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray arrayjson = resultObject.getJSONArray("List");
                        arrjobworkitemlist = new ArrayList<PartyListRowItem>();
                        for (int i = 0; i < arrayjson.length(); i++) {
                            JSONObject json_data = arrayjson.getJSONObject(i);
                            PartyListRowItem partylstitem = new PartyListRowItem();
                            // In these rows ItemNo holds the balance, not an id, and fqty copies
                            // the same string. The item name goes in partyname.
                            partylstitem.ItemNo = "" +  (json_data.getString("balance"));
                            partylstitem.partyname = "" + json_data.getString("itemname");
                            partylstitem.fqty = "" + partylstitem.ItemNo;
                            arrjobworkitemlist.add(partylstitem);
                        }
                        // A new adapter is created on each load, so the list view shows only the
                        // most recently selected worker's items.
                        PartyListAdapter productionenteryaddnewitemlist = new PartyListAdapter(getActivity().getApplicationContext(), arrjobworkitemlist);
                        lstproductionenterylist.setDivider(ContextCompat.getDrawable(getContext(),R.drawable.listdivider));
                        lstproductionenterylist.setAdapter(productionenteryaddnewitemlist);
                    }
                }
            } catch (Exception ex) {
               objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests JobworkServicerList, builds arrServiceslist from itemno and itemname, and attaches
     * the adapter to the service field. In update mode it also writes the saved service's name.
     */
    private class GetJobworkServicerList extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);
            try {

                jsnparams.put("dbName",AppFunctions.Databasename);
                jsnparams.put("token",AppFunctions.token);

            } catch (Exception ex) {

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            result = objappfunctions.CallWebService("JobworkServicerList", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (result != null) {
                    JSONObject resultObject = new JSONObject(String.valueOf(result));
                    resultObject = resultObject.getJSONObject("JobworkServicerListResult");
                    if (resultObject.getString("Status").equalsIgnoreCase("Success")) {
                        JSONArray arrayjson = resultObject.getJSONArray("List");
                        arrServiceslist = new ArrayList<PartyListRowItem>();

                        for (int i = 0; i < arrayjson.length(); i++) {
                            JSONObject json_data = arrayjson.getJSONObject(i);
                            PartyListRowItem partylstitem = new PartyListRowItem();
                            // itemno is read as a string here, unlike partyno above, so the
                            // parseInt below can throw on non-numeric text. That exception lands
                            // in the catch, which shows the network alert.
                            partylstitem.ItemNo = "" + (json_data.getString("itemno"));
                            partylstitem.partyname = "" + json_data.getString("itemname");
                            arrServiceslist.add(partylstitem);
                        }
                        productionservicesdataAdapter = new PartyListAdapter(getActivity().getApplicationContext(), arrServiceslist);
                        atxtproductionservice.setAdapter(productionservicesdataAdapter);
                        if(strCheck.equals("1")){
                            for(int i=0;i<arrServiceslist.size();i++){
                                if(Integer.parseInt(arrServiceslist.get(i).ItemNo)== CreateProductionEnteryFragment.updatedata.serviceid){
                                    // Only servicesno is set for the prefill. servicename stays as
                                    // it was until the user picks a row.
                                    servicesno=arrServiceslist.get(i).ItemNo;
                                    atxtproductionservice.setText(""+arrServiceslist.get(i).partyname,false);
                                    atxtproductionservice.dismissDropDown();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A static nested dialog that the framework can recreate without this fragment. It opens the
     * picker at the current date.
     */
    public static class DateDialog extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        DatePickerDialog date;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar c = Calendar.getInstance();

            Bundle data = new Bundle();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            date = new DatePickerDialog(getActivity(), this, year, month, day);
            return date;
        }

        // strjwdate keeps the yyyy-MM-dd value for the request; the label shows dd-MMM-yyyy
        public void onDateSet(DatePicker view, int year, int month, int day) {
            try {
                // Month from the picker starts at 0, so day 5 and month index 2 become "5/3/"
                // followed by the year. That text is parsed back and formatted as "05-Mar-" plus
                // the year for the label, and as the year followed by "-03-05" for the request.
                strjwdate = day + "/" + (month + 1) + "/" + year;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                Date d = sdf.parse(strjwdate);
                // The chained assignment puts the display form in strjwdate for a moment. The next
                // two lines overwrite it with the request form.
                String displaydate = strjwdate = simpleDateFormat.format(d);
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                strjwdate = sdf.format(d);
                txtselectjwdate.setText(displaydate);

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Sends the full production entry: the header from CreateProductionEnteryFragment, this
     * screen's job-work fields, and each required item. On success it returns to the production
     * list.
     */
    public class AddNewProduction extends AsyncTask<Void, Void, Void> {
        /**
         * Created with the task, so getActivity must be non-null when the task is built. The
         * dialog cannot be dismissed by the user while saving.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        String status = "", errormessage = null;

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
            try {
                JSONObject req = new JSONObject();
                JSONObject objproductionenterynew = new JSONObject();
                // pro_id is sent only in update mode, which tells the service to update that
                // record rather than add one.
                if (strCheck.equalsIgnoreCase("1")) {
                    objproductionenterynew.put("pro_id", CreateProductionEnteryFragment.updatedata.ItemNo);
                }

                // These header values are static fields of CreateProductionEnteryFragment, so that
                // screen must have set them before this task runs.
                objproductionenterynew.put("pro_date", CreateProductionEnteryFragment.strdate);
                objproductionenterynew.put("pro_name", CreateProductionEnteryFragment.cpename);
                objproductionenterynew.put("item_no", CreateProductionEnteryFragment.cpeproductid);
                objproductionenterynew.put("note", CreateProductionEnteryFragment.cpenote);
                objproductionenterynew.put("qty", CreateProductionEnteryFragment.cpeqty);
                objproductionenterynew.put("avg_rate", CreateProductionEnteryFragment.avg_rate);
                // Update mode keeps the stored record's isjobwork. A new entry takes the app-wide
                // MainActivity.isjobwork.
                if(strCheck.equals("1")){
                    objproductionenterynew.put("isjobwork", CreateProductionEnteryFragment.updatedata.isjobwork);
                }else {
                    objproductionenterynew.put("isjobwork", MainActivity.isjobwork);
                }
                // When no worker or service was picked, the null value means the key is left out
                // of the request.
                objproductionenterynew.put("jobworkerid", jobwid);
                objproductionenterynew.put("serviceid", servicesno);
                // A non-numeric qty, rate or amount throws NumberFormatException here. That goes
                // to the catch below and shows the connection alert.
                objproductionenterynew.put("sqty", Double.parseDouble(edtqty.getText().toString()));
                objproductionenterynew.put("srate", Double.parseDouble(edtrate.getText().toString()));
                objproductionenterynew.put("samount", Double.parseDouble(edtamt.getText().toString()));
                objproductionenterynew.put("prostatus", strStatus);
                // Holds yyyy-MM-dd only if a date was picked on this screen. Otherwise it is null
                // and the key is omitted.
                objproductionenterynew.put("compdate", strjwdate);
                objproductionenterynew.put("remark", edtremark.getText().toString());

                JSONArray objarradditionalitem = new JSONArray();
                JSONObject objaddnewitem;
                // Each row of arrProItem becomes one object with its rate, item number, amount,
                // given quantity and fqty sent as rqty. An empty list sends an empty array.
                for (int i = 0; i < CreateProductionEnteryFragment.arrProItem.size(); i++) {
                    objaddnewitem = new JSONObject();
                    objaddnewitem.put("ritemrate", CreateProductionEnteryFragment.arrProItem.get(i).rate);
                    objaddnewitem.put("ritemno",  CreateProductionEnteryFragment.arrProItem.get(i).ItemNo);
                    objaddnewitem.put("ritemamount",  CreateProductionEnteryFragment.arrProItem.get(i).amount);
                    objaddnewitem.put("givenqty", CreateProductionEnteryFragment.arrProItem.get(i).givenqty);
                    objaddnewitem.put("rqty",  CreateProductionEnteryFragment.arrProItem.get(i).fqty);
                    objarradditionalitem.put(objaddnewitem);
                }
                objproductionenterynew.put("List", objarradditionalitem);
                req.put("productiondetail", objproductionenterynew);
                req.put("token", AppFunctions.token);
                req.put("dbName", AppFunctions.Databasename);
                req.put("year", MainActivity.year);

                // If CallWebService returns null, String.valueOf gives "null", which JSONObject
                // cannot parse. The exception goes to the catch, and status stays empty.
                JSONObject response = new JSONObject(String.valueOf(new AppFunctions().CallWebService("AddNewProduction", req, "UserOps.svc/")));
                String result = new String();
                status = response.getJSONObject("AddNewProductionResult").getString("Status");
                // Success is compared case-sensitively here, while the three list loads compare it
                // ignoring case.
                if (status.equals("Success")) {
                    result = response.getJSONObject("AddNewProductionResult").getString("Message");
                } else {
                    errormessage = response.getJSONObject("AddNewProductionResult").getString("Message");
                }
            } catch (Exception ex) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // The list and messages are shown here, on the UI thread.
            if (status.equals("Success")) {
                Fragment reloadproduction = new ProductionEnteryListFragment();
                getFragmentManager().beginTransaction().replace(R.id.fframeview, reloadproduction).commit();
            } else if (errormessage != null) {
                Toast.makeText(getContext(), errormessage, Toast.LENGTH_LONG).show();
            } else if (!status.equals("Success")) {
                objappfunctions.showAlertDialog(getContext(),"Network connection failed. \nPlease check your internet connection and try again.");
            }
        }
    }

    /**
     * Checks the service, quantity, amount and rate fields in that order. The first empty one gets
     * an "Invalid" error and focus, and the method returns false. Only emptiness is tested, so the
     * number parsing in AddNewProduction can still fail.
     */
    public boolean IsDataValid() {
        if (atxtproductionservice.getText().length() <= 0) {
            atxtproductionservice.setError("Invalid");
            atxtproductionservice.requestFocus();
            return false;
        }
        if (edtqty.getText().length() <= 0) {
            edtqty.setError("Invalid");
            edtqty.requestFocus();
            return false;
        }
        if (edtamt.getText().length() <= 0) {
            edtamt.setError("Invalid");
            edtamt.requestFocus();
            return false;
        }
        if (edtrate.getText().length() <= 0) {
            edtrate.setError("Invalid");
            edtrate.requestFocus();
            return false;
        }
        return true;
    }
    /**
     * Linear search of CreateProductionEnteryFragment.arrItemList that returns the first row's
     * partyname, or "" when nothing matches. String.matches treats Itemid as a regular expression
     * that must match the whole ItemNo, so "12" matches "12" but not "123".
     */
    public String itemfilter(String Itemid) {

        for (int i = 0; i < CreateProductionEnteryFragment.arrItemList.size(); i++) {
            if (CreateProductionEnteryFragment.arrItemList.get(i).ItemNo.matches(Itemid)) {
                return CreateProductionEnteryFragment.arrItemList.get(i).partyname;
            }
        }
        return "";
    }
}
