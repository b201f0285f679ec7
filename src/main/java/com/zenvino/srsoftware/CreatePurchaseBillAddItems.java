/*
 * Collects the line items of a purchase bill. The user picks a product from a filtered
 * auto-complete list, enters pack, quantity, rate and discount, and adds the line. Each line's
 * amounts and GST are worked out by the party and calculation settings on MainActivity, and the
 * bill totals are then recomputed from every line. Lines can be inspected in a popup dialog or
 * removed with a confirmation that subtracts their values from the totals. Save hands the bill to
 * the finishing fragment once it holds at least one line.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Locale;

public class CreatePurchaseBillAddItems extends Fragment
{
    public static ItemDetailRowItem selecteditem;
    EditText edtpack,edtqty,edtrate,edtitemdetail;
    Button btnadd,btnsave;
    EditText edtdisc;
    ListView lstitems;
    TextView txtnetamount;
    AddItemsBaseAdapter dataAdapter;
    /**
     * Backs the list adapter; after the first add, the bill's billingitems points at this same
     * list, so removals show up in both.
     */
    ArrayList<ItemDetailRowItem> mybillingitems = new ArrayList<>();
    ItemSpinnerAdapter itemadapter;
    AutoCompleteTextView atxtitems;
    /**
     * The bill being built; totals and the item list are written back into it for the finishing
     * step.
     */
    BillRowItem selectedbill = new BillRowItem();
    /**
     * Product picked from the drop-down, or null when none is picked; validation refuses to add a
     * line while it is null.
     */
    ItemDetailRowItem currentitem = new ItemDetailRowItem();

    /**
     * The bill is stored on the instance field, while the bundle given to setArguments is left
     * empty.
     */
    public static CreatePurchaseBillAddItems newInstance(BillRowItem billobj)
    {
        Bundle bundle = new Bundle();
        CreatePurchaseBillAddItems myFragment = new CreatePurchaseBillAddItems();
        myFragment.setArguments(bundle);
        myFragment.selectedbill = billobj;
        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.createbilladditems, container, false);
        lstitems = view.findViewById(R.id.lstitems);
        atxtitems = view.findViewById(R.id.atxtitems);
        edtpack = view.findViewById(R.id.edtpack);
        edtitemdetail = view.findViewById(R.id.edtitemdetail);
        edtqty = view.findViewById(R.id.edtqty);
        edtrate = view.findViewById(R.id.edtprice);
        edtdisc = view.findViewById(R.id.edtdisc);
        txtnetamount = view.findViewById(R.id.txtnetamount);
        btnadd = view.findViewById(R.id.btnadd);
        btnsave = view.findViewById(R.id.btnsave);
        dataAdapter = new AddItemsBaseAdapter(getActivity(), mybillingitems,CreatePurchaseBillAddItems.this);
        lstitems.setAdapter(dataAdapter);
        // The drop-down is filled from the bill's allitems, so the bill must already carry the
        // item catalogue when the view is built.
        itemadapter = new ItemSpinnerAdapter(getActivity(), selectedbill.allitems, 0);
        atxtitems.setAdapter(itemadapter);

        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IsDataValid())
                {
                    addNewItem();
                }
            }
        });

        lstitems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {
                Toast.makeText(getActivity(), "Clicked Me :)", Toast.LENGTH_SHORT).show();
                final ItemDetailRowItem obj = (ItemDetailRowItem) parent.getAdapter().getItem(position);
            }
        });

        atxtitems.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the item field drops the previous pick, so a line cannot be added until
                // a product is chosen from the list again.
                if (hasFocus)
                {
                    currentitem = null;
                    atxtitems.showDropDown();
                }
            }
        });

        atxtitems.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                // Each keystroke re-filters the catalogue and reopens the list, so matches appear
                // while typing and also when the field is cleared after an add.
                itemadapter.getFilter().filter(cs);
                itemadapter.notifyDataSetChanged();
                atxtitems.showDropDown();
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        atxtitems.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id)
            {
                ItemDetailRowItem obj = (ItemDetailRowItem) parent.getAdapter().getItem(position);
                currentitem = obj;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Passing false sets the chosen name without running the filter again; below
                    // API 17 this overload is unavailable and the field keeps the typed text.
                    atxtitems.setText( obj.ItemName , false);
                }
                // Focus goes to pack when that column is shown, otherwise straight to quantity;
                // the selectAll calls let a new value overwrite old text.
                if(edtpack.getVisibility() == View.VISIBLE)
                {
                    edtpack.requestFocus();
                }
                else
                {
                    edtqty.requestFocus();
                }
                edtpack.selectAll();
                edtqty.selectAll();
                edtrate.selectAll();
            }});

                btnsave.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // billingitems is reset to an empty list when the view is built and only
                        // points at mybillingitems after addNewItem, so Save needs at least one
                        // add in this view.
                        if(selectedbill.billingitems.size() > 0)
                        {
                            CreatePurchaseBillFinishingFragment fragment= CreatePurchaseBillFinishingFragment.newInstance(selectedbill);
                            FragmentManager manager= getFragmentManager();
                            FragmentTransaction transaction= manager.beginTransaction();
                            transaction.replace(R.id.fframeview, fragment);
                            transaction.commit();
                        }
                        else
                        {
                            Toast.makeText(getActivity(), "Please add at least one item.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        edtdisc.setOnKeyListener(new View.OnKeyListener() {
            // Returning false leaves the Enter event unconsumed; moving focus back to the item
            // field also fires its focus listener, clearing currentitem and opening the list.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The enter key adds the item and returns to the item field
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (IsDataValid()) {
                        addNewItem();
                        atxtitems.requestFocus();
                    }
                }
                return false;
            }
        });
        // Starts the bill with an empty item list each time the view is created.
        selectedbill.billingitems = new ArrayList<>();
        if(dataAdapter != null)
        {
            dataAdapter.notifyDataSetChanged();
        }
        // With the pack column off, the hidden field holds "1" so addNewItem can still parse it
        // and pack multiplication leaves amounts unchanged.
        if(MainActivity.PackCol)
        {
            edtpack.setText("");
            edtpack.setVisibility(View.VISIBLE);
        }
        else
        {
            edtpack.setText("1");
            edtpack.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * Read-only popup showing every stored value of one bill line, including rates, taxable
     * amount, GST parts and cess values.
     */
    public static class MyInfodialog extends DialogFragment {
        TextView txtitemname,txtgstslab,txtpack,txtqty,txtamount,txtrate, txtbasicrate,txttaxableamount,
                txtcgst,txtsgst,txtigst,txttotalamount,txtcess,txtcess2,txtdisc;
        ImageButton btnremove;

        ItemDetailRowItem selecteditem;
        public static MyInfodialog newInstance(ItemDetailRowItem item) {
            Bundle bundle = new Bundle();
            MyInfodialog myFragment = new MyInfodialog();
            myFragment.setArguments(bundle);
            myFragment.selecteditem = item;
            return myFragment;
        }

        @Override
        public void onResume() {
            // The dialog window is stretched to the full screen width, with height set to fit its
            // content; this runs only when the fragment is shown as a dialog, as showInfo does.
            super.onResume();
            // Getting the screen width of the device
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Setting popup layout size
            this.getDialog().getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.additemsrowitem, container, false);
            txtitemname =  view.findViewById(R.id.txtitemname);
            txtamount =  view.findViewById(R.id.txtamount);
            txtgstslab =  view.findViewById(R.id.txtgstslab);
            txtdisc =  view.findViewById(R.id.txtdisc);
            txtpack =  view.findViewById(R.id.txtpack);
            txtqty =  view.findViewById(R.id.txtqty);
            txtrate =  view.findViewById(R.id.txtrate);
            txtbasicrate =  view.findViewById(R.id.txtbasicrate);
            txttaxableamount =  view.findViewById(R.id.txttaxableamount);
            txtcgst =  view.findViewById(R.id.txtcgst);
            txtsgst =  view.findViewById(R.id.txtsgst);
            txtigst =  view.findViewById(R.id.txtigst);
            txtcess =  view.findViewById(R.id.txtcess);
            txtcess2 =  view.findViewById(R.id.txtcess2);
            txttotalamount =  view.findViewById(R.id.txttotalamount);
            btnremove = view.findViewById(R.id.btnremove);
            txtitemname.setText(selecteditem.ItemName);
            // Appending "" turns the numeric fields into text for setText.
            txtgstslab.setText(selecteditem.GstSlab + "");
            txtpack.setText(selecteditem.Pack + "");
            txtqty.setText(selecteditem.Qty + "");
            txtamount.setText(selecteditem.Amount + "");
            txtrate.setText(selecteditem.SaleRate + "");
            txtbasicrate.setText(selecteditem.BasicRate + "");
            txttaxableamount.setText(selecteditem.TaxableAmount + "");
            txtcgst.setText(selecteditem.CGST + "");
            txtsgst.setText(selecteditem.SGST + "");
            txtigst.setText(selecteditem.IGST + "");
            txtcess.setText(selecteditem.CessValue + "");
            txtcess2.setText(selecteditem.Cess2Value + "");
            txttotalamount.setText(selecteditem.TotalAmount + "");
            txtdisc.setText(selecteditem.Disc + "");
            return view;
        }
    }

    /**
     * Shows the line detail popup; the tag "ItemDetail" identifies it in the fragment manager.
     */
    public void showInfo(ItemDetailRowItem vobj)
    {
        MyInfodialog obj= MyInfodialog.newInstance(vobj);
        obj.setShowsDialog(true);
        obj.setCancelable(true);
        obj.show(getFragmentManager(), "ItemDetail");
    }

    /**
     * Checks fields in a fixed order, item, pack, quantity, rate, and stops at the first failure,
     * marking that field and focusing it. A blank, zero or negative discount is not an error: it
     * is rewritten to "0" so addNewItem can parse it.
     */
    public boolean IsDataValid()
    {
        boolean isvalid = true;
        if(atxtitems.getText().length() <= 0 || currentitem == null)
        {
            atxtitems.setError("Invalid");
            atxtitems.requestFocus();
            return false;
        }
        // Pack is checked only when its column is shown; otherwise it holds the fixed "1".
        if(MainActivity.PackCol)
        {
            if(edtpack.getText().length() <= 0 || AppFunctions.parseOrZero(edtpack.getText().toString()) <= 0)
            {
                edtpack.setError("Invalid");
                edtpack.requestFocus();
                return false;
            }
        }

        if(edtqty.getText().length() <= 0 || AppFunctions.parseOrZero(edtqty.getText().toString()) <= 0)
        {
            edtqty.setError("Invalid");
            edtqty.requestFocus();
            return false;
        }
        if(edtrate.getText().length() <= 0 || AppFunctions.parseOrZero(edtrate.getText().toString()) <= 0)
        {
            edtrate.setError("Invalid");
            edtrate.requestFocus();
            return false;
        }
        if(edtdisc.getText().length() <= 0 || AppFunctions.parseOrZero(edtdisc.getText().toString()) <= 0)
        {
            edtdisc.setText("0");
        }
        return isvalid;
    }

    /**
     * Builds one line from the picked product and the entered values, appends it, recomputes the
     * bill totals from every line, refreshes the list and net amount, and clears the inputs. It
     * expects IsDataValid to have passed, since the numeric fields are parsed with
     * Double.parseDouble.
     */
    public void addNewItem()
    {
        if(currentitem == null)
        {
            return;
        }
        if(edtdisc.getText().length() <= 0)
        {
            edtdisc.setText("0");
        }
        Double discount = Double.parseDouble(edtdisc.getText().toString());
        ItemDetailRowItem obj = new ItemDetailRowItem();
        obj.ItemName = currentitem.ItemName;
        obj.ItemNo = currentitem.ItemNo;
        obj.Pack = Double.parseDouble(edtpack.getText().toString());
        obj.Qty = Double.parseDouble(edtqty.getText().toString());
        obj.SaleRate = Double.parseDouble(edtrate.getText().toString());
        obj.GstSlab = currentitem.GstSlab;
        obj.Cess1 = currentitem.Cess1;
        obj.Cess2 = currentitem.Cess2;

        // A party named "BOS" gets no GST: the total equals the discounted amount. For example,
        // pack 2, qty 3, rate 10, discount 5 with pack multiplication gives amount 60, discount 3,
        // taxable and total 57.
        if(selectedbill.taxtype.partyname.equalsIgnoreCase("BOS"))
        {
            obj.BasicRate = obj.SaleRate;
            if(MainActivity.PackMultiplication)
            {
                obj.Amount = obj.Pack * obj.Qty * obj.SaleRate;
                obj.Disc = obj.Amount * discount/100;
                obj.TaxableAmount = obj.Amount - obj.Disc;
                obj.TotalAmount = obj.TaxableAmount;
            }
            else
            {
                obj.Amount = obj.Qty * obj.SaleRate;
                obj.Disc = obj.Amount * (discount/100);
                obj.TaxableAmount = obj.Amount - obj.Disc;
                obj.TotalAmount = obj.TaxableAmount;
            }
        }
        else {
            // Type1 treats the entered rate as the pre-tax basic rate, and GST is added on top
            // below.
            if (MainActivity.BillCalType.equalsIgnoreCase("Type1")) {
                obj.BasicRate = obj.SaleRate;
                if (MainActivity.PackMultiplication) {
                    obj.Amount = obj.Pack * obj.Qty* obj.SaleRate;
                    obj.Disc = obj.Amount * Double.parseDouble(edtdisc.getText().toString()) / 100;
                    obj.TaxableAmount = obj.Amount - obj.Disc;
                }
                else {
                    obj.Amount = obj.Qty * obj.SaleRate;
                    obj.Disc = obj.Amount * Double.parseDouble(edtdisc.getText().toString()) / 100;
                    obj.TaxableAmount = obj.Amount - obj.Disc;
                }
            }
            else if (MainActivity.BillCalType.equalsIgnoreCase("Type2")) {
                //calculate type2 values
                Double rate = obj.SaleRate;
                // Type2 treats the entered rate as tax-inclusive: Cess2 is taken off first, then
                // the GST and Cess1 share is removed. For example, slab 18, Cess1 0 and Cess2 0
                // give a share of 15.254, so rate 118 becomes basic rate 118 - 17.99972, rounded
                // to 100.000.
                rate = rate - obj.Cess2;
                // Formatting with Locale.US always gives a '.' decimal point, so parseDouble reads
                // the rounded text whatever the device locale.
                Double type2value = Double.parseDouble(String.format(Locale.US, "%.3f", calculateType2Values(obj.GstSlab, obj.Cess1)));
                obj.BasicRate = rate - ((rate * type2value) / 100);
                obj.BasicRate = Double.parseDouble(String.format(Locale.US, "%.3f", obj.BasicRate));
                if (MainActivity.PackMultiplication) {
                    obj.Amount = obj.Pack * obj.Qty * obj.BasicRate;
                    obj.Disc = obj.Amount * discount / 100;
                    obj.TaxableAmount = obj.Amount - obj.Disc;
                }
                else {
                    obj.Amount = obj.Qty * obj.BasicRate;
                    obj.Disc = Double.parseDouble(String.format(Locale.US, "%.3f", obj.Amount * discount / 100));
                    obj.TaxableAmount = obj.Amount - obj.Disc;
                }
            }
            // A party in the same state splits GST equally into CGST and SGST; otherwise the whole
            // slab is IGST. For example, taxable 100 at slab 18 gives CGST 9 and SGST 9, or IGST
            // 18.
            if (selectedbill.partyname.stateid == MainActivity.MyState) {
                obj.CGST = obj.SGST = Double.parseDouble(String.format(Locale.US, "%.3f", ((obj.TaxableAmount * obj.GstSlab) / 200)));
            } else {
                obj.IGST = Double.parseDouble(String.format(Locale.US, "%.3f", ((obj.TaxableAmount * obj.GstSlab) / 100)));
            }
            // Only one of the GST forms is set above, so the others keep whatever value a new
            // ItemDetailRowItem holds.
            obj.TotalAmount = obj.TaxableAmount + obj.CGST + obj.SGST + obj.IGST;
            obj.TotalAmount = Double.parseDouble(String.format(Locale.US, "%.3f", obj.TotalAmount));
        }
        obj.ItemDetail = edtitemdetail.getText().toString();
        mybillingitems.add(obj);
        // Totals are rebuilt from the whole list on every add, not adjusted by the new line alone.
        Double subamount = 0.00,totalgst= 0.0, cgstamount = 0.0, igstamount = 0.0;
        for(int i = 0 ; i < mybillingitems.size() ; i++)
        {
            subamount = subamount  + mybillingitems.get(i).TaxableAmount;
            cgstamount = cgstamount  + mybillingitems.get(i).CGST;
            igstamount = igstamount  + mybillingitems.get(i).IGST;
            // Total GST counts CGST twice because SGST always equals CGST; the value after the
            // last pass is the one used.
            totalgst = cgstamount * 2 + igstamount;
        }

        selectedbill.TotalCGST = Double.parseDouble(String.format(Locale.US, "%.3f", cgstamount));
        selectedbill.TotalSGST = selectedbill.TotalCGST;

        selectedbill.TotalIGST = Double.parseDouble(String.format(Locale.US, "%.3f", igstamount));
        selectedbill.TotalGST = Double.parseDouble(String.format(Locale.US, "%.3f", totalgst));
        selectedbill.SubTotal = Double.parseDouble(String.format(Locale.US, "%.3f", subamount));
        selectedbill.billingitems = mybillingitems;
        // Net amount is subtotal plus total GST, shown unformatted.
        txtnetamount.setText((selectedbill.SubTotal + selectedbill.TotalGST) + "");
        dataAdapter.notifyDataSetChanged();

        // Pack goes back to blank, or to "1" when hidden, so the next line starts from the same
        // state as a fresh view.
        if(MainActivity.PackCol)
        {
            edtpack.setText("");
        }
        else
        {
            edtpack.setText("1");
        }
        edtqty.setText("");
        edtrate.setText("");
        edtdisc.setText("");
        // Clearing the item text re-runs the filter through the text watcher; validation then
        // fails on the empty name until a product is picked again.
        atxtitems.setText("");
    }

    /**
     * Returns the percentage of a tax-inclusive price that is GST plus Cess1. For example, slab 18
     * and cess 0 give 100 - 100/118*100, about 15.254.
     */
    public double calculateType2Values(Double gstslab, Double cess1)
    {
        return 100 - (100 / (gstslab + 100 + cess1) * 100);
    }

    /**
     * Unlike addNewItem, removal adjusts the totals by subtracting this line's stored values
     * rather than recomputing them from the list.
     */
    public void removeItem(final ItemDetailRowItem obj)
    {
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Item")
                .setMessage("Do you really want to remove " + obj.ItemName)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        selectedbill.TotalCGST = selectedbill.TotalCGST - obj.CGST;
                        // SGST is copied from the reduced CGST, keeping the two equal as
                        // addNewItem does.
                        selectedbill.TotalSGST = selectedbill.TotalCGST;

                        selectedbill.TotalGST = selectedbill.TotalGST - obj.CGST - obj.SGST - obj.IGST;
                        selectedbill.TotalIGST = selectedbill.TotalIGST - obj.IGST;
                        selectedbill.SubTotal = selectedbill.SubTotal - obj.TaxableAmount;
                        // The line is removed from the list that both the adapter and the bill
                        // use, and the displayed net amount is then recalculated from the adjusted
                        // totals.
                        mybillingitems.remove(obj);
                        txtnetamount.setText((selectedbill.SubTotal + selectedbill.TotalGST) + "");
                        dataAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
