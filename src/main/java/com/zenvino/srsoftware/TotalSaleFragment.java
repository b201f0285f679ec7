/*
 * Builds the filter screen for a total sale, sale return, purchase or purchase return report: a
 * type spinner, a city spinner, a party spinner and from/to date fields. When the view is created,
 * GetPartyList calls the GetPartyList web service with the year, the current type and the token.
 * It fills Cities from the response, and each city carries its own JSON array of parties; picking
 * a city rebuilds Parties from that array. Dates come from DateDialog, which writes into the
 * static text views and static pass strings of this class. The show button saves city, party and
 * dates to shared preferences and starts TotalSaleActivity with the type as extras.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ProgressBar;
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

public class TotalSaleFragment extends Fragment {

	Spinner spnParties,spnCities,spntotaltype;
	/**
	 * Index 0 is the "All" entry added after a successful load; the other entries are cities with
	 * at least one party, and partyid holds the city name.
	 */
	ArrayList<PartyListRowItem> Cities = new ArrayList<PartyListRowItem>();
	/**
	 * Replaced, not cleared, on each city selection; index 0 is "All", so party spinner positions
	 * map straight to this list.
	 */
	ArrayList<PartyListRowItem> Parties = new ArrayList<PartyListRowItem>();
	/**
	 * Holds the four report kinds added in newInstance; type spinner positions index into it.
	 */
	ArrayList<String> Type=new ArrayList<>();
	ImageButton btnselectdatefrom,btnselectdateto;
	PartyListSpinnerAdapter dataAdapter;
	Button btnshowtotalsale;
	AppFunctions objAppFunctions = new AppFunctions();
	/**
	 * These stay empty strings until a spinner reports a selection, and they are what the show
	 * button saves to preferences.
	 */
	String SelectedCityId = "", SelectedPartyId = "",SelectedType="";
	SpinnerRefByAdapter totaltypeadapter;
	SharedPreferences sharedKeys;
	SharedPreferences.Editor editor;
	/**
	 * strType is the currently chosen report kind and is sent as viewFor in the party request;
	 * strReport is only used as the activity title.
	 */
	String strType = "",strReport = "";
	/**
	 * Static so the static nested DateDialog can write the picked date into them; they refer to
	 * the most recently created view.
	 */
	public static TextView txtDatefrom,txtdateto;
	/**
	 * passdatefrom and passdateto hold the picked dates as yyyy-MM-dd, set only by DateDialog.
	 */
	public static String   showdateto,showdatefrom,passdatefrom, passdateto;
	/**
	 * DateDialog writes to the from field for this code; any other code, such as 2, writes to the
	 * to field.
	 */
	static final int DATE_FROM = 1;
	/**
	 * Scratch value for DateDialog's formatting, reset to empty on each view creation.
	 */
	public static String strdate;
	public TotalSaleFragment() {
	}

	/**
	 * Report name and type are set on the instance fields, not in the arguments bundle; Type is
	 * only filled here, so the no-argument constructor leaves the type list empty.
	 */
	public static TotalSaleFragment newInstance(String strReport,String strType) {
		Bundle args = new Bundle();
		TotalSaleFragment fragment = new TotalSaleFragment();
		fragment.setArguments(args);
		fragment.strReport = strReport;
		fragment.strType=strType;
		fragment.Type.add("Sale");
		fragment.Type.add("Sale Return");
		fragment.Type.add("Purchase");
		fragment.Type.add("Purchase Return");
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.total_sale_fragment, null);
		txtDatefrom = (TextView)view.findViewById(R.id.txtdatefrom);
		txtdateto=(TextView)view.findViewById(R.id.txtdateto);

		btnselectdatefrom=(ImageButton)view.findViewById(R.id.btnselectdatefrom);
		btnselectdateto=(ImageButton)view.findViewById(R.id.btnselectdateto);

		spnCities = (Spinner) view.findViewById(R.id.spncity);
		spntotaltype=(Spinner)view.findViewById(R.id.spntotaltype);
		spnParties = (Spinner) view.findViewById(R.id.spnParty);
		btnshowtotalsale = (Button) view.findViewById(R.id.btnShowTotalSale);
		
		// The show button saves its filters in this preferences file.
		sharedKeys = getActivity().getSharedPreferences(
				"DemoShopPrefs", Context.MODE_PRIVATE);

		strdate="";

		// Both dates start from MainActivity's fromdate and todate values.
		txtDatefrom.setText(MainActivity.fromdate);
		txtdateto.setText(MainActivity.todate);

		txtDatefrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The from field and the from button open the same dialog with code DATE_FROM.
				DialogFragment datefrom = DateDialog.newInstance(DATE_FROM);
				datefrom.setTargetFragment(TotalSaleFragment.this, DATE_FROM);
				datefrom.show(getFragmentManager(), "Date");
			}
		});
		txtdateto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 2 makes DateDialog write into txtdateto; both dialogs use DATE_FROM as the
				// request code, so the dialog's own resultcode is what tells the fields apart.
				DialogFragment todate = DateDialog.newInstance(2);
				todate.setTargetFragment(TotalSaleFragment.this, DATE_FROM);
				todate.show(getFragmentManager(), "To");

			}
		});

		btnselectdateto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment todate = DateDialog.newInstance(2);
				todate.setTargetFragment(TotalSaleFragment.this, DATE_FROM);
				todate.show(getFragmentManager(), "To");
			}
		});
		btnselectdatefrom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DialogFragment datefrom = DateDialog.newInstance(DATE_FROM);
				datefrom.setTargetFragment(TotalSaleFragment.this, DATE_FROM);
				datefrom.show(getFragmentManager(), "Date");
			}
		});

		btnshowtotalsale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					// Taken at click time, so the Type and ReportType extras always carry the same
					// value.
					String strReportType = strType;
					
					// commit writes synchronously, so the values are stored before
					// TotalSaleActivity is started below.
					editor = sharedKeys.edit();
					editor.putString("partycity", SelectedCityId);
					editor.putString("partyid", SelectedPartyId);
					// Saved as the displayed text, which is dd-MMM-yyyy after a pick, not the
					// yyyy-MM-dd pass strings.
					editor.putString("TotalSaleDateFrom", txtDatefrom.getText().toString());
					editor.putString("TotalSaleDateTo", txtdateto.getText().toString());
					editor.commit();
					
					Intent intent = new Intent(getActivity(),
							TotalSaleActivity.class);
					
					Bundle b = new Bundle();
					b.putString("Type", strType);
					b.putString("ReportType", strReportType);
					intent.putExtras(b);
					getActivity().startActivity(intent);
			}
		});

		spnParties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
					long id) {

				// The position indexes Parties, the same list given to the current party adapter.
				SelectedPartyId = Parties.get(position).partyid;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
			
		});

		totaltypeadapter=new SpinnerRefByAdapter(getActivity(), Type);

		spntotaltype.setAdapter(totaltypeadapter);
		// Preselects the type passed to newInstance.
		spntotaltype.setSelection(Type.indexOf(strType));
		spntotaltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int position,
									   long id) {


				// A type other than strType reloads the city and party lists for it; the first
				// report of the starting type does not.
				SelectedType = Type.get(position);
				if(!SelectedType.equals(strType)){
					strType=SelectedType;
					new GetPartyList().execute();
				}
				// The label follows the selection, e.g. "Show Total Sale Return".
				btnshowtotalsale.setText("Show Total "+strType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		spnCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				try {
					// partyid here is the city name, or "All" at position 0.
					SelectedCityId = Cities.get(position).partyid;
					Parties = new ArrayList<PartyListRowItem>();
					// Position 0 is the "All" city, whose party array is empty, so only the "All"
					// party is offered. Other positions add the same "All" entry and then each
					// party of that city; a city with two parties gives three entries.
					if (position == 0) {
						PartyListRowItem item = new PartyListRowItem();
						item.jsnparties = new JSONArray();
						item.partyname = "All";
						item.partyid="All";
						Parties.add(0, item);
					} else {
						PartyListRowItem item = new PartyListRowItem();
						item.jsnparties = new JSONArray();
						item.partyname = "All";
						item.partyid="All";
						Parties.add(0, item);
						for (int i = 0; i < Cities.get(position).jsnparties.length(); i++) {
							JSONObject objparty = Cities.get(position).jsnparties
									.getJSONObject(i);
							PartyListRowItem objpartylist = new PartyListRowItem();
							objpartylist.partyid = objparty
									.getString("PartyId");
							objpartylist.partyname = objparty
									.getString("PartyName");
							Parties.add(objpartylist);
						}
						
					}

					// A new adapter is built each time, so the party spinner shows the new list
					// starting from "All".
					PartyListSpinnerAdapter dataAdapter1 = new PartyListSpinnerAdapter(
							getActivity(), Parties,R.color.listviewitem2);
					spnParties.setAdapter(dataAdapter1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		});

		// Initial load of cities and parties for the starting type.
		new GetPartyList().execute();
		
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Sets the from field to 1 April of the year before the current date's third dash-separated
	 * part; for a part of 2024 it writes 01-Apr-2023. Any parse failure leaves the field
	 * unchanged.
	 */
	public void setFromDate() {
		try {
			String strCurrentDate = objAppFunctions.getCurrentDate();
			String[] arCurrentDate = strCurrentDate.split("-");
			String strFromDate = "01-Apr-"+String.valueOf(Integer.parseInt(arCurrentDate[2])-1);
			txtDatefrom.setText(strFromDate);
		} catch (Exception e) {
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The title comes from the report name given to newInstance.
		getActivity().setTitle(strReport);
		
	}

	/**
	 * Date picker opening on today's date; it formats the picked date and writes it to the from or
	 * to field, chosen by the code passed to newInstance.
	 */
	public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener{

		DatePickerDialog date;
		/**
		 * Read from the arguments in onCreateDialog, so it is restored when the dialog is
		 * recreated from its arguments.
		 */
		int resultcode = 0;

		public static DateDialog newInstance(int codeloc){
			DateDialog datefromdialog = new DateDialog();
			Bundle bd = new Bundle();
			bd.putInt("date",codeloc);
			datefromdialog.setArguments(bd);
			return datefromdialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			final Calendar calendar = Calendar.getInstance();
			Bundle bd=new Bundle();
			resultcode=getArguments().getInt("date");
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);

			date = new DatePickerDialog(getActivity(), this, yy, mm, dd);
			return date;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {

			try{
				// For 5 March 2024 the month arrives as 2, giving "5/3/2024". It is parsed with
				// dd/MM/yyyy and reformatted as "05-Mar-2024", and the pass string becomes
				// "2024-03-05".
				strdate = day+"/"+(month+1)+"/"+year;
				SimpleDateFormat formatter = null;

				formatter=new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat formatterTo=new SimpleDateFormat("dd-MMM-yyyy");
				Date date=formatter.parse(strdate);
				strdate=formatterTo.format(date);

				if(resultcode == DATE_FROM){
					txtDatefrom.setText(strdate);
					formatter=new SimpleDateFormat("yyyy-MM-dd");
					passdatefrom=formatter.format(date);
				}
				else{
					txtdateto.setText(strdate);
					formatter=new SimpleDateFormat("yyyy-MM-dd");
					passdateto=formatter.format(date);
				}
				// Passes the activity's intent as data; TotalSaleFragment.onActivityResult is
				// empty, so the fields set above are the whole result.
				getTargetFragment().onActivityResult(getTargetRequestCode(), resultcode, getActivity().getIntent());

			}catch(Exception e){

			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	// get Cities and Parties List
	private class GetPartyList extends AsyncTask<Void, Void, Void> {
		/**
		 * Read when the task is constructed, so the host activity must be a MainActivity.
		 */
		ProgressBar pd = ((MainActivity) getActivity()).mainprogressbar;
		Object result;
		JSONObject jsnparams = new JSONObject();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!pd.isShown()){
				pd.setVisibility(View.VISIBLE);
			}
			try {
				// The party list depends on year and type, so changing the type needs a new
				// request.
				jsnparams.put("year", MainActivity.year);
				jsnparams.put("viewFor", strType);
				jsnparams.put("token",AppFunctions.token);
			} catch (Exception e) {

			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = objAppFunctions.CallWebService(
					"GetPartyList", jsnparams, "UserOps.svc/");
			return null;
		}

		protected void onPostExecute(Void feed) {
			try {
				if (result != null) {
					// Expects GetPartyListResult with a Response.Status and a PartyObj array whose
					// items hold City and Parties.
					JSONObject object = new JSONObject(String.valueOf(result)).getJSONObject("GetPartyListResult");
					JSONObject objresponse = object.getJSONObject("Response");
					if(objresponse.getString("Status").equalsIgnoreCase("Success")){
						
						JSONArray objPartyArray = object.getJSONArray("PartyObj");
						Cities.clear();
						for (int i = 0; i < objPartyArray.length(); i++) {
							JSONObject objParty = objPartyArray
									.getJSONObject(i);
							JSONArray objparties = objParty
									.getJSONArray("Parties");
							// Cities with an empty Parties array are skipped and never appear in
							// the spinner.
							if(objparties.length()>0)
							{
								PartyListRowItem item = new PartyListRowItem();
								item.jsnparties = objparties;
								item.partyname = objParty.getString("City");
								item.partyid = objParty.getString("City");
								item.IsKhatavahi = false;
								Cities.add(item);
							}
						}
					
			
			// The "All" city is inserted at index 0 only when the status is Success; any other
			// status leaves the spinners and button as they were.
			PartyListRowItem item = new PartyListRowItem();
			item.jsnparties = new JSONArray();
			item.partyname = "All";
			item.partyid = "All";
			Cities.add(0, item);
			
				dataAdapter = new PartyListSpinnerAdapter(getActivity()
						.getApplicationContext(), Cities,R.color.listviewitem1);
			spnCities.setAdapter(dataAdapter);
			// The button is enabled again after a successful load that follows an earlier failure.
			btnshowtotalsale.setEnabled(true);
			
					}
				}
			} catch (Exception e) {
				// Any parse error, including a result that is not JSON, shows this alert and
				// disables the button; a null result does neither.
				objAppFunctions.showAlertDialog(getActivity(),"No response from server.\nPlease check internet connection.");
				e.printStackTrace();
				btnshowtotalsale.setEnabled(false);
			}
			// Reached on every path, so the progress bar is always hidden when the task ends.
			if(pd.isShown())
			{
				pd.setVisibility(View.GONE);
			}
		}

		
	}
}
