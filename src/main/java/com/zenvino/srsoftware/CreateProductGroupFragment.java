/*
 * Shows a form that adds a product group, or updates one when strCheck is "1", and sends it to the
 * AddNewItemGroup web service. The mode passes through the arguments under "strcheck".
 * onCreateView reads it before the button label and prefilled fields depend on it, and
 * onActivityCreated later sets the title from it. The button runs IsDataValid and then an AddGroup
 * task, which shows a blocking progress dialog and posts the form with the database name and
 * token. When the task returns it closes the dialog and shows a toast only for a Success status.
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

public class CreateProductGroupFragment extends Fragment {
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
     * "0" gives an Add form and any other value gives Update. Only "1" prefills the fields and
     * sends groupid, so "2" shows Update with empty fields and no id.
     */
    public static CreateProductGroupFragment newInstance(String strcheck) {
        Bundle b = new Bundle();
        CreateProductGroupFragment f = new CreateProductGroupFragment();
        f.strCheck = strcheck;
        b.putString("strcheck", strcheck);
        f.setArguments(b);
        return f;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.createproductgroupfragment, container, false);
        // A missing "strcheck" key keeps the field's current value: "" by default, or whatever
        // newInstance set.
        if (getArguments() != null)
            strCheck = getArguments().getString("strcheck", strCheck);
        sharedData = getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
        chkshowinorder = (CheckBox) rootView.findViewById(R.id.chkshowinorder);
        edtdesc = (EditText) rootView.findViewById(R.id.edtproductdesc);
        edtname = (EditText) rootView.findViewById(R.id.edtproductgroupname);
        btnsave = (Button) rootView.findViewById(R.id.btnproductgroupadd);

        if (strCheck.equalsIgnoreCase("0"))
            btnsave.setText("Add");
        else
            btnsave.setText("Update");

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (IsDataValid()) {
                    AddGroup post = new AddGroup();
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
            getActivity().setTitle("Create Product Group");
        else
            getActivity().setTitle("Update Product Group");
    }

    /**
     * Both fields must be non-empty, though a lone space passes. On false the click silently does
     * nothing.
     */
    private Boolean IsDataValid() {
        if (edtname.getText().toString().equals(""))
            return false;
        else if (edtdesc.getText().toString().equals(""))
            return false;
        else
            return true;
    }

    public class AddGroup extends AsyncTask<Void, Void, Void> {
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

                // Only update mode sends groupid, from arrProduct.ItemNo; otherwise just the name,
                // description and showgroup flag go out.
                if (strCheck.equalsIgnoreCase("1"))
                    jsnparams.put("groupid", arrProduct.ItemNo);
                jsnparams.put("groupname", edtname.getText().toString());
                jsnparams.put("description", edtdesc.getText().toString());
                jsnparams.put("showgroup", chkshowinorder.isChecked());

                // Builds {itemgroupmaster: {...}, dbName, token} for UserOps.svc/. A reply without
                // an AddNewItemGroupResult object holding Status throws here.
                jsnmainparam.put("itemgroupmaster", jsnparams);
                jsnmainparam.put("dbName", AppFunctions.Databasename);
                jsnmainparam.put("token", AppFunctions.token);

                AppFunctions objapp = new AppFunctions();

                String EventsResult = String.valueOf(objapp.CallWebService("AddNewItemGroup", jsnmainparam, "UserOps.svc/"));
                JSONObject jObject = new JSONObject(EventsResult);
                status = jObject.getJSONObject("AddNewItemGroupResult").getString("Status");

                // Only a Success status stores a message. For any other status strmessage stays ""
                // and onPostExecute shows nothing.
                if (status.equalsIgnoreCase("Success")) {
                    String Message = jObject.getJSONObject("AddNewItemGroupResult").getString("Message");
                    strmessage = Message;

                }

            } catch (Exception e) {
                // Any exception sets failed, including unparsable JSON or a missing key, and every
                // such case is reported as a network failure.
                failed = true;
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On failure the alert shows. The list screen replaces this form only while the dialog
            // is still showing, and that branch dismisses the dialog itself.
            if (failed) {
                objapp.showAlertDialog(getContext(), "Network connection failed. \nPlease check your internet connection and try again.");
                if (pd.isShowing()) {
                    pd.dismiss();
                    Fragment frag = new ProductGroupListFragment();
                    getFragmentManager().beginTransaction().replace(R.id.fframeview, frag).commit();
                }
            }
            // Checked because the failure path may already have dismissed it.
            if (pd.isShowing())
                pd.dismiss();
            // A non-Success status closes the dialog with neither a toast nor an alert.
            if (status.equalsIgnoreCase("Success"))
                Toast.makeText(getContext(), strmessage, Toast.LENGTH_LONG).show();
        }
    }
}
