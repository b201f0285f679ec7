/*
 * Shows a stock register for a chosen year, group, date range and item. When the view is created,
 * a background task sends these filters to the GetItemStock web service and then builds one block
 * per group from the returned Stock array. The factory methods put the filter strings straight
 * into fields, which the task reads later. onPostExecute adds a heading, a column header, item
 * rows and a totals row for each group, using three columns in summary mode and six otherwise. It
 * then dismisses the progress dialog and pops the back stack if no stock rows came back; the
 * screen is landscape while this view exists.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class StocRegisterDetail extends Fragment {
    /**
     * Groups that get an output block, in list order. An entry whose name is "all" in any letter
     * case is skipped. The second factory never fills this list, so with that factory no block is
     * drawn even when stock rows arrive.
     */
    ArrayList<PartyListRowItem> glist = new ArrayList();
    LinearLayout loutdeail;
    String strgroup = "";
    /**
     * Read with Boolean.parseBoolean, so only "true" in any letter case counts as set. It is also
     * sent lowercased as the request's "all" field.
     */
    String stralldate = "";
    /**
     * Expected in dd-MMM-yyyy form. It is converted before sending but shown unchanged in the
     * caption of the date-range layout.
     */
    String strfromdate = "";
    String strtodate = "";
    String strshowunit = "";
    /**
     * Checked before stralldate in every layout decision, so when both are "true" the three-column
     * summary layout wins.
     */
    String strsummary = "";
    AppFunctions objAppFunctions = new AppFunctions();
    TextView txtlabel;
    String stritem;
    /**
     * Kept so onDestroyView can cancel the request and close its dialog.
     */
    GetStockRegisterDetail stockTask;

    public static StocRegisterDetail newInstance(String strgroup, ArrayList<PartyListRowItem> glists, String stralldate, String strfromdate, String strtodate, String stritem,
            String strshowunit,String strsummary) {
        // The Bundle carries nothing; every filter lives only in the fields set below.
        Bundle args = new Bundle();
        StocRegisterDetail fragment = new StocRegisterDetail();
        fragment.setArguments(args);
        fragment.strfromdate = strfromdate;
        fragment.strtodate = strtodate;
        fragment.strgroup = strgroup;
        fragment.stralldate = stralldate;
        fragment.stritem = stritem;
        fragment.strshowunit = strshowunit;
        fragment.strsummary = strsummary;
        // clone makes a new list holding the same row objects, so later adds or removes on the
        // caller's list do not change which groups this fragment draws.
        fragment.glist = (ArrayList<PartyListRowItem>) glists.clone();
        return fragment;
    }
    /**
     * Same as the first factory but without a group list; glist stays the empty list from its
     * initialiser.
     */
    public static StocRegisterDetail newInstance(String strgroup, String stralldate, String strfromdate, String strtodate, String stritem,
                                                 String strshowunit,String strsummary) {
        Bundle args = new Bundle();
        StocRegisterDetail fragment = new StocRegisterDetail();
        fragment.setArguments(args);
        fragment.strfromdate = strfromdate;
        fragment.strtodate = strtodate;
        fragment.strgroup = strgroup;
        fragment.stralldate = stralldate;
        fragment.stritem = stritem;
        fragment.strshowunit = strshowunit;
        fragment.strsummary = strsummary;
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stockregister_detail_fragment, container, false);
        // loutdeail receives one vertical block per group from onPostExecute; txtlabel gets the
        // caption chosen there.
        loutdeail = v.findViewById(R.id.tableDetail);
        txtlabel = v.findViewById(R.id.txtlabel);
        return v;
    }

    /**
     * Builds a cell that wraps its text, used for the group heading. Padding is in pixels and the
     * text is white, so it relies on a dark background set by the caller.
     */
    TextView getDetailView(final String header, int alignment, int padleft, int padRight) {

        LinearLayout.LayoutParams rptlayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView loTextFieldRpt = new TextView(getActivity());
        loTextFieldRpt.setLayoutParams(rptlayoutParam);
        loTextFieldRpt.setText(header);
        loTextFieldRpt.setGravity(alignment| Gravity.CENTER);
        loTextFieldRpt.setTextColor(Color.WHITE);
        loTextFieldRpt.setMinimumHeight(36);
        loTextFieldRpt.setPadding(padleft, 0, padRight, 0);

        return loTextFieldRpt;
    }

    /**
     * Builds a table cell with width 0 and a layout weight, so cells share a row in proportion to
     * their weights. Every row here uses weights that sum to 100: 10/55/35 for summary rows and
     * 10/30/15/15/15/15 for the others. For example, 55 gives the item name 55 percent of the row
     * width.
     */
    TextView getDetailView(final String header, int wieght, int align) {
        LinearLayout.LayoutParams rptlayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, wieght);
        TextView loTextFieldRpt = new TextView(getActivity());
        loTextFieldRpt.setLayoutParams(rptlayoutParam);
        loTextFieldRpt.setText(header);
        loTextFieldRpt.setGravity(align|Gravity.CENTER);
        loTextFieldRpt.setTextColor(Color.WHITE);
        loTextFieldRpt.setMinimumHeight(36);
        loTextFieldRpt.setPadding(2, 0, 2, 0);
        return loTextFieldRpt;
    }
    /**
     * Parses dtStart with sourcePattern and reformats it with DestPattern in the default locale,
     * so month abbreviations must match that locale. A dd-MMM-yyyy input comes back as
     * yyyy-MMM-dd. Any failure returns the text "Parsing exception", and doInBackground sends that
     * text to the service as is.
     */
    public String convertDate(String dtStart,String sourcePattern,String DestPattern){
        String date = dtStart;
        try {
            SimpleDateFormat format = new SimpleDateFormat(sourcePattern);
            Date newDate = format.parse(date);

            format = new SimpleDateFormat(DestPattern);
            return format.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
            return "Parsing exception";
        }

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Started here rather than in onCreateView's caller so that loutdeail and txtlabel are
            // already bound when onPostExecute adds to them.
            stockTask = new GetStockRegisterDetail();
            stockTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the fragment is attached; getActivity() is dereferenced without a check.
        getActivity().setTitle("Stock Register");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onDestroyView() {
        if (stockTask != null) {
            // cancel(true) keeps onPostExecute from running, so the dialog that onPostExecute
            // would dismiss has to be closed here instead.
            stockTask.cancel(true);
            if (stockTask.pd.isShowing()) {stockTask.pd.dismiss();}
        }
        super.onDestroyView();
        // Undoes the landscape request made in onActivityCreated.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Runs the request off the main thread. onPreExecute shows the dialog, doInBackground fills
     * jsnStock, and onPostExecute builds the views from it.
     */
    protected class GetStockRegisterDetail extends AsyncTask<Void, Void, Integer> {
        JSONObject jsnResult = new JSONObject();
        String ServiceName;
        /**
         * Created together with the task, so it uses the activity that is current when
         * onViewCreated runs.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());
        /**
         * Starts empty. If any step in doInBackground fails, it stays empty, and onPostExecute
         * then pops the screen.
         */
        JSONArray jsnStock = new JSONArray();

        @Override
        protected void onPreExecute() {
            pd.setTitle("Loading Stock Register");
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int retval = 1;
            try     {
                ServiceName = "GetItemStock";
                JSONObject jsnInput = new JSONObject();
                jsnInput.put("year", MainActivity.year);
                jsnInput.put("groupId", strgroup);
                jsnInput.put("token", AppFunctions.token);
                jsnInput.put("from", convertDate(strfromdate,"dd-MMM-yyyy","yyyy-MMM-dd"));
                // The other fields are sent as given, except the two flags, which are lowercased.
                jsnInput.put("to", convertDate(strtodate,"dd-MMM-yyy","yyyy-MMM-dd"));
                jsnInput.put("item", stritem);
                jsnInput.put("show", strshowunit);
                // Lowercased before sending; for example, "True" becomes "true".
                jsnInput.put("all", stralldate.toLowerCase());
                jsnInput.put("summary", strsummary.toLowerCase());

                // The reply is turned into text and parsed as a JSON object. A reply that is not
                // an object throws and is only logged.
                String result = String.valueOf(objAppFunctions.CallWebService(ServiceName, jsnInput, "UserOps.svc/"));
                jsnResult = new JSONObject(result);
                // Expects {"GetItemStockResult": {"Stock": [...]}}. A missing key throws here,
                // leaving jsnStock at its empty initial value.
                jsnStock = jsnResult.getJSONObject(ServiceName + "Result").getJSONArray("Stock");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return retval;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            try {
                // With no stock rows, nothing is drawn and the code after the try closes the
                // screen.
                if (jsnStock.length() > 0)
                {
                    // One LayoutParams object is shared by every pane built below. Its margins are
                    // changed between the heading, the rows and the totals.
                    LinearLayout.LayoutParams lparg = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // For each group, the whole stock array is scanned, so the work grows with
                    // groups times stock rows.
                    for (int w = 0; w < glist.size(); w++) {
                        if (!glist.get(w).partyname.equalsIgnoreCase("all")) {
                            LinearLayout Layout = new LinearLayout(getActivity());
                            Layout.setOrientation(LinearLayout.VERTICAL);
                            lparg.setMargins(2, 30, 2, 30);
                            Layout.setLayoutParams(lparg);
                            // Totals are reset for each group, so each block's totals row covers
                            // only its own items.
                            Double totalin = 0.0;
                            Double totalout = 0.0;
                            Double totalclose = 0.0;
                            Double totalop = 0.0;
                            LinearLayout LayoutPane = new LinearLayout(getActivity());
                            LayoutPane.setOrientation(LinearLayout.HORIZONTAL);
                            LayoutPane.setLayoutParams(lparg);
                            LayoutPane.setGravity(Gravity.CENTER);
                            LayoutPane.setBackgroundColor(Color.BLACK);
                            // group name heading
                            TextView txtCompany = getDetailView(glist.get(w).partyname, Gravity.CENTER, 15, 15);
                            txtCompany.setBackgroundColor(Color.BLACK);
                            txtCompany.setTextColor(Color.WHITE);
                            txtCompany.setTextSize(18);
                            txtCompany.setTypeface(txtCompany.getTypeface(), Typeface.BOLD);

                            LayoutPane.addView(txtCompany);
                            Layout.addView(LayoutPane);
                            lparg.setMargins(2, 2, 2, 2);
                            // Column header. The summary layout shows number, item and closing;
                            // the other two branches build the same six-column header.
                            if(Boolean.parseBoolean(strsummary)){
                                LinearLayout customerLayoutPane = new LinearLayout(getActivity());
                                customerLayoutPane.setLayoutParams(lparg);
                                customerLayoutPane.setOrientation(LinearLayout.HORIZONTAL);
                                customerLayoutPane.addView(getDetailView("Sr No.", 10, Gravity.CENTER));
                                customerLayoutPane.addView(getDetailView("Item Name", 55, Gravity.LEFT));
                                customerLayoutPane.addView(getDetailView("Closing", 35, Gravity.RIGHT));
                                customerLayoutPane.setBackgroundColor(Color.BLACK);
                                Layout.addView(customerLayoutPane);
                            }
                            else if (Boolean.parseBoolean(stralldate)) {
                                LinearLayout customerLayoutPane = new LinearLayout(getActivity());
                                customerLayoutPane.setLayoutParams(lparg);
                                customerLayoutPane.setOrientation(LinearLayout.HORIZONTAL);
                                customerLayoutPane.addView(getDetailView("Sr. No", 10, Gravity.CENTER));
                                customerLayoutPane.addView(getDetailView("Item Name", 30, Gravity.LEFT));
                                customerLayoutPane.addView(getDetailView("Opening", 15, Gravity.RIGHT));
                                customerLayoutPane.addView(getDetailView("In", 15, Gravity.RIGHT));
                                customerLayoutPane.addView(getDetailView("Out", 15, Gravity.RIGHT));
                                customerLayoutPane.addView(getDetailView("Closing", 15, Gravity.RIGHT));
                                customerLayoutPane.setBackgroundColor(Color.BLACK);
                                Layout.addView(customerLayoutPane);
                            } else {
                                LinearLayout customerLayoutPane = new LinearLayout(getActivity());
                                customerLayoutPane.setLayoutParams(lparg);
                                customerLayoutPane.setOrientation(LinearLayout.HORIZONTAL);
                                customerLayoutPane.addView(getDetailView("Sr. No", 10, Gravity.CENTER));
                                customerLayoutPane.addView(getDetailView("Item Name", 30, Gravity.LEFT));
                                customerLayoutPane.addView(getDetailView("Opening", 15, Gravity.RIGHT));
                                customerLayoutPane.addView(getDetailView("In", 15, Gravity.RIGHT));
                                customerLayoutPane.addView(getDetailView("Out", 15, Gravity.RIGHT));
                                customerLayoutPane.addView(getDetailView("Closing", 15, Gravity.RIGHT));
                                customerLayoutPane.setBackgroundColor(Color.BLACK);
                                Layout.addView(customerLayoutPane);
                            }
                                lparg.setMargins(2, 0, 2, 0);
                            // Numbers shown rows within a group, starting at 1, and counts only
                            // rows that match the group.
                            int GroupCounter=1;
                            for (int k = 0; k < jsnStock.length(); k++) {
                                // A row belongs to a group when its ItemGroup equals the group
                                // name, ignoring case. A row whose group matches no entry in glist
                                // is never shown.
                                if (jsnStock.getJSONObject(k).getString("ItemGroup").equalsIgnoreCase(glist.get(w).partyname)) {
                                    if (Boolean.parseBoolean(strsummary)){
                                        LinearLayout mainLayout = new LinearLayout(getActivity());
                                        mainLayout.setLayoutParams(lparg);
                                        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

                                        mainLayout.addView(getDetailView(String.valueOf(GroupCounter), 10, Gravity.CENTER));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("ItemName"), 55, Gravity.LEFT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("CloseBal"), 35, Gravity.RIGHT));

                                        // The stripe colour follows k, the row's index in the
                                        // whole stock array, not its position in the block.
                                        if (k % 2 > 0)
                                        {mainLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.listviewitem1));}
                                        else {mainLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.listviewitem2));}

                                        Layout.addView(mainLayout);
                                    }
                                    else if (Boolean.parseBoolean(stralldate)) {
                                        LinearLayout mainLayout = new LinearLayout(getActivity());
                                        mainLayout.setLayoutParams(lparg);
                                        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

                                        mainLayout.addView(getDetailView(String.valueOf(GroupCounter), 10, Gravity.CENTER));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("ItemName"), 30, Gravity.LEFT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("OpBal"), 15, Gravity.RIGHT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("Incoming"), 15, Gravity.RIGHT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("Outgoing"), 15, Gravity.RIGHT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("CloseBal"), 15, Gravity.RIGHT));

                                        if (k % 2 > 0)
                                        {mainLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.listviewitem1));}
                                        else {mainLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.listviewitem2));}

                                        Layout.addView(mainLayout);
                                        // If one value fails to parse, the sums after it are
                                        // skipped for that row, but the row is still shown. For
                                        // example, if Incoming is not a number, OpBal has already
                                        // been added here, and Incoming, Outgoing and CloseBal are
                                        // not.
                                        try {
                                            totalop = totalop + Double.parseDouble(jsnStock.getJSONObject(k).getString("OpBal"));
                                            totalin = totalin + Double.parseDouble(jsnStock.getJSONObject(k).getString("Incoming"));
                                            totalout = totalout + Double.parseDouble(jsnStock.getJSONObject(k).getString("Outgoing"));
                                            totalclose = totalclose + Double.parseDouble(jsnStock.getJSONObject(k).getString("CloseBal"));
                                        } catch (Exception ex) {
                                        }
                                    } else {
                                        LinearLayout mainLayout = new LinearLayout(getActivity());
                                        mainLayout.setLayoutParams(lparg);
                                        mainLayout.setOrientation(LinearLayout.HORIZONTAL);

                                        mainLayout.addView(getDetailView(String.valueOf(GroupCounter), 10, Gravity.CENTER));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("ItemName"), 30, Gravity.LEFT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("OpBal"), 15, Gravity.RIGHT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("Incoming"), 15, Gravity.RIGHT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("Outgoing"), 15, Gravity.RIGHT));
                                        mainLayout.addView(getDetailView(jsnStock.getJSONObject(k).getString("CloseBal"), 15, Gravity.RIGHT));

                                        if (k % 2 > 0)
                                        {mainLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.listviewitem1));}
                                        else {mainLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.listviewitem2));}

                                        Layout.addView(mainLayout);
                                        // The order differs from the branch above: Incoming is
                                        // added first. So if OpBal fails to parse, Incoming and
                                        // Outgoing are already counted but CloseBal is not.
                                        try {
                                            totalin = totalin + Double.parseDouble(jsnStock.getJSONObject(k).getString("Incoming"));
                                            totalout = totalout + Double.parseDouble(jsnStock.getJSONObject(k).getString("Outgoing"));
                                            totalop = totalop + Double.parseDouble(jsnStock.getJSONObject(k).getString("OpBal"));
                                            totalclose = totalclose + Double.parseDouble(jsnStock.getJSONObject(k).getString("CloseBal"));
                                        } catch (Exception ex) {
                                        }
                                    }
                                    // Only rows that matched this group advance the number.
                                    GroupCounter++;
                                }
                            }
                            lparg.setMargins(2, 2, 2, 2);
                            if(Boolean.parseBoolean(strsummary)){
                                // The caption is set once per drawn group with the same text each
                                // time, so its value depends only on the two flags.
                                txtlabel.setText("Stock Summery Till Date");
                                LinearLayout totalLayout = new LinearLayout(getActivity());
                                totalLayout.setLayoutParams(lparg);
                                totalLayout.setOrientation(LinearLayout.HORIZONTAL);

                                // 65 spans the number and item-name columns (10 + 55), so the
                                // total lines up under Closing.
                                totalLayout.addView(getDetailView("Total", 65, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalclose), 35, Gravity.RIGHT));
                                totalLayout.setBackgroundColor(Color.BLACK);
                                Layout.addView(totalLayout);
                            }
                            else if (Boolean.parseBoolean(stralldate)) {
                                txtlabel.setText("Stock Detail Till Date");
                                LinearLayout totalLayout = new LinearLayout(getActivity());
                                totalLayout.setLayoutParams(lparg);
                                totalLayout.setOrientation(LinearLayout.HORIZONTAL);

                                // 40 spans the number and item-name columns (10 + 30), so the four
                                // totals line up under Opening, In, Out and Closing.
                                totalLayout.addView(getDetailView("Total", 40, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalop), 15, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalin), 15, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalout), 15, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalclose), 15, Gravity.RIGHT));
                                totalLayout.setBackgroundColor(Color.BLACK);
                                Layout.addView(totalLayout);
                            } else {
                                // Shows the dates as the caller passed them, not in the converted
                                // form sent to the service.
                                txtlabel.setText("Stock Detail From: "+strfromdate+" To: "+strtodate);
                                LinearLayout totalLayout = new LinearLayout(getActivity());
                                totalLayout.setLayoutParams(lparg);
                                totalLayout.setOrientation(LinearLayout.HORIZONTAL);

                                totalLayout.addView(getDetailView("Total", 40, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalop), 15, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalin), 15, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalout), 15, Gravity.RIGHT));
                                totalLayout.addView(getDetailView(String.valueOf(totalclose), 15, Gravity.RIGHT));
                                totalLayout.setBackgroundColor(Color.BLACK);
                                Layout.addView(totalLayout);
                            }

                            // A block is attached only after its heading, rows and totals are
                            // complete.
                            loutdeail.addView(Layout);
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Blocks attached before the exception stay in loutdeail, but the screen is popped
                // anyway.
                ex.printStackTrace();
                if (pd.isShowing()) {pd.dismiss();}
                getFragmentManager().popBackStack();
            }
            // Reached on every path, including after the catch, so the dialog never outlives the
            // result handling.
            if (pd.isShowing()) {pd.dismiss();}
            // jsnStock is never null here, because it starts as an empty array and is replaced
            // only by a parsed array. A length of 0 means the request failed or returned no rows,
            // and in both cases the user is sent back.
            if(jsnStock==null || jsnStock.length()<=0){
                getFragmentManager().popBackStack();
            }
        }

    }
}
