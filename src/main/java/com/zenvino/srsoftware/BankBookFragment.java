/*
 * Shows a bank book filter screen: a spinner of banks loaded from the "BankList" web service, plus
 * a from date and a to date chosen through two date-picker dialogs. The nested dialog classes are
 * static, so they write the picked date straight into the static `txtfromdate` and `txttodate`
 * views. On Show, the selected bank and both dates are checked, the dates are reformatted, and the
 * frame is replaced with a `BankBookDetail` fragment. The bank list is filled by `GetBankList` in
 * the background and bound to the spinner once it finishes.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankBookFragment extends Fragment{

	/**
	 * Filled by `GetBankList.doInBackground` and handed to the spinner adapter in `onPostExecute`.
	 */
	ArrayList<PartyListRowItem> bankList=new ArrayList<PartyListRowItem>(); 
	PartyListSpinnerAdapter spnadapter;
	Spinner spnbanklist;
	ImageButton btnfromdate,btntodate;
	Button btnshow;
	/**
	 * Static so `FromDateDialog` and `ToDateDialog`, which have no outer instance, can set the
	 * picked date; `onDestroyView` clears them.
	 */
	public static TextView txtfromdate,txttodate;
	String bankid,strbankname;
	/**
	 * Set only by `IsAllInputValid`, in yyyy-MMM-dd form, and passed on to `BankBookDetail`.
	 */
	String sdate,edate;
	String ServiceName="";
	AppFunctions objAppFunctions=new AppFunctions();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.bankbook_fragment,container, false);
		spnbanklist = (Spinner) rootView.findViewById(R.id.spnbank);
		txtfromdate = (TextView) rootView.findViewById(R.id.txtfromdate);
		txttodate = (TextView) rootView.findViewById(R.id.txttodate);
		btnfromdate = (ImageButton) rootView.findViewById(R.id.btnfromdate);
		btntodate = (ImageButton) rootView.findViewById(R.id.btntodate);
		btnshow = (Button) rootView.findViewById(R.id.btnshowbankbookfragment);
		// The calendar button and the date text view each open the same dialog for their date.
		btnfromdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FromDateDialog frmdate=new FromDateDialog();
				frmdate.setShowsDialog(true);
				frmdate.show(getFragmentManager().beginTransaction(), "FromDate");
			}
		});
		btntodate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToDateDialog todate=new ToDateDialog();
				todate.setShowsDialog(true);
				todate.show(getFragmentManager().beginTransaction(), "ToDate");
			}
		});
		try {
			// Emptied before each load so that recreating the view does not append a second copy
			// of every bank.
			bankList.clear();
			new GetBankList().execute();
		} catch (Exception e) {
			
		}
		btnshow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Reset first so that a failed selection leaves the name empty and
					// `IsAllInputValid` rejects the click.
					strbankname="";
					// With no banks bound, `getSelectedItem` gives null, and the resulting
					// exception is swallowed by the catch below.
					PartyListRowItem selectedbank = (PartyListRowItem) spnbanklist.getSelectedItem();
					bankid = selectedbank.partyid;
					strbankname=selectedbank.partyname;
				} catch (Exception e) {
					
				}
				if(IsAllInputValid())
				{
					BankBookDetail bankbookdetail=BankBookDetail.newInstance(bankid, strbankname, sdate, edate);
					FragmentTransaction fts;
					fts=getFragmentManager().beginTransaction();	
					// Added to the back stack so Back returns to this filter screen.
					fts.replace(R.id.fframeview, bankbookdetail).addToBackStack("BankBookDetail");
			        fts.commit(); 
				}
			}
		});
		txtfromdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FromDateDialog frmdate=new FromDateDialog();
				frmdate.setShowsDialog(true);
				frmdate.show(getFragmentManager().beginTransaction(), "FromDate");
			}
		});
		txttodate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ToDateDialog todate=new ToDateDialog();
				todate.setShowsDialog(true);
				todate.show(getFragmentManager().beginTransaction(), "ToDate");
			}
		});
		// Turns the shared `MainActivity` date from dd/MM/yyyy into the dd-MMM-yyyy display form;
		// for example, day 5 of month 3 shows as "05-Mar-" and the year in an English locale. An
		// empty value leaves the field blank.
		txtfromdate.setText(MainActivity.fromdate.isEmpty() ? "" : convertDate(MainActivity.fromdate, "dd/MM/yyyy", "dd-MMM-yyyy"));
		txttodate.setText(MainActivity.todate.isEmpty() ? "" : convertDate(MainActivity.todate, "dd/MM/yyyy", "dd-MMM-yyyy"));
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	      super.onActivityCreated(savedInstanceState);
		      getActivity().setTitle("Bank Book");
	      }
	@Override
	public void onDestroyView() {
		// Each static view is nulled only if it still belongs to this fragment's view, so a newer
		// instance's views are left in place.
		View v = getView();
		if (v != null && txtfromdate == v.findViewById(R.id.txtfromdate)) txtfromdate = null;
		if (v != null && txttodate == v.findViewById(R.id.txttodate)) txttodate = null;
		super.onDestroyView();
	}
	/**
	 * Returns true only when both date fields and the bank name are non-empty. It then rewrites
	 * both displayed dates from dd-MMM-yyyy to yyyy-MMM-dd, so "05-Mar-Y" becomes "Y-Mar-05".
	 * `sdate` and `edate` change only when the first check passes.
	 */
	boolean IsAllInputValid()
  	{
  		boolean IsvarValid=false;
  		if(txtfromdate.getText().length()>0 && txttodate.getText().length()>0 &&strbankname.length()>0)
  		{
  			IsvarValid=true;
  			try {
  				sdate=convertDate(txtfromdate.getText().toString(), "dd-MMM-yyyy", "yyyy-MMM-dd");
  				edate=convertDate(txttodate.getText().toString(), "dd-MMM-yyyy", "yyyy-MMM-dd");
			} catch (Exception e) {
				IsvarValid=false;
			}
  		}  		
  		return IsvarValid;
  	}
	/**
	 * Static, so the fragment manager can recreate it without an outer fragment; its result
	 * reaches the screen only through the static `txtfromdate`.
	 */
	public static class FromDateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		DatePickerDialog date;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			@SuppressWarnings("unused")
			Bundle args = new Bundle();
			
			// The picker opens on today's date; `Calendar.MONTH` is zero-based, as
			// `DatePickerDialog` expects.
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			date=new DatePickerDialog(getActivity(), this, year, month, day);

			return date;
		}
		@Override
		public void onDateSet(android.widget.DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			try {
				
				// The month arrives zero-based, hence the +1: day 5 with month index 2 gives
				// "5/3/Y". The lenient dd/MM/yyyy parse accepts it, and it is reformatted as
				// "05-Mar-Y".
				String sdate=dayOfMonth+"/"+(monthOfYear + 1)+"/"+year;
		        SimpleDateFormat fromformat = new SimpleDateFormat("dd/MM/yyyy");
		        SimpleDateFormat toformat= new SimpleDateFormat("dd-MMM-yyyy");
				java.util.Date d = fromformat.parse(sdate);
				String strdate= toformat.format(d);
				SimpleDateFormat format2= new SimpleDateFormat("yyyy-MM-dd");
				String myDate = format2.format(d);
				// If the view has already been nulled, the catch absorbs the failure and nothing
				// is shown.
				txtfromdate.setText(strdate);
			} catch (Exception e) {
			}			
		}
	}
	
	/**
	 * Same as `FromDateDialog`, but writes into the static `txttodate`.
	 */
	public static class ToDateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener
	{
		DatePickerDialog date;
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			@SuppressWarnings("unused")
			Bundle args = new Bundle();
			
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			date=new DatePickerDialog(getActivity(), this, year, month, day);

			return date;
		}
		@Override
		public void onDateSet(android.widget.DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			try {
				
				// The zero-based month is shifted by one, exactly as in `FromDateDialog`.
				String sdate=dayOfMonth+"/"+(monthOfYear + 1)+"/"+year;
		        SimpleDateFormat fromformat = new SimpleDateFormat("dd/MM/yyyy");
		        SimpleDateFormat toformat= new SimpleDateFormat("dd-MMM-yyyy");
				java.util.Date d = fromformat.parse(sdate);
				String strdate= toformat.format(d);
				SimpleDateFormat format2= new SimpleDateFormat("yyyy-MM-dd");
				String myDate = format2.format(d);
				txttodate.setText(strdate);
			} catch (Exception e) {
			}
			
		}
	}
	/**
	 * Parses with one `SimpleDateFormat` pattern and formats with another, both in the default
	 * locale. On any failure it prints the stack trace and returns the literal "Parsing exception"
	 * instead of throwing.
	 */
	public String convertDate(String inputDateString,String fromformats,String toformats)
	{
	String outputDateString = null;
	try
	{
	SimpleDateFormat inputFormat = new SimpleDateFormat(fromformats);
	SimpleDateFormat outputFormat = new SimpleDateFormat(toformats);
	java.util.Date date = inputFormat.parse(inputDateString);
	outputDateString = outputFormat.format(date);
	}
	catch(Exception e)
	{
	e.printStackTrace();
	outputDateString="Parsing exception";
	}
	return outputDateString;
	}
	/**
	 * Runs the bank list request off the UI thread, with a progress dialog shown in `onPreExecute`
	 * and dismissed in `onPostExecute`.
	 */
	private class GetBankList extends AsyncTask<Void, Void, Void>{
		
		/**
		 * Created together with the task in `onCreateView`, so `getActivity()` must already be
		 * attached.
		 */
		ProgressDialog pd=new ProgressDialog(getActivity());
		JSONObject jsnparams=new JSONObject();
			@Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        pd.setTitle("Loading Banks");
		        pd.setMessage("Please wait...");
		        pd.show();
		        try {
		        	// The request body carries the session token and database name held statically
		        	// by `AppFunctions`.
		        	jsnparams.put("token", AppFunctions.token);
		        	jsnparams.put("dbName", AppFunctions.Databasename);
				} catch (Exception e) {
					
				}
		    }
			@Override
			protected Void doInBackground(Void... params) {
				try {
					ServiceName="BankList";
					// The `+""` turns a null response into the text "null", which fails the JSON
					// parse below and leaves the list empty.
					String strResponse=objAppFunctions.CallWebService(ServiceName, jsnparams, "UserOps.svc/")+"";
					try {
		                    // Expects
		                    // `{"BankListResult":{"Items":[{"BankName":..,"BankId":..}]}}`; each
		                    // item becomes a `PartyListRowItem`.
		                    JSONObject   json = new JSONObject(strResponse);
		                    JSONObject   jsnresp=json.getJSONObject("BankListResult");

		                    JSONArray array = jsnresp.getJSONArray("Items");

		                    for(int i=0; i<array.length(); i++)
		                    {
		                    	PartyListRowItem item = new PartyListRowItem();
		                    	item.partyname=array.getJSONObject(i).getString("BankName");
		                    	item.partyid=array.getJSONObject(i).getString("BankId");
		                    	// A malformed item ends the loop through the catch, but items
		                    	// already added stay in the list.
		                    	bankList.add(item);
		                    }
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		
				} catch (Exception e) {
					e.printStackTrace();
				}
		        return null;
			}
			
			@Override
		    protected void onPostExecute(Void result) {
		        try {
					// An empty list disables Show and alerts the user; otherwise the spinner is
					// bound and Show is enabled.
					if(bankList.size()<=0)
					{
						btnshow.setEnabled(false);
						objAppFunctions.showAlertDialog(getActivity(), "No bank found.");				
					}else{
						btnshow.setEnabled(true);
						spnadapter=new PartyListSpinnerAdapter(getActivity(), bankList, R.color.listviewitem1);
						spnbanklist.setAdapter(spnadapter);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		        // Kept outside the try so the progress dialog closes even if binding fails.
		        if(pd.isShowing()){pd.dismiss();}
			}
	}
}
