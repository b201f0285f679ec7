/*
 * Login screen that fills in the company and user names kept from the last successful login. After
 * checking the fields, Authenticate sends them to the DoWebLogin service. On success the session
 * token, database name, online type and API address are stored in AppFunctions' static fields, and
 * MainActivity takes over. Other buttons call the helpline or open the company website.
 */
package com.zenvino.srsoftware;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends AppCompatActivity {
    Button btncompanywebsite;
    EditText edtpassword, edtcompanyname, edtusername;
    Button btnlogin;
    SharedPreferences myshared;
    AppFunctions objAppfAppFunctions = new AppFunctions();
    String strPassword = "", strusername = "", strcompanyname = "";
    Boolean IsAutoLoginSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        btncompanywebsite = findViewById(R.id.btnwebsite);
        edtpassword = findViewById(R.id.edtpassword);
        edtcompanyname = findViewById(R.id.edtcompanyid);
        edtusername = findViewById(R.id.edtusername);
        btnlogin = findViewById(R.id.btnlogin);


        // The password box reads "passwrd", but a successful login removes that key, so after one
        // success the box starts empty.
        myshared = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        edtcompanyname.setText(myshared.getString("companyname", ""));
        edtusername.setText(myshared.getString("userName", ""));
        edtpassword.setText(myshared.getString("passwrd", ""));

        Button btnhelpline = findViewById(R.id.btnhelpline);
        btnhelpline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the call permission, a tap only requests it and returns; the call is
                // placed on a later tap once permission is granted.
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100123"));
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Login_Activity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                startActivity(callIntent);
            }
        });
        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsDataValid()) {
                    // The database name and base address are reset before each attempt, so the
                    // login request always uses the default endpoint; a successful reply
                    // overwrites both.
                    AppFunctions.Databasename = "";
                    AppFunctions.MainUri = "http://vendor.example/";
                    strusername = edtusername.getText().toString();
                    strcompanyname = edtcompanyname.getText().toString();
                    // The field values are captured here, on the UI thread, and the task builds
                    // its request from these copies.
                    strPassword = edtpassword.getText().toString();
                    Authenticate authenticate = new Authenticate();
                    authenticate.execute();
                }
            }
        });

        btncompanywebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://vendor.example"));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Checks password, company and user in that order and marks only the first empty one; with all
     * three empty, only the password box shows an error.
     */
    public boolean IsDataValid() {
        if (edtpassword.length() <= 0) {
            edtpassword.setError("Required!!");
            return false;
        } else if (edtcompanyname.length() <= 0) {
            edtcompanyname.setError("Required!!");
            return false;
        } else if (edtusername.length() <= 0) {
            edtusername.setError("Required!!");
            return false;
        }
        return true;
    }

    /**
     * Runs the login call off the UI thread; the dialog cannot be cancelled, so the user waits
     * until onPostExecute dismisses it.
     */
    public class Authenticate extends AsyncTask<Void, Integer, Void> {
        ProgressDialog pd = new ProgressDialog(Login_Activity.this);
        JSONObject jsnparams = new JSONObject();
        String strResult = "";

        @Override
        protected void onPreExecute() {
            this.pd.setTitle("Authenticating");
            this.pd.setMessage("Please wait...");
            try {
                jsnparams = null;
                jsnparams = new JSONObject();
                jsnparams.put("CompCode", strcompanyname);
                jsnparams.put("Username", strusername);
                jsnparams.put("password", strPassword);
                // The database name is sent empty because the server supplies it in the reply.
                jsnparams.put("dbName", "");
                pd.show();
                this.pd.setCancelable(false);
                this.pd.setCanceledOnTouchOutside(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            strResult = String.valueOf(objAppfAppFunctions.CallWebService("DoWebLogin", jsnparams, "UserOps.svc/"));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty reply skips parsing; the dialog is dismissed here because of the early
            // return.
            if (strResult.isEmpty()) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                objAppfAppFunctions.showAlertDialog(Login_Activity.this, "Something went wrong.\nWhile Fatching Data");
                return;
            }
            try {
                JSONObject objresult = new JSONObject(strResult);
                objresult = objresult.getJSONObject("DoWebLoginResult");
                // Success logs in, Error shows the server's own message, and any other status
                // shows a generic invalid-credentials alert.
                if (objresult.getString("Status").equalsIgnoreCase("Success")) {
                    //Saving the company and user name; the password is not kept on the device
                    SharedPreferences.Editor editor = myshared.edit();
                    editor.remove("passwrd");
                    editor.putString("userName", strusername);
                    editor.putString("companyname", strcompanyname);
                    editor.commit();
                    //Session token and connection details returned by the server
                    AppFunctions.token = objresult.getString("Message");
                    AppFunctions.Databasename = objresult.getString("DbName");
                    AppFunctions.OnlineType = objresult.getString("OnlineType");
                    AppFunctions.MainUri = objresult.getString("ApiUrl");

                    Intent mainactivity = new Intent(Login_Activity.this, MainActivity.class);
                    // Clearing the task and calling finish keeps Back from returning to this login
                    // screen.
                    mainactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainactivity);
                    finish();
                } else if (objresult.getString("Status").equalsIgnoreCase("Error")) {
                    objAppfAppFunctions.showAlertDialog(Login_Activity.this, objresult.getString("Message"));
                } else {
                    objAppfAppFunctions.showAlertDialog(Login_Activity.this, "Invalid creditials");
                }
            } catch (Exception jsone) {
                objAppfAppFunctions.showAlertDialog(Login_Activity.this, "Network connection failed. \nPlease check your internet connection and try again.");
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
}
