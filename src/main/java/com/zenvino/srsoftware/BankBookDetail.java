/*
 * Shows the entries of one bank account between two dates in a landscape list. newInstance passes
 * the bank id, name and date range as fragment arguments. onCreateView reads them back, fills the
 * header and starts GetBankBookDetails. The task posts those values to the BankBookEntries
 * service, parses each returned item into a BankBook_Row_Item, then binds the list through
 * Bankbook_Detail_Adapter on the main thread. Orientation is forced to landscape while the view
 * exists and set to portrait when it is destroyed.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankBookDetail extends Fragment{

    private Bankbook_Detail_Adapter dataAdapter;
    private ListView lstbankbookentries;
    TextView txttodate,txtfromdate,txtbankname;
    AppFunctions objAppFunctions = new AppFunctions();
    /**
     * These defaults apply only if the fragment has no arguments; the bank id then falls back to
     * "1".
     */
    String strfromdate = "",strtodate="",strbankid="1",strbankname="";



    /**
     * Values go both into the arguments and into fields. When the system recreates the fragment
     * through its empty constructor, only the arguments survive, which is why onCreateView reads
     * them again.
     */
    public static BankBookDetail newInstance(String strbankid,String strbankname,String strfromdate,String strtodate) {
        Bundle args = new Bundle();
        args.putString("strbankid", strbankid);
        args.putString("strbankname", strbankname);
        args.putString("strfromdate", strfromdate);
        args.putString("strtodate", strtodate);
        BankBookDetail fragment = new BankBookDetail();
        fragment.setArguments(args);
        fragment.strfromdate = strfromdate;
        fragment.strtodate = strtodate;
        fragment.strbankid = strbankid;
        fragment.strbankname = strbankname;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bankbook_detail_fragment, container, false);
        Bundle args = getArguments();
        if (args != null && args.containsKey("strbankid")) {
            strbankid = args.getString("strbankid");
            strbankname = args.getString("strbankname");
            strfromdate = args.getString("strfromdate");
            strtodate = args.getString("strtodate");
        }
        lstbankbookentries = (ListView) view.findViewById(R.id.lstbankbookdetail);
        txttodate = (TextView)view.findViewById(R.id.txttodate);
        txtfromdate = (TextView)view.findViewById(R.id.txtfromdate);
        txtbankname = (TextView)view.findViewById(R.id.txtbankname);

        try {

            // Dates arrive year first with a three-letter month name and are shown day first; a
            // value that does not match the pattern shows as "Parsing exception".
            txttodate.setText(convertDate(strtodate,"yyyy-MMM-dd","dd-MMM-yyyy"));
            txtfromdate.setText(convertDate(strfromdate,"yyyy-MMM-dd","dd-MMM-yyyy"));
            txtbankname.setText(strbankname);

            // Started on every onCreateView, so each new view triggers a fresh request.
            new GetBankBookDetails().execute();

        }catch (Exception e){
            e.printStackTrace();
        }

        return view;
    }
    /**
     * Behaves like AppFunctions.convertDate: patterns use the default locale, and a parse failure
     * returns "Parsing exception" rather than throwing.
     */
    public String convertDate(String date,String frompattern,String topattern){
        String convertedDate = "";
        try{
            SimpleDateFormat dateFormat = new SimpleDateFormat(frompattern);
            Date fdate = dateFormat.parse(date);

            dateFormat = new SimpleDateFormat(topattern);
            convertedDate = dateFormat.format(fdate);

        }catch (Exception e){
            convertedDate = "Parsing exception";
            e.printStackTrace();
        }
        return convertedDate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Bank Book Details");
        // Landscape is requested whenever the activity is created for this fragment; onDestroyView
        // then sets portrait, not whatever orientation was in effect before.
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected class GetBankBookDetails extends AsyncTask<Void, Void, Integer> {

        /**
         * Built together with the task, so the task must be constructed while the fragment is
         * attached to an activity.
         */
        ProgressDialog pd = new ProgressDialog(getActivity());

        JSONObject jsnResult = new JSONObject();
        String ServiceName;
        private ArrayList<BankBook_Row_Item> entries = new ArrayList<BankBook_Row_Item>();

        @Override
        protected void onPreExecute() {
            pd.setTitle("Loading Entries");
            pd.setMessage("Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {

                ServiceName = "BankBookEntries";
                JSONObject js = new JSONObject();
                js.put("sdate",strfromdate);
                js.put("edate", strtodate);
                js.put("bankid",strbankid);
                // CallWebService also puts dbName, overwriting this entry with the same static
                // value.
                js.put("dbName", AppFunctions.Databasename);
                // Concatenating "" turns the returned Object into a String. If the server could
                // not be reached, the text is a quoted message, new JSONObject throws, and entries
                // stays empty.
                String Result = objAppFunctions.CallWebService(ServiceName, js, AppFunctions.UserOps)+"";
                jsnResult = new JSONObject(Result);


                JSONArray dataJsonArr = jsnResult.getJSONObject("BankBookEntriesResult").getJSONArray("Items");

                for (int i = 0; i < dataJsonArr.length(); i++) {
                    BankBook_Row_Item entry = new BankBook_Row_Item();
                    entry.perticulars = dataJsonArr.getJSONObject(i).getString("Perticular");
                    entry.sdate = dataJsonArr.getJSONObject(i).getString("Date");
                    entry.cr_amt = dataJsonArr.getJSONObject(i).getString("cr_amt");
                    entry.dr_amt = dataJsonArr.getJSONObject(i).getString("dr_amt");
                    // Balance is reformatted to two decimals in the default locale, e.g. "1500.5"
                    // becomes "1500.50". A non-numeric balance throws and ends the loop, keeping
                    // the rows already added.
                    entry.balance = String.format("%.2f", Double.parseDouble(dataJsonArr.getJSONObject(i).getString("balance")));
                    // Serial numbers count from 1 in response order.
                    entry.srNo = String.valueOf(i + 1);
                    entries.add(entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Always 1 whatever happened; onPostExecute ignores it and checks entries instead.
            return 1;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            try {

                // An empty or failed load leaves any adapter already on the list in place instead
                // of clearing it.
                if (entries.size() > 0) {
                    dataAdapter = new Bankbook_Detail_Adapter(getActivity(), entries);
                    lstbankbookentries.setAdapter(dataAdapter);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is dismissed in every case, including when binding the adapter fails.
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
}
