/*
 * Form to add or update a transport record: name, Gujarati name, address, contact number, owner
 * and a transport id that must be empty or match a fixed 15-character pattern. In update mode the
 * fields are prefilled from DataParty and transno carries its tr_no; in add mode transno is -1.
 * The button runs IsDataValid, and only if that passes does AddTransport send the record with the
 * database name and token to the AddNewTransport service. It then shows the returned message.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class TransporFragment extends Fragment {
    EditText edtname,edtaddress,edtcontnumber,edtowner,edtnameguj,edttranid;
    Button btnadd;
    /**
     * -1 marks a new record and is sent as tr_no "-1".
     */
    Integer transno = -1;
    AddTransport addTransport;
    TransportListRowItem DataParty;
    /**
     * A value of "-1" selects add mode; any other value selects update mode, its button text and
     * its title.
     */
    String strCheck = new String();
    AppFunctions objappfunctions = new AppFunctions();

    public TransporFragment() {

    }

    public static TransporFragment newInstance() {

        Bundle args = new Bundle();
        TransporFragment fragment = new TransporFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static TransporFragment newInstance(String str) {

        Bundle args = new Bundle();
        TransporFragment fragment = new TransporFragment();
        fragment.setArguments(args);
        fragment.strCheck = str;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.transport_fragment, null, false);
        edtname = (EditText) v.findViewById(R.id.edtname);
        edtnameguj = (EditText) v.findViewById(R.id.edtnameguj);

        edtaddress = (EditText) v.findViewById(R.id.edtaddress);
        edtcontnumber = (EditText) v.findViewById(R.id.edtcontactno);
        edtowner = (EditText) v.findViewById(R.id.edtowner);
        edttranid = (EditText) v.findViewById(R.id.edttransid);
        btnadd = (Button) v.findViewById(R.id.btnAdd);

        // Concatenating with "" turns numeric fields into text; a null field would show as the
        // text "null".
        if(!strCheck.equals("-1"))
        {
            btnadd.setText("UPDATE");
            transno = DataParty.tr_no;
            edtname.setText(""+DataParty.tr_name);
            edtnameguj.setText(""+DataParty.tr_name_guj);
            edtowner.setText(""+DataParty.owener_name);
            edtcontnumber.setText(""+DataParty.tr_cono);
            edtaddress.setText(""+DataParty.tr_add);
            edttranid.setText(""+DataParty.tr_id);
        }
        else
        {
            btnadd.setText("ADD");
            transno = -1;
        }
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is sent unless every check in IsDataValid passes.
                if(IsDataValid())
                {
                    new AddTransport().execute();
                }
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(strCheck.equals("-1"))
        {
            getActivity().setTitle("Add Transport");
        }
        else
        {
            getActivity().setTitle("Update Transport");
        }
        setHasOptionsMenu(true);
    }
    private class AddTransport extends AsyncTask<Void, Void, Void> {
        Object result;
        JSONObject jsnparams = new JSONObject();
        /**
         * Read when the task is constructed, so the host activity must be a MainActivity.
         */
        ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
            addTransport.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setVisibility(View.VISIBLE);

            try {
                JSONObject objTransport = new JSONObject();

                // tr_no goes as a string, e.g. "-1" for a new record; the service tells add from
                // update by this value.
                objTransport.put("tr_no", transno+"");
                objTransport.put("tr_name", edtname.getText().toString());
                objTransport.put("tr_add",edtaddress.getText().toString());
                objTransport.put("tr_cono", edtcontnumber.getText().toString());
                objTransport.put("tr_name_guj", edtnameguj.getText().toString());
                objTransport.put("owener_name", edtowner.getText().toString());
                objTransport.put("tr_id", edttranid.getText().toString());


                jsnparams.put("transport", objTransport);
                jsnparams.put("dbName", AppFunctions.Databasename);
                jsnparams.put("token", AppFunctions.token);

            } catch (Exception e) {
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            result = objappfunctions.CallWebService(
                    "AddNewTransport", jsnparams, "UserOps.svc/");
            return null;
        }

        @Override
        protected void onPostExecute(Void feed) {
            try {
                // A null result shows "Data Not Found" instead of being parsed.
                if (result == null || result == "") {
                    objappfunctions.showAlertDialog(getActivity(), "Data Not Found");
                } else {
                    JSONObject objjson = new JSONObject(String.valueOf(result));
                    JSONObject object = objjson
                            .getJSONObject("AddNewTransportResult");
                    // With a status other than Success nothing is shown, and only the progress bar
                    // is hidden.
                    if (object.getString("Status").equalsIgnoreCase("Success")) {
                        String strmessage = object.getString("Message");

                        // A failure to build or show the success dialog is ignored and does not
                        // reach the network alert below.
                        try {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Success").setMessage(strmessage)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }catch (Exception e)
                        {

                        }
                    }
                }

            } catch (Exception e) {
                // Any parse failure of the response ends here with the network message.
                objappfunctions.showAlertDialog(getActivity(), "Network connection failed.\nPlease connect internet and try again.");
                e.printStackTrace();
            }
            // Hidden on every path once the response is handled.
            if (pd.isShown()) {
                pd.setVisibility(View.GONE);
            }

        }

        ;
    }
    /**
     * The transport id must be empty or match 2 digits, 5 uppercase letters, 4 digits, 1 letter, 1
     * digit, Z and 1 letter or digit, e.g. "22ABCDE1234F1Z5". Then the other five fields must be
     * non-empty. A bad id shows a toast; an empty field just returns false with no message.
     */
    private Boolean IsDataValid() {
        Boolean IsValid = false;

        if(edttranid.getText().toString().equals("") || Pattern.matches("\\d{2}[A-Z]{5}\\d{4}[A-Z]{1}\\d[Z]{1}[A-Z\\d]{1}",edttranid.getText().toString()))
        {
            if(edtname.getText().toString().equals("")){

            }else if(edtaddress.getText().toString().equals("")){

            }else if(edtcontnumber.getText().toString().equals("")){

            }else if(edtnameguj.getText().toString().equals("")){

            }else if(edtowner.getText().toString().equals("")){

            }else {
                IsValid = true;
            }
        }
        else
        {
            Toast.makeText(getContext(), "Invalid GSTNO",Toast.LENGTH_LONG).show();
        }
        return IsValid;
    }
}
