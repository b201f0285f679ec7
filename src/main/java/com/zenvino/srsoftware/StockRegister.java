/*
 * Collects stock register filters (group, item scope, display unit, summary flag and a date range)
 * and opens StocRegisterDetailNew with them as Intent extras. On view creation a background task
 * fills the group spinner from the ItemGroups web service and fills the item and show spinners
 * with fixed entries. The date fields start from MainActivity's from and to dates and change
 * through two date picker dialogs, which write back through static TextView fields.
 * IsAllInputValid reads every control into the string fields just before the Intent is built.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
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

public class StockRegister extends Fragment {
    ImageButton btnfromdate, btntodate;
    Spinner spngroup, spnitem, spnshow;
    PartyListSpinnerAdapter grpadapter, itemadapter, showadapter;
    CheckBox chksummary;
    /**
     * Filled by IsAllInputValid on each button press, then copied into extras whose keys match
     * what StocRegisterDetailNew reads.
     */
    String strgroup, stralldate, strtodate, strfromdate, stritem, strshowunit, strsummary;
    ArrayList<PartyListRowItem> grouplist = new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> ItemList = new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> showlist = new ArrayList<PartyListRowItem>();
    AppFunctions objAppFunctions = new AppFunctions();
    Button btnshowstockregister;
    /**
     * Static so that the static dialog classes can write to them; they point at the views of the
     * most recently created fragment view.
     */
    static TextView txtfromdate, txttodate;
    ArrayList<PartyListRowItem> groupstopas = new ArrayList<PartyListRowItem>();

    /**
     * The picker opens on today's date, not on the date already shown in the field.
     */
    public static class ToDateDialog extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        DatePickerDialog date;

        @Override
        public Dialog onCreateDialog(Bundle savedState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();

            Bundle args = new Bundle();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            date = new DatePickerDialog(getActivity(), this, year, month, day);
            return date;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            try {
                String date = "", date2 = "";
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                // month is zero-based, hence the +1. The four branches zero-pad day and month to
                // fit dd/MM/yyyy, so day 5 with month index 2 becomes "05/03/" plus the year.
                date = String.valueOf(day + "/" + (month + 1) + "/" + year);
                if (day < 10) {
                    if (month + 1 < 10) {
                        date = "0" + String.valueOf(day) + "/" + "0"
                                + (month + 1) + "/" + String.valueOf(year);
                    } else {
                        date = "0" + String.valueOf(day) + "/"
                                + (month + 1) + "/" + String.valueOf(year);
                    }
                } else {
                    if (month + 1 < 10) {
                        date = String.valueOf(day) + "/" + "0" + (month + 1) + "/"
                                + String.valueOf(year);
                    } else {
                        date = String.valueOf(day) + "/" + (month + 1) + "/"
                                + String.valueOf(year);
                    }
                }

                date2 = sdf1.parse(date).toString();
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy");
                // Re-formats as dd-MMM-yyyy, for example "05-Mar-" plus the year, with the month
                // abbreviation taken from the default locale.
                date2 = sdf2.format(sdf1.parse(date));

                date = new SimpleDateFormat("yyyy-MM-dd").format(sdf1
                        .parse(date));

                // Only this dd-MMM-yyyy text is shown, and IsAllInputValid later sends this same
                // text as the date.
                txttodate.setText(date2);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Same conversion as ToDateDialog, but the result goes into txtfromdate.
     */
    public static class FromDateDialog extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        DatePickerDialog date;

        @Override
        public Dialog onCreateDialog(Bundle savedState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();

            Bundle args = new Bundle();

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            date = new DatePickerDialog(getActivity(), this, year, month, day);
            return date;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            try {
                String date = "", date2 = "";
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                date = String.valueOf(day + "/" + (month + 1) + "/" + year);
                if (day < 10) {
                    if (month + 1 < 10) {
                        date = "0" + String.valueOf(day) + "/" + "0"
                                + (month + 1) + "/" + String.valueOf(year);
                    } else {
                        date = "0" + String.valueOf(day) + "/"
                                + (month + 1) + "/" + String.valueOf(year);
                    }
                } else {
                    if (month + 1 < 10) {
                        date = String.valueOf(day) + "/" + "0" + (month + 1) + "/"
                                + String.valueOf(year);
                    } else {
                        date = String.valueOf(day) + "/" + (month + 1) + "/"
                                + String.valueOf(year);
                    }
                }

                date2 = sdf1.parse(date).toString();
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy");
                date2 = sdf2.format(sdf1.parse(date));

                date = new SimpleDateFormat("yyyy-MM-dd").format(sdf1
                        .parse(date));

                txtfromdate.setText(date2);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * The framework needs a public no-argument constructor to re-create a Fragment.
     */
    public StockRegister() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.register_fragment, container,
                false);
        spngroup = (Spinner) rootView.findViewById(R.id.spngroup);
        spnitem = (Spinner) rootView.findViewById(R.id.spnitem);
        spnshow = (Spinner) rootView.findViewById(R.id.spnshowunit);
        btnshowstockregister = (Button) rootView
                .findViewById(R.id.btnshowstockregister);
        chksummary = (CheckBox) rootView.findViewById(R.id.chksummary);
        txtfromdate = (TextView) rootView.findViewById(R.id.txtfromdate);
        txttodate = (TextView) rootView.findViewById(R.id.txttodate);
        btnfromdate = (ImageButton) rootView.findViewById(R.id.btnfromdate);
        btntodate = (ImageButton) rootView.findViewById(R.id.btntodate);

        // Initial range comes from MainActivity's static date strings.
        txtfromdate.setText(MainActivity.fromdate);
        txttodate.setText(MainActivity.todate);

        // The icon button and the text field both open the same picker.
        btntodate.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ToDateDialog fromdate = new ToDateDialog();
                fromdate.setShowsDialog(true);
                fromdate.show(getFragmentManager(), "ToDate");
            }
        });

        txttodate.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ToDateDialog fromdate = new ToDateDialog();
                fromdate.setShowsDialog(true);
                fromdate.show(getFragmentManager(), "ToDate");
            }
        });

        btnfromdate.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                FromDateDialog fromdate = new FromDateDialog();
                fromdate.setShowsDialog(true);
                fromdate.show(getFragmentManager(), "ToDate");
            }
        });
        txtfromdate.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                FromDateDialog fromdate = new FromDateDialog();
                fromdate.setShowsDialog(true);
                fromdate.show(getFragmentManager(), "ToDate");
            }
        });

        try {
            // Fetching data of group from server
            grouplist.clear();
            // THREAD_POOL_EXECUTOR runs this task in parallel instead of queuing it behind other
            // AsyncTasks on the default serial executor.
            new GetGroupList().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        } catch (Exception e) {
            e.printStackTrace();
        }

        btnshowstockregister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // If IsAllInputValid returns false, nothing happens and no message is shown.
                if (IsAllInputValid()) {
                    Intent intent = new Intent(getActivity(),
                            StocRegisterDetailNew.class);
                    intent.putExtra("group", strgroup);
                    intent.putExtra("alldate", stralldate);
                    intent.putExtra("fromdate", strfromdate);
                    intent.putExtra("item", stritem);
                    intent.putExtra("show", strshowunit);
                    intent.putExtra("summary", strsummary);
                    intent.putExtra("todate", strtodate);
                    getActivity().startActivity(intent);
                }
            }
        });

        return rootView;
    }

    /**
     * Copies every control into the string fields. Any exception returns false; for example, a
     * spinner with no adapter yet returns null from getSelectedItem, and reading partyname then
     * throws.
     */
    private boolean IsAllInputValid()
    {
        try {

            // alldate is always "False". Summary is "True" or "False", which the detail screen
            // lowercases.
            stralldate = "False";
            strsummary = chksummary.isChecked() ? "True" : "False";
            strfromdate = txtfromdate.getText().toString();
            strtodate = txttodate.getText().toString();

            PartyListRowItem selgroup = (PartyListRowItem) spngroup
                    .getSelectedItem();
            PartyListRowItem selitem = (PartyListRowItem) spnitem
                    .getSelectedItem();
            PartyListRowItem selshow = (PartyListRowItem) spnshow
                    .getSelectedItem();

            // Names, not ids, are sent for these two, for example "UnitPack" or "Selected".
            strshowunit = selshow.partyname;
            stritem = selitem.partyname;

            // Choosing "All" by name sends "All"; any other choice sends the GroupId from the
            // service, for example "12".
            strgroup = selgroup.partyname.equalsIgnoreCase("All") ? "All" : selgroup.partyid;
            if (strgroup.isEmpty())
                groupstopas = (ArrayList<PartyListRowItem>) grouplist.clone();
            else
                groupstopas.add(selgroup);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private class GetGroupList extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd = new ProgressDialog(getActivity());
        String ServiceName = "";

        @Override
        protected void onPreExecute() {
            pd.setTitle("Loading Data");
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Clearing all three lists first keeps a re-run from duplicating entries.
                showlist.clear();
                grouplist.clear();
                ItemList.clear();

                ServiceName = "ItemGroups";
                JSONObject jobjItemgrpInfo = new JSONObject();
                jobjItemgrpInfo.put("token", AppFunctions.token);
                jobjItemgrpInfo.put("dbName", AppFunctions.Databasename);

                // Sends token and database name to ItemGroups and reads ItemGroupListResult.Items,
                // taking GroupName and GroupId from each entry.
                Object obj = objAppFunctions.CallWebService(ServiceName, jobjItemgrpInfo, "UserOps.svc/");
                JSONObject jsnMainSalebook = new JSONObject(String.valueOf(obj));
                JSONObject jsnResult = jsnMainSalebook.getJSONObject("ItemGroupListResult");
                JSONArray saleBooks = jsnResult.getJSONArray("Items");
                // "All" with id "0" goes first, so it is the spinner's initial choice.
                grouplist.add(new PartyListRowItem("All", "0"));
                for (int j = 0; j < saleBooks.length(); j++) {
                    PartyListRowItem gpitem = new PartyListRowItem();
                    gpitem.partyname = saleBooks.getJSONObject(j).getString("GroupName");
                    gpitem.partyid = saleBooks.getJSONObject(j).getString("GroupId");
                    grouplist.add(gpitem);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // On failure the fixed show and item entries are never added. If nothing reached
                // grouplist, onPostExecute shows "No group found."; if "All" was already added,
                // the spinners get adapters with empty item and show lists.
                return null;
            }

            try {
                // These names become strshowunit and the PDF suffix, so "Rate" leads to
                // stockregister_Rate.pdf.
                showlist.add(new PartyListRowItem("Unit", "Unit"));

                showlist.add(new PartyListRowItem("UnitPack", "UnitPack"));
                showlist.add(new PartyListRowItem("Rate", "Rate"));

                ItemList.add(new PartyListRowItem("All", "0"));
                ItemList.add(new PartyListRowItem("Selected", "1"));
            } catch (Exception ex) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                // All three adapters are set only when at least one group entry exists.
                if (grouplist.size() > 0) {
                    grpadapter = new PartyListSpinnerAdapter(getActivity(),
                            grouplist, R.color.listviewitem1);
                    spngroup.setAdapter(grpadapter);

                    itemadapter = new PartyListSpinnerAdapter(getActivity(),
                            ItemList, R.color.listviewitem1);
                    spnitem.setAdapter(itemadapter);

                    showadapter = new PartyListSpinnerAdapter(getActivity(),
                            showlist, R.color.listviewitem2);
                    spnshow.setAdapter(showadapter);

                } else {
                    objAppFunctions.showAlertDialog(getActivity(), "No group found.");

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // dismiss can throw IllegalArgumentException once the dialog's window is no longer
                // attached, hence its separate guard.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same as in StocRegisterDetailNew: reformats date text and returns "Parsing exception" on
     * failure.
     */
    public String convertDate(String dateInMilliseconds, String dateFormat,
                              String format) {
        try {
            Date date = new SimpleDateFormat(dateFormat)
                    .parse(dateInMilliseconds);
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            return formatter.format(date);

        } catch (Exception e) {
            e.printStackTrace();
            return "Parsing exception";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the host activity exists, so getActivity() is non-null here.
        getActivity().setTitle("Stock Register");
    }
}
