/*
 * Shows a form that adds a product company, or updates one when strCheck is "1", and sends it to
 * the AddNewCompany web service. newInstance stores the mode in the field and in the arguments
 * under "strCheck", and onCreateView reads it back, so the button label, the prefilled fields and
 * the title all follow that mode. Tapping the button runs IsDataValid and then an AddCompany task.
 * That task shows a blocking progress dialog, posts the form values with the database name and
 * token, and reports the outcome as a toast or an alert.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreateProductCompanyFragment extends Fragment {
    Button btnsave;
    EditText edtname, edtdesc;
    SharedPreferences sharedData;
    BillRowItem selectedbill = new BillRowItem();
    PartyListRowItem arrProduct = new PartyListRowItem();
    ArrayList<String> arrPartyType = new ArrayList<String>();
    String strCheck = "";
    AppFunctions objapp = new AppFunctions();
    CheckBox chkshowinorder;
    String strType = "";
    String strReport = "";

    /**
     * "0" gives an Add form and any other value gives Update. Only "1" also prefills the fields
     * and sends companyid, so "2" gives an Update button with empty fields and no id.
     */
    public static CreateProductCompanyFragment newInstance(String strcheck) {
        Bundle b = new Bundle();
        CreateProductCompanyFragment f = new CreateProductCompanyFragment();
        f.strCheck = strcheck;
        b.putString("strCheck", strcheck);
        f.setArguments(b);
        return f;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments outlive a recreated fragment, but the field set in newInstance does not. A
        // missing key gives "", which shows Update.
        if (getArguments() != null)
            strCheck = getArguments().getString("strCheck", "");
        View rootView = inflater.inflate(R.layout.createproductgroupfragment, container, false);
        sharedData = getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
        edtdesc = (EditText) rootView.findViewById(R.id.edtproductdesc);
        edtname = (EditText) rootView.findViewById(R.id.edtproductgroupname);
        chkshowinorder = (CheckBox) rootView.findViewById(R.id.chkshowinorder);
        btnsave = (Button) rootView.findViewById(R.id.btnproductgroupadd);

        if (strCheck.equalsIgnoreCase("0"))
            btnsave.setText("Add");
        else
            btnsave.setText("Update");

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IsDataValid()) {
                    AddCompany post = new AddCompany();
                    post.execute();
                }
            }
        });
        // Prefills from whatever arrProduct holds when the view is created; the field starts as a
        // new PartyListRowItem.
        if (strCheck.equalsIgnoreCase("1")) {
            edtname.setText(arrProduct.partyname);
            edtdesc.setText(arrProduct.Desc);
            chkshowinorder.setChecked(arrProduct.isshow);
        }
        return rootView;
    }

    // invoked after onCreateView has executed
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // set title
        if (strCheck.equalsIgnoreCase("0"))
            getActivity().setTitle("Create Product Company");
        else
            getActivity().setTitle("Update Product Company");
    }

    /**
     * Both fields must be non-empty, though a lone space passes. On false the click does nothing
     * and shows no message.
     */
    private Boolean IsDataValid() {
        if (edtname.getText().toString().equals(""))
            return false;
        else if (edtdesc.getText().toString().equals(""))
            return false;
        else
            return true;
    }

    public class AddCompany extends AsyncTask<Void, Void, Void> {
        JSONObject jsnparams = new JSONObject();
        JSONObject jsnmainparam = new JSONObject();

        String status = "";
        String strmessage = "";
        boolean failed = false;

        ProgressDialog pd = new ProgressDialog(getActivity());

        protected void onPreExecute() {
            super.onPreExecute();
            pd.setTitle(getString(R.string.app_name));
            pd.setMessage("Saving Record \nPlease wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        // call the web service
        protected Void doInBackground(Void... params) {
            try {

                // Only update mode sends companyid, taken from arrProduct.ItemNo; otherwise the
                // request carries just the name, description and showcompany flag.
                if (strCheck.equalsIgnoreCase("1"))
                    jsnparams.put("companyid", arrProduct.ItemNo);
                jsnparams.put("companyname", edtname.getText().toString());
                jsnparams.put("description", edtdesc.getText().toString());
                jsnparams.put("showcompany", chkshowinorder.isChecked());

                // Builds {itemcompanymaster: {...}, dbName, token} for UserOps.svc/. The reply
                // must hold an AddNewCompanyResult object with Status, or getJSONObject throws.
                jsnmainparam.put("itemcompanymaster", jsnparams);
                jsnmainparam.put("dbName", AppFunctions.Databasename);
                jsnmainparam.put("token", AppFunctions.token);

                AppFunctions objapp = new AppFunctions();

                String EventsResult = String.valueOf(objapp.CallWebService("AddNewCompany", jsnmainparam, "UserOps.svc/"));
                JSONObject jObject = new JSONObject(EventsResult);
                status = jObject.getJSONObject("AddNewCompanyResult").getString("Status");

                // Any other status shows its message. onPostExecute still closes the dialog and the
                // form stays open.
                if (status.equalsIgnoreCase("Success")) {
                    String Message = jObject.getJSONObject("AddNewCompanyResult").getString("Message");
                    strmessage = Message;

                } else {
                    strmessage = jObject.getJSONObject("AddNewCompanyResult").optString("Message", status);
                }

            } catch (Exception e) {
                // Any exception sets failed, whether from the call, unparsable JSON or a missing
                // key, and onPostExecute reports every such case as a network failure.
                failed = true;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Checked because the dialog may no longer be showing.
            boolean wasShowing = pd.isShowing();
            if (wasShowing)
                pd.dismiss();
            // The list screen replaces this form only if the dialog had still been showing.
            // Otherwise only the alert appears and the form stays.
            if (failed) {
                objapp.showAlertDialog(getContext(), "Network connection failed. \nPlease check your internet connection and try again.");
                if (wasShowing) {
                    Fragment frag = new ProductCompanyListFragment();
                    getFragmentManager().beginTransaction().replace(R.id.fframeview, frag).commit();
                }
            } else
                Toast.makeText(getContext(), strmessage, Toast.LENGTH_LONG).show();
        }
    }
}
