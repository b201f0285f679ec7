/*
 * Builds one row per bill for a list in SelectPartyBillFragment, showing a date label, a
 * series-number and an amount, and wires three buttons per row. The PDF icon writes the bill
 * number to the fragment's shared preferences under "BillNo" and opens PdfBillDetailActivity with
 * type, report and bill-type extras. Edit replaces the frame with a sale or purchase update
 * fragment, chosen by the fragment's strReport. Delete asks for confirmation and then calls the
 * fragment's DeleteBill. ValueFilter narrows the rows to names containing the typed text and keeps
 * the full list in mStringFilterList for later searches.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Bill rows for SelectPartyBillFragment. mfment is declared as that class, so no
 * other fragment may be passed.
 */
public class PartyBillAdapter extends BaseAdapter implements Filterable {

    /**
     * The list currently displayed. It starts as the same object as mStringFilterList and is
     * replaced by each filter result.
     */
    ArrayList<PartyListRowItem> cityparties = null;
    Context context;
    /**
     * Static, so every instance shares one inflater, and each constructor call overwrites it.
     */
    public static LayoutInflater inflater;
    private ArrayList<PartyListRowItem> mStringFilterList;
    private PartyBillAdapter.ValueFilter valueFilter;
    SelectPartyBillFragment mfment;

    /**
     * Built fresh for each row and never stored as a tag, so it only groups views within one
     * getView call.
     */
    class Holder {
        TextView txtitem,txtbillamount,txtnoofrec;
        ImageView imgpdf;
        ImageButton imgbtnedit,imgbtndelete;
    }

    /**
     * Calling getFilter here creates the filter as soon as the adapter is built.
     */
    PartyBillAdapter(Context context, ArrayList<PartyListRowItem> parties,SelectPartyBillFragment ment){
        this.context = context;
        cityparties = parties;
        mStringFilterList = parties;
        mfment=ment;
        inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getFilter();

    }

    @Override
    public int getCount() {
        return cityparties.size();
    }

    @Override
    public Object getItem(int position) {
        return cityparties.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the currently shown list, which may be filtered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a new row on every call and ignores convertView, so each row's listeners
        // capture their own position.
        View rowView = inflater.inflate(R.layout.party_bill_rowitem, parent,false);
        Holder holder = new PartyBillAdapter.Holder();

        holder.imgpdf = (ImageView) rowView.findViewById(R.id.imgpdf);
        holder.txtitem = (TextView) rowView.findViewById(R.id.txtbilldate);
        holder.txtnoofrec = (TextView) rowView.findViewById(R.id.txtbillno);
        holder.txtbillamount = (TextView) rowView.findViewById(R.id.txtbillamount);
        holder.imgbtnedit = (ImageButton) rowView.findViewById(R.id.imgbtnedit);
        holder.imgbtndelete = (ImageButton) rowView.findViewById(R.id.imgbtndelete);
        holder.imgpdf.setVisibility(View.VISIBLE);

        holder.imgpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mfment.strType.equalsIgnoreCase("Sale")) {
                    PartyListRowItem item = cityparties.get(position);

                    mfment.editor = mfment.sharedData.edit();
                    // The bill number comes from the fragment's arraylistPartyBills at this
                    // position, while the bill-type extra uses the item from cityparties.
                    mfment.editor.putString("BillNo", mfment.arraylistPartyBills.get(position).partyid);
                    mfment.editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("Type", mfment.strType);
                    bundle.putString("ReportType", mfment.strReport);
                    // Example: Series "A" and Bill_TYpe "Cash" give "A-Cash".
                    bundle.putString("billType", item.Series +"-"+item.Bill_TYpe);
                    bundle.putString("reportFor", "");
                    Intent intent = new Intent(mfment.getActivity(), PdfBillDetailActivity.class);
                    intent.putExtras(bundle);
                    mfment.getActivity().startActivity(intent);
                }else {

                    PartyListRowItem item = cityparties.get(position);

                    mfment.editor = mfment.sharedData.edit();
                    mfment.editor.putString("BillNo", mfment.arraylistPartyBills.get(position).partyid);
                    mfment.editor.commit();
                    Bundle bundle = new Bundle();
                    bundle.putString("Type", mfment.strType);
                    bundle.putString("ReportType", mfment.strReport);
                    bundle.putString("billType", item.Series +"-"+item.Bill_TYpe);
                    bundle.putString("reportFor", "");
                    Intent intent = new Intent(mfment.getActivity(), PdfBillDetailActivity.class);
                    intent.putExtras(bundle);
                    mfment.getActivity().startActivity(intent);
                }
            }
        });

        holder.txtnoofrec.setVisibility(View.VISIBLE);
        holder.txtitem.setText(cityparties.get(position).partyname+"   "+cityparties.get(position).Bill_TYpe );
        // For bill rows, partyid holds the bill number, shown as Series-number. The delete prompt
        // also labels it "Bill No.".
        holder.txtnoofrec.setText(cityparties.get(position).Series+"-"+cityparties.get(position).partyid );
        holder.txtbillamount.setText(cityparties.get(position).BillAmount);

        try {

            holder.imgbtnedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mfment.strReport.toUpperCase();

                    // The comparison ignores case. A strReport other than Sale or Purchase makes
                    // edit do nothing, and the replace adds no back stack entry.
                    if(mfment.strReport.equalsIgnoreCase("Sale")) {

                        UpdateBillFragmentMain fragment = UpdateBillFragmentMain.newInstance(cityparties.get(position));
                        mfment.getFragmentManager().beginTransaction()
                                .replace(R.id.fframeview, fragment)
                                .commit();
                    }
                    else if(mfment.strReport.equalsIgnoreCase("Purchase")){

                        UpdatePurchaseBillFragmentMain fragment = UpdatePurchaseBillFragmentMain.newInstance(cityparties.get(position));
                        mfment.getFragmentManager().beginTransaction()
                                .replace(R.id.fframeview, fragment)
                                .commit();
                    }
                }
            });

            holder.imgbtndelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The confirmation dialog uses the fragment's activity as its context, and
                    // "No" only dismisses it.
                    new AlertDialog.Builder(mfment.getActivity())
                            .setIcon(R.drawable.closepng24)
                            .setTitle("Delete Bill ?")
                            .setMessage("Delete Bill No. "+cityparties.get(position).partyid+" of Amount "+cityparties.get(position).BillAmount+" ?")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row's item is passed to the fragment, which handles the
                                    // deletion and any list refresh.
                                    mfment.DeleteBill(cityparties.get(position));
                                }
                            }).create().show();

                }

            });
        }catch (Exception e){
            e.printStackTrace();
        }
        return rowView;
    }

    @Override
    public Filter getFilter() {
       // Created lazily once and reused on later calls.
       if (valueFilter == null) {
            valueFilter = new PartyBillAdapter.ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint restores the full original list. The match uses contains
            // and is case-sensitive, so "ram" does not match "Ram".
            if (constraint != null && constraint.length() > 0) {
                ArrayList<PartyListRowItem> filterList = new ArrayList<>();
                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if (mStringFilterList.get(i).partyname.contains(constraint)) {
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            } else {
                filterResults.count = mStringFilterList.size();
                filterResults.values = mStringFilterList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Swapping the list and notifying the view makes getCount and
            // getView follow the filtered rows.
            cityparties = (ArrayList<PartyListRowItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
