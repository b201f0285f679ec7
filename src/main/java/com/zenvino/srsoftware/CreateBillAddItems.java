/*
 * A Fragment that builds the item list of a bill, one item at a time. The user picks an item from
 * an autocomplete list filled from selectedbill.allitems and enters pack, quantity, rate and
 * discount, plus a batch and expiry for batch items. Add runs IsDataValid and then addNewItem,
 * which prices the line by the party and the MainActivity settings and recomputes the bill totals.
 * mybillingitems is the list the list adapter shows and is also assigned to
 * selectedbill.billingitems, which Save checks before it hands the bill to
 * CreateBillFinishingFragment. The nested MyInfodialog shows one item's stored fields.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.ImageButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Calendar;
import java.util.Date;

public class CreateBillAddItems extends Fragment {
    /**
     * Holds the same list object as mybillingitems, so an add or remove shows once
     * notifyDataSetChanged is called.
     */
    AddItemsBaseAdapter dataAdapter;
    ListView lstitems;
    AutoCompleteTextView atxtitems;
    EditText edtpack;
    EditText edtqty;
    EditText edtrate;
    EditText edtdisc;
    EditText edtbatchno;
    Button btnadd,btnsave;
    TextView txtitemno;
    TextView txtitemstock;
    TextView txtexpirydate;
    TextView txtnetamount;
    EditText edtitemdetail;
    ItemSpinnerAdapter itemadapter;
    /**
     * Lines added to the bill so far; in update mode it is replaced by the bill's existing item
     * list.
     */
    ArrayList<ItemDetailRowItem> mybillingitems = new ArrayList<>();
    /**
     * The item last picked from the dropdown. It is set to null whenever the item field gains
     * focus, and IsDataValid and addNewItem both refuse to go on without it.
     */
    ItemDetailRowItem currentitem;
    public static ItemDetailRowItem selecteditem;
    LinearLayout loutisbatch,loutisbatch2;
    /**
     * The bill being built. newInstance replaces this empty default, and its allitems,
     * itemBatches, partyname and taxtype are read here.
     */
    BillRowItem selectedbill = new BillRowItem();
    Spinner spnbatchno;
    Button btnselectdate;
    SpinnerBatchAdapter adapter;
    /**
     * Rebuilt on each pick of a batch item, with an "Add New" placeholder always in first place.
     */
    ArrayList<ItemBatches> itembatchnos = new ArrayList<>();
    public static Boolean isupdate = false;

    /**
     * The Bundle stays empty; the bill reaches the fragment only through the selectedbill field.
     */
    public static CreateBillAddItems newInstance(BillRowItem bilitem){
        Bundle b = new Bundle();
        CreateBillAddItems myfrag = new CreateBillAddItems();
        // A new bill: update mode left by an earlier bill does not carry over.
        isupdate = false;
        myfrag.setArguments(b);
        myfrag.selectedbill = bilitem;
        return myfrag;
    }
    public static CreateBillAddItems newInstance(BillRowItem bilitem,Boolean updateflag){
        Bundle b = new Bundle();
        CreateBillAddItems myfrag = new CreateBillAddItems();
        // isupdate is static. Setting it here affects every instance; the one-argument
        // newInstance sets it to false.
        isupdate = updateflag;
        myfrag.setArguments(b);
        myfrag.selectedbill = bilitem;
        return myfrag;
    }

    /**
     * currentitem starts as an empty item rather than null, until the item field's focus listener
     * clears it.
     */
    public CreateBillAddItems() {
        currentitem = new ItemDetailRowItem();
    }

    /**
     * Binds the views, attaches the adapters and listeners, and sets up pack mode and update mode.
     * Listeners are attached after atxtitems.requestFocus, so that first focus call does not clear
     * currentitem.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.createbilladditems, container,false);

        lstitems = (ListView) view.findViewById(R.id.lstitems);
        atxtitems = (AutoCompleteTextView) view.findViewById(R.id.atxtitems);
        atxtitems.requestFocus();
        edtpack = (EditText) view.findViewById(R.id.edtpack);
        edtitemdetail = (EditText) view.findViewById(R.id.edtitemdetail);
        edtqty = (EditText) view.findViewById(R.id.edtqty);
        edtrate = (EditText) view.findViewById(R.id.edtprice);
        edtdisc = (EditText) view.findViewById(R.id.edtdisc);
        txtexpirydate = (TextView) view.findViewById(R.id.txtexpirydate);
        txtnetamount = (TextView) view.findViewById(R.id.txtnetamount);
        txtitemno = (TextView) view.findViewById(R.id.txtitemno);
        txtitemstock = (TextView) view.findViewById(R.id.txtitemstock);
        loutisbatch = (LinearLayout) view.findViewById(R.id.loutisbatch);
        loutisbatch2 = (LinearLayout) view.findViewById(R.id.loutisbatch2);
        btnadd = (Button) view.findViewById(R.id.btnadd);
        btnsave = (Button) view.findViewById(R.id.btnsave);
        spnbatchno = (Spinner) view.findViewById(R.id.spnbatchno);
        edtbatchno = (EditText) view.findViewById(R.id.edtbatchno);
        btnselectdate = (Button) view.findViewById(R.id.btnselectdate);

        // The fragment itself is given to the adapter along with the shared list.
        dataAdapter = new AddItemsBaseAdapter(getActivity(),mybillingitems,this);
        lstitems.setAdapter(dataAdapter);

        // The autocomplete suggestions are filtered over the bill's full item catalogue.
        itemadapter = new ItemSpinnerAdapter(getActivity(),selectedbill.allitems, R.color.graydark);
        atxtitems.setAdapter(itemadapter);

        // Opens a date picker at today's date. The chosen date is built as a dd-MM-yyyy string,
        // parsed, and shown again as dd-MMM-yyyy, with the month as an abbreviated name in the
        // default locale.
        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayofmonth) {
                                // If parsing fails, both the button label and the expiry text are
                                // reset, so addNewItem stores an empty expiry.
                                try {
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
                                    // DatePicker months are zero-based
                                    Date mydate = sdf1.parse(dayofmonth + "-" + (month + 1) + "-" + year);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                                    String mymonth = sdf.format(mydate);
                                    txtexpirydate.setText(mymonth);
                                    btnselectdate.setText(mymonth);
                                } catch (Exception e) {
                                    btnselectdate.setText("Select Date");
                                    txtexpirydate.setText("");
                                }
                            }
                        },
                        Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // Choosing "Add New" clears and shows the batch number and date fields so a new batch can
        // be typed. Choosing an existing batch hides them but still copies its number and expiry
        // into them, because addNewItem reads edtbatchno and txtexpirydate in both cases.
        spnbatchno.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                ItemBatches batchitem = (ItemBatches) adapter.getItem(i);
                txtexpirydate.setText(batchitem.expiry_date);
                if(batchitem.batch_no.equalsIgnoreCase("Add New")){
                    edtbatchno.setText("");
                    txtexpirydate.setText("");
                    btnselectdate.setText("Select Date");
                    edtbatchno.setVisibility(View.VISIBLE);
                    btnselectdate.setVisibility(View.VISIBLE);
                }
                else {
                    edtbatchno.setVisibility(View.GONE);
                    btnselectdate.setVisibility(View.GONE);
                    edtbatchno.setText(batchitem.batch_no);
                    btnselectdate.setText(batchitem.expiry_date);
                    txtexpirydate.setText(batchitem.expiry_date);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // After a valid add, focus goes back to the item field, and the focus listener then clears
        // currentitem, so the next line needs a fresh pick.
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsDataValid())
                {
                    addNewItem();
                    atxtitems.requestFocus();
                }
            }
        });

        // Clearing currentitem here means that text typed into the field, without a pick from the
        // dropdown, never passes IsDataValid.
        atxtitems.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    currentitem = null;
                    atxtitems.selectAll();
                    atxtitems.showDropDown();
                }
            }
        });

        // Each edit re-filters the suggestions and keeps the dropdown open, including when
        // addNewItem clears the field.
        atxtitems.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                itemadapter.getFilter().filter(s);
                itemadapter.notifyDataSetChanged();
                atxtitems.showDropDown();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // A pick makes the chosen catalogue entry currentitem and fills the entry fields from it.
        atxtitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemDetailRowItem selitem = (ItemDetailRowItem) parent.getAdapter().getItem(position);
                currentitem = selitem;
                // The two-argument setText, whose false argument sets the text without
                // re-filtering, needs API 17. On older versions no field is filled and only focus
                // moves.
                if (Build.VERSION.SDK_INT >= 17) {
                    atxtitems.setText(selitem.ItemName,false);
                    // The quantity is prefilled with the item's Pack value.
                    edtqty.setText(selitem.Pack + "");
                    if (selitem.isbatch) {
                        // The batch list is the "Add New" placeholder followed by every batch in
                        // selectedbill.itemBatches whose item_no matches this ItemNo, ignoring
                        // case. A new spinner adapter is made for each pick.
                        itembatchnos.clear();
                        ItemBatches temp = new ItemBatches();
                        temp.item_no = selitem.ItemNo; temp.expiry_date = "Add New"; temp.batch_no = "Add New";
                        itembatchnos.add(temp);

                        for (int i = 0; i < selectedbill.itemBatches.size(); i++) {
                            ItemBatches x = selectedbill.itemBatches.get(i);
                            if (x.item_no.equalsIgnoreCase(selitem.ItemNo))
                                itembatchnos.add(x);
                        }


                        adapter = new SpinnerBatchAdapter(getActivity(), itembatchnos,0);
                        spnbatchno.setAdapter(adapter);
                        loutisbatch.setVisibility(View.VISIBLE);
                        loutisbatch2.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        loutisbatch.setVisibility(View.GONE);
                        loutisbatch2.setVisibility(View.GONE);
                        // An item without batches keeps no batch or expiry from an earlier pick.
                        edtbatchno.setText("");
                        txtexpirydate.setText("");
                    }
                    txtitemno.setText("" + selitem.ItemNo);
                    txtitemstock.setText("" + selitem.Closing);
                    edtrate.setText("" + selitem.SaleRate);
                    // Text in quantity and rate is selected so that typing replaces the prefilled
                    // values.
                    edtqty.selectAll();
                    edtrate.selectAll();
                }
                // Focus goes to pack when the pack column is shown, and otherwise to quantity.
                if(edtpack.getVisibility() == View.VISIBLE)
                    edtpack.requestFocus();
                else
                    edtqty.requestFocus();
            }
        });

        // Save goes on only when selectedbill.billingitems has items, which is after the first add
        // or in update mode with existing lines. The bill and the static isupdate flag are handed
        // to the next screen.
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedbill.billingitems.size() > 0) {
                    CreateBillFinishingFragment myfrag = CreateBillFinishingFragment.newInstance(selectedbill,isupdate);
                    getFragmentManager().beginTransaction().replace(R.id.fframeview, myfrag).commit();
                }
                else
                {
                    Toast.makeText(getActivity(),"Please add at least one item.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Enter on the discount field acts as Add. Returning false lets the key event go on to its
        // default handling.
        edtdisc.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    btnadd.callOnClick();
                }
                return false;
            }
        });

        // billingitems is reset each time the view is built. It points at mybillingitems again
        // only after an add or in update mode.
        selectedbill.billingitems = new ArrayList<>();
        if(dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }

        // With the pack column off, pack is hidden and holds "1". This keeps the parse in
        // addNewItem working and makes the pack multiplication have no effect.
        if(MainActivity.PackCol) {
            edtpack.setText("");
            edtpack.setVisibility(View.VISIBLE);
        }
        else
        {
            edtpack.setText("1");
            edtpack.setVisibility(View.GONE);
        }

        // In update mode the bill's existing lines become the shared list and get a new adapter.
        // The net amount is the sum of their TotalAmount values, for example 100.5 and 20.25 give
        // "120.75". The bill's tax totals are not recomputed here, only by the next addNewItem.
        if(isupdate){
            mybillingitems = selectedbill.billno.itemlist;
            selectedbill.billingitems = mybillingitems;
            dataAdapter = new AddItemsBaseAdapter(getActivity(),mybillingitems,this);
            lstitems.setAdapter(dataAdapter);
            lstitems.deferNotifyDataSetChanged();
            Double tot = 0.00;
            for (int i=0;i<mybillingitems.size();i++){
                tot = tot + mybillingitems.get(i).TotalAmount;
            }
            txtnetamount.setText(""+ String.format("%.2f", tot));
        }

        return view;
    }

    /**
     * Shows the item's stored values in a cancelable MyInfodialog tagged "ItemDetail".
     */
    public void showInfo(ItemDetailRowItem x){
        MyInfodialog myd = MyInfodialog.newInstance(x);
        myd.setShowsDialog(true);
        myd.setCancelable(true);
        myd.show(getFragmentManager(),"ItemDetail");
    }

    /**
     * Checks pack (only when shown), then quantity, then rate. The first field that fails gets an
     * "Invalid" error and focus, and false is returned. It also rewrites the discount field, so a
     * successful call changes the input.
     */
    public boolean IsDataValid(){
        if(atxtitems.getText().length() > 0 && currentitem != null){
            if(MainActivity.PackCol) {
                // Pack is only checked when the column is shown. Otherwise the field holds "1".
                // Non-numeric text counts as 0 and is marked Invalid.
                if (edtpack.getText().length() <= 0 || AppFunctions.parseOrZero(edtpack.getText().toString()) <= 0) {
                    edtpack.setError("Invalid");
                    edtpack.requestFocus();
                    return false;
                }
            }

            if(edtqty.getText().length() <= 0 || AppFunctions.parseOrZero(edtqty.getText().toString()) <= 0){
                edtqty.setError("Invalid");
                edtqty.requestFocus();
                return false;
            }
            if(edtrate.getText().length() <= 0 || AppFunctions.parseOrZero(edtrate.getText().toString()) <= 0){
                edtrate.setError("Invalid");
                edtrate.requestFocus();
                return false;
            }
            // An empty, zero, negative or non-numeric discount is replaced with 0 rather than
            // rejected.
            if(edtdisc.getText().length() <= 0 || AppFunctions.parseOrZero(edtdisc.getText().toString()) <= 0){
                edtdisc.setText("0");
            }
            return true;
        }
        else
        {
            // Reached when the item field is empty or no dropdown pick has been made since the
            // field last gained focus.
            atxtitems.setError("Invalid");
            atxtitems.requestFocus();
            return false;
        }
    }

    /**
     * Builds a new line from the fields and the picked item, prices it, appends it, and recomputes
     * the bill totals from all lines. For a Type1 bill with pack multiplication and the same
     * state, pack 2, quantity 3, rate 10, discount 10 and slab 18 give Amount 60, Disc 6,
     * TaxableAmount 54, CGST and SGST each 4.86, and TotalAmount 63.72.
     */
    public void addNewItem(){
        if(currentitem == null)
            return;
        Double disc;
        // A second guard against an empty discount, since addNewItem is public and can be called
        // without IsDataValid.
        if(edtdisc.getText().length() <= 0) {
            edtdisc.setText("0");
        }
        disc = Double.parseDouble(edtdisc.getText().toString());

        ItemDetailRowItem item = new ItemDetailRowItem();
        item.ItemName = currentitem.ItemName;
        item.ItemNo = currentitem.ItemNo;
        item.Pack = Double.parseDouble(edtpack.getText().toString());
        item.Qty = Double.parseDouble(edtqty.getText().toString());
        item.SaleRate = Double.parseDouble(edtrate.getText().toString());

        item.GstSlab = currentitem.GstSlab;
        item.Cess1 = currentitem.Cess1;
        item.Cess2 = currentitem.Cess2;
        item.expirydate = txtexpirydate.getText().toString();
        item.batchno = edtbatchno.getText().toString();

        // For a party named "BOS", no GST is assigned in this method. The total is the discounted
        // amount, and BasicRate is the sale rate.
        if(selectedbill.taxtype.partyname.equalsIgnoreCase("BOS"))
        {
            item.BasicRate = item.SaleRate;
            if(MainActivity.PackMultiplication) {
                item.Amount = (item.Pack * item.Qty ) * item.SaleRate;
                item.Disc =  (item.Amount) * disc / 100;
                item.TaxableAmount = item.Amount - item.Disc;
                item.TotalAmount = item.TaxableAmount;
            }
            else
            {
                item.Amount = (item.Qty) * item.SaleRate;
                item.Disc =  (item.Amount) * (disc / 100);
                item.TaxableAmount = item.Amount - item.Disc;
                item.TotalAmount = item.TaxableAmount;
            }
        }
        else
        {
            // Type1 treats SaleRate as excluding tax, so it is the BasicRate and the Amount base.
            if (MainActivity.BillCalType.equalsIgnoreCase("Type1")) {
                item.BasicRate = item.SaleRate;
                if (MainActivity.PackMultiplication) {
                    item.Amount = (item.Pack * item.Qty ) * item.SaleRate;
                    item.Disc =  (item.Amount ) * Double.parseDouble(edtdisc.getText().toString()) / 100;
                    item.TaxableAmount = item.Amount  - item.Disc ;
                } else {
                    item.Amount = item.Qty  * item.SaleRate;
                    item.Disc =  (item.Amount ) * Double.parseDouble(edtdisc.getText().toString()) / 100;
                    item.TaxableAmount = item.Amount  - item.Disc ;
                }
            } else if (MainActivity.BillCalType.equalsIgnoreCase("Type2")) {
                // Type2 treats SaleRate as tax-inclusive and works back to BasicRate. For SaleRate
                // 118, Cess2 0 and slab 18, tempdd is 15.254, so BasicRate is 118 - 118*15.254/100
                // = 100.00028, stored as 100.000. Cess1 and Cess2 are copied from currentitem.
                Double nonctc = item.SaleRate - item.Cess2;
                Double tempdd = Double.parseDouble(String.format(Locale.US, "%.3f", calculateType2Values(item.GstSlab, item.Cess1)));
                item.BasicRate = nonctc - (nonctc * tempdd / 100);
                item.BasicRate = Double.parseDouble(String.format(Locale.US, "%.3f", item.BasicRate));
                if (MainActivity.PackMultiplication) {
                    item.Amount = (item.Pack * item.Qty ) * item.BasicRate;
                    item.Disc =  (item.Amount) * disc / 100;
                    item.TaxableAmount = item.Amount - item.Disc;
                } else {
                    item.Amount = (item.Qty) * item.BasicRate;
                    // Only this path rounds the discount to three decimals; the pack-multiplied
                    // path keeps it unrounded.
                    item.Disc = Double.parseDouble(String.format(Locale.US, "%.3f", (item.Amount * disc / 100)));
                    item.TaxableAmount = item.Amount - item.Disc;
                }
            }
            // In the same state the slab is split in half between CGST and SGST, hence the
            // division by 200. In another state the full slab goes to IGST. For example, a taxable
            // 54 at slab 18 gives 4.86 each in the same state, or 9.72 IGST otherwise.
            if (selectedbill.partyname.stateid == MainActivity.MyState) {
                item.CGST = item.SGST = Double.parseDouble(String.format(Locale.US, "%.3f", item.TaxableAmount * item.GstSlab / 200));
            } else {
                item.IGST = Double.parseDouble(String.format(Locale.US, "%.3f", item.TaxableAmount * item.GstSlab / 100));
            }

            // The total is rounded to three decimals and stored; the screen later shows it to two.
            item.TotalAmount = item.TaxableAmount + item.CGST + item.SGST + item.IGST;
            item.TotalAmount = Double.parseDouble(String.format(Locale.US, "%.3f", item.TotalAmount));
        }

        item.ItemDetail = edtitemdetail.getText().toString();
        mybillingitems.add(item);
        // The totals are summed again over every line on each add, so they always match the list.
        // Only the CGST sum is kept, because each line's SGST equals its CGST.
        Double tot = 0.00;
        Double subtotal = 0.00;
        Double totigst = 0.00,totcgst=0.00;
        for (int i=0;i<mybillingitems.size();i++){
            subtotal = subtotal + mybillingitems.get(i).TaxableAmount;
            tot = tot + mybillingitems.get(i).TotalAmount;

            if (selectedbill.partyname.stateid == MainActivity.MyState) {  //Same State
                totcgst = totcgst + mybillingitems.get(i).CGST;
            } else {//Diff State
                totigst = totigst + mybillingitems.get(i).IGST;
            }

        }
        selectedbill.TotalCGST = Double.parseDouble(String.format(Locale.US, "%.3f",totcgst));
        selectedbill.TotalIGST = Double.parseDouble(String.format(Locale.US, "%.3f",totigst));
        // TotalGST is IGST plus CGST and SGST, and TotalSGST mirrors TotalCGST. Only the CGST and
        // IGST sums are kept separately.
        selectedbill.TotalGST = Double.parseDouble(String.format(Locale.US, "%.3f",selectedbill.TotalIGST + 2 * selectedbill.TotalCGST));
        selectedbill.TotalSGST = selectedbill.TotalCGST;
        selectedbill.SubTotal = Double.parseDouble(String.format(Locale.US, "%.3f",subtotal));
        selectedbill.billingitems = mybillingitems;
        // The net amount shown is the sum of the line totals, to two decimals.
        txtnetamount.setText(""+ String.format("%.2f", tot));
        dataAdapter.notifyDataSetChanged();
        // The entry fields are reset for the next line, and pack goes back to blank or "1" to
        // match the pack column mode. Clearing the item text also fires the text watcher, which
        // reopens the dropdown.
        if(MainActivity.PackCol) {
            edtpack.setText("");
        }
        else
        {
            edtpack.setText("1");
        }
        edtqty.setText("");
        edtrate.setText("");
        edtdisc.setText("");
        atxtitems.setText("");
        edtqty.selectAll();
        edtrate.selectAll();
    }

    /**
     * Gives the tax share of a tax-inclusive price, as a percent of that price. It computes 100
     * minus 100·100/(100+slab+cess). For slab 12 and cess 0 this is 100 − 89.286 = 10.714, and for
     * slab 5 it is 4.762.
     */
    public double calculateType2Values(Double gstslab, Double cess) {
        Double basicvalue = 100 - (100 / (100 + gstslab + cess)) * 100;
        return basicvalue;
    }

    /**
     * After the user confirms, the bill totals are adjusted by subtracting this line's values
     * rather than summed again, and SGST is set to match the new CGST. The line is then removed
     * from the shared list, which removes the first element equal to item.
     */
    public void removeItem(final ItemDetailRowItem item){
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Item")
                .setMessage("Do you really want to remove " + item.ItemName)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        selectedbill.TotalCGST = selectedbill.TotalCGST - item.CGST;
                        selectedbill.TotalSGST = selectedbill.TotalCGST;
                        selectedbill.TotalIGST = selectedbill.TotalIGST - item.IGST;
                        selectedbill.TotalGST = selectedbill.TotalIGST + 2 * selectedbill.TotalCGST;
                        selectedbill.SubTotal = selectedbill.SubTotal - item.TaxableAmount;
                        mybillingitems.remove(item);
                        // The total with GST, to two decimals as after an add.
                        txtnetamount.setText(""+ String.format("%.2f", selectedbill.SubTotal + selectedbill.TotalGST));
                        dataAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }})
                .create().show();
    }

    /**
     * A full-width dialog that shows the stored fields of one line. The item is passed through a
     * field, and the Bundle stays empty.
     */
    public static class MyInfodialog extends DialogFragment {
        TextView txtitemname,txtqty,txtrate,txtbasicrate,txtamount,txttaxableamount,txtsgst,txtcgst,txtigst;
        TextView txtdisc, txtpack,txtgstslab;
        TextView txttotalamount,txtcess,txtcess2;
        ImageButton btnremove;
        ItemDetailRowItem selecteditem;

        public static MyInfodialog newInstance(ItemDetailRowItem item){
            Bundle b = new Bundle();
            MyInfodialog myfrag = new MyInfodialog();
            myfrag.setArguments(b);
            myfrag.selecteditem = item;
            return myfrag;
        }

        /**
         * The window is resized in onResume because the dialog's window exists by then. It takes
         * the full screen width and wraps its height.
         */
        @Override
        public void onResume() {
            super.onResume();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            getDialog().getWindow().setLayout(width, height);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.additemsrowitem, container,false);
            txtitemname = (TextView) view.findViewById(R.id.txtitemname);
            txtamount = (TextView) view.findViewById(R.id.txtamount);
            txtgstslab = (TextView) view.findViewById(R.id.txtgstslab);
            txtdisc = (TextView) view.findViewById(R.id.txtdisc);
            txtpack = (TextView) view.findViewById(R.id.txtpack);
            txtqty = (TextView) view.findViewById(R.id.txtqty);
            txtrate = (TextView) view.findViewById(R.id.txtrate);
            txtbasicrate = (TextView) view.findViewById(R.id.txtbasicrate);
            txttaxableamount = (TextView) view.findViewById(R.id.txttaxableamount);
            txtcgst = (TextView) view.findViewById(R.id.txtcgst);
            txtsgst = (TextView) view.findViewById(R.id.txtsgst);
            txtigst = (TextView) view.findViewById(R.id.txtigst);
            txtcess = (TextView) view.findViewById(R.id.txtcess);
            txtcess2 = (TextView) view.findViewById(R.id.txtcess2);
            txttotalamount = (TextView) view.findViewById(R.id.txttotalamount);
            btnremove = (ImageButton) view.findViewById(R.id.btnremove);

            // Numbers are shown with Java's default double-to-string, so 4.86 shows as "4.86" and
            // 60 as "60.0".
            txtitemname.setText(selecteditem.ItemName);
            txtgstslab.setText(""+selecteditem.GstSlab);
            txtpack.setText(""+selecteditem.Pack);
            txtqty.setText(""+selecteditem.Qty);
            txtamount.setText("" + selecteditem.Amount);
            txtrate.setText("" + selecteditem.SaleRate);
            txtbasicrate.setText("" + selecteditem.BasicRate);
            txttaxableamount.setText(""+selecteditem.TaxableAmount);
            txtcgst.setText("" + selecteditem.CGST);
            txtsgst.setText("" + selecteditem.SGST);
            txtigst.setText("" + selecteditem.IGST);
            txtcess.setText(""+selecteditem.CessValue);
            txtcess2.setText(""+selecteditem.Cess2Value);
            txttotalamount.setText("" + selecteditem.TotalAmount);
            txtdisc.setText(""+selecteditem.Disc);
            return view;
        }
    }
}
