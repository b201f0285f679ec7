/*
 * Collects the first step of a production entry (finished product, date, name, quantity, average
 * rate, note and a list of component rows), then replaces the frame with
 * CreateProductionEnterySecondstepFragment. The mode string strCheck drives it. With "1", the form
 * is filled from the static updatedata, and GetSelectedProductionDetail fetches the saved rows.
 * Otherwise, an updatedata with a non-empty partyname is restored as is, or a fresh one is made,
 * and in mode "0" Next copies the form into it. onCreateView always starts GetListofItems, whose
 * static arrItemList backs the product dropdown and every itemfilter lookup. The Import button
 * runs GetImportList and then GetselectedProcessData to fill the form from a chosen process.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class CreateProductionEnteryFragment extends Fragment {

    /**
     * Static, so it is shared by every instance. Each load refills it, and itemfilter takes the
     * first match.
     */
    static ArrayList<PartyListRowItem> arrItemList = new ArrayList<PartyListRowItem>();
    /**
     * Helper used by every AsyncTask below for the web-service call and for the connection alert.
     */
    AppFunctions objappfunctions=new AppFunctions();
    /**
     * strCheck is the mode: "0" writes the form into updatedata on Next, and "1" loads an existing
     * entry.
     */
    String strCheck = "",productid;

    /**
     * Static so the static nested DateDialog can write the picked date into it; it refers to the
     * most recently inflated view.
     */
    public static TextView txtselectdate;
    ImageButton btniproductionenterydate;
    Button btnprodnext, btnimport;
    /**
     * Rows shown in lstproductionenterylist. It is static, and the second newInstance,
     * GetselectedProcessData and GetSelectedProductionDetail replace it wholesale rather than
     * clearing it.
     */
    static ArrayList<PartyListRowItem> arrProItem = new ArrayList<PartyListRowItem>();
    AutoCompleteTextView atxtproductionitem;
    ListView lstproductionitems,lstproductionenterylist;
    /**
     * Static snapshot of the form fields, kept across instances; Next writes them, and the loaders
     * fill cpename, cpeqty and cpenote from server data.
     */
    static String cpename = "", cpeqty = "", cpenote = "",itemno="",avg_rate = "";
    EditText edtprodqty, edtnote, edtprodenteryname,edtavgrate;
    PartyListAdapter finishproductdataAdapter;
    PartyListRowItem currentprodutionitem;
    /**
     * Selected date in whichever format last wrote it: dd-MMM-yyyy in mode "1", yyyy-MM-dd from
     * DateDialog, or the restored display text.
     */
    public static String strdate;
    /**
     * Id of the chosen product, -1 until one is picked, imported or restored; IsDataValid compares
     * the item text with itemfilter of this id.
     */
    static Integer cpeproductid = -1;

    /**
     * When true, GetListofItems restores the product from updatedata even outside mode "1".
     */
    public static Boolean isbackpress = false;
    /**
     * Sent as processid by GetselectedProcessData; set from the import-dialog pick or from
     * updatedata.itemno.
     */
    String proprocessid="";
    /**
     * Shared record being built or edited; onCreateView dereferences it in both mode branches, so
     * it must be non-null by then.
     */
    static PartyListRowItem updatedata;

    /**
     * Mode-only factory; updatedata, arrProItem and isbackpress keep whatever static values they
     * already hold.
     */
    public static CreateProductionEnteryFragment newInstance(String args) {
        Bundle b = new Bundle();

        CreateProductionEnteryFragment show = new CreateProductionEnteryFragment();
        // The mode is held in the field and in the Bundle passed to setArguments.
        show.strCheck = args;
        b.putString("strCheck", args);

        show.setArguments(b);

        return show;
    }

    /**
     * Sets the static updatedata, arrProItem and isbackpress through the new instance, so the
     * change is seen by every instance. Its Bundle has no "strCheck" key, so onCreateView keeps
     * the strCheck field as given here.
     */
    public static CreateProductionEnteryFragment newInstance(String args, PartyListRowItem updatedata,ArrayList<PartyListRowItem> arrProItem,Boolean isbackpress) {
        Bundle b = new Bundle();

        CreateProductionEnteryFragment show = new CreateProductionEnteryFragment();
        show.strCheck = args;
        show.updatedata=updatedata;
        show.arrProItem=arrProItem;
        show.isbackpress = isbackpress;

        show.setArguments(b);

        return show;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.createproductionentery, null, false);
        // getString with a default returns the current field value when the key is absent, as with
        // the four-argument factory.
        if (getArguments() != null)
            strCheck = getArguments().getString("strCheck", strCheck);

        txtselectdate = (TextView) v
                .findViewById(R.id.txtproductionenterydate);
        btniproductionenterydate = (ImageButton) v
                .findViewById(R.id.btniproductionenterydate);

        btnprodnext = (Button) v.findViewById(R.id.btnprodnext);
        btnimport = (Button) v.findViewById(R.id.btnimport);
        atxtproductionitem = (AutoCompleteTextView) v
                .findViewById(R.id.atxtproductionitem);
        lstproductionitems = (ListView) v.findViewById(R.id.lstproduction);
        edtprodqty = (EditText) v.findViewById(R.id.edtprodqty);
        edtavgrate = (EditText) v.findViewById(R.id.edtavgrate);
        edtnote = (EditText) v.findViewById(R.id.edtcpenote);
        edtprodenteryname = (EditText) v
                .findViewById(R.id.edtprodenteryname);

        lstproductionenterylist = (ListView) v.findViewById(R.id.lstproductionenterylist);

        btnprodnext.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                // Nothing is saved and no navigation happens unless every check in IsDataValid
                // passes.
                if (IsDataValid()) {
                    cpename = edtprodenteryname.getText().toString();
                    cpeqty = edtprodqty.getText().toString();
                    avg_rate = edtavgrate.getText().toString();
                    cpenote = edtnote.getText().toString();

                    // Only mode "0" writes back to updatedata; in other modes the values go only
                    // to the static cpe strings.
                    if(strCheck.equals("0")){
                        updatedata.note=cpenote;
                        updatedata.fqty=cpeqty;
                        updatedata.partyname=cpename;
                        // The product id, picked, imported or restored, is kept as itemno.
                        updatedata.itemno=cpeproductid;
                        // An empty rate is stored as 0.0, and text such as "12.5" is stored as
                        // 12.5.
                        if(avg_rate.isEmpty())
                            updatedata.avg_rate= Double.valueOf("0");
                        else
                            updatedata.avg_rate= Double.parseDouble(avg_rate);
                        // Stores the displayed text, such as "05-Mar-2024", not strdate's
                        // yyyy-MM-dd form.
                        updatedata.selecteddate=txtselectdate.getText().toString();
                    }

                    CreateProductionEnterySecondstepFragment cpes1 = CreateProductionEnterySecondstepFragment
                            .newInstance(strCheck);
                    // Replaces the frame without addToBackStack and passes the same mode string
                    // on.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.fframeview, cpes1).commit();

                }
            }
        });

        btnimport.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // GetImportList appends to arrProcessitem, so starting from a new list keeps
                // earlier fetches from piling up in the dialog.
                arrProcessitem = new ArrayList<PartyListRowItem>();
                new GetImportList().execute();
            }
        });

        atxtproductionitem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clearing the pick and selecting all lets the next keystrokes replace the name
                // and reopen the dropdown.
                if(hasFocus){
                    currentprodutionitem=null;
                    atxtproductionitem.selectAll();
                    atxtproductionitem.showDropDown();
                }
            }
        });
        atxtproductionitem.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The adapter stays null until GetListofItems succeeds, so typing before then
                // filters nothing.
                if (finishproductdataAdapter != null) {
                    finishproductdataAdapter.getFilter().filter(s);
                    finishproductdataAdapter.notifyDataSetChanged();
                    atxtproductionitem.showDropDown();
                }
            }
        });
        atxtproductionitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                PartyListRowItem dataItem = (PartyListRowItem) adapterView.getAdapter().getItem(i);
                currentprodutionitem = dataItem;
                // Integer.parseInt needs ItemNo to be numeric text such as "42"; any other text
                // throws NumberFormatException.
                cpeproductid = Integer.parseInt(dataItem.ItemNo);
                // The two-argument setText, with false to skip filtering, exists from API 17.
                // Below that the picked name is not written back, though cpeproductid is still
                // set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxtproductionitem.setText(dataItem.partyname, false);
                    atxtproductionitem.setError(null);
                }
            }
        });
        // Started on every view creation; it refills the static arrItemList and, for mode "1" or a
        // back press, restores the product field.
        new GetListofItems().execute();

        btniproductionenterydate.setOnClickListener(new ImageButton.OnClickListener() {

            public void onClick(View v) {

                // DateDialog is static and hands back its result only through the static
                // txtselectdate and strdate.
                DateDialog dialog = new DateDialog();
                dialog.setShowsDialog(true);
                dialog.show(getFragmentManager().beginTransaction(), "datePicker");

            }
        });

        // Mode "1" fills the form from updatedata and disables Import. For example, a selecteddate
        // of "03/15/2024 10:30:00 AM" becomes "15-Mar-2024" for both display and strdate.
        if(strCheck.equalsIgnoreCase("1")){
            btnimport.setEnabled(false);
            cpenote=updatedata.note;
            edtnote.setText(cpenote);
            edtprodqty.setText(updatedata.fqty);
            edtprodenteryname.setText(updatedata.partyname);
            strdate = convertDate(updatedata.selecteddate,"MM/dd/yyyy hh:mm:ss a","dd-MMM-yyyy");
            txtselectdate.setText(strdate);
            // Concatenating the double shows a rate of 250 as "250.0".
            edtavgrate.setText(""+updatedata.avg_rate);
            // Sends updatedata.ItemNo and its date, and replaces arrProItem with the saved
            // component rows.
            new GetSelectedProductionDetail().execute();
        }else{
            btnimport.setEnabled(true);
            // Outside mode "1", a non-empty partyname marks a record from an earlier pass, so the
            // fields and list are restored from memory without any fetch.
            if(!updatedata.partyname.equals("")){
                cpenote=updatedata.note;
                cpename=updatedata.partyname;
                cpeqty=updatedata.fqty;
                strdate = updatedata.selecteddate;
                avg_rate = ""+updatedata.avg_rate;

                edtnote.setText(cpenote);
                edtprodqty.setText(updatedata.fqty);
                edtprodenteryname.setText(updatedata.partyname);
                txtselectdate.setText(updatedata.selecteddate);
                edtavgrate.setText(""+updatedata.avg_rate);

                strdate = updatedata.selecteddate;
                // Keeps the restored id.
                proprocessid = ""+updatedata.itemno;

                // Shows the static arrProItem as it stands, with no server call.
                CreateProcessItemListAdapter processitemadapter=new CreateProcessItemListAdapter(getActivity().getApplicationContext(), arrProItem);
                lstproductionenterylist.setAdapter(processitemadapter);
                lstproductionenterylist.setDivider(ContextCompat.getDrawable(getContext(),R.drawable.listdivider));
            }else{
                // Gives Next in mode "0" an object to write into.
                updatedata=new PartyListRowItem();
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title follows the same test as Next: "0" counts as create, and any other value
        // counts as update.
        if(strCheck.equals("0")){
            getActivity().setTitle("Create Productioni Entery");
        }else{
            getActivity().setTitle("Update Production Update");
        }
    }

    /**
     * Checks fields in screen order and returns false at the first failure, marking it with
     * setError and focus, or with a Toast for the date. The product text must equal itemfilter of
     * cpeproductid. With nothing picked, cpeproductid is -1 and itemfilter returns "" unless some
     * ItemNo is "-1", so any non-empty text fails. Typing a different name after a pick also
     * fails, because the id does not change.
     */
    public boolean IsDataValid() {
        if (atxtproductionitem.getText().length() <= 0
                || !atxtproductionitem.getText().toString().equals(itemfilter("" + cpeproductid))) {
            atxtproductionitem.setError("Invalid");
            atxtproductionitem.requestFocus();
            return false;
        }else if (txtselectdate.getText().length() <= 0) {
            Toast.makeText(getContext(),"Please Select Date",Toast.LENGTH_SHORT).show();
            return false;
        } else if (edtprodenteryname.getText().length() <= 0) {
            edtprodenteryname.setError("Invalid");
            edtprodenteryname.requestFocus();
            return false;
        } else if (edtprodqty.getText().length() <= 0
                || AppFunctions.parseOrZero(edtprodqty.getText().toString()) <= 0) {
            edtprodqty.setError("Invalid");
            edtprodqty.requestFocus();
            return false;
        } else if (edtavgrate.getText().length() <= 0) {
            edtavgrate.setError("Invalid");
            edtavgrate.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Fetches one process by proprocessid and turns it into the form header and the arrProItem
     * rows; the import dialog starts it after setting proprocessid.
     */
    private class GetselectedProcessData extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        /**
         * The cast runs at construction, so each task here must be created while the fragment is
         * attached to a MainActivity; the shared bar is shown in onPreExecute and hidden at the
         * end of onPostExecute.
         */
        ProgressBar pd=((MainActivity)getActivity()).mainprogressbar;
        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);

            // A failing put is swallowed, and the call goes ahead with whatever keys were set.
            try {
                jsnparams.put("processid", proprocessid);
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the UI thread; the raw response is held in the field until onPostExecute
            // reads it.
            result = objappfunctions.CallWebService("GetselectedProcessData", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void result1) {
            try {
                // A null result or a Status other than "Success" leaves the form unchanged and
                // shows no message.
                if (result != null) {
                    JSONObject jobj = new JSONObject(String.valueOf(result));
                    jobj = jobj.getJSONObject("GetselectedProcessDataResult");
                    String strStatus = jobj.getString("Status");
                    if (strStatus.equalsIgnoreCase("Success")) {
                        JSONArray jarray = jobj.getJSONArray("List");
                        // Resetting cpename sends the first row into the header branch below; if
                        // processname comes back empty, the next row takes that branch again.
                        arrProItem = new ArrayList<PartyListRowItem>();
                        cpename="";
                        cpeqty="";
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jp = jarray.getJSONObject(i);
                            // the first row carries the header data of the process
                            if(cpename.equals("")){
                                cpeproductid=jp.getInt("fproductid");
                                // The name is "" if arrItemList does not hold this id yet.
                                atxtproductionitem.setText(itemfilter(""+cpeproductid), false);
                                atxtproductionitem.dismissDropDown();
                                cpename=jp.getString("processname");
                                cpeqty=jp.getString("fqty");
                                cpenote=jp.getString("note");
                                // An empty note shows the process name in the note box, while
                                // cpenote itself stays empty.
                                if(cpenote.isEmpty())
                                    edtnote.setText(""+cpename);
                                else
                                    edtnote.setText(""+cpenote);
                            }

                            // Each row gets rate 1.0, and its amount and givenqty equal its
                            // quantity; quantity "2.5" gives 2.5 for both, and a non-numeric
                            // quantity throws into the catch below.
                            PartyListRowItem pItem = new PartyListRowItem();
                            pItem.ItemNo = "" + jp.getString("productid");
                            pItem.partyname = "" + itemfilter(pItem.ItemNo);
                            pItem.fqty = "" + jp.getString("quantity");
                            pItem.productid = "" + jp.getString("productid");
                            pItem.rate = 1.0;
                            pItem.amount = Double.parseDouble(pItem.fqty);
                            pItem.givenqty = Double.parseDouble(pItem.fqty);
                            arrProItem.add(pItem);
                        }

                        edtprodqty.setText(cpeqty);
                        edtprodenteryname.setText(cpename);
                        CreateProcessItemListAdapter processitemadapter=new CreateProcessItemListAdapter(getActivity().getApplicationContext(), arrProItem);
                        lstproductionenterylist.setAdapter(processitemadapter);
                        lstproductionenterylist.setDivider(ContextCompat.getDrawable(getContext(),R.drawable.listdivider));
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or filling the views ends here and shows this same
                // connection message.
                objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }
            // Reached after both success and failure, so the bar is hidden either way.
            if (pd.isShown())
                pd.setVisibility(View.GONE);
        }
    }

    /**
     * Loads every item for the product dropdown into the static arrItemList that itemfilter
     * searches.
     */
    private class GetListofItems extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        ProgressBar pd=((MainActivity)getActivity()).mainprogressbar;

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
        protected Void doInBackground(Void... arg0) {
            result = objappfunctions.CallWebService("ListofItems", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void result1) {
            try {
                if (result != null) {
                    JSONObject jobj = new JSONObject(String.valueOf(result));
                    jobj = jobj.getJSONObject("ListofItemsResult");
                    String strStatus = jobj.getString("Status");
                    if (strStatus.equalsIgnoreCase("Success")) {
                        JSONArray jarray = jobj.getJSONArray("List");
                        // Cleared only after a successful response, so a failed call keeps the
                        // previous list.
                        arrItemList.clear();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jp = jarray.getJSONObject(i);

                            PartyListRowItem pItem = new PartyListRowItem();
                            pItem.ItemNo = "" + jp.getString("itemno");
                            pItem.partyname = "" + jp.getString("itemname");
                            pItem.itemtype = "" + jp.getString("itemtype");
                            pItem.fqty = "" + jp.getString("opqty");
                            pItem.expr1 = "" + jp.getString("expr1");
                            arrItemList.add(pItem);
                        }

                        // The adapter is created only here, and that is what turns on filtering in
                        // the text watcher.
                        finishproductdataAdapter = new PartyListAdapter(
                                getActivity().getApplicationContext(),arrItemList);

                        atxtproductionitem.setAdapter(finishproductdataAdapter);

                        // Restores the item from updatedata.itemno, and also sets proprocessid.
                        if(strCheck.equals("1") || isbackpress){
                            // The id goes into both cpeproductid and proprocessid, so a later Next
                            // in mode "0" writes it back as itemno.
                            cpeproductid = updatedata.itemno;
                            proprocessid = ""+updatedata.itemno;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                atxtproductionitem.setText(""+itemfilter(""+cpeproductid), false);
                            }
                            // In mode "1", cpename becomes the product name just shown, replacing
                            // the entry name copied from updatedata.
                            if(strCheck.equals("1"))
                                cpename=atxtproductionitem.getText().toString();
                            atxtproductionitem.dismissDropDown();
                        }

                    }
                }
            } catch (Exception e) {
                objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }
            if (pd.isShown())
                pd.setVisibility(View.GONE);

        }

    }

    /**
     * Processes offered by the import dialog; static, and emptied by the Import click before each
     * fetch.
     */
    static ArrayList<PartyListRowItem> arrProcessitem=new ArrayList<PartyListRowItem>();
    ProcessItemListAdapter processitemadapter;
    /**
     * Fetches the process list, appends it to arrProcessitem and shows it in a dialog; picking a
     * row runs GetselectedProcessData.
     */
    private class GetImportList extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        ProgressBar pd=((MainActivity)getActivity()).mainprogressbar;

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
        protected Void doInBackground(Void... arg0) {
            result = objappfunctions.CallWebService("ProcessList", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void result1) {
            try {
                if (result != null) {
                    JSONObject jobj = new JSONObject(String.valueOf(result));
                    jobj = jobj.getJSONObject("ProcessListResult");
                    String strStatus = jobj.getString("Status");
                    if (strStatus.equalsIgnoreCase("Success")) {
                        JSONArray jarray = jobj.getJSONArray("List");
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject jp = jarray.getJSONObject(i);
                            PartyListRowItem pItem = new PartyListRowItem();
                            // ItemNo holds the process id, which a pick later copies into
                            // proprocessid.
                            pItem.ItemNo = "" + jp.getString("id");
                            pItem.note = "" + jp.getString("note");
                            pItem.processname = "" + jp.getString("processname");
                            pItem.fqty = "" + jp.getString("qty");
                            arrProcessitem.add(pItem);
                        }

                        // let the user pick one of the processes to import
                        try{
                            // Errors while building the dialog are swallowed here, without the
                            // connection alert.
                            processitemadapter = new ProcessItemListAdapter(
                                    getActivity().getApplicationContext(),arrProcessitem);

                            View view = getLayoutInflater().inflate(R.layout.productionenterylistview, null);

                            final ListView itemList = view.findViewById(R.id.lstitemlist);
                            itemList.setDivider(ContextCompat.getDrawable(getContext(),R.drawable.listdivider));
                            itemList.setAdapter(processitemadapter);
                            itemList.deferNotifyDataSetChanged();

                            // show() returns the dialog, so the item listener can close it.
                            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setView(view).show();

                            itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    try {
                                        // The dialog closes before the fetch.
                                        alertDialog.cancel();
                                        PartyListRowItem currentData = (PartyListRowItem) parent.getAdapter().getItem(position);
                                        proprocessid = currentData.ItemNo;
                                        // proprocessid must be set before execute, because
                                        // onPreExecute reads it into the request.
                                        new GetselectedProcessData().execute();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception e){

                        }
                    }
                }
            } catch (Exception e) {
                objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }

            if (pd.isShown())
                pd.setVisibility(View.GONE);

        }

    }

    /**
     * In mode "1", loads the saved detail of an existing entry: job-work fields go into
     * updatedata, and its component rows go into arrProItem.
     */
    private class GetSelectedProductionDetail extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        Object result;
        ProgressBar pd=((MainActivity)getActivity()).mainprogressbar;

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
                // The date is parsed as MM/dd/yyyy, and parse(String) may stop once the pattern is
                // matched, so "03/15/2024 10:30:00 AM" still yields 15-Mar-2024. All puts share
                // one try, so a date that fails to parse leaves pro_id, dbName, token and year
                // unset.
                SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                Date datetime = inputFormat.parse(updatedata.selecteddate);
                String newdate = outputFormat.format(datetime);
                jsnparams.put("pro_date", newdate);
                jsnparams.put("pro_id", ""+updatedata.ItemNo);
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);
                jsnparams.put("year",MainActivity.year);
            } catch (Exception e) {
            }

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            result = objappfunctions.CallWebService("GetSelectedProductionDetail", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void result1) {
            try {
                if (result != null) {
                    JSONObject jobj = new JSONObject(String.valueOf(result));
                    jobj = jobj.getJSONObject("GetSelectedProductionDetailResult");
                    String strStatus = jobj.getString("Status");
                    if (strStatus.equalsIgnoreCase("Success")) {
                        JSONArray jarray = jobj.getJSONArray("List");
                        // Only the first List entry is read; an empty List throws here and ends in
                        // the catch.
                        JSONObject jp = jarray.getJSONObject(0);
                        updatedata.isjobwork=jp.getBoolean("isjobwork");
                        updatedata.compdate=jp.getString("compdate");
                        updatedata.prostatus=jp.getString("prostatus");
                        updatedata.serviceid=jp.getInt("serviceid");
                        updatedata.jobworkerid=jp.getInt("jobworkerid");
                        updatedata.remark=jp.getString("remark");
                        updatedata.srate=jp.getDouble("srate");
                        updatedata.samount=jp.getDouble("samount");
                        updatedata.sqty=jp.getDouble("sqty");

                        JSONArray rjarray = jobj.getJSONArray("RitemList");
                        // Replaced even when RitemList is empty, in which case the list view shows
                        // no rows.
                        arrProItem = new ArrayList<PartyListRowItem>();
                        if (rjarray.length() > 0) {
                            for (int i = 0; i < rjarray.length(); i++) {
                                JSONObject irp = rjarray.getJSONObject(i);
                                PartyListRowItem rpItem = new PartyListRowItem();
                                rpItem.ItemNo = "" + irp.getString("ritemno");
                                // Names resolve through arrItemList and are "" until it has
                                // loaded; fqty comes from getDouble, so it reads like "5.0".
                                rpItem.partyname = "" + itemfilter(rpItem.ItemNo);
                                rpItem.amount = irp.getDouble("ritemamount");
                                rpItem.givenqty = irp.getDouble("givenqty");
                                rpItem.rate = irp.getDouble("ritemrate");
                                rpItem.fqty = "" + irp.getDouble("rqty");
                                arrProItem.add(rpItem);
                            }
                        }

                        // View errors here are swallowed, without an alert.
                        try{
                            CreateProcessItemListAdapter processitemadapter=new CreateProcessItemListAdapter(getActivity().getApplicationContext(), arrProItem);
                            lstproductionenterylist.setAdapter(processitemadapter);
                            lstproductionenterylist.setDivider(ContextCompat.getDrawable(getContext(),R.drawable.listdivider));
                            lstproductionenterylist.deferNotifyDataSetChanged();
                        }catch (Exception e){

                        }
                    }
                }
            } catch (Exception e) {
                objappfunctions.showAlertDialog(getContext(),"Network connection failed.\nPlease connect internet and try again.");
            }

            if (pd.isShown())
                pd.setVisibility(View.GONE);
        }
    }

    /**
     * Scans arrItemList and returns the name of the first row whose ItemNo matches str, or "" if
     * none does. String.matches treats str as a regular expression over the whole ItemNo, so "12"
     * matches "12" but not "123".
     */
    public String itemfilter(String str) {
        String retStr = "";
        for (int i = 0; i < arrItemList.size(); i++) {
            if (arrItemList.get(i).ItemNo.matches(str)) {
                retStr = arrItemList.get(i).partyname;
                break;
            }
        }

        return retStr;
    }

    /**
     * Date picker that opens on today's date and reports back through onDateSet.
     */
    public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        DatePickerDialog date;

        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            final Calendar calendar = Calendar.getInstance();
            final Bundle args = new Bundle();

            int yy = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no shift is needed
            // when opening.
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            date = new DatePickerDialog(getActivity(), this, yy, mm, dd);
            return date;
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd)
        {
            try {
                // Adds 1 to the zero-based month; picking 5 March 2024 gives "5/3/2024", which is
                // shown as "05-Mar-2024" while strdate ends as "2024-03-05".
                strdate = "" + dd + "/" + (mm + 1) + "/" + yy;
                SimpleDateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                // With no Locale given, MMM uses the device's default locale for the month
                // abbreviation.
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = inputFormat.parse(strdate);
                // shown as dd-MMM-yyyy, kept as yyyy-MM-dd
                String shownDate = strdate = outputFormat.format(date);
                // Overwrites strdate from the same Date, so the dd-MMM-yyyy value assigned just
                // above survives only in shownDate.
                outputFormat = new SimpleDateFormat("yyyy-MM-dd");
                strdate = outputFormat.format(date);
                txtselectdate.setText(shownDate);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reformats a date string from one SimpleDateFormat pattern to another; "03/15/2024 10:30:00
     * AM" read with "MM/dd/yyyy hh:mm:ss a" and written with "dd-MMM-yyyy" gives "15-Mar-2024".
     */
    public String convertDate(String indate,String informate,String outformate){

        String dateInString = indate;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(informate);
            SimpleDateFormat sdf = new SimpleDateFormat(outformate);

            Date date = formatter.parse(dateInString);

            return sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure, callers get the literal text "Parsing exception" rather than
            // null, and onCreateView would show it as the date.
            return "Parsing exception";
        }
    }
}
