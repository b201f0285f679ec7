/*
 * Shows one day's party collection amounts from a web service as a list, with a formatted total
 * and two buttons that sort by name or by amount. onCreateView reads the report and type from the
 * arguments, and the date, party type, zero-amount flag and city from shared preferences, then
 * binds the views. onActivityCreated starts GetPartyCollection, which builds the request from
 * those fields, calls the service off the UI thread, and passes a successful result to SetDetails.
 * SetDetails rebuilds CollectionList, attaches the adapter and sets the total. Each sort reorders
 * CollectionList in place and tells the same adapter to redraw.
 */
package com.zenvino.srsoftware;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowPartyCollectionFragment extends Fragment {

	SharedPreferences sharedKeys;

	TextView txtTotal;
	JSONArray jsnDetail;
	TextView txtcity;
	ProgressBar progressBar;
	ImageButton btnsortbyname,btnsortbyamount;
	ListView lstdetail;
	PatyCollectionAdapter dataAdapter;

	JSONObject jsnGetPartyCollectionResult;
	AppFunctions objAppFunctions = new AppFunctions();
	String partyname, partyno, Srno, collection, contactno;
	/**
	 * Each flag says which direction the next click on its button gives: false sorts ascending and
	 * shows the up icon, true sorts descending and shows the down icon.
	 */
	Boolean IsDescName = false, IsDescCollection = false;
	ArrayList<PartyCollectionRowItem> CollectionList = new ArrayList<>();
	Boolean includeZero = false;
	/**
	 * strType starts as "Sale" and is replaced by the argument bundle in onCreateView when that
	 * key is present.
	 */
	String strdate = "", collectioncity = "", strType = "Sale", strReport = "", strPartyType = "";
	public ShowPartyCollectionFragment() {
	}

	/**
	 * Report and type are set on the new fragment's fields and in the argument bundle.
	 */
	public static ShowPartyCollectionFragment newInstance(String strReport,
														  String strType) {
		ShowPartyCollectionFragment fragment = new ShowPartyCollectionFragment();
		Bundle args = new Bundle();
		args.putString("strReport", strReport);
		args.putString("strType", strType);
		fragment.setArguments(args);

		fragment.strReport = strReport;
		fragment.strType = strType;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.show_party_collection_fragment, null);
		if (getArguments() != null) {
			// Passing the field as the default keeps the value newInstance set when the bundle
			// lacks the key.
			strReport = getArguments().getString("strReport", strReport);
			strType = getArguments().getString("strType", strType);
		}

		// Mode 0 is Context.MODE_PRIVATE; the keys read below are the request inputs that the task
		// sends.
		sharedKeys = getActivity().getSharedPreferences("AshokStoreEasy", 0);
		strdate = sharedKeys.getString("CollectionDate", "");

		strPartyType = sharedKeys.getString("collectiontype", "");
		getActivity().setTitle(strPartyType + " Collection");

		includeZero = sharedKeys.getBoolean("IncludeZero", false);
		// With no saved city this falls back to "All", which is both shown and sent as partycity.
		collectioncity = sharedKeys.getString("CollectionCity", "All");

		txtTotal = (TextView) rootView.findViewById(R.id.txttotal);
		txtcity = (TextView) rootView.findViewById(R.id.txtcity);
		btnsortbyname = (ImageButton) rootView.findViewById(R.id.btnsortbyname);
		txtcity.setText(collectioncity);
		lstdetail = (ListView) rootView.findViewById(R.id.lstdetail);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
		btnsortbyamount = (ImageButton) rootView.findViewById(R.id.btnsortbyamount);

		return rootView;
	}

	public void sortByName(String sortOrder) {
		Collections.sort(CollectionList, new NameComparator());
		// Sorting ascending by name and then reversing gives descending order; the String argument
		// only selects this overload.
		Collections.reverse(CollectionList);
		dataAdapter.notifyDataSetChanged();
		lstdetail.invalidate();
	}

	public void sortByName() {
		Collections.sort(CollectionList, new NameComparator());
		dataAdapter.notifyDataSetChanged();
		lstdetail.invalidate();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The task starts before the listeners are set, so the buttons can be pressed while
		// results are still loading.
		new GetPartyCollection().execute();

		btnsortbyamount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CollectionList is non-empty only after SetDetails has created dataAdapter, so
				// this check also keeps the sort off a null adapter.
				if (CollectionList != null && CollectionList.size() != 0) {
					if (IsDescCollection) {
						btnsortbyamount.setImageResource(R.drawable.down24);
						sortByCollection("Descending");
					} else {
						sortByCollection("Ascending");
						btnsortbyamount.setImageResource(R.drawable.up24);
					}

					// Toggling after the sort makes clicks alternate: the first click gives
					// ascending with the up icon, the second descending with the down icon.
					IsDescCollection = !IsDescCollection;
				}
			}
		});

		btnsortbyname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CollectionList != null && CollectionList.size() != 0) {
					if (IsDescName) {
						sortByName("sort descending by name");
						btnsortbyname.setImageResource(R.drawable.down24);
					} else {
						sortByName();
						btnsortbyname.setImageResource(R.drawable.up24);
					}

					IsDescName = !IsDescName;
				}
			}
		});
	}

	private class GetPartyCollection extends
			AsyncTask<Void, Void, Void> {
		String strResult;
		JSONObject jsnResponse, jsnparams;

		@Override
		protected void onPreExecute() {
			// An exception from put is swallowed here, so the request can go out with only the
			// keys added before the failure.
			try {
				progressBar.setVisibility(View.VISIBLE);
				jsnparams = new JSONObject();
				jsnparams.put("partycity", collectioncity);
				jsnparams.put("date", strdate);
				jsnparams.put("includeZero", includeZero);
				jsnparams.put("token",AppFunctions.token);
				jsnparams.put("dbName",AppFunctions.Databasename);
				jsnparams.put("PartyType",strPartyType);
				jsnparams.put("year", MainActivity.year);
			} catch (Exception e) {
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (strType.equalsIgnoreCase("Sale")) {

				strResult = String.valueOf(objAppFunctions.CallWebService("GetPartyCollection",
						jsnparams, "UserOps.svc/"));

			} else {

				strResult = String.valueOf(objAppFunctions.CallWebService("GetPartyCollection",
						jsnparams, "UserOps.svc/"));
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty response skips parsing and leaves the list as it was, but the progress bar
			// is still hidden below.
			if (strResult.length() > 0) {
				try {
					JSONObject jo = new JSONObject(strResult);
					// The expected shape is a GetPartyCollectionResult object holding a
					// ColectionList array and a Response object. Any missing key throws, which
					// shows the alert and pops this fragment off the back stack. A Status other
					// than Success leaves the list unchanged with no message.
					jsnGetPartyCollectionResult = jo.getJSONObject("GetPartyCollectionResult");
					jsnDetail = jsnGetPartyCollectionResult.getJSONArray("ColectionList");
					jsnResponse = jsnGetPartyCollectionResult.getJSONObject("Response");
					if (jsnResponse.getString("Status").equalsIgnoreCase("Success")) {
						SetDetails();
					}

				} catch (Exception ex) {
					objAppFunctions.showAlertDialog(getActivity(),
							"Something went wrong please try again after some time.");
					getFragmentManager().popBackStack();
					ex.printStackTrace();
				}

			}
			progressBar.setVisibility(View.GONE);

		}

	}
	/**
	 * Rows missing PartyName, ContactNo or Collection are dropped by the outer catch. A row whose
	 * amount does not parse is still listed but left out of the total. For amounts "100.5", "abc"
	 * and "20", three rows appear and the total shown is 120.50.
	 */
	public void SetDetails() {
		double TotalCollection = 0;
		// Clearing first keeps a repeated load from appending duplicate rows.
		CollectionList.clear();

		for (int i = 0; i < jsnDetail.length(); i++) {
			try {
				PartyCollectionRowItem row = new PartyCollectionRowItem();
				collection = "";
				contactno = "";
				partyname = "";
				partyno = "";
				Srno = "";
				Srno = String.valueOf(i + 1);
				partyname = jsnDetail.getJSONObject(i).getString("PartyName");
				contactno = jsnDetail.getJSONObject(i).getString("ContactNo");
				collection = jsnDetail.getJSONObject(i).getString("Collection");

				// A contact number of "0" is shown as blank.
				if (contactno.equalsIgnoreCase("0")) {
					contactno = "";
				}
				row.Amount = collection;
				row.Contact = contactno;
				row.PartyName = partyname;
				try {
					TotalCollection = TotalCollection + Double.parseDouble(collection);
				}catch (Exception e){

				}
				CollectionList.add(row);
			}catch (Exception ex) {
			}

		}
		// With no rows, only the alert is shown; the old adapter and the total text stay as they
		// were.
		if (CollectionList.size() > 0) {
			dataAdapter = new PatyCollectionAdapter(getActivity(), CollectionList);
			lstdetail.setAdapter(dataAdapter);
			SetFooters(TotalCollection);
		} else {
			objAppFunctions.showAlertDialog(getActivity(), "No record found.");
		}
	}
	public void SetFooters(double Total) {

		try {

			// Formats with two decimals using the default locale, so 120.5 shows as "120.50".
			txtTotal.setText(String.format("%.2f",Total));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The list is always sorted ascending by amount first; only a sortType of "Descending", in any
	 * case, reverses it.
	 */
	public void sortByCollection(String sortType) {
		Collections.sort(CollectionList, new CollectionComparator());
		if (sortType.equalsIgnoreCase("Descending"))
			Collections.reverse(CollectionList);
		dataAdapter.notifyDataSetChanged();
		lstdetail.invalidate();
	}
	class NameComparator implements Comparator<PartyCollectionRowItem> {
		@Override
		public int compare(PartyCollectionRowItem left, PartyCollectionRowItem right) {
			// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
			return left.PartyName.compareTo(right.PartyName);
		}
	}

	class CollectionComparator implements Comparator<PartyCollectionRowItem> {
		@Override
		public int compare(PartyCollectionRowItem left, PartyCollectionRowItem right) {
			// Compares numerically, so "9" comes before "10". An amount that does not parse counts
			// as zero, as it does in the total.
			if (AppFunctions.parseOrZero(left.Amount) > AppFunctions.parseOrZero(right.Amount)) {
				return 1;
			} else if (AppFunctions.parseOrZero(left.Amount) < AppFunctions.parseOrZero(right.Amount)) {
				return -1;
			} else {
				return 0;
			}
		}
	}
}
