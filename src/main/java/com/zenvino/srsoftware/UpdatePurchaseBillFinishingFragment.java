/*
 * Lets the user edit the closing details of a purchase bill: agent, transport, majuri, and a
 * discount entered either as a percentage or in rupees. Totals are recomputed into the shared
 * selectedbill as the user types. On save, IsDataValid rechecks and recomputes the figures.
 * UpdateBill then posts the bill header and every item line to the web service. If the service
 * reports success, the screen returns to HomeFragment and opens the bill's PDF detail activity.
 * Spinner listeners, text watchers, calculatetotal and the save task all read and write the same
 * selectedbill and count fields.
 */
package com.zenvino.srsoftware;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class UpdatePurchaseBillFinishingFragment extends Fragment {
	/**
	 * The bill being edited, replaced by newInstance; every listener, calculatetotal, IsDataValid
	 * and UpdateBill read or overwrite its parties and totals directly.
	 */
	BillRowItem selectedbill=new BillRowItem();
	Spinner spnagent,spntransport;

	Button btnsave;
	EditText edtlrno,edtnote,edtcheckedby, edtmajuri, edtdisc, edtdiscrs;
	TextView txtsubtotal, txttotalgst, txtnetamount, txtroundoff;
	PartyListSpinnerAdapter agentadapter,transportadapter;
	/**
	 * Last parsed majuri and rupee discount, written by both calculatetotal and IsDataValid.
	 */
	Double majuri=0.0,disc=0.0;
	String strlsrno,strednote,strcheckedby;
	/**
	 * One counter is shared by all three amount fields. At -1 nothing is being counted. Each
	 * non-empty change first sets it from the digits after '.' in the field being edited.
	 */
	int count=-1;
	PartyListRowItem objmybill;

	/**
	 * The arguments bundle stays empty; the bill and party reach the fragment only through the two
	 * fields set here.
	 */
	public static UpdatePurchaseBillFinishingFragment newInstance(BillRowItem selectedbill, PartyListRowItem objmybill) {
		Bundle bundle = new Bundle();
		UpdatePurchaseBillFinishingFragment _fragment = new UpdatePurchaseBillFinishingFragment();
		_fragment.setArguments(bundle);
		_fragment.selectedbill=selectedbill;
		_fragment.objmybill=objmybill;
		return _fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.createbillfinishing, container, false);

		spnagent=(Spinner)rootView.findViewById(R.id.spnagent);
		spntransport=(Spinner)rootView.findViewById(R.id.spntransport);

		edtlrno=(EditText)rootView.findViewById(R.id.edtlrno);
		edtnote=(EditText)rootView.findViewById(R.id.edtnote);
		edtcheckedby=(EditText)rootView.findViewById(R.id.edtcheckedby);
		edtmajuri=(EditText)rootView.findViewById(R.id.edtmajuri);
		edtdisc=(EditText)rootView.findViewById(R.id.edtdisc);
		edtdiscrs=(EditText)rootView.findViewById(R.id.edtdiscrs);
		txtnetamount=(TextView)rootView.findViewById(R.id.txtnetamount);
		txtsubtotal=(TextView)rootView.findViewById(R.id.txtsubtotal);
		txttotalgst=(TextView)rootView.findViewById(R.id.txttotalgst);
		txtroundoff=(TextView)rootView.findViewById(R.id.txtroundoff);
		btnsave=(Button)rootView.findViewById(R.id.btnsave);


		// Both spinners list the parties carried on the bill itself, so the bill must already hold
		// its agent and transport lists.
		agentadapter=new PartyListSpinnerAdapter(getActivity(),selectedbill.allagents,0);
		transportadapter=new PartyListSpinnerAdapter(getActivity(),selectedbill.alltransports,0);
		spnagent.setAdapter(agentadapter);
		spntransport.setAdapter(transportadapter);
		edtmajuri.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try
				{
					if(edtmajuri.isFocused())
						calculatetotal();

				}catch(Exception ex){ex.printStackTrace();}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(s.length()>0)
				{
					String str = edtmajuri.getText().toString();
					// count becomes the number of digits after '.', or -1 when there is none; for
					// "12.5" that is 1.
					count = str.indexOf('.') < 0 ? -1 : str.length() - 1 - str.indexOf('.');
					// A new key listener replaces the old one on every change. Delete lowers count
					// and lifts any freeze by allowing 100 characters. A count above 2 shows the
					// warning, and returning false still lets the key through.
					edtmajuri.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {

							if(keyCode == KeyEvent.KEYCODE_DEL) {
								count--;

								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(100);
								edtmajuri.setFilters(FilterArray);
							}

							if(count>2) {

								Toast.makeText(getActivity(),"Sorry! You cant enter more than two digits after decimal point!",Toast.LENGTH_SHORT).show();

							}

							return false;
						}

					});

					if (str.charAt(s.length() - 1) == '.') {
						count = 0; // + 1 below makes it 1 instead
					}

					// < 0 check disables when not needed
					if (count >= 0) {
						// With two decimals present, the length filter is pinned to the current
						// length so no further character fits. Trace "12.50": count 2, the limit
						// becomes 5, then count is 3, so the next key warns.
						if (count == 2) {
							InputFilter[] FilterArray = new InputFilter[1];
							FilterArray[0] = new InputFilter.LengthFilter(s.length());
							edtmajuri.setFilters(FilterArray);
						}
						// Restrict to 2 decimal places

						count++;
					}
				}
			}
		});


		edtdisc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try
				{
					// The percentage becomes rupees of SubTotal and is written to the unfocused
					// rupee box, whose watcher therefore skips its own conversion and no loop
					// starts. For example, 5 on a subtotal of 1000 gives "50.00".
					if(edtdisc.isFocused()){
						if(s.length()>0){

							Double disc = (Double.parseDouble(s.toString())/100)*selectedbill.SubTotal;
							edtdiscrs.setText(""+String.format("%.2f",disc));}
						else{
							edtdiscrs.setText("0.0");
						}
						calculatetotal();
					}

				}catch(Exception ex){ex.printStackTrace();}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(s.length()>0)
				{
					String str = edtdisc.getText().toString();
					count = str.indexOf('.') < 0 ? -1 : str.length() - 1 - str.indexOf('.');
					edtdisc.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {

							if(keyCode == KeyEvent.KEYCODE_DEL) {
								count--;

								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(100);
								edtdisc.setFilters(FilterArray);
							}

							if(count>2) {

								Toast.makeText(getActivity(),"Sorry! You cant enter more than two digits after decimal point!",Toast.LENGTH_SHORT).show();

							}

							return false;
						}

					});

					if (str.charAt(s.length() - 1) == '.') {
						count = 0; // + 1 below makes it 1 instead
					}

					// < 0 check disables when not needed
					if (count >= 0) {
						if (count == 2) {
							InputFilter[] FilterArray = new InputFilter[1];
							FilterArray[0] = new InputFilter.LengthFilter(s.length());
							edtdisc.setFilters(FilterArray);
						}
						// Restrict to 2 decimal places

						count++;
					}
				}
			}
		});

		edtdiscrs.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try
				{
					if(edtdiscrs.isFocused()) {
						if (s.length() > 0) {

							// This is the reverse conversion, from rupees back to a percentage.
							// For example, 50 on a subtotal of 1000 gives "5.00" in the percent
							// box. A value that does not parse is caught below, so the totals stay
							// as they were.
							Double disc = (Double.parseDouble(s.toString()) * 100) / selectedbill.SubTotal;
							edtdisc.setText("" + String.format("%.2f", disc));
						} else {
							edtdisc.setText("" + 0.0);
						}

						calculatetotal();
					}

				}catch(Exception ex){ex.printStackTrace();}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if(s.length()>0)
				{
					String str = edtdiscrs.getText().toString();
					count = str.indexOf('.') < 0 ? -1 : str.length() - 1 - str.indexOf('.');
					edtdiscrs.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {

							if(keyCode == KeyEvent.KEYCODE_DEL) {
								count--;

								InputFilter[] FilterArray = new InputFilter[1];
								FilterArray[0] = new InputFilter.LengthFilter(100);
								edtdiscrs.setFilters(FilterArray);
							}

							if(count>2) {

								Toast.makeText(getActivity(),"Sorry! You cant enter more than two digits after decimal point!",Toast.LENGTH_SHORT).show();

							}

							return false;
						}

					});

					if (str.charAt(s.length() - 1) == '.') {
						count = 0; // + 1 below makes it 1 instead
					}

					// < 0 check disables when not needed
					if (count >= 0) {
						if (count == 2) {
							InputFilter[] FilterArray = new InputFilter[1];
							FilterArray[0] = new InputFilter.LengthFilter(s.length());
							edtdiscrs.setFilters(FilterArray);
						}
						// Restrict to 2 decimal places

						count++;
					}
				}
			}
		});


		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			// Transport is matched by party name and agent by party id. When a filter reports at
			// least one match, item 0 of the adapter becomes the bill's party. Results arrive in
			// the listeners after filtering finishes, not within this call.
			transportadapter.getFilter().filter(selectedbill.transport.partyname, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int c) {
					if(c>0) selectedbill.transport=(PartyListRowItem) transportadapter.getItem(0);
				}
			});
			agentadapter.getFilter().filter(selectedbill.agent.partyid, new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int c) {
					if(c>0) selectedbill.agent=(PartyListRowItem) agentadapter.getItem(0);
				}
			});
			edtlrno.requestFocus();
		}
		spnagent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A user pick overwrites whatever party the filters chose.
				selectedbill.agent= (PartyListRowItem) parent.getAdapter().getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		spntransport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedbill.transport= (PartyListRowItem) parent.getAdapter().getItem(position);
				// Moves focus on to the agent spinner once a transport is chosen.
				spnagent.requestFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btnsave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent unless IsDataValid passes, and that check also refreshes the
				// bill's totals.
				if(IsDataValid())
					new UpdateBill().execute();

			}
		});
		// The loaded bill's majuri and discount fill their boxes, so the totals below keep them.
		edtmajuri.setText(""+selectedbill.MAJURI);
		edtdisc.setText(""+selectedbill.TotalDiscPer);
		edtdiscrs.setText(""+selectedbill.TotalDiscRes);
		// The setText calls above happen while the boxes are unfocused, so their watchers skip the
		// totals. This call fills them in explicitly.
		calculatetotal();

		return rootView;
	}
	/**
	 * Parses the three amount boxes, with an empty box counting as 0, and writes the results into
	 * selectedbill. The text views then show the new figures. A value that does not parse throws
	 * out of here, and the text watchers catch it.
	 */
	public void calculatetotal()
	{
		Double disc=Double.valueOf(0),disper=Double.valueOf(0),mjr=Double.valueOf(0);
		if(edtdisc.getText().length()<=0)
			disper=Double.valueOf(0);
		else
			disper=Double.parseDouble(""+edtdisc.getText().toString());
		if(edtdiscrs.getText().length()<=0)
			disc=Double.valueOf(0);
		else
			disc=Double.parseDouble(""+edtdiscrs.getText().toString());
		if(edtmajuri.getText().length()<=0)
			mjr=Double.valueOf(0);
		else
			mjr=Double.parseDouble(""+edtmajuri.getText().toString());


		strlsrno=edtlrno.getText().toString();
		strcheckedby=edtcheckedby.getText().toString();
		this.disc=disc;
		this.majuri=mjr;
		// Only the rupee discount enters the net; the percentage is merely stored. Example: 1000 +
		// 180 GST + 20 majuri - 50 gives 1150.
		selectedbill.NetAmount=selectedbill.SubTotal+selectedbill.TotalGST+majuri-this.disc;
		selectedbill.TotalDiscRes=this.disc;
		selectedbill.TotalDiscPer=disper;
		selectedbill.MAJURI=majuri;

		selectedbill.Discount=disc;
		// The net is rounded half up to a whole number, and ROUNDOFF records the difference from
		// the net at two decimals. For example, 1049.37 becomes 1049 with -0.37, and 1049.50
		// becomes 1050 with 0.5. Locale.US keeps '.' as the decimal mark, so parseDouble accepts
		// the formatted text.
		if(MainActivity.isRoundOff){
			Double dbl=Double.parseDouble(String.format(Locale.US, "%.2f",selectedbill.NetAmount));
			Double rounded=Math.floor(selectedbill.NetAmount+0.5);
			selectedbill.ROUNDOFF=Double.parseDouble(String.format(Locale.US, "%.2f",rounded-dbl));
			selectedbill.NetAmount=rounded;
		}
		else
			selectedbill.ROUNDOFF=0.0;


		txtnetamount.setText(""+selectedbill.NetAmount);
		txtroundoff.setText(""+selectedbill.ROUNDOFF);
		txtsubtotal.setText(""+selectedbill.SubTotal);
		txttotalgst.setText(""+selectedbill.TotalGST);

	}
	/**
	 * Returns false with a message if a party is missing or an amount does not parse. Otherwise it
	 * repeats the calculatetotal arithmetic, so the bill holds current figures even if the last
	 * watcher run failed.
	 */
	public boolean IsDataValid()
	{

		if(selectedbill.transport==null)
		{
			Toast.makeText(getActivity(), "Please Select Transport", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(selectedbill.agent==null)
		{
			Toast.makeText(getActivity(), "Please Select Agent", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Empty boxes get "0" so that the parsing below cannot fail on empty text.
		if(edtdisc.getText().length()<=0)
		{
			edtdisc.setText("0");
		}
		if(edtdiscrs.getText().length()<=0)
		{
			edtdiscrs.setText("0");
		}
		if(edtmajuri.getText().length()<=0)
		{
			edtmajuri.setText("0");
		}


		strlsrno=edtlrno.getText().toString();
		strcheckedby=edtcheckedby.getText().toString();
		// All three parses share one try, so any bad amount stops the save before the round-off
		// changes the bill.
		try {
			disc=Double.parseDouble(""+edtdiscrs.getText().toString());
			majuri=Double.parseDouble(""+edtmajuri.getText().toString());
			selectedbill.NetAmount=selectedbill.SubTotal+selectedbill.TotalGST+majuri-disc;
			selectedbill.TotalDiscRes=disc;
			selectedbill.TotalDiscPer=Double.parseDouble(edtdisc.getText().toString());
		} catch(NumberFormatException e) {
			Toast.makeText(getActivity(), "Please Enter Valid Amount", Toast.LENGTH_SHORT).show();
			return false;
		}
		selectedbill.MAJURI=majuri;
		selectedbill.Discount=disc;

		if(MainActivity.isRoundOff){
			Double dbl=Double.parseDouble(String.format(Locale.US, "%.2f",selectedbill.NetAmount));
			Double rounded=Math.floor(selectedbill.NetAmount+0.5);
			selectedbill.ROUNDOFF=Double.parseDouble(String.format(Locale.US, "%.2f",rounded-dbl));
			selectedbill.NetAmount=rounded;
		}
		else
			selectedbill.ROUNDOFF=0.0;

		return true;
	}
	/**
	 * Sends the whole bill, header and item lines, to the "UpdateBill" operation. Any exception
	 * leaves status empty, so the dialog closes and a message says the bill was not saved.
	 */
	public class UpdateBill extends AsyncTask<Void,Void,Void>
	{
		/**
		 * The dialog is built in the constructor, so the task must be created while the fragment
		 * is attached to its activity.
		 */
		ProgressDialog pd=null;JSONObject jsnparams=new JSONObject(),jsnBillObj=new JSONObject(),objres;
		JSONArray jsnBilldDetail=new JSONArray();
		String status="",billno="";
		public UpdateBill()
		{
			pd=new ProgressDialog(getActivity());
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setTitle(getString(R.string.app_name));
			pd.setMessage("Saving Record \nPlease wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try
			{
				// The request carries the year, the calculation type, the bill object and the
				// session token. The bill header comes from selectedbill as left by IsDataValid.
				jsnparams.put("year", MainActivity.year);
				jsnparams.put("BillCalType", MainActivity.BillCalType);

				jsnBillObj.put("BillNo",selectedbill.billno.partyid);
				jsnBillObj.put("Type","Purchase");
				jsnBillObj.put("PartyId",selectedbill.partyname.partyid);
				jsnBillObj.put("PartyName",selectedbill.partyname.partyname);
				jsnBillObj.put("STATE_ID",selectedbill.partyname.stateid);
				jsnBillObj.put("BillDate",selectedbill.billdate.partyname);
				// BILL_TYPE joins the series name and tax type name with '-'. The success intent
				// below builds billType the same way.
				jsnBillObj.put("BILL_TYPE",selectedbill.series.partyname+"-"+selectedbill.taxtype.partyname);
				jsnBillObj.put("SubTotal",selectedbill.SubTotal);

				jsnBillObj.put("TOTALCGST",selectedbill.TotalCGST);
				jsnBillObj.put("TOTALIGST",selectedbill.TotalIGST);
				jsnBillObj.put("TOTALSGST",selectedbill.TotalSGST);
				jsnBillObj.put("TOTALGST",selectedbill.TotalGST);


				jsnBillObj.put("AgentNo",selectedbill.agent.partyid);
				jsnBillObj.put("VepariBillNo",selectedbill.strVepariBillNo);

				jsnBillObj.put("MAJURI",selectedbill.MAJURI);
				jsnBillObj.put("ROUNDOFF",selectedbill.ROUNDOFF);
				jsnBillObj.put("Discount",selectedbill.Discount);
				jsnBillObj.put("NetAmount",selectedbill.NetAmount);
				jsnBillObj.put("TotalDagina",selectedbill.TotalDagina);
				jsnBillObj.put("Transport",selectedbill.transport.partyid);
				jsnBillObj.put("TotDiscPer",selectedbill.TotalDiscPer);
				jsnBillObj.put("TotDiscRs",selectedbill.TotalDiscRes);
				jsnBillObj.put("BY_TYPE",selectedbill.cashdebit.partyname);
				jsnBilldDetail=new JSONArray();
				// Each billing item becomes one BillDetail entry, and Pack is sent both as Pack
				// and as BAGS.
				for(int i=0;i<selectedbill.billingitems.size();i++)
				{
					JSONObject objbillDetail=new JSONObject();
					objbillDetail.put("ItemNo",selectedbill.billingitems.get(i).ItemNo);
					objbillDetail.put("ItemName",selectedbill.billingitems.get(i).ItemName);
					objbillDetail.put("Unit","");
					objbillDetail.put("ItemDetail",selectedbill.billingitems.get(i).ItemDetail);
					objbillDetail.put("MRP",selectedbill.billingitems.get(i).SaleRate);
					objbillDetail.put("Pack",selectedbill.billingitems.get(i).Pack);
					objbillDetail.put("Qty",selectedbill.billingitems.get(i).Qty);
					objbillDetail.put("Rate",selectedbill.billingitems.get(i).BasicRate);
					objbillDetail.put("Amount",selectedbill.billingitems.get(i).Amount);
					objbillDetail.put("TotalAmount",selectedbill.billingitems.get(i).TotalAmount);
					objbillDetail.put("Disc",selectedbill.billingitems.get(i).Disc);
					objbillDetail.put("BAGS",selectedbill.billingitems.get(i).Pack);
					objbillDetail.put("TAXABLEVALUE",selectedbill.billingitems.get(i).TaxableAmount);
					objbillDetail.put("CGST",selectedbill.billingitems.get(i).CGST);
					objbillDetail.put("SGST",selectedbill.billingitems.get(i).SGST);
					objbillDetail.put("IGST",selectedbill.billingitems.get(i).IGST);
					// CGST and SGST rates are each half the item's GST slab, while IGST gets the
					// whole slab; a slab of 18 sends 9, 9 and 18.
					objbillDetail.put("CGSTRATE",selectedbill.billingitems.get(i).GstSlab/2);
					objbillDetail.put("SGSTRATE",selectedbill.billingitems.get(i).GstSlab/2);
					objbillDetail.put("IGSTRATE",selectedbill.billingitems.get(i).GstSlab);
					jsnBilldDetail.put(objbillDetail);
				}
				jsnBillObj.put("BillDetail",jsnBilldDetail);

				jsnparams.put("BillObj",jsnBillObj);
				jsnparams.put("token",AppFunctions.token);
				// The service reply is parsed as JSON. Success is read from
				// UpdateBillResult.Status, and on success the saved bill number comes from its
				// Message.
				JSONObject jsnobj=new JSONObject(String.valueOf(new AppFunctions().CallWebService("UpdateBill", jsnparams, "UserOps.svc/")));

				objres=jsnobj.getJSONObject("UpdateBillResult");
				status=objres.getString("Status");
				if(status.equalsIgnoreCase("success"))
				{
					billno=objres.getString("Message");
				}
			}catch(Exception e){e.printStackTrace();}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog closes whether or not the save worked.
			if(pd!=null&&pd.isShowing()){pd.dismiss();}
			// On success, the home screen replaces this fragment in fframeview and the PDF detail
			// activity opens for the returned bill number.
			if(status.equalsIgnoreCase("success"))
			{
				Fragment _fragment = new HomeFragment();
				Intent intent = new Intent(getActivity(), CreateBillPdfBillDetailActivity.class);
				intent.putExtra("billno", billno);
				intent.putExtra("Type", "Purchase");
				intent.putExtra("billType", selectedbill.series.partyname + "-" + selectedbill.taxtype.partyname);
				intent.putExtra("byType", selectedbill.taxtype.partyname);
				intent.putExtra("reportFor", "");

				getFragmentManager().beginTransaction().replace(R.id.fframeview, _fragment).commit();
				startActivity(intent);
			}
			else
			{
				Toast.makeText(getActivity(), "Could not save the bill. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
