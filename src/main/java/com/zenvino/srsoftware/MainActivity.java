/*
 * Hosts the app's single-activity shell: a toolbar, a navigation drawer and one fragment container
 * whose content displayFragment and onBackPressed swap. onCreate clears leftover update files,
 * restores the financial-year range from shared preferences, asks for storage permission and shows
 * the home fragment. Drawer selections go through onNavigationItemSelected to displayFragment,
 * which often writes mode values to preferences before building the chosen fragment, and also
 * starts the year picker, the update check and logout. The update flow runs CheckFileAsync to read
 * a remote version number, then DownloadFileAsync to save an APK, checks its signatures against
 * the installed app and hands it to the system installer. Public static fields hold the selected
 * year and date range.
 */
package com.zenvino.srsoftware;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener
{
	/**
	 * Returns true when write access to external storage is already held, or on API levels below
	 * 23. Otherwise it fires an asynchronous permission request with request code 1 and returns
	 * false at once, so false means "asked, not yet answered". The user's answer arrives later in
	 * onRequestPermissionsResult.
	 */
	public boolean isStoragePermissionGranted()
	{
		if (Build.VERSION.SDK_INT >= 23) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {
				Log.v("permit", "Permission is granted");
				return true;
			} else {

				Log.v("permit", "Permission is revoked");
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
				return false;
			}
		}
		else { //permission is automatically granted on sdk<23 upon installation
			Log.v("permit", "Permission is granted");
			return true;
		}
	}

	/**
	 * The request code is ignored, so any permission result lands here. CANWRITEEXTERNEL becomes
	 * true only when the first result is a grant. A denial or an empty result leaves it unchanged.
	 * An empty result happens when the request is interrupted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
			Log.v("permit","Permission: "+permissions[0]+ "was "+grantResults[0]);
			CANWRITEEXTERNEL = true;

		}
	}

	/**
	 * The public static flags here belong to the process, not to this activity instance. They
	 * outlive a recreated activity, are not persisted, and return to these initial values when the
	 * process restarts.
	 */
	public static boolean isRoundOff = false;

	/**
	 * Within this class it is set only by onRequestPermissionsResult. A true return from
	 * isStoragePermissionGranted does not set it, so it stays false when the permission was
	 * already held at launch.
	 */
	public static Boolean CANWRITEEXTERNEL = false;
	/**
	 * Progress bar from the activity layout, hidden after onCreate. The download task and the
	 * year-list task show it and hide it again. updateStatusBar sets its value, and onBackPressed
	 * hides it.
	 */
	public ProgressBar mainprogressbar;

	public static boolean isjobwork = false;

	/**
	 * Sets the bar to the given percentage. Any value above 100 is treated as a finish signal that
	 * resets the bar to 0 and hides it. For example, 101 hides the bar, while 100 leaves it full
	 * and visible.
	 */
	public void updateStatusBar(int porgress)
	{
		mainprogressbar.setProgress(porgress);
		if(porgress>100)
		{
			mainprogressbar.setProgress(0);
			mainprogressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * The first back press on the home fragment arms this flag, and AskExit clears it five seconds
	 * later. A second press while it is armed finishes the activity.
	 */
	Boolean WantToExit=false;
	int IntentCallPermission=0;
	/**
	 * CheckFileAsync writes this on its worker thread. Its onPostExecute reads it, and so does
	 * DownloadFileAsync's dialog text. It stays -1.0 when no line parsed before a failure.
	 */
	Double checkversion = 0.0;
	/**
	 * CheckUpdate fills these from the installed package. It starts the version download only when
	 * the name is non-empty and the code is not -1.
	 */
	String versionName = "";
	int versionCode = -1;

	public static String BillCalType = "Type2";
	/**
	 * Main preferences file. It holds the financial-year range, the IsKhatavahi flag and the Type
	 * string. editor is reassigned with a fresh edit() before each write here, so it refers only
	 * to the latest edit session.
	 */
	SharedPreferences sharedKeys;
	SharedPreferences.Editor editor;
	public static Integer MyState = 0;  // Permanent Keys

	SearchView searchView;

	/**
	 * Supplies the APK folder name, the update URL, the web-service call and the alert dialog used
	 * below.
	 */
	AppFunctions objappfunctions=new AppFunctions();

	public static Boolean PackMultiplication=false;
	public static Boolean IsDiscCal=false;
	public static boolean PackCol = false;
	public static boolean IsDisInPer=false;

	/**
	 * Selected financial year and its date range. onCreate loads them from preferences, and
	 * confirming a year in the change-year dialog replaces them in memory only. The stored copies
	 * change only when the server's year list marks a current year.
	 */
	public static int year=0;
	public static String fromdate="Select Date";
	public static String todate="Select Date";

	/**
	 * Financial years from the last successful server reply. The list is index-aligned with
	 * arrfncyear, so a spinner position picks the matching dates.
	 */
	ArrayList<PartyListRowItem> arrfinyear;

	/**
	 * Start year of each entry as a string, shown in the year spinner.
	 */
	ArrayList<String> arrfncyear;

	/**
	 * Created during activity construction on the main thread, so it posts AskExit to the main
	 * looper.
	 */
	Handler AskExitHandler = new Handler();

	/**
	 * Order matters here. The preferences file must be opened before the year fields are read, and
	 * the progress bar must be looked up before updateStatusBar or any task touches it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Runs before anything else, so an APK left by an earlier update session is removed before
		// a new download can be started.
		cleanupDirectory();
		sharedKeys = getSharedPreferences("DemoShopPrefs",
				Context.MODE_PRIVATE);
		// The computed year is only a fallback, used when no fincyear is stored. fromdate defaults
		// to an empty string, which GetFncYearList reads as "no saved range" when deciding whether
		// to adopt the server's current year.
		year=calculate_FYYear();
		fromdate=sharedKeys.getString("fincfromdate","");
		todate=sharedKeys.getString("finctodate", "");
		year=sharedKeys.getInt("fincyear",year);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		mainprogressbar =(ProgressBar)findViewById(R.id.mainprogressbar);
		mainprogressbar.setProgress(0);
		mainprogressbar.setVisibility(View.GONE);
		setSupportActionBar(toolbar);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		// Draws the drawer toggle icon in the state that matches the drawer's current open or
		// closed position.
		toggle.syncState();
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Installing this listener replaces the view's own inset handling. Returning the insets
		// unchanged means the drawer applies no system-bar padding of its own.
		if (navigationView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			navigationView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					return insets;
				}
			});
		}

		// A false result only means the request was just issued. The dialog below warns the user
		// while the system permission prompt is pending.
		boolean istrue = isStoragePermissionGranted();

		if (!istrue)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Storage permission requiered.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("Sharing may cause termination.")
					.create()
					.show();
		}
		// Goes through the same path as a drawer selection, so the home fragment is also added to
		// the back stack.
		displayFragment(R.id.nav_home);
	}

	/**
	 * Returns the start year of the financial year that contains today, with each year running
	 * April to March. A day in February of year Y gives Y-1, and a day in April of year Y gives Y.
	 * Returns 0 only if parsing fails.
	 */
	public int calculate_FYYear()
	{
		Calendar myCalendar = Calendar.getInstance();
		Date TodayDate = myCalendar.getTime();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String ProcessDate = format.format(TodayDate);

		Date date1=null;

		try {
			// Formatting and parsing today again drops the time of day, so date1 is today at
			// midnight.
			date1 = format.parse(ProcessDate);
			int day = myCalendar.get(Calendar.DAY_OF_MONTH);
			int month = myCalendar.get(Calendar.MONTH) + 1;
			int year = myCalendar.get(Calendar.YEAR);

			// March 31 of the current year at midnight. Both sides are at midnight, so the
			// comparison is by day only, and March 31 itself still counts as the previous year.
			Date date4= format.parse(year+"-"+"03-31");

			return	Boolean.valueOf(!date1.after(date4))? year - 1:year;

		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}


	/**
	 * Hides the soft keyboard for the window that holds view. The combined flags ask the system to
	 * hide it only when it was not shown explicitly or forced.
	 */
	public static void hideKeyboardFrom(Context context, View view)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Reads the installed versionName and versionCode, then starts CheckFileAsync. The later
	 * comparison parses versionName as a double, so "3.1" compares numerically with the downloaded
	 * value. A name that is not a number throws there, and the exception is only logged.
	 */
	void CheckUpdate()
	{
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionName = pInfo.versionName;
		versionCode = pInfo.versionCode;
		if (!versionName.isEmpty() && versionCode != -1) {
			new CheckFileAsync().execute();
		}
	}

	/**
	 * Fetches the remote version file on a background thread and keeps the parsed number in
	 * checkversion. onPostExecute then compares it on the UI thread with the installed versionName
	 * and offers the download.
	 */
	class CheckFileAsync extends AsyncTask<String,String,String>// Downloading check file
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aurl) {
			// Reset before fetching, so a failed request leaves -1.0. onPostExecute reports that
			// value as "unable to check".
			checkversion = -1.0;
			try {
				URL url = null;
				String urlpath = "http://vendor-app.example/app/version.txt";

				// A random query suffix makes each URL distinct, so no intermediate cache can
				// return an old version file.
				urlpath = urlpath + "?" + Math.random();
				try {
					url = new URL(urlpath);
				} catch (MalformedURLException e) {

					e.printStackTrace();
				}

				URLConnection connection = url.openConnection();
				// Disables caching on this connection. The data itself is read through
				// url.openStream(), which opens a separate connection.
				connection.setUseCaches(false);
				connection.connect();
				InputStream input = new BufferedInputStream(url.openStream());
				String line;
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(input));
				try {
					// Every line is parsed, so the value kept is from the last numeric line. A
					// non-numeric line ends the loop through the catch and keeps whatever was
					// parsed before it.
					while ((line = reader.readLine()) != null) {
						checkversion = Double.parseDouble(line);
					}

				} catch (IOException | NumberFormatException e) {
					e.printStackTrace();
				} finally {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
			// The return value is unused; the outcome travels through checkversion.
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// A negative value means nothing was read. Otherwise the prompt appears only when
				// the remote number is strictly greater than the installed one. For example,
				// remote 3.2 against installed 3.1 prompts, while 3.1 against 3.1 shows the
				// up-to-date toast.
				if (checkversion >= 0) {
					if (checkversion <= Double.parseDouble(versionName)) {
						Toast.makeText(getApplicationContext(), "Already Updated Version : " + versionName, Toast.LENGTH_LONG).show();
					} else {
						new AlertDialog.Builder(MainActivity.this)
								.setTitle("Easy 3.0")
								.setMessage("New Version : " + checkversion + "\nWant to Update New App ?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The download starts only after the user confirms.
										new DownloadFileAsync().execute();
									}
								}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "Unable to check for updates.\nPlease connect internet and try again.", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	void cleanupDirectory()         // Delete old files from apk directory
	{
		// Removes only the entries directly inside the folder, and delete() results are ignored. A
		// sub-folder that is not empty would stay.
		File folder = getExternalFilesDir(objappfunctions.ApkDirectory);
		if(folder.isDirectory())
		{
			String[] children = folder.list();
			if(children!=null) {
				for (int i = 0; i < children.length; i++) {
					new File(folder, children[i]).delete();
				}
			}
		}
	}

	/**
	 * Compares the signing certificates of the downloaded archive with those of the installed app
	 * as sets, so order and duplicates do not matter. It returns true only when both sets are
	 * non-empty and equal. Missing archive info, as for an unreadable or truncated file, gives
	 * false, and so does a failed lookup of the app itself.
	 */
	private boolean hasSameSignatures(File apk)
	{
		PackageManager pm = getPackageManager();
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Downloads the update to latest.apk in the APK folder on a background thread, with a dialog
	 * the user cannot dismiss. doInBackground returns null on a download error and a non-null
	 * string otherwise. onPostExecute branches on that result, verifies the file and launches the
	 * installer.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String>
	{
		/**
		 * Built when the task object is created, so the message shows the checkversion read by the
		 * check that came before.
		 */
		Dialog progressDialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("Easy")
				.setMessage("New Version : " + checkversion + "\nDownload in progress please wait...")
				.create();

		View view = new View(getApplicationContext());


		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			mainprogressbar.setVisibility(View.VISIBLE);

			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be cancelled and stays up until onPostExecute dismisses it, which
			// blocks the activity behind it while the download runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... aurl)
		{
			int count;

			File folder = getExternalFilesDir(objappfunctions.ApkDirectory);

			try
			{
				// Creates the folder if it is missing. The download runs only if the folder exists
				// afterwards.
				if (!folder.exists())
					folder.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(folder.exists())
			{
				// The file name is fixed, so each download overwrites the previous one, and
				// onPostExecute looks up the same name.
				File fileName = new File(folder, "latest.apk");

				try {

					URL url = new URL(objappfunctions.APKUpdateUrl);

					URLConnection connection = url.openConnection();
					connection.connect();

					connection.getContentLength();

					// Try-with-resources closes both streams even when read or write throws.
					try (InputStream input = new BufferedInputStream(url.openStream());
						 OutputStream output = new FileOutputStream(fileName)) {

						// 550000 is only the chunk size for each read, and the file may be any
						// length. read() may return fewer bytes than the buffer holds, which is
						// why only count bytes are written each time.
						byte data[] = new byte[550000];



						while ((count = input.read(data)) != -1) {
							output.write(data, 0, count);
						}

						output.flush();
						output.close();
						input.close();
					}

				}
				catch (Exception e)
				{
					// Any network or file error returns null, which onPostExecute reports as a
					// failed download. A partly written latest.apk stays until cleanupDirectory
					// runs at the next launch.
					Log.e("YourApp", "Download failed", e);
					return null;
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String res)
		{

			// The shared progress bar is hidden on both outcomes before branching.
			mainprogressbar.setProgress(0);
			mainprogressbar.setVisibility(View.GONE);
			if (res == null) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Download failed.\nPlease connect internet and try again.", Toast.LENGTH_LONG).show();
				return;
			}
			Toast.makeText(getApplicationContext(), "Download Complete", Toast.LENGTH_LONG).show();
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.dismiss();
			File file = null;
			File folder = getExternalFilesDir(objappfunctions.ApkDirectory);

			if(folder.exists())
			{
				file = new File(folder, "latest.apk");

				// The package goes to the installer only if it is a regular file signed with the
				// same certificates as the running app. Otherwise it is deleted so a later run
				// cannot pick it up.
				if (!file.isFile() || !hasSameSignatures(file)) {
					file.delete();
					Toast.makeText(getApplicationContext(), "Update package could not be verified.", Toast.LENGTH_LONG).show();
					return;
				}

				Intent install = new Intent();
				install.setAction(Intent.ACTION_VIEW);
				// Read permission on the content URI lets the installer open a file that lives in
				// this app's own external storage.
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				install.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				install.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);

				// NEW_TASK is required because the intent is started from the application context
				// rather than from an activity.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The authority must match a FileProvider declared for this package, and that
				// provider's paths must cover the APK folder, or getUriForFile throws.
				install.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".my.package.name.provider", file), "application/vnd.android.package-archive");
				getApplicationContext().startActivity(install);
			}
		}
	}



	void ShowFYDialog()             // Change Year Procedure and Variables
	{
		// Only starts GetFncYearList; the dialog appears after the server replies.
		GetFncYearList FyRecall = new GetFncYearList();
		FyRecall.execute(new Void[0]);
	}

	/**
	 * Fetches the financial-year list from the web service, rebuilds arrfinyear and arrfncyear,
	 * stores the server's current year in preferences and shows a spinner dialog. Confirming a
	 * choice updates the static year range and shows the home fragment again.
	 */
	private class GetFncYearList extends AsyncTask<Void, Void, Void>
	{
		Object result;

		JSONObject jsnparams = new JSONObject();

		/**
		 * Same object as the activity's progress bar, captured when the task is created.
		 */
		ProgressBar pd = mainprogressbar;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			this.cancel(true);
		};

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			pd.setVisibility(View.VISIBLE);
			// Request body: the database name and token from AppFunctions. A failure while adding
			// them is swallowed, and whatever was put is still sent.
			try{
				jsnparams.put("dbName",AppFunctions.Databasename);
				jsnparams.put("token",AppFunctions.token);
			}catch(Exception e){}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// The raw reply is kept in the field result rather than returned. onPostExecute reads
			// it through this.result, because its own parameter of the same name shadows the
			// field.
			result = objappfunctions.CallWebService("GetFinYears", jsnparams, "UserOps.svc/");

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			try{
				// Reset before parsing, so a failed reply leaves the list empty rather than stale.
				arrfinyear=new ArrayList<PartyListRowItem>();
				if(this.result!=null)
				{
					JSONObject jsonrootObject = new JSONObject(String.valueOf(this.result));
					jsonrootObject = jsonrootObject.getJSONObject("GetFinYearsResult");
					// Only a Status of Success, compared case-insensitively, builds the dialog.
					// Any other status shows nothing and just hides the progress bar.
					if(jsonrootObject.getString("Status").equalsIgnoreCase("Success"))
					{
						JSONArray jsonArray = jsonrootObject.getJSONArray("List");
						arrfncyear= new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsnitem = jsonArray.getJSONObject(i);
							// Empty objects are skipped. Both lists are appended together only for
							// kept items, so spinner positions stay aligned with arrfinyear.
							if (jsnitem.length() > 0)
							{
								PartyListRowItem item=new PartyListRowItem();
								item.finYearId=jsnitem.getString("FinYearId");
								item.finFromDate=jsnitem.getString("FromDate");
								item.finToDate=jsnitem.getString("ToDate");
								item.curFinYear=jsnitem.getString("CurrentFinYear");

								// The year is the third slash-separated field of FromDate, so a
								// dd/MM/yyyy value yields its yyyy part. A date with fewer than
								// two slashes or a non-numeric year throws. That lands in the
								// outer catch, which shows the network-failure alert.
								Integer tempyear= Integer.parseInt(item.finFromDate.split("/")[2]);
								// CurrentFinYear arrives as a string, and "true" in any case marks
								// the server's current year. Its range and year are written to
								// preferences for the next launch.
								if(item.curFinYear.equalsIgnoreCase("true"))
								{
									editor = sharedKeys.edit();
									editor.putString("finctodate", item.finToDate);
									editor.putString("fincfromdate", item.finFromDate);
									editor.putInt("fincyear", tempyear);
									editor.commit();
									// The in-memory year switches only while fromdate is empty,
									// that is, when no range was restored at startup or picked
									// since. fromdate and todate themselves are not changed here.
									if (fromdate == null || fromdate.isEmpty())
										year=tempyear;
								}
								arrfinyear.add(item);
								arrfncyear.add(tempyear.toString());
							}
						}
						final Dialog setFy = new Dialog(MainActivity.this);
						setFy.setContentView(R.layout.change_year_dialog);
						final Spinner spnfncyear = (Spinner)setFy.findViewById(R.id.spnfncyear);

						spnfncyear.setAdapter(new SpinnerRefByAdapter(MainActivity.this,arrfncyear));

						// Preselects the spinner entry whose text equals the current year.
						spnfncyear.setSelection(arrfncyear.indexOf(""+year),true);

						Button btnupdate = (Button)setFy.findViewById(R.id.btnupdate);
						Button btnback = (Button)setFy.findViewById(R.id.btnback);

						btnback.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								setFy.dismiss();
							}
						});
						btnupdate.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								try{
									// The spinner text gives the year, and its position picks the
									// matching dates from arrfinyear. This relies on the two lists
									// being built in step. Any failure returns early with the
									// dialog still open.
									Integer tempfncyear=Integer.parseInt(spnfncyear.getSelectedItem().toString());
									todate=arrfinyear.get(spnfncyear.getSelectedItemPosition()).finToDate;
									fromdate=arrfinyear.get(spnfncyear.getSelectedItemPosition()).finFromDate;
									year=tempfncyear;
								}catch(Exception ex){ex.printStackTrace(); return;}
								setFy.dismiss();
								// Shows a fresh home fragment after the new range is set.
								displayFragment(R.id.nav_home);
							}
						});
						setFy.show();
					}
				}
			}
			catch(Exception ex){
				objappfunctions.showAlertDialog(getApplicationContext(), "Network connection failed.\nPlease connect internet and try again.");
			}

			// isShown is true only when the bar and all its ancestors are visible, so a bar
			// already hidden elsewhere is left as it is.
			if(pd.isShown())
				pd.setVisibility(View.GONE);
		}
	}

	/**
	 * Ends the exit window. It is posted five seconds after the first back press and removed if a
	 * second press exits first.
	 */
	Runnable AskExit = new Runnable()
	{
		public void run()
		{
			WantToExit=false;
		}

	};
	/**
	 * Maps the fragment in the container to the screen that comes before it and replaces the
	 * container with a new instance, instead of popping the back stack. These replacements are
	 * committed without addToBackStack. An open drawer is closed first, and a double press within
	 * five seconds on home exits. Editing screens ask before discarding, and any fragment not
	 * listed falls through to the default back handling.
	 */
	@Override
	public void onBackPressed()
	{
		mainprogressbar.setVisibility(View.INVISIBLE);
		// The fragment currently in the container picks the branch, and the first matching
		// instanceof test wins.
		Fragment fment=getSupportFragmentManager().findFragmentById(R.id.fframeview);
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		}
		else if(fment instanceof HomeFragment)
		{
			// Second press while armed: the pending reset is cancelled and the activity finishes.
			if(WantToExit)
			{
				AskExitHandler.removeCallbacks(AskExit);
				finish();
				return;
			}
			WantToExit=true;
			Toast.makeText(this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
			// After 5000 ms AskExit disarms the flag. Presses further apart than five seconds each
			// just show the toast again.
			AskExitHandler.postDelayed(AskExit, 5000);
		}
		else if(fment instanceof CityListFragment)
		{
			Fragment fragment = new HomeFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof TransporFragment)
		{
			Fragment fragment = new TransportListFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof TransportListFragment)
		{
			Fragment fragment = new HomeFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof PartyListFragment)
		{
			Fragment fragment = new HomeFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof CreatePartyFragment)
		{
			// Returns to the party list in Sale mode, with the same arguments the drawer uses to
			// open it.
			Fragment fragment = PartyListFragment.newInstance("Sale","Sale");
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof ProductFragment)
		{
			Fragment fragment = new HomeFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof ProductListFragment)
		{
			Fragment fragment = new ProductFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof CreateProductFragment)
		{
			Fragment fragment = new ProductListFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof ProductGroupListFragment)
		{
			Fragment fragment = new ProductFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof CreateProductGroupFragment)
		{
			Fragment fragment = new ProductGroupListFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof ProductCompanyListFragment)
		{
			Fragment fragment = new ProductFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof CreateProductCompanyFragment)
		{
			Fragment fragment = new ProductCompanyListFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof CreateProductionEnteryFragment)
		{
			Fragment fragment = new ProductionEnteryListFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof JobworkReportPDFView)
		{
			CreateProductionReportFragment pdf = CreateProductionReportFragment.newInstance("0");
			FragmentManager manager = getSupportFragmentManager();
			manager.beginTransaction().replace(R.id.fframeview, pdf).commit();

		}
		else if(fment instanceof CreateProductionEnteryJobWorkerFragment)
		{
			// The production wizard steps carry a strCheck type string. Going back passes it on,
			// so the previous step opens in the same mode.
			String type = ((CreateProductionEnteryJobWorkerFragment) fment).strCheck;
			Fragment fragment = CreateProductionEnterySecondstepFragment.newInstance(type);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof CreateProductionEnterySecondstepFragment)
		{
			String type = ((CreateProductionEnterySecondstepFragment) fment).strCheck;
			 // Rebuilds the first step with the type plus CreateProductionEnteryFragment's static
			 // updatedata and arrProItem.
			 Fragment fragment = CreateProductionEnteryFragment.newInstance(type,CreateProductionEnteryFragment.updatedata,CreateProductionEnteryFragment.arrProItem,true);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof ProductionEnteryListFragment)
		{
			Fragment fragment = new HomeFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof ProductionFragment)
		{
			Fragment fragment = new HomeFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof ProductionItemListFragment)
		{
			Fragment fragment = new ProductionFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof CreateProductionFragment)
		{
			Fragment fragment = new ProductionItemListFragment();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, fragment)
					.commit();
		}
		else if(fment instanceof PaymentAmountFragment)
		{
			// Payment entry returns to the receipt list in payment mode, selected through the type
			// argument.
			ListOfReciept myreceipt = new ListOfReciept();
			Bundle args = new Bundle();
			args.putString("type","payment");
			myreceipt.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, myreceipt)
					.commit();
		}
		else if(fment instanceof UpdatePurchaseBillFragmentMain)
		{
			// Editing screens confirm before leaving. Only Yes replaces the fragment; No closes
			// the dialog and stays on the current screen.
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = new HomeFragment();
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction().replace(R.id.fframeview, fragment).commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof CreteBillFragmentMain)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();

							// Resets the bill mode in the main preferences before showing the city
							// list. The list's report and type come from the second preferences
							// file, which nav_createbill fills with Sale Bill and Sale.
							editor=sharedKeys.edit();
							editor.putBoolean("IsKhatavahi",false);
							editor.putString("Type","Sale");
							editor.commit();
							AppFunctions objappfunctions = new AppFunctions();
							// fment is effectively final, which lets this callback read it after
							// onBackPressed has returned.
							SharedPreferences sharedPrefs = fment.getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE);
							Fragment fragment = CityListFragment.newInstance(sharedPrefs.getString("strReport",""), sharedPrefs.getString("strType",""));

							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction().replace(R.id.fframeview, fragment).commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof CreateBillAddItems)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment;
							// The static isupdate flag decides the target. In update mode the bill
							// screen reopens for the selected bill number and its own isupdate is
							// set; otherwise a blank new bill opens.
							if(CreateBillAddItems.isupdate)
							{
								String strReport = fment.getActivity().getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE).getString("strReport","");
								fragment = CreteBillFragmentMain.newInstance(((CreateBillAddItems)fment).selectedbill.billno,strReport);
								CreteBillFragmentMain.isupdate = true;
							}
							else
								fragment = CreteBillFragmentMain.newInstance();
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof CreateBillFinishingFragment)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							// Goes back one step to the item screen with the same bill and update
							// flag.
							Fragment fragment = CreateBillAddItems.newInstance(((CreateBillFinishingFragment)fment).selectedbill, ((CreateBillFinishingFragment)fment).isupdate);
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof CreatePurchaseBillFragmentMain)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = new HomeFragment();
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof CreatePurchaseBillAddItems)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = CreatePurchaseBillFragmentMain.newInstance();
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof CreatePurchaseBillFinishingFragment)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = CreatePurchaseBillAddItems.newInstance(((CreatePurchaseBillFinishingFragment)fment).selectedbill);
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof UpdateBillFragmentMain)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = new HomeFragment();
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof UpdatePurchaseBillAddItems)
		{
			// Update flows step back the same way: the item screen returns to its bill screen with
			// the same mybill, and the finishing screen returns to the item screen with
			// selectedbill and objmybill.
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = UpdatePurchaseBillFragmentMain.newInstance(((UpdatePurchaseBillAddItems)fment).mybill);
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof UpdateBillAddItems)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = UpdateBillFragmentMain.newInstance(((UpdateBillAddItems)fment).mybill);
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof UpdatePurchaseBillFinishingFragment)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = UpdatePurchaseBillAddItems.newInstance(((UpdatePurchaseBillFinishingFragment)fment).selectedbill, ((UpdatePurchaseBillFinishingFragment)fment).objmybill);
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof UpdateBillFinishingFragment)
		{
			new AlertDialog.Builder(MainActivity.this)
					.setTitle("Discard Changes ?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
							Fragment fragment = UpdateBillAddItems.newInstance(((UpdateBillFinishingFragment)fment).selectedbill, ((UpdateBillFinishingFragment)fment).objmybill);
							FragmentManager fragmentManager = getSupportFragmentManager();
							fragmentManager.beginTransaction()
									.replace(R.id.fframeview, fragment)
									.commit();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					})
					.setMessage("All changes will be discarded do you want to proceed ?")
					.create().show();
		}
		else if(fment instanceof ListOfReciept)
		{
			Fragment fragment2 = new HomeFragment();
			FragmentManager fragmentManager2 = getSupportFragmentManager();
			fragmentManager2.beginTransaction()
					.replace(R.id.fframeview, fragment2)
					.commit();
		}
		else if(fment instanceof RecieveAmountFragment)
		{
			ListOfReciept myreceipt = new ListOfReciept();
			Bundle args = new Bundle();
			args.putString("type","receipt");
			myreceipt.setArguments(args);
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, myreceipt)
					.commit();
		}
		else if (fment instanceof ViewReceipt)
		{
			// Returns to the list in payment mode only when strviewtype equals payment. Otherwise
			// the list is given no type argument.
			ListOfReciept myreceiptlist = ListOfReciept.newInstance();
			String viewType  =  ((ViewReceipt) fment).strviewtype;
			if("payment".equals(viewType))
			{
				Bundle args = new Bundle();
				args.putString("type","payment");
				myreceiptlist.setArguments(args);
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction()
					.replace(R.id.fframeview, myreceiptlist)
					.commit();
		}
		else
		{
			// Fallback for any other fragment. It drops a pending exit reset and lets the default
			// handling pop the back stack or finish the activity.
			try {
				AskExitHandler.removeCallbacks(AskExit);
			}  catch (Exception ex) { }
			super.onBackPressed();
		}
	}


	/**
	 * Wires the toolbar search item, where queries are only logged. Submitting also collapses the
	 * search view and returns false, so the view's default submit handling still runs.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.main, menu);

		final MenuItem myActionMenuItem = menu.findItem( R.id.action_search);

		 searchView = (SearchView) myActionMenuItem.getActionView();

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				Log.v("search",query);
				// Iconifying and then collapsing the action item returns the toolbar to its plain
				// state after a submit.
				if(!searchView.isIconified())
				{
					searchView.setIconified(true);
				}

				myActionMenuItem.collapseActionView();
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				Log.v("search",newText);
				return false;
			}
		});

		return true;
	}



	/**
	 * Every drawer item goes through displayFragment. Returning true marks the item as selected.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{

		displayFragment(item.getItemId());

		return true;
	}

	/**
	 * Maps a drawer item id to an action. Most items build a fragment, many after writing
	 * IsKhatavahi and Type to the main preferences. The change-year, update and logout items run
	 * an action and leave the fragment null. A non-null fragment replaces the container and joins
	 * the back stack, and the drawer is closed in every case.
	 */
	public void displayFragment(int id)
	{
		Fragment fragment = null;
		FragmentManager fragmentManager = null;
		switch (id) {
			case R.id.nav_home:
				fragment = new HomeFragment();
				break;
			case R.id.nav_party:
				// Written before opening the party list, so a true value left by the Khatavahi
				// item does not carry over.
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.commit();
				fragment = PartyListFragment.newInstance("Sale","Sale");
				break;
			case R.id.nav_product:
				fragment = ProductFragment.newInstance();
				break;
			case R.id.nav_addtransport:
				fragment = new TransportListFragment();
				break;
			case R.id.nav_pendingbill:
				fragment = PendingBillFragment.newInstance("Sale Pending Bill","Sale");
				break;
			case R.id.nav_pendingpurchasebill:
				fragment = PendingBillFragment.newInstance("Purchase Pending Bill","Purchase");
				break;
			case R.id.nav_khatavahi:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",true);
				editor.commit();
				// The only item here that sets IsKhatavahi to true. nav_purchase_khatavahi leaves
				// the flag as it was.
				fragment =	CityListFragment.newInstance("Sale Khatavahi", "Sale");
				break;
			case R.id.nav_partycollection:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.commit();
				fragment = PartCollectionFragment.newInstance("Sale Party Collection","Sale");
				break;
			case R.id.nav_seebill:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.putString("Type","Sale");
				editor.commit();
				fragment =	CityListFragment.newInstance("Sale Bill", "Sale");
				break;
			case R.id.nav_Quotation:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.putString("Type","Sale");
				editor.commit();
				fragment =	CityListFragment.newInstance("Quotation", "Quotation");
				break;
			case R.id.nav_orderPurchase:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.putString("Type","Sale");
				editor.commit();
				fragment =	CityListFragment.newInstance("Purchase Order", "Purchase Order");
				break;
			case R.id.nav_createbill:
				// Seeds the second preferences file with the report and type that onBackPressed
				// reads to rebuild the city list after a bill is discarded.
				getSharedPreferences("AshokStoreEasy", Context.MODE_PRIVATE).edit()
						.putString("strReport", "Sale Bill").putString("strType", "Sale").commit();
				fragment = CreteBillFragmentMain.newInstance();
				break;
			case R.id.nav_createpurchasebill:
				fragment = CreatePurchaseBillFragmentMain.newInstance();
				break;
			case R.id.nav_order:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.putString("Type", "Sale");
				editor.commit();
				fragment =	CityListFragment.newInstance("Order","Order");
				break;
			case R.id.nav_purchasereturn:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.commit();
				fragment = CityListFragment.newInstance("Purchase Return","Purchase");
				break;
			case R.id.nav_totalsale:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.commit();
				fragment = TotalSaleFragment.newInstance("Total Sale","Sale");
				break;
			case R.id.nav_totalpurchase:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.commit();
				fragment = TotalSaleFragment.newInstance("Total Purchase","Purchase");
				break;
			case R.id.nav_stockregister:
				fragment = new StockRegister();
				break;
			case R.id.nav_purchase_bill:  // Purchase Bill Started
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.commit();
				fragment =	CityListFragment.newInstance("Purchase Bill", "Purchase");
				break;
			case R.id.nav_purchase_partycollection:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.commit();
				fragment = PartCollectionFragment.newInstance("Purchase Party Collection","Purchase");
				break;
			case R.id.nav_purchase_khatavahi:
				fragment =	CityListFragment.newInstance("Purchase Khatavahi", "Purchase");
				break;
			case R.id.nav_production:
				fragment = ProductionFragment.newInstance();
				break;
			case R.id.nav_receipt:
				// Receipts and payments share ListOfReciept, and the type argument chooses the
				// mode.
				fragment = ListOfReciept.newInstance();
				Bundle args = new Bundle();
				args.putString("type","receipt");
				fragment.setArguments(args);
				break;
			case R.id.nav_payment:
				fragment = ListOfReciept.newInstance();
				Bundle argspay = new Bundle();
				argspay.putString("type","payment");
				fragment.setArguments(argspay);
				break;
			case R.id.nav_cashbook:
				fragment = new CashbookFragment() ;
				break;
			case R.id.nav_bankbook:
				fragment = new BankBookFragment();
				break;
			case R.id.nav_passbook:
				fragment = PassBookFragment.newInstance();
				break;
			case R.id.nav_saleregister:
				fragment = SaleRegister.newInstance("Sale","Sale");
				break;
			case R.id.nav_salereturn:
				editor=sharedKeys.edit();
				editor.putBoolean("IsKhatavahi",false);
				editor.putString("Type","Sale Return");
				editor.commit();
				fragment = CityListFragment.newInstance("Sale Return","Sale");
				break;
			// Opens the year picker asynchronously. No fragment is set, so the current screen
			// stays until a year is confirmed.
			case R.id.nav_change_year:
				ShowFYDialog();
				break;
			case R.id.nav_update:
				CheckUpdate();
				break;
			// Clears the main preferences, including the saved year range, and resets the static
			// login state. It then starts the login screen in a new task and finishes this
			// activity. Control still falls through to close the drawer below.
			case R.id.nav_logout:
				HomeFragment.Cmpname = "";
				SharedPreferences sharedPreferences = this.getSharedPreferences("DemoShopPrefs", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.clear();
				editor.commit();
				AppFunctions.Databasename="";
				AppFunctions.MainUri = "http://vendor-app.example/";
				Intent i = new Intent(this,Login_Activity.class);
				// NO_HISTORY keeps the login screen off the back stack once the user leaves it.
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				finish();
				break;

		}
		if (fragment != null) {
			fragmentManager = getSupportFragmentManager();

			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Pushing each drawer screen onto the back stack under the name Home lets
			// onBackPressed's fallback branch pop back to the previous screen.
			ft.replace(R.id.fframeview, fragment)
					.addToBackStack("Home");
			ft.commit();
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
	}
}
