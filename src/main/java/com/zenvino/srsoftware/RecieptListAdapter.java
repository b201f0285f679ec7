/*
 * Backs the filterable list of receipts or payments inside ListOfReciept. Each row shows party and
 * date, series/voucher number and the amount to two decimals, with the edit button hidden. The PDF
 * icon swaps the fframeview content for a ViewReceipt built from the row and tagged with the
 * fragment's type. The delete icon asks in a dialog before passing the row to
 * ListOfReciept.CallDeleteReceipt. Filtering searches the full list given at construction and
 * swaps the shown list, so getCount, getItem and getView then see only the matches.
 */
package com.zenvino.srsoftware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Receipt and payment rows for ListOfReciept: the PDF button opens ViewReceipt with the list's
 * "type", the delete button asks, then deletes through ListOfReciept.CallDeleteReceipt.
 */
public class RecieptListAdapter extends BaseAdapter implements Filterable {

    /**
     * The rows shown now; publishResults replaces this reference with each filter result, so after
     * a search it differs from allReceipts.
     */
    ArrayList<RecieptRowItem> receipts;
    /**
     * The full list given at construction. Every filter pass searches it, so clearing the search
     * brings every row back. It is the same list object as receipts until the first result is
     * published.
     */
    private final ArrayList<RecieptRowItem> allReceipts;
    private final LayoutInflater inflater;
    /**
     * The owning fragment, used for its type, its fragment manager, its activity for the dialog,
     * and deletion.
     */
    private final ListOfReciept mfment;
    private Filter valueFilter;

    RecieptListAdapter(Activity context, ArrayList<RecieptRowItem> receipts, ListOfReciept ment) {
        this.receipts = receipts;
        this.allReceipts = receipts;
        this.mfment = ment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return receipts.size();
    }

    @Override
    public Object getItem(int position) {
        return receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the current, possibly filtered, list rather than a receipt id,
        // so it changes as the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so nothing from an
        // earlier row carries over; each row's listeners capture only their own item.
        View rowView = inflater.inflate(R.layout.party_bill_rowitem, parent, false);
        final RecieptRowItem item = receipts.get(position);
        ((TextView) rowView.findViewById(R.id.txtbilldate)).setText(item.strpartyname + "   " + item.strdate);
        ((TextView) rowView.findViewById(R.id.txtbillno)).setText(item.strseries + "/" + item.strvoucherno);
        ((TextView) rowView.findViewById(R.id.txtbillamount)).setText(String.format(Locale.ENGLISH, "%.2f", item.Amount));
        // The shared bill row layout has an edit button that receipts do not use here, so it is
        // hidden and the PDF icon is shown instead.
        rowView.findViewById(R.id.imgbtnedit).setVisibility(View.GONE);
        ImageView imgpdf = rowView.findViewById(R.id.imgpdf);
        imgpdf.setVisibility(View.VISIBLE);
        imgpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewReceipt fragment = ViewReceipt.newInstance(item);
                // The type is put into the Bundle that newInstance created, after creation, so
                // ViewReceipt also receives the list's type.
                fragment.getArguments().putString("type", mfment.type);
                // The replace is committed without addToBackStack, so this transaction adds no
                // back-stack entry.
                mfment.getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });
        rowView.findViewById(R.id.imgbtndelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built on the fragment's activity; its message repeats
                // series/voucher and the amount, formatted the same way as the row.
                new AlertDialog.Builder(mfment.getActivity())
                        .setIcon(R.drawable.closepng24)
                        .setTitle("Delete ?")
                        .setMessage("Delete Vou. No. " + item.strseries + "/" + item.strvoucherno + " of Amount "
                                + String.format(Locale.ENGLISH, "%.2f", item.Amount) + " ?")
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only Yes deletes. The adapter's own lists are not changed here.
                                mfment.CallDeleteReceipt(item);
                            }
                        }).create().show();
            }
        });
        return rowView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused, so every getFilter call returns the same Filter.
        if (valueFilter == null) {
            valueFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<RecieptRowItem> found = new ArrayList<>();
                    // A null constraint becomes empty text, which every name contains, so every
                    // row matches. Otherwise the match is case-insensitive (English locale) on
                    // party name or voucher number; for example "12" matches voucher "112".
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ENGLISH);
                    for (RecieptRowItem item : allReceipts) {
                        if (item.strpartyname.toLowerCase(Locale.ENGLISH).contains(text)
                                || item.strvoucherno.toLowerCase(Locale.ENGLISH).contains(text)) {
                            found.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // This runs after performFiltering. Replacing the reference rather than
                    // editing allReceipts keeps the full list for the next search.
                    receipts = (ArrayList<RecieptRowItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return valueFilter;
    }
}
