/*
 * Android fragment for entering a payment: the user picks a series, party, date and payment mode
 * (plus a bank for some modes), types a reference number, amount and narration, and saves.
 * onCreateView wires the autocomplete fields and then starts GetLists, which fetches the pick
 * lists from the web service and attaches filtering adapters. The chosen items live in objreciept,
 * shared by the listeners, IsDataVaild and SaveReceipt. IsDataVaild must pass before SaveReceipt
 * runs, because it fills in the amount, date, narration and reference number that SaveReceipt
 * posts.
 */
package com.zenvino.srsoftware;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentAmountFragment extends Fragment {

	AutoCompleteTextView atxtparties,atxtbanks,atxtby,atxtseries;
	EditText edtnaration,edtamount,edtreferenceno;
	Button btnsave;
	/**
	 * Pick-list sources. GetLists replaces these in the background, and its onPostExecute wraps
	 * them in adapters.
	 */
	ArrayList<PartyListRowItem> parties = new ArrayList<PartyListRowItem>();
	ArrayList<PartyListRowItem> banklist=new ArrayList<PartyListRowItem>();
	ArrayList<PartyListRowItem> bylist=new ArrayList<PartyListRowItem>();
	ArrayList<PartyListRowItem> serieslist=new ArrayList<PartyListRowItem>();
	
	/**
	 * These stay null until GetLists finishes, so the text watchers check for null before
	 * filtering.
	 */
	PartyListSpinnerAdapter partyadapter,bankadapter,byadapter,seriesadapter;
	/**
	 * Holds the current selections. Each field's item-click listener sets its entry and its focus
	 * listener clears it, so typed text that was never picked from a list fails validation.
	 */
	BillRowItem objreciept = new BillRowItem();
	ImageButton btnselectdate;
	TextView txtdate;
	
	public static PaymentAmountFragment newInstance() {
		Bundle args = new Bundle();
		PaymentAmountFragment fragment = new PaymentAmountFragment();
		fragment.setArguments(args);
        return fragment;
    }

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.receiveamount, container,
				false);
		getActivity().setTitle("Payment");
		atxtparties=(AutoCompleteTextView) rootView.findViewById(R.id.atxtparties);
		atxtbanks=(AutoCompleteTextView) rootView.findViewById(R.id.atxtbank);
		atxtseries=(AutoCompleteTextView) rootView.findViewById(R.id.atxtmyseries);
		atxtby=(AutoCompleteTextView) rootView.findViewById(R.id.atxtby);
		edtamount=(EditText) rootView.findViewById(R.id.edtamount);
		edtnaration=(EditText) rootView.findViewById(R.id.edtnaration);
		edtreferenceno=(EditText) rootView.findViewById(R.id.edtrefno);
		btnsave=(Button) rootView.findViewById(R.id.btnsave);
		
		txtdate=(TextView) rootView.findViewById(R.id.txtdate);
		
		btnselectdate=(ImageButton) rootView.findViewById(R.id.btnselectdate);
		btnselectdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the old date before the picker opens, so a cancelled picker leaves the
				// date empty and IsDataVaild stops at the date check.
				objreciept.billdate=null;
				txtdate.setText("");
				 // Passes the TextView directly, so the dialog writes the chosen date straight
				 // into it.
				 SelectedDateFragment dateFragment = SelectedDateFragment.newInstance(txtdate);
				 dateFragment.setShowsDialog(true);
				 dateFragment.show(getFragmentManager(),
	                        "Select Date");
			}
		});
		btnsave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Validation also fills objreciept's amount, date, narration and reference number,
				// so it must run before SaveReceipt is created.
				if(IsDataVaild()){
					Toast.makeText(getActivity(), "Call Save Payment.", Toast.LENGTH_SHORT).show();
					SaveReceipt objpayment=new SaveReceipt();
					objpayment.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		
		atxtseries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Clears the series only when the dropdown is not already open, so focus returning
				// from the open list keeps the choice.
				if(hasFocus){
					if(!atxtseries.isPopupShowing()){
						objreciept.series=null;
						atxtseries.showDropDown();
					}
				}
				
			}
		});
		atxtseries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				objreciept.series=(PartyListRowItem) parent.getAdapter().getItem(pos);
				// setText with filtering off exists only from API 17. On older devices the field
				// keeps whatever text the widget sets by default.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					atxtseries.setText(objreciept.series.partyname, false);	
				}
				// Moves to the party field, following the entry order series, party, date.
				atxtparties.requestFocus();
			}
		});
		
		atxtseries.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(seriesadapter!=null){
					// Narrows the dropdown to items matching the typed text.
					seriesadapter.getFilter().filter(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Opens the list on the first keystroke, even if focus handling did not open it.
				if(!atxtseries.isPopupShowing()){
					atxtseries.showDropDown();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		
		atxtbanks.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(!atxtbanks.isPopupShowing()){
						// Same focus rule as the series field: the bank must be picked again if
						// the list was not open.
						objreciept.bank=null;
						atxtbanks.showDropDown();
					}
				}
			}
		});
		atxtbanks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				objreciept.bank=(PartyListRowItem) parent.getAdapter().getItem(pos);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					atxtbanks.setText(objreciept.bank.partyname, false);	
				}
				// After a bank is chosen, input continues at the amount.
				edtamount.requestFocus();
			}
		});
		
		atxtbanks.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(bankadapter!=null){
					bankadapter.getFilter().filter(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(!atxtbanks.isPopupShowing()){
					atxtbanks.showDropDown();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		atxtby.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					if(!atxtby.isPopupShowing()){
						// Clears the payment mode on focus, and the mode's listener below also
						// resets the bank.
						objreciept.bytype=null;
						atxtby.showDropDown();
					}
				}
			}
		});
		atxtby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
				objreciept.bytype=(PartyListRowItem) parent.getAdapter().getItem(pos);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					atxtby.setText(objreciept.bytype.partyname, false);	
				}
				// The four listed modes need a bank. For these, the bank field is shown and
				// becomes the next focus after the reference number. For any other mode, the bank
				// field is hidden and focus skips to the amount. The bank is reset in both
				// branches, so a bank picked for an earlier mode is never carried over.
				if(objreciept.bytype.partyname.equalsIgnoreCase("NEFT") || objreciept.bytype.partyname.equalsIgnoreCase("RTGS") || objreciept.bytype.partyname.equalsIgnoreCase("CHEQUE") || objreciept.bytype.partyname.equalsIgnoreCase("NET BANKING")){
					objreciept.bank=null;
					edtreferenceno.setNextFocusForwardId(R.id.atxtbank);
					edtreferenceno.setNextFocusDownId(R.id.atxtbank);
					atxtbanks.setVisibility(View.VISIBLE);
				}else{
					objreciept.bank=null;
					edtreferenceno.setNextFocusForwardId(R.id.edtamount);
					edtreferenceno.setNextFocusDownId(R.id.edtamount);
					atxtbanks.setVisibility(View.GONE);
				}
				// Reference number comes next after the mode in both cases.
				edtreferenceno.requestFocus();
			}
		});
		
		atxtby.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(byadapter!=null){
					byadapter.getFilter().filter(s);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(!atxtby.isPopupShowing()){
					atxtby.showDropDown();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int pos, long id) {
				objreciept.partyname=(PartyListRowItem) parent.getAdapter().getItem(pos);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					atxtparties.setText(objreciept.partyname.partyname, false);	
				}
			}
		});
		// Setting the item-click listener replaces any earlier one, so this listener is the one
		// used for party selection. After a pick it moves focus to the date button.
		atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int pos, long id) {
				objreciept.partyname=(PartyListRowItem) parent.getAdapter().getItem(pos);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					atxtparties.setText(objreciept.partyname.partyname, false);	
				}
				btnselectdate.requestFocus();
			}
		});
		
		atxtparties.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(partyadapter!=null){
					partyadapter.getFilter().filter(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if(!atxtparties.isPopupShowing()){
					atxtparties.showDropDown();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		atxtparties.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Unlike the other fields, this clears the party on every focus gain, even if
					// its dropdown is open.
					objreciept.partyname=null;
					atxtparties.showDropDown();
				}
			}
		});
		// Lists load after all listeners are attached. Until then the adapters are null and the
		// dropdowns have nothing to show.
		GetLists obj=new GetLists();		
		obj.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return rootView;
	}

	
	/**
	 * Checks fields in a fixed order and stops at the first failure, setting an error on that
	 * field only. The order is party, mode, bank (only for bank modes), date, series, amount. On
	 * success it copies the form into objreciept and returns true.
	 */
	public boolean IsDataVaild(){
		if(objreciept.partyname==null || atxtparties.getText().length()<=0){
			atxtparties.setError("Invalid");
			return false;
		}else if(objreciept.bytype==null || atxtby.getText().length()<=0){
			atxtby.setError("Invalid");
			return false;
		}else if((objreciept.bytype.partyid.equalsIgnoreCase("neft") || objreciept.bytype.partyid.equalsIgnoreCase("rtgs") || objreciept.bytype.partyid.equalsIgnoreCase("net banking") || objreciept.bytype.partyid.equalsIgnoreCase("cheque")) && (objreciept.bank==null || atxtbanks.getText().length()<=0)){
			atxtbanks.setError("Invalid");
			return false;
		}else if(txtdate.getText().length()<=0){
			txtdate.setError("Invalid");
			return false;
		}else if(objreciept.series==null || atxtseries.getText().length()<=0){
			atxtseries.setError("Invalid");
			return false;
		}else if(edtamount.getText().length()<=0 || AppFunctions.parseOrZero(edtamount.getText().toString())<=0){
			edtamount.setError("Invalid");
			return false;
		}else{
			// Reached only after the amount check above has passed.
			objreciept.Amount=Double.parseDouble(edtamount.getText().toString());
			objreciept.billdate=new PartyListRowItem();
			// The date is carried in partyid as the displayed text from the picker, in dd-MMM-yyyy
			// form.
			objreciept.billdate.partyid=txtdate.getText().toString();
			objreciept.strNaration=edtnaration.getText().toString();
			objreciept.strRefNo=edtreferenceno.getText().toString();
			return true;
		}
	}
	@SuppressLint("SimpleDateFormat")
	public static class SelectedDateFragment extends DialogFragment implements
	DatePickerDialog.OnDateSetListener {
		
		/**
		 * Set only through newInstance and not stored in the arguments Bundle, so it is null if
		 * the system recreates this fragment.
		 */
		TextView txtdate;
		
		public static SelectedDateFragment newInstance(TextView txtdate) {
			Bundle args = new Bundle();
			SelectedDateFragment fragment = new SelectedDateFragment();
			fragment.setArguments(args);
			fragment.txtdate=txtdate;
			return fragment;
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dialog=new DatePickerDialog(getActivity(), this, year, month, day);
			try{
				// Limits the picker to one financial year. If MainActivity.year is Y, the range
				// runs from 1 April Y to 31 March Y+1. If parsing fails, the exception is
				// swallowed and the picker stays unbounded.
				Date FromDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("1-Apr-"+MainActivity.year);
				Date ToDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("31-Mar-"+(MainActivity.year+1));
				dialog.getDatePicker().setMaxDate(ToDate.getTime());
				dialog.getDatePicker().setMinDate(FromDate.getTime());
			}catch(Exception ex){
				
			}
			
			return dialog;
		}
		
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// DatePicker months are zero-based, so +1 gives the calendar month that the dd-MM-yyyy
			// parse below expects.
			populateSetDate(year, month + 1, day);
		}
		
		public void populateSetDate(int year, int month, int day) {
			// Example: day 5 and month 4 of year Y give "5-4-Y". This parses as 5 April and is
			// reformatted as "05-Apr-Y", with the month name in the device's default locale.
			String date=day+"-"+month+"-"+year;
			Date FromDate = new SimpleDateFormat("dd-MM-yyyy").parse(date,new ParsePosition(0));
			String strFromDate = new SimpleDateFormat("dd-MMM-yyyy").format(FromDate);
			// Falls back to looking up the date view in the activity by id when the direct
			// reference was lost.
			if(txtdate==null && getActivity()!=null){
				txtdate=(TextView) getActivity().findViewById(R.id.txtdate);
			}
			if(txtdate!=null){
				txtdate.setText(strFromDate);
			}
		}
	}
	
	class GetLists extends AsyncTask<Void, Void, Void>{
		/**
		 * Set on any exception, so onPostExecute can still attach adapters but also warns the
		 * user.
		 */
		boolean loadFailed=false;
		
		@Override
		protected Void doInBackground(Void... params) {
			AppFunctions objfn=new AppFunctions();
			JSONArray items=new JSONArray();
			JSONArray Banks=new JSONArray();
			JSONArray TaxesArray;
			try {
				JSONObject jobj;
				String res;

				// Reset before the call, so if the request fails these lists stay empty rather
				// than keeping earlier contents.
				parties=new ArrayList<PartyListRowItem>();
				bylist=new ArrayList<PartyListRowItem>();
				banklist=new ArrayList<PartyListRowItem>();

				jobj=new JSONObject();

				jobj.put("dbName", AppFunctions.Databasename);
				jobj.put("token", AppFunctions.token);
				// Sends the database name and session token. The reply wraps its arrays in a
				// GetListsResult object.
				res=String.valueOf(objfn.CallWebService("GetLists", jobj, "UserOps.svc/"));
				JSONObject result=new JSONObject(String.valueOf(res));
				result=result.getJSONObject("GetListsResult");
				items=result.getJSONArray("Parties");
				Banks=result.getJSONArray("BankList");
				JSONArray Series=result.getJSONArray("Series");
				JSONArray array=result.getJSONArray("ByType");
				TaxesArray=result.getJSONArray("TaxTypes");
				int i;
				parties=new ArrayList<PartyListRowItem>();
				for(i=0;i<items.length();i++){
					PartyListRowItem objparty=new PartyListRowItem();
					// Each party entry needs PartyName, PartyId and an integer StateId. If any key
					// is missing, the loop stops and loadFailed is set.
					objparty.partyname=items.getJSONObject(i).getString("PartyName");
					objparty.partyid=items.getJSONObject(i).getString("PartyId");
					objparty.stateid=items.getJSONObject(i).getInt("StateId");
					parties.add(objparty);
				}

				banklist=new ArrayList<PartyListRowItem>();
				for(i=0;i<Banks.length();i++){
					PartyListRowItem objparty=new PartyListRowItem();
					objparty.partyname=Banks.getJSONObject(i).getString("BankName");
					objparty.partyid=Banks.getJSONObject(i).getString("BankId");
					banklist.add(objparty);
				}
				bylist=new ArrayList<PartyListRowItem>();
				for(i=0;i<array.length();i++){
					PartyListRowItem objparty=new PartyListRowItem();
					// Modes and series arrive as plain strings, so one string serves as both the
					// display name and the id.
					objparty.partyname=array.getString(i);
					objparty.partyid=array.getString(i);
					bylist.add(objparty);
				}

				serieslist=new ArrayList<PartyListRowItem>();
				for(i=0;i<Series.length();i++){
					PartyListRowItem objparty=new PartyListRowItem();
					objparty.partyname=Series.getString(i);
					objparty.partyid=Series.getString(i);
					serieslist.add(objparty);
				}
			} catch (Exception e1) {
				// Any lists filled before the failure keep their rows. Lists not yet reached stay
				// empty or keep their earlier contents.
				loadFailed=true;
				e1.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the background fetch, so the list fields are read only
			// once they are fully built.
			partyadapter =new PartyListSpinnerAdapter(getActivity(),parties,R.color.hinttextcolor);
			atxtparties.setAdapter(partyadapter);
			// Threshold 1 shows suggestions after a single typed character.
			atxtparties.setThreshold(1);

			byadapter =new PartyListSpinnerAdapter(getActivity(),bylist,R.color.hinttextcolor);
			atxtby.setAdapter(byadapter);
			atxtby.setThreshold(1);

			bankadapter =new PartyListSpinnerAdapter(getActivity(),banklist,R.color.hinttextcolor);
			atxtbanks.setAdapter(bankadapter);
			atxtbanks.setThreshold(1);

			seriesadapter =new PartyListSpinnerAdapter(getActivity(),serieslist,R.color.hinttextcolor);
			atxtseries.setAdapter(seriesadapter);
			atxtseries.setThreshold(1);
			if(loadFailed){
				Toast.makeText(getActivity(), "Unable to load lists.", Toast.LENGTH_LONG).show();
			}

			// Puts focus on the series, the first field in the entry order. Its focus listener
			// then opens the dropdown.
			atxtseries.requestFocus();
		}
	}
	class SaveReceipt extends AsyncTask<Void, Void, Void>{
		/**
		 * Built when the task is constructed, which the save button does on the UI thread with the
		 * fragment attached.
		 */
		ProgressDialog pd=new ProgressDialog(getActivity());
		/**
		 * Both default to empty. If the request or parse fails, status is not "Success", so the
		 * error dialog shows (with msg possibly blank).
		 */
		String status="",msg="";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setTitle(getString(R.string.app_name));
			pd.setMessage("Paying amount please wait...");
			pd.show();
		}
		@SuppressWarnings("unchecked")
		@Override
		protected Void doInBackground(Void... params) {
			JSONObject jsonobj=new JSONObject();

			AppFunctions objfn=new AppFunctions();
			try{
				JSONObject jobj=new JSONObject();
				JSONObject jsonobj1=new JSONObject();
				String res;
				jobj.put("token", AppFunctions.token);
				jobj.put("year", MainActivity.year);

				jsonobj1.put("TranscType","Payment");
				// Every value read here was set by IsDataVaild or a list selection. This assumes
				// validation passed just before.
				jsonobj1.put("Series",objreciept.series.partyid);
				jsonobj1.put("VourcherNo","-1");
				jsonobj1.put("PartyId", objreciept.partyname.partyid);
				jsonobj1.put("PartyName", objreciept.partyname.partyname);
				jsonobj1.put("Date", objreciept.billdate.partyid);
				jsonobj1.put("By", objreciept.bytype.partyid);
				jsonobj1.put("RefNo",objreciept.strRefNo);
				// Modes that need no bank send an empty bank number, because the mode listener
				// nulls the bank.
				if(objreciept.bank==null){
					jsonobj1.put("BankNo", "");
				}else{
					jsonobj1.put("BankNo", objreciept.bank.partyid);
				}
				jsonobj1.put("Amount",objreciept.Amount);
				jsonobj1.put("Narration",objreciept.strNaration);
				
				jobj.put("PRObj", jsonobj1);
				// The token and year go at top level, and the payment record is nested under
				// PRObj.
				res=String.valueOf(objfn.CallWebService("AddPaymentReceipt", jobj, "UserOps.svc/"));
				jobj=new JSONObject(String.valueOf(res));
				jobj=jobj.getJSONObject("AddPaymentReceiptResult");
				status=jobj.getString("Status");
				msg=jobj.getString("Message");
				
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return null;	
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pd.isShowing()){
				pd.dismiss();
			}
			// The comparison ignores case, so "success" in any letter case counts as saved.
			if(status.equalsIgnoreCase("Success")){
				new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.app_name))
				.setMessage("Payment added successfully.")
				.setPositiveButton("Done",
						new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears party, mode, bank and the text fields. The series and date are
						// left selected, so the next payment reuses them. Focus returns to the
						// party field, whose focus listener reopens its list.
						objreciept.partyname=null;
						objreciept.bytype = null;
						objreciept.bank = null;
						atxtby.setText("");
						atxtbanks.setText("");
						edtreferenceno.setText("");
						edtamount.setText("");
						edtnaration.setText("");
						atxtparties.setText("");
						atxtparties.requestFocus();
						dialog.dismiss();}})
						.create()
						.show();
			}else{
				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name))
				.setMessage(msg).setPositiveButton("ok",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}})
					.create()
					.show();	
			}
		}
	}
}
