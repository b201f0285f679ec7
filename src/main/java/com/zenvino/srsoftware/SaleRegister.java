/*
 * Builds a register-report screen where the user picks a date range, a register type (sale, sale
 * return, purchase or purchase return), a city and a party, then opens PdfSaleRegister with those
 * choices. When the view is created, a background GetPartyList task sends the year, type, token
 * and database name to the GetPartyList web service. It fills the city spinner with an "All" entry
 * followed by each city that has parties. Choosing a city rebuilds the party spinner from that
 * city's party JSON, and choosing a different type updates strType and runs the task again. Dates
 * come from DateDialog, which writes formatted text straight into the static date fields it shares
 * with this fragment.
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
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleRegister extends Fragment{
	 /**
	  * Each city entry stores the city name as both its name and its id, plus that city's parties
	  * JSON array. Index 0 is the "All" header added after loading, so spinner positions match
	  * list indexes directly.
	  */
	 ArrayList<PartyListRowItem> Cities=new ArrayList<PartyListRowItem>();
	 /**
	  * The city listener replaces this list rather than clearing it, and the party listener always
	  * reads whichever list is current.
	  */
	 ArrayList<PartyListRowItem> Parties=new ArrayList<PartyListRowItem>();
	 /**
	  * These are static so the static nested DateDialog can write the picked date into them.
	  */
	 public static TextView txtDatefrom,txtdateto;
	 
	 /**
	  * The order set in newInstance fixes the spinner positions: 0 Sale, 1 Sale Return, 2
	  * Purchase, 3 Purchase Return.
	  */
	 ArrayList<String> Type=new ArrayList<String>();
	 
	 static final int DATE_FROM=1;
	 /**
	  * DateDialog sets passdatefrom and passdateto in yyyy-MM-dd form, while the report is
	  * launched with the dd-MMM-yyyy text shown in the fields.
	  */
	 public static String strdate,passdatefrom,passdateto,showdatefrom,showdateto;
	 Spinner spnCities,spnParties,spntotaltype;
	 PartyListSpinnerAdapter dataAdapter;
	 ImageButton btnselectdatefrom,btnselectdateto;
	 Button btnshowtotalsale;
	 AppFunctions objAppFunctions=new AppFunctions();
	 RadioButton rdoreturn,rdosaleorpurchase;
	 SpinnerRefByAdapter totaltypeadapter;
	 SharedPreferences sharedKeys; 
	 
	 SharedPreferences.Editor editor;
	 String SelectedCityId="";
	 String SelectedPartyId="";
	 String SelectedType="";
	 String strType="",strReport="";
	 /**
	  * The report and type are set directly on the instance, so the arguments bundle carries
	  * nothing. Type is also filled only here, so a fragment created any other way has an empty
	  * type list.
	  */
	 public static SaleRegister newInstance(String strreport,String strtype)
	    {
		 	Bundle args=new Bundle();
	    	
	        SaleRegister fragment = new SaleRegister();
	    
	        fragment.setArguments(args);
	        fragment.strReport=strreport;
	        fragment.strType=strtype;
	        fragment.Type.add("Sale");
	        fragment.Type.add("Sale Return");
	        fragment.Type.add("Purchase");
	        fragment.Type.add("Purchase Return");
	        return fragment;
	    }
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
        View v = inflater.inflate(R.layout.sales_register, null);
        txtDatefrom=(TextView)v.findViewById(R.id.txtdatefrom);
        txtdateto=(TextView)v.findViewById(R.id.txtdateto);
        btnselectdatefrom=(ImageButton)v.findViewById(R.id.btnselectdatefrom);
        btnselectdateto=(ImageButton)v.findViewById(R.id.btnselectdateto);
        spnCities=(Spinner)v.findViewById(R.id.spncity);
        spnParties=(Spinner)v.findViewById(R.id.spnParty);
        spntotaltype=(Spinner)v.findViewById(R.id.spntotaltype);
        btnshowtotalsale=(Button)v.findViewById(R.id.btnShowTotalSale);
        rdoreturn=(RadioButton)v.findViewById(R.id.rdoreturn);
        rdosaleorpurchase=(RadioButton)v.findViewById(R.id.rdosaleorpurchase);
        
        sharedKeys=getActivity().getSharedPreferences("SampleShopPrefs",Context.MODE_PRIVATE);
      
        // The starting text comes from MainActivity's dates, which DateDialog also parses with a
        // dd/MM/yyyy pattern.
        txtDatefrom.setText(MainActivity.fromdate);
        txtdateto.setText(MainActivity.todate);
        strdate="";
        txtDatefrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // Request code DATE_FROM (1) makes DateDialog fill txtDatefrom; any other code,
				 // such as the 2 used for the to-date, fills txtdateto.
				 DialogFragment newFragment = DateDialog.newInstance(DATE_FROM);
		    	    newFragment.setTargetFragment(SaleRegister.this, DATE_FROM);
		    	    newFragment.show(getFragmentManager(), "Date");
		 	
			}
		});
        txtdateto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogFragment newFragment = DateDialog.newInstance(2);
		    	    newFragment.setTargetFragment(SaleRegister.this, DATE_FROM);
		    	    newFragment.show(getFragmentManager(), "To");
		 	
			}
		});
        
        btnselectdateto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				DialogFragment newFragment = DateDialog.newInstance(2);
		    	    newFragment.setTargetFragment(SaleRegister.this, DATE_FROM);
		    	    newFragment.show(getFragmentManager(), "To");
		 	
			}
		});
		
        
        btnselectdatefrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 DialogFragment newFragment = DateDialog.newInstance(DATE_FROM);
		    	    newFragment.setTargetFragment(SaleRegister.this, DATE_FROM);
		    	    newFragment.show(getFragmentManager(), "Date");
		 	
			}
		});
        // The bill type, register type, party, city and the two displayed date strings are passed
        // on. The extra keys must match what PdfSaleRegister reads.
        btnshowtotalsale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Returns are requested with the "BOS" bill type
				String billingtype="";
				if(rdoreturn.isChecked())
					billingtype="BOS";
				else
					billingtype=rdosaleorpurchase.getText().toString();
				Intent in=new Intent(getActivity(),PdfSaleRegister.class);
				Bundle b=new Bundle();
				b.putString("billType",billingtype);
				b.putString("Type",strType);
				b.putString("partyNo",SelectedPartyId);
				b.putString("City",SelectedCityId);
				b.putString("SaleRegisterfromDate",txtDatefrom.getText().toString());
				b.putString("SaleRegistertoDate",txtdateto.getText().toString());
				in.putExtras(b);
				getActivity().startActivity(in);
			
				
			}
		});
        spnParties.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// arg2 indexes Parties, which is valid because the adapter was built from this
				// same list; position 0 gives the id "All".
				SelectedPartyId=Parties.get(arg2).partyid;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        
        totaltypeadapter=new SpinnerRefByAdapter(getActivity(),Type);
        spntotaltype.setAdapter(totaltypeadapter);
        // indexOf returns -1 when strType is not one of the four names, and the max with 0 then
        // falls back to "Sale". For example, "Purchase" selects index 2.
        spntotaltype.setSelection(Math.max(0, Type.indexOf(strType)));
        spntotaltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				
				// A type other than strType reloads the city and party lists for it; the first
				// report of the starting type does not.
				SelectedType=Type.get(arg2);
				if(!SelectedType.equals(strType)){
					strType=SelectedType;
					new GetPartyList().execute();
				}
				 // For example, picking "Purchase Return" makes the button read "Show Total
				 // Purchase Return".
				 btnshowtotalsale.setText("Show Total "+strType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        
       
        spnCities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				try{
				
					// For the header at index 0, SelectedCityId becomes "All".
					SelectedCityId=Cities.get(arg2).partyid;
					Parties=new ArrayList<PartyListRowItem>();
					// Position 0 is the "All" city, which gets only the "All" party. Every other
					// city gets "All" followed by each party in its JSON array.
					if(arg2==0)
					{
						PartyListRowItem objheader=new PartyListRowItem();
						objheader.jsnparties=new JSONArray();
					
						objheader.partyname="All";
						objheader.partyid="All";
						
						Parties.add(0, objheader);
					}
					else
					{
						PartyListRowItem objheader=new PartyListRowItem();
						objheader.jsnparties=new JSONArray();
					
						objheader.partyname="All";
						objheader.partyid="All";
						
						Parties.add(0, objheader);
						for(int i=0;i<Cities.get(arg2).jsnparties.length();i++)
						{
							// Each element must have PartyId and PartyName strings. A missing key
							// throws JSONException, which is caught below before the new adapter
							// is set, so the party spinner keeps its previous list.
							JSONObject obj=Cities.get(arg2).jsnparties.getJSONObject(i);
							PartyListRowItem plri=new PartyListRowItem();
							plri.partyid=obj.getString("PartyId");
							plri.partyname=obj.getString("PartyName");
							Parties.add(plri);
						}
					}
					
					PartyListSpinnerAdapter adp=new PartyListSpinnerAdapter(getActivity(), Parties,R.color.listviewitem2);
					spnParties.setAdapter(adp);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
        
        // The first load uses the strType given to newInstance. When strType is in the list, the
        // type spinner's first selection matches it and does not start a second load.
        new GetPartyList().execute();
        return v;
    }
	public void setFromDate()
	{
		try{
			// The third dash-separated piece of the current date is read as the year, so year Y
			// gives "01-Apr-(Y-1)". Any parse failure leaves the text unchanged.
			String d="01-Apr-"+String.valueOf(Integer.parseInt(objAppFunctions.getCurrentDate().split("-")[2])-1);
        	
			txtDatefrom.setText(d);
			
		}
		catch(Exception ex)
		{
			
		}
	}
	public void setToDate()
	{
		try{
			// The same year piece is used unchanged, so year Y gives "31-Mar-Y".
			String d="31-Mar-"+String.valueOf(Integer.parseInt(objAppFunctions.getCurrentDate().split("-")[2]));
        	
			txtdateto.setText(d);
			
		}
		catch(Exception ex)
		{
			
		}
	}
   
    @Override
   public void onViewCreated(View v, Bundle savedInstanceState) {
       super.onViewCreated(v, savedInstanceState);
   }
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("Register");
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Selected dates are already applied by DateDialog
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
	 * thread; the result field carries the service response between them.
	 */
	private class GetPartyList extends AsyncTask<Void, Void, Void>
	{

		Object result;
		JSONObject jsnparams=new JSONObject();
		/**
		 * This initializer runs when the task is constructed, so the host activity must be a
		 * MainActivity that has mainprogressbar.
		 */
		ProgressBar pd=((MainActivity)getActivity()).mainprogressbar;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The bar is shown only if it is hidden, and it is hidden again at the end of
			// onPostExecute whatever the outcome.
			if(!pd.isShown())
				pd.setVisibility(View.VISIBLE);
			// Failures while adding keys are swallowed, so the request can go out with fewer keys.
			try
			{
				
				jsnparams.put("year", MainActivity.year);
				jsnparams.put("viewFor",strType);
				jsnparams.put("token", AppFunctions.token);
				jsnparams.put("dbName", AppFunctions.Databasename);
			}
			catch(Exception ex)
			{
				
			}
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			
			result=objAppFunctions.CallWebService("GetPartyList",jsnparams, "UserOps.svc/");
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result1) {
			
			try
			{
				
				// A null result or a status other than Success leaves the lists and the button
				// unchanged and shows no alert. Only a parse or JSON error shows the alert and
				// disables the button.
				if(result!=null)
				{
					JSONObject res=new JSONObject(String.valueOf(result));
					
					JSONObject resp=res.getJSONObject("GetPartyListResult");
					// The expected response is GetPartyListResult containing Response.Status and a
					// PartyObj array of objects with City and Parties.
					if(resp.getJSONObject("Response").getString("Status").equalsIgnoreCase("Success"))
					{
						JSONArray jsnpartyobj=resp.getJSONArray("PartyObj");
						Cities.clear();
						for(int k=0;k<jsnpartyobj.length();k++)
							{
								JSONObject cities=jsnpartyobj.getJSONObject(k);
							
								JSONArray parties=cities.getJSONArray("Parties");
								// Cities whose Parties array is empty are dropped and never appear
								// in the spinner.
								if(parties.length()>0)
								{
									PartyListRowItem plr=new PartyListRowItem();
									plr.jsnparties=parties;
									plr.partyname=cities.getString("City");
									plr.partyid=cities.getString("City");
									plr.IsKhatavahi=false;
									Cities.add(plr);
								}
							}
							PartyListRowItem phead=new PartyListRowItem();
						
							phead.jsnparties=new JSONArray();
							phead.partyname="All";
							phead.partyid="All";
						
							// The header is inserted after the loop, so it always sits at index 0,
							// which the city listener treats specially.
							Cities.add(0,phead);
							
						dataAdapter = new PartyListSpinnerAdapter(getActivity().getApplicationContext(), Cities,R.color.listviewitem1);
						
						spnCities.setAdapter(dataAdapter);
						btnshowtotalsale.setEnabled(true);
					
					}
				}
				
			}
			catch(Exception ex)
			{
			
				objAppFunctions.showAlertDialog(getActivity(), "No response from server.\nPlease check internet connection.");
				ex.printStackTrace();
				btnshowtotalsale.setEnabled(false);
			}
			if(pd.isShown())
				pd.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Being static, this dialog holds no SaleRegister reference; it reaches the screen only
	 * through the static fields and the target fragment.
	 */
	public static class DateDialog extends DialogFragment  implements DatePickerDialog.OnDateSetListener
	{
		DatePickerDialog date;
		int resultcode=0;
		public  static DateDialog  newInstance(int code) {
	        DateDialog f = new DateDialog();

	        Bundle args = new Bundle();
	        args.putInt("date", code);
	        f.setArguments(args);

	        return f;
	    }
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			
			Calendar c=Calendar.getInstance();
			Bundle data=new Bundle();
			data=getArguments();
			// The "date" argument decides which field onDateSet fills.
			resultcode=data.getInt("date");
			int year=c.get(c.YEAR);
			int month=c.get(c.MONTH);
			int day=c.get(c.DAY_OF_MONTH);
			
			
			// The picker opens on today's date; month values are zero-based in both Calendar and
			// DatePickerDialog.
			date=new DatePickerDialog(getActivity(), this, year, month, day);

				Date d1=new Date(); 
				Date d2=new Date(); 
				try {
					d1 = new SimpleDateFormat("dd/MM/yyyy").parse(MainActivity.fromdate);
					d2 = new SimpleDateFormat("dd/MM/yyyy").parse(MainActivity.todate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			
			return date;
			
		}
		@Override
		public void onDateSet(DatePicker view, int ayear, int amonth, int aday) {
			try
			{
				// For example, aday 5, amonth 2 and ayear Y build "5/3/Y". The dd/MM/yyyy parser
				// accepts the unpadded parts, and the result is reformatted to "05-Mar-Y", with
				// the month abbreviation taken from the default locale.
				strdate=aday+"/"+(amonth+1)+"/"+ayear;
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat sdf1=new SimpleDateFormat("dd-MMM-yyyy");
	        	Date dates=sdf.parse(strdate);
	        	strdate=sdf1.format(dates);
	        	if(resultcode==DATE_FROM)
	        	{
	        		txtDatefrom.setText(strdate);
	        		passdatefrom=new SimpleDateFormat("yyyy-MM-dd").format(dates);
	        	}
	        	else
	        	{
	        		txtdateto.setText(strdate);
	        		passdateto=new SimpleDateFormat("yyyy-MM-dd").format(dates);
	        	}
	        	// The dialog's own code is passed as the result code, along with the host
	        	// activity's intent. Any exception here is swallowed after the field text has
	        	// already been set.
	        	getTargetFragment().onActivityResult(getTargetRequestCode(), resultcode, getActivity().getIntent());
			
				
			}
			catch(Exception ex)
			{
				
			}
			
		}

	}
}
