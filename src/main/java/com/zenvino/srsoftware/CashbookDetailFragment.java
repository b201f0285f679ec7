/*
 * Shows the cash book entries for one date as a two-sided list with a closing balance. newInstance
 * stores the date and a lefttoright flag, and onCreateView reads them back, shows the date and
 * starts GetCashBookDetails. That task calls the CashBookEntries web service with the date and the
 * shared token and turns each returned item into a Cashbook_Row_Item. It then sums both sides and,
 * on the main thread, hands a copy of the list to Cashbook_Detail_Adapter and prints the balance.
 */
package com.zenvino.srsoftware;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashbookDetailFragment extends Fragment {
    private ListView lstcashbookentries;
    private Cashbook_Detail_Adapter dataAdapter;
    TextView txtselecteddate,txtclosingbalancevalue;
AppFunctions objAppFunctions=new AppFunctions();
String strdate="";
int lefttoright=1;

    /**
     * strdate and lefttoright are kept in fields and in the arguments bundle, so a fragment the
     * system recreates gets them back.
     */
    public static CashbookDetailFragment newInstance(String str, int lefttoright) {
        Bundle args = new Bundle();
        args.putString("strdate", str);
        args.putInt("lefttoright", lefttoright);
        CashbookDetailFragment fragment = new CashbookDetailFragment();
        fragment.setArguments(args);
    fragment.strdate=str;
        fragment.lefttoright=lefttoright;
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cashbook_detail_fragment,container,false);
        // The fields are overwritten only when the bundle carries strdate; otherwise the values
        // newInstance set stay in place.
        if (getArguments() != null && getArguments().containsKey("strdate")) {
            strdate = getArguments().getString("strdate");
            lefttoright = getArguments().getInt("lefttoright");
        }
        lstcashbookentries=(ListView)v.findViewById(R.id.lstcashbookdetail);
        txtselecteddate=(TextView)v.findViewById(R.id.txtselecteddate);
        txtclosingbalancevalue=(TextView)v.findViewById(R.id.txtclosingbalancevalue);
        try{

            txtselecteddate.setText(strdate);
            // Uses the thread pool executor, so this request does not queue behind other
            // AsyncTasks on the default serial executor.
            new GetCashBookDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Cash Book");

    }


    /**
     * doInBackground fills these fields off the main thread, and onPostExecute reads them
     * afterwards on the main thread.
     */
    protected class GetCashBookDetails extends AsyncTask<Void, Void, Integer> {
        JSONObject j, jsnResult = new JSONObject();
        String ServiceName;
         Double crtotal=0.00,drtotal=0.00,closingbalance=0.00;
        private ArrayList<Cashbook_Row_Item> entries = new ArrayList<Cashbook_Row_Item>();
        @Override
        protected Integer doInBackground(Void... params) {
            try{
                ServiceName = "CashBookEntries";
                j = new JSONObject();
                j.put("date", strdate);
                j.put("token", AppFunctions.token);

                jsnResult = new JSONObject(String.valueOf(objAppFunctions.CallWebService(ServiceName, j, "UserOps.svc/")));
                // The reply is read as CashBookEntriesResult holding an Items array; a missing key
                // throws before the loop, and the outer catch logs it with entries left empty.
                JSONArray jsResult = jsnResult.getJSONObject(ServiceName+"Result").getJSONArray("Items");
int crentery=1,drentry=1;
                for (int count = 0; count < jsResult.length(); count++) {

                    Cashbook_Row_Item entry = new Cashbook_Row_Item();
                    // A JSON null comes back from getString as the text "null", so an empty side
                    // is skipped. Each real entry takes the next number, so left sides Opening,
                    // Sales, Rent get "", "1", "2".
                    if(!jsResult.getJSONObject(count).getString("perticulars1").equalsIgnoreCase("null")){
                        entry.crremarks = jsResult.getJSONObject(count).getString("perticulars1");
                        entry.cramount = jsResult.getJSONObject(count).getString("dr_amt");
                        entry.crno=String.valueOf(crentery);
                        crentery++;
                    }
                    // The opening row has already taken a number above, so the counter steps back
                    // and the next real entry still gets 1.
                    if( jsResult.getJSONObject(count).getString("perticulars1").equalsIgnoreCase("opening"))
                    {
                        crentery--;
                        entry.crno=""; // dont print counter number in opening items
                    }
                    // Mirrors the left side: perticulars2 pairs with cr_amt and is counted by
                    // drentry.
                    if(!jsResult.getJSONObject(count).getString("perticulars2").equalsIgnoreCase("null")){
                        entry.drremarks = jsResult.getJSONObject(count).getString("perticulars2");
                        entry.dramount = jsResult.getJSONObject(count).getString("cr_amt");
                        entry.drno=String.valueOf(drentry);
                        drentry++;
                    }
                    if( jsResult.getJSONObject(count).getString("perticulars2").equalsIgnoreCase("opening"))
                    {
                        drentry--;
                        entry.drno=""; // dont print counter number in opening items
                    }
                    // Each side is summed separately; an amount that fails to parse is logged and
                    // left out of the total, but its row is still listed.
                    try {
                        if (!entry.cramount.isEmpty() ){
                            crtotal = crtotal + Double.parseDouble(entry.cramount);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    try {
                        if (!entry.dramount.isEmpty()) {
                            drtotal = drtotal + Double.parseDouble(entry.dramount);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    entries.add(entry);
                }
                // Left total minus right total, e.g. 700.0 and 300.0 give 400.0.
                closingbalance= crtotal - drtotal;

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Returns 1 even after a failed call or parse, so the entries check below decides
            // whether anything is shown.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // With no entries, the list and the balance text are left untouched.
            if(result==1 && entries.size()>0)
            {try {

                 // The copy means later adds or removes on entries do not reach the adapter's
                 // rows.
                 dataAdapter = new Cashbook_Detail_Adapter(getActivity(), (ArrayList<Cashbook_Row_Item>) entries.clone());
                lstcashbookentries.setAdapter(dataAdapter);
                txtclosingbalancevalue.setText(String.valueOf(closingbalance));
            }
            catch (Exception ex)
            {ex.printStackTrace();
            }
            }

        }
    }
}
