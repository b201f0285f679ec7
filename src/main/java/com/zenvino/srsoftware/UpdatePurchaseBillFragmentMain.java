/*
 * Loads an existing purchase bill so it can be edited, then hands it to the add-items screen.
 * onCreateView wires four autocomplete pickers, a date button and a save button, then starts
 * GetBillInitialValues. That task calls the web service twice: first for lookup lists and app
 * settings, then for the selected bill's detail, filling objnewbill on the way. onPostExecute
 * builds the picker adapters from those lists and presets the fields from the loaded bill.
 * Focusing a picker clears its choice in objnewbill until an item is clicked again, and
 * IsDataValid needs both text and a choice in every picker before save passes objnewbill and
 * selectedbill on.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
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

public class UpdatePurchaseBillFragmentMain extends Fragment {
/**
 * Static so the static nested SelectedDateFragment can write the picked date into it; it points at
 * the date view of the most recently created instance.
 */
static TextView txtdate;
EditText edtbillno;
	Button btnsave;
	ImageButton btnselectdate;
	AutoCompleteTextView atxtparties,atxtcashdebit,atxttexttype,atxtseries;
    /**
     * Backing lists for the four pickers: parties come from "Parties", texttype from "TaxTypes"
     * and serieslist from "Series". The background task replaces those three with new lists, while
     * cashdebit only gets two fixed entries appended.
     */
    ArrayList<PartyListRowItem> partylist=new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> cashdebit=new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> texttype=new ArrayList<PartyListRowItem>();
    ArrayList<PartyListRowItem> serieslist=new ArrayList<PartyListRowItem>();
    PartyListSpinnerAdapter partadapter,cashadapter,texttypeadapter,seriesadapter;
    /**
     * Collects the bill being edited: the lookup lists for later screens, the loaded master
     * totals, the line items and the current picker choices.
     */
    BillRowItem objnewbill=new BillRowItem();
    /**
     * Identifies the bill to load: its partyid is sent as billno, and its Series and Bill_TYpe are
     * joined with a hyphen to form billType.
     */
    PartyListRowItem selectedbill=new PartyListRowItem();
	public UpdatePurchaseBillFragmentMain() {
		// Empty constructor required for fragment subclasses
	}
	/**
	 * The arguments Bundle stays empty, so the selected bill lives only in the selectedbill field
	 * set here.
	 */
	public static UpdatePurchaseBillFragmentMain newInstance(PartyListRowItem Selectedbill) {
		UpdatePurchaseBillFragmentMain fragment=new UpdatePurchaseBillFragmentMain();
		Bundle args=new Bundle();
		fragment.setArguments(args);
		fragment.selectedbill=Selectedbill;
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// Uses the same layout as the create-bill screen.
		View rootView=inflater.inflate(R.layout.createpurchasebillmain,container, false);
		   atxtparties=(AutoCompleteTextView)rootView.findViewById(R.id.atxtparties);
		   atxtcashdebit=(AutoCompleteTextView)rootView.findViewById(R.id.atxtcashdebit);
		   atxttexttype=(AutoCompleteTextView)rootView.findViewById(R.id.atxttype);
		   atxtseries=(AutoCompleteTextView)rootView.findViewById(R.id.atxtseries);
		   btnselectdate=(ImageButton)rootView.findViewById(R.id.btnselectdate);
		   edtbillno=(EditText)rootView.findViewById(R.id.edtbillno);
		   txtdate=(TextView)rootView.findViewById(R.id.txtdate);
		   btnsave=(Button)rootView.findViewById(R.id.btnsave);
		   edtbillno=(EditText)rootView.findViewById(R.id.edtbillno);
		   btnsave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// IsDataValid also fills strVepariBillNo and strtrtype, so it must run before the
				// bill is handed on.
				if(IsDataValid())
				{
					// Copies the shown date, which the picker may have changed, into
					// billdate.partyname; billdate.partyid keeps the formatted date from the load.
					objnewbill.billdate.partyname=txtdate.getText().toString();
					UpdatePurchaseBillAddItems additemsfragment=UpdatePurchaseBillAddItems.newInstance(objnewbill,selectedbill);
					
					// The fragment is replaced without a back-stack entry, so Back does not return
					// to this screen.
					getFragmentManager().beginTransaction().replace(R.id.fframeview, additemsfragment).commit();
				}
			}
		});
		   btnselectdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog writes its result straight into the static txtdate.
				DialogFragment newFragment = new SelectedDateFragment();
	            newFragment.show(getFragmentManager(), "DatePicker");
			}
		});
		   atxtseries.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					// Focusing clears the series choice, so the user must click a list item again
					// before save accepts it. For example, focusing the field and leaving without
					// a click leaves series null, and save marks series Invalid even though text
					// is shown.
					objnewbill.series=null;
					atxtseries.showDropDown();
				}
			}
		});
		   atxtseries.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count)
			{
				// The adapter is null until onPostExecute runs, so typing before loading ends
				// filters nothing.
				if(seriesadapter!=null) seriesadapter.getFilter().filter(s);
				atxtseries.showDropDown();
			 
			}
			
			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after){

			}
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		   atxtcashdebit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					// Same rule as series: focusing clears the cash or debit choice until an item
					// is clicked.
					objnewbill.cashdebit=null;
					atxtcashdebit.showDropDown();
				}
			}
		});
			atxtcashdebit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after){
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// This picker filters after the edit is applied rather than during it; the list
				// shown is the same either way.
				atxtcashdebit.showDropDown();
				if(cashadapter!=null) cashadapter.getFilter().filter(s);
			}
		});
			atxttexttype.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus)
					{
						// After a load on API 17 and up, this field is disabled, so it cannot take
						// focus and the loaded tax type is never cleared here.
						objnewbill.taxtype=null;
						atxttexttype.showDropDown();
					}
				}
			});
				atxttexttype.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s,int start,int before,int count)
				{
					
					if(texttypeadapter!=null) texttypeadapter.getFilter().filter(s);
					if(texttypeadapter!=null) texttypeadapter.notifyDataSetChanged();
					atxttexttype.showDropDown();
				}
				
				@Override
				public void beforeTextChanged(CharSequence s,int start,int count,int after){
					// Opens the list before the edit if it is not already showing, so suggestions
					// appear from the first keystroke.
					if(!atxttexttype.isPopupShowing())
					{
						atxttexttype.showDropDown();
					}
				}
				
				@Override
				public void afterTextChanged(Editable s) { }
			});
				atxtparties.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus)
						{
							// Clears the chosen party; only a click in the list sets it again.
							objnewbill.partyname=null;
							
							atxtparties.showDropDown();
						}
					}
				});
				atxtparties.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s,int start,int before,int count)
					{
						if(partadapter!=null) partadapter.getFilter().filter(s);
						if(partadapter!=null) partadapter.notifyDataSetChanged();
						atxtparties.showDropDown();
					
					}
					
					@Override
					public void beforeTextChanged(CharSequence s,int start,int count,int after){	}
					
					@Override
					public void afterTextChanged(Editable s) { }
				});
				atxtparties.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The item is taken from the adapter, so the position refers to the
						// filtered list the user saw, not to partylist.
						PartyListRowItem pList=(PartyListRowItem) parent.getAdapter().getItem(position);
						objnewbill.partyname=pList;
						// The two-argument setText exists from API 17; passing false writes the
						// name without running the filter again.
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
							atxtparties.setText(pList.partyname,false);
						}
						// Picks move focus from tax type to cash or debit, then to party, then to
						// series; a series pick ends the chain.
						atxtseries.requestFocus();
					}
				});
			atxtcashdebit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PartyListRowItem pList=(PartyListRowItem) parent.getAdapter().getItem(position);
					objnewbill.cashdebit=pList;
					// Shows the chosen name and moves on to the party picker.
					atxtcashdebit.setText(pList.partyname,false);
					atxtparties.requestFocus();
				}
			});
			atxtseries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PartyListRowItem pList=(PartyListRowItem) parent.getAdapter().getItem(position);
					objnewbill.series=pList;
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
					atxtseries.setText(pList.partyname,false);
					}
				}
			});
			atxttexttype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PartyListRowItem pList=(PartyListRowItem) parent.getAdapter().getItem(position);
					objnewbill.taxtype=pList;
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
						atxttexttype.setText(pList.partyname,false);
					}
					atxtcashdebit.requestFocus();
				}
			});
			// Shows today's date as dd-MMM-yyyy until the load finishes; on API 17 and up,
			// onPostExecute replaces it with the bill's own date.
			final Calendar c=Calendar.getInstance();

			 SimpleDateFormat simpleformatter=new SimpleDateFormat("dd-MMM-yyyy");
			   String currentdate=simpleformatter.format(c.getTime());
			   txtdate.setText(currentdate);
			   // Adapters exist only after this task ends, so the pickers offer no suggestions
			   // while loading.
			   new GetBillInitialValues().execute();
				return rootView;
			}
	/**
	 * Checks tax type, cash or debit, party, series, supplier bill number and date in that order.
	 * The first failure marks that field, focuses it and returns false. Only a full pass fills
	 * strVepariBillNo and strtrtype.
	 */
	public boolean IsDataValid(){
		if(atxttexttype.getText().length()>0 && objnewbill.taxtype!=null){
			if(atxtcashdebit.getText().length()>0 && objnewbill.cashdebit!=null){
				if(atxtparties.getText().length()>0 && objnewbill.partyname!=null){	
					if(atxtseries.getText().length()>0 && objnewbill.series!=null){	
						if(edtbillno.getText().length()>0 && !edtbillno.getText().toString().isEmpty()){
							if(txtdate.getText().length()>0 && objnewbill.billdate!=null){
								// The box holds the supplier's bill number; billno keeps the
								// bill's own number set while loading.
								objnewbill.strVepariBillNo=edtbillno.getText().toString();
								objnewbill.strtrtype="Purchase";
								return true;
							}
							else
							{
								txtdate.setError("Invalid");
								txtdate.requestFocus();
								return false;	
							}
						}
						else
						{
							edtbillno.setError("invalid");
							edtbillno.requestFocus();
							return false;
						}
					}
					else
					{
						atxtseries.setError("Invalid");
						atxtseries.requestFocus();
						return false;
					}
				}
				else
				{
					atxtparties.setError("Invalid");
					atxtparties.requestFocus();
					return false;		
				}
			}
			else
			{
				atxtcashdebit.setError("Invalid");
				atxtcashdebit.requestFocus();
				return false;	
			}
		}
		else
		{
			atxttexttype.setError("Invalid");
			atxttexttype.requestFocus();
			return false;
		}
	}
	 /**
	  * Date dialog whose result goes into the static txtdate of the host fragment.
	  */
	 public static class SelectedDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		 
	        @Override
	        public Dialog onCreateDialog(Bundle savedInstanceState) {
	            // Use the current date as the default date in the picker
	            final Calendar c = Calendar.getInstance();
	            int year = c.get(Calendar.YEAR);
	            int month = c.get(Calendar.MONTH);
	            int day = c.get(Calendar.DAY_OF_MONTH);

	            // Create a new instance of DatePickerDialog limited to the financial year
	            DatePickerDialog datepickerdialog= new DatePickerDialog(getActivity(), this, year, month, day);
	            
	            // Limits the picker to one year: for MainActivity.year Y, from 1-Apr-Y to
	            // 31-Mar-(Y+1). If either parse throws, the exception is swallowed and the picker
	            // has no limits.
	            try { Date mindate=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("1-"+"Apr"+"-"+MainActivity.year);
		            Date maxdate=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).parse("31-"+"Mar"+"-"+(MainActivity.year+1));
				
		            datepickerdialog.getDatePicker().setMaxDate(maxdate.getTime());
		            datepickerdialog.getDatePicker().setMinDate(mindate.getTime());
	            }
	            catch (Exception e) {
				}
	            return datepickerdialog;
	        }

	        public void onDateSet(DatePicker view, int year, int month, int day) {
	        	// DatePicker months start at 0, so 1 is added before formatting; January arrives
	        	// as 0 and becomes 1.
	        	populateSetDate(year, month+1, day);
	        }
	        public void populateSetDate(int year, int month, int day) {
	        	// Builds an unpadded day-month-year string that dd-MM-yyyy still parses. Day 5,
	        	// month 1 and year Y give "5-1-Y", which is shown as "05-Jan-Y". The month
	        	// abbreviation follows the device's default locale.
	        	String selecteddate=day+"-"+month+"-"+year;
	        	 SimpleDateFormat toformatter=new SimpleDateFormat("dd-MM-yyyy");
	             Date stringtodate=toformatter.parse(selecteddate,new ParsePosition(0));
	             SimpleDateFormat formatter=new SimpleDateFormat("dd-MMM-yyyy");
				 String retdate=formatter.format(stringtodate);
				 txtdate.setText(retdate);
	        }
	       
	    }

	 /**
	  * Inner class, so it reads selectedbill and fills the fragment's lists and objnewbill
	  * directly.
	  */
	 class GetBillInitialValues extends AsyncTask<Void, Void, Void>
	 {
		 /**
		  * Created when the task is built in onCreateView, which runs on the UI thread.
		  */
		 ProgressDialog pd=new ProgressDialog(getActivity());
		 /**
		  * Set only in the catch block; onPostExecute uses it to decide whether to show the
		  * failure toast.
		  */
		 boolean loadfailed=false;
		 @Override
		protected void onPreExecute() {
			 super.onPreExecute();
			 pd.setTitle(getString(R.string.app_name));
			 pd.setMessage("Loading data please wait...");
			 pd.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			final AppFunctions fun=new AppFunctions();
			JSONObject jobj=null,jobjbill=null;
			JSONArray jparty=null,jsubparty=null,jseries=null,jitems=null,jagent=null,jtransport=null;
          try {
        	  jobj=new JSONObject();
        	  jparty=new JSONArray();
        	  jsubparty=new JSONArray();
        	  
        	  jagent=new JSONArray();
        	  jtransport=new JSONArray();
        	  
        	  texttype=new ArrayList<PartyListRowItem>();      	 		

        	  jobj.put("token", AppFunctions.token);
        	
        	  // The service reply wraps its payload in GetBillInitialValuesResult; every listed
        	  // array must be present or getJSONArray throws and the bill is not loaded.
        	  JSONObject jsnobject=new JSONObject(String.valueOf(fun.CallWebService("GetBillInitialValues", jobj, "UserOps.svc/")));
        	  JSONObject object=jsnobject.getJSONObject("GetBillInitialValuesResult");
        	  jparty=object.getJSONArray("Parties");
        	  jsubparty=object.getJSONArray("TaxTypes");
        	  jseries=object.getJSONArray("Series");
        	  jitems=object.getJSONArray("Items");
              jagent=object.getJSONArray("Agents");
              jtransport=object.getJSONArray("Transports");
        	  // App-wide settings are stored in static MainActivity fields, not in objnewbill.
        	  MainActivity.BillCalType=object.getString("BillCalType");
			  MainActivity.isRoundOff=object.getBoolean("RoundOff");
			  MainActivity.MyState=object.getInt("UserStateId");
				 
        	  serieslist=new ArrayList<PartyListRowItem>();
      	      partylist=new ArrayList<>();
      	      texttype=new ArrayList<>();
      	      // Each party keeps its name, id and state id; stateid is later compared against the
      	      // loaded bill's STATE_ID.
      	      for (int i = 0; i <jparty.length(); i++) {
      	    	  PartyListRowItem pList=new PartyListRowItem();
      	    	  pList.partyname=jparty.getJSONObject(i).getString("PartyName");
      	    	  pList.partyid=jparty.getJSONObject(i).getString("PartyId");
      	    	  pList.stateid=jparty.getJSONObject(i).getInt("StateId");
      	    	  partylist.add(pList);
      	    	  
      	      }
        	  // Tax types and series arrive as plain strings, so each string serves as both name
        	  // and id.
        	  for (int i = 0; i <jsubparty.length(); i++) {
        		  PartyListRowItem pList=new PartyListRowItem();
        		  pList.partyname=jsubparty.getString(i);
        		  pList.partyid=jsubparty.getString(i);
        		  texttype.add(pList);
        	  }
        	  
        	  for (int i = 0; i <jseries.length(); i++) {
        		  PartyListRowItem pList=new PartyListRowItem();
        		  pList.partyname=jseries.getString(i);
        		  pList.partyid= jseries.getString(i);
        		  serieslist.add(pList);
					
				}
        	  
        	  // The full item and agent lists go into objnewbill so later screens can offer them.
        	  objnewbill.allitems=new ArrayList<ItemDetailRowItem>();
			    for (int i = 0; i < jitems.length(); i++) {

				    	  ItemDetailRowItem pList=new ItemDetailRowItem();
				    	  pList.ItemName=jitems.getJSONObject(i).getString("ItemName");
				    	  pList.Cess1=jitems.getJSONObject(i).getDouble("Cess1");
				    	  pList.Cess2=jitems.getJSONObject(i).getDouble("Cess2");
				    	  pList.Disc=jitems.getJSONObject(i).getDouble("Disc");
				    	  pList.GstSlab=jitems.getJSONObject(i).getDouble("GstSlab");
				    	  pList.Pack=jitems.getJSONObject(i).getDouble("Pack");
				    	  pList.Qty=jitems.getJSONObject(i).getDouble("Qty");
				    	  pList.SaleRate=jitems.getJSONObject(i).getDouble("SaleRate");
				    	  
				    	  pList.ItemNo=jitems.getJSONObject(i).getString("ItemNo");
				    	  objnewbill.allitems.add(pList);
					}
					
			    	objnewbill.allagents=new ArrayList<PartyListRowItem>();
					  for (int i = 0; i <jagent.length(); i++) {
						  
						  PartyListRowItem pList=new PartyListRowItem();
						  pList.partyname=jagent.getJSONObject(i).getString("AgentName");
						  pList.partyid=jagent.getJSONObject(i).getString("AgentNo");
						  objnewbill.allagents.add(pList);
						  
					}
					
					  
					  objnewbill.alltransports=new ArrayList<PartyListRowItem>();
					  for (int i = 0; i <jtransport.length(); i++) {
						  
						  PartyListRowItem pList=new PartyListRowItem();
						  pList.partyname=jtransport.getJSONObject(i).getString("TransportName");
						  pList.partyid=jtransport.getJSONObject(i).getString("TransportNo");
						  objnewbill.alltransports.add(pList);
						  
					}
					  
					// The two fixed choices use the same text for name and id; the loaded BY_TYPE
					// is later put into objnewbill.cashdebit.
					PartyListRowItem pList=new PartyListRowItem();
			    	pList.partyid="Cash";
				    pList.partyname="Cash";
				    PartyListRowItem pListDebit=new PartyListRowItem();
				    pListDebit.partyname="Debit";
				    pListDebit.partyid="Debit";
				    cashdebit.add(pList);
				    cashdebit.add(pListDebit);
			 // These settings are read after the lists; if any key is missing, the throw skips the
			 // whole GetBillDetail request.
			 MainActivity.PackMultiplication=object.getBoolean("PackMultiQty");
			 MainActivity.PackCol=object.getBoolean("PackCol");
			 MainActivity.IsDiscCal=object.getBoolean("DisCalType");
			
			jobjbill=new JSONObject();
			// billno is the selected bill's partyid, year is the working year, and billType is
			// series and type joined with a hyphen, for example "A" and "GST" give "A-GST".
			jobjbill.put("billno", selectedbill.partyid);
			jobjbill.put("year", MainActivity.year);
			jobjbill.put("billType", selectedbill.Series +"-"+selectedbill.Bill_TYpe);
			jobjbill.put("byType","Purchase");
			jobjbill.put("token", AppFunctions.token);
			jobjbill.put("reportFor", "");
			JSONObject jsnobjectbill=new JSONObject();
			jsnobjectbill=new JSONObject(String.valueOf(fun.CallWebService("GetBillDetail", jobjbill, "UserOps.svc/")));
	        JSONObject objectbill=jsnobjectbill.getJSONObject("GetBillDetailResult");
	        
	        JSONObject jsonbillmaster=objectbill.getJSONObject("BillMaster");
	        JSONArray jsonbilldetail=jsonbillmaster.getJSONArray("BillDetail");
	        // The result is discarded, but getJSONObject throws when "Response" is absent, so the
	        // load fails in that case.
	        objectbill.getJSONObject("Response");
	        
	        // Writes into the nested objects already held by objnewbill instead of replacing them.
	        objnewbill.partyname.partyid=jsonbillmaster.getString("PartyId");
	        objnewbill.partyname.partyname=jsonbillmaster.getString("PartyName");
	        objnewbill.partyname.stateid=jsonbillmaster.getInt("STATE_ID");
	        objnewbill.series.partyid=jsonbillmaster.getString("Series");
	        objnewbill.series.partyname=jsonbillmaster.getString("Series");
	        
	        objnewbill.NetAmount=jsonbillmaster.getDouble("NetAmount");
	        objnewbill.SubTotal=jsonbillmaster.getDouble("SubTotal");
	        objnewbill.TotalCGST=jsonbillmaster.getDouble("TOTALCGST");
	        objnewbill.TotalGST=jsonbillmaster.getDouble("TOTALGST");
	        objnewbill.TotalSGST=jsonbillmaster.getDouble("TOTALSGST");
	        objnewbill.TotalIGST=jsonbillmaster.getDouble("TOTALIGST");
	        objnewbill.TotalDiscPer=jsonbillmaster.getDouble("TotDiscPer");
	        objnewbill.TotalDiscRes=jsonbillmaster.getDouble("TotDiscRs");
	        objnewbill.ROUNDOFF=jsonbillmaster.getDouble("ROUNDOFF");
	        objnewbill.MAJURI=jsonbillmaster.getDouble("MAJURI");
	        // BillDate arrives as dd-MM-yyyy and is stored as dd-MMM-yyyy, so "05-01-Y" becomes
	        // "05-Jan-Y", the same form the date picker produces.
	        objnewbill.billdate.partyid=jsonbillmaster.getString("BillDate");
			objnewbill.billdate.partyname=jsonbillmaster.getString("BillDate");
			SimpleDateFormat simpleformatter=new SimpleDateFormat("dd-MM-yyyy");
			Date stringtodate=simpleformatter.parse(objnewbill.billdate.partyname, new ParsePosition(0));
             
	        
			SimpleDateFormat retdate=new SimpleDateFormat("dd-MMM-yyyy");
			String stringdate=retdate.format(stringtodate);
			
			objnewbill.billdate.partyid=stringdate;
			objnewbill.billdate.partyname=stringdate;
	        // The tax type, transport and cash or debit choices are taken from the bill, so
	        // validation passes without new picks unless a picker is focused.
	        objnewbill.taxtype.partyid=jsonbillmaster.getString("BILL_TYPE");
	        objnewbill.taxtype.partyname=jsonbillmaster.getString("BILL_TYPE");
	        objnewbill.transport.partyname=jsonbillmaster.getString("Transport");
	        objnewbill.transport.partyid=jsonbillmaster.getString("Transport");
	        // billno keeps the selected bill's id so the update targets that bill.
	        objnewbill.billno.partyid=selectedbill.partyid;
	        objnewbill.agent.partyid=jsonbillmaster.getString("AgentNo");
	        objnewbill.cashdebit.partyid=jsonbillmaster.getString("BY_TYPE");
	        objnewbill.cashdebit.partyname=jsonbillmaster.getString("BY_TYPE");
	        objnewbill.strVepariBillNo=jsonbillmaster.getString("VepariBillNo");
	       
	        
	        
	        // Each saved line item is rebuilt from the bill detail array.
	        objnewbill.billingitems=new ArrayList<ItemDetailRowItem>();
	        for (int i = 0; i < jsonbilldetail.length(); i++) {
	        	JSONObject jobjbilldetail=jsonbilldetail.getJSONObject(i);
	        	ItemDetailRowItem newbill=new ItemDetailRowItem();
	        	newbill.ItemName=jobjbilldetail.getString("ItemName");
	        	newbill.ItemNo=jobjbilldetail.getString("ItemNo");
	        	newbill.Amount=jobjbilldetail.getDouble("Amount");
	        	newbill.Qty=jobjbilldetail.getDouble("Qty");
	        	newbill.BasicRate=jobjbilldetail.getDouble("Rate");
	        	newbill.TotalAmount=jobjbilldetail.getDouble("TotalAmount");
	        	// The item's GST slab is taken from the IGSTRATE column.
	        	newbill.GstSlab=jobjbilldetail.getDouble("IGSTRATE");
	        	newbill.Pack=jobjbilldetail.getDouble("Pack");
	        	newbill.CGST=jobjbilldetail.getDouble("CGST");
	        	newbill.SGST=jobjbilldetail.getDouble("SGST");
	        	newbill.IGST=jobjbilldetail.getDouble("IGST");
	        	newbill.Disc=jobjbilldetail.getDouble("Disc");
	        	newbill.TaxableAmount=jobjbilldetail.getDouble("TAXABLEVALUE");
	        	objnewbill.billingitems.add(newbill);
			}
	        
			

          }               	  
          catch (Exception e) {
			// Any failure in either call or in parsing is printed and reported; onPostExecute
			// still runs with whatever was filled before it.
			e.printStackTrace();
			loadfailed=true;
		}
			return null;
		}
		 @Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
				if(pd.isShowing())
				{
					pd.dismiss();
				}
				// On failure the toast is shown, but adapters are still built from whatever the
				// lists held when the exception hit.
				if(loadfailed)
				{
					Toast.makeText(getActivity(), "Unable to load bill data", Toast.LENGTH_LONG).show();
				}
				// A threshold of 1 makes suggestions appear after one typed character.
				partadapter=new PartyListSpinnerAdapter(getActivity(), partylist, R.color.hinttextcolor);
 				  atxtparties.setAdapter(partadapter);
 				  atxtparties.setThreshold(1);
 				
 				  cashadapter=new PartyListSpinnerAdapter(getActivity(), cashdebit, R.color.hinttextcolor);
  				  atxtcashdebit.setAdapter(cashadapter);
  				  atxtcashdebit.setThreshold(1);
  				 
 				 texttypeadapter=new PartyListSpinnerAdapter(getActivity(), texttype, R.color.hinttextcolor);
 				  atxttexttype.setAdapter(texttypeadapter);
 				  atxttexttype.setThreshold(1);
 				  
 				 seriesadapter=new PartyListSpinnerAdapter(getActivity(), serieslist, R.color.hinttextcolor);
 				  atxtseries.setAdapter(seriesadapter);
 				  atxtseries.setThreshold(1);
 				  
 				  // On older API levels nothing is preset and the tax type stays editable.
 				  if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
 					  // The text watchers also fire on these setText calls and open the
 					  // drop-downs, which is why each drop-down is closed afterwards.
 					  atxttexttype.setText(objnewbill.taxtype.partyname,false);
					
					  atxtseries.setText(objnewbill.series.partyname,false);
					 
				  
					  atxtparties.setText(objnewbill.partyname.partyname,false);
					  // The loaded bill's own cash or debit is preset, as text and as the choice.
					  atxtcashdebit.setText(objnewbill.cashdebit.partyname,false); 
	 				  txtdate.setText(objnewbill.billdate.partyname);
	 				  // Concatenation turns the value into a String for the edit box.
	 				  edtbillno.setText(objnewbill.strVepariBillNo+"");
	 				  if(atxttexttype.isPopupShowing())
					  {
						  atxttexttype.dismissDropDown();
					  }
					  if(atxtseries.isPopupShowing())
					  {
						  atxtseries.dismissDropDown();
					  }
					
					  if(atxtcashdebit.isPopupShowing())
					  {
						  atxtcashdebit.dismissDropDown();
					  }
					  if(atxtparties.isPopupShowing())
					  {
						  atxtparties.dismissDropDown();
					  }
					 
					  // Locks the loaded tax type so the user cannot change it during the update.
					  atxttexttype.setEnabled(false);
				  }
		}
	 }
}
