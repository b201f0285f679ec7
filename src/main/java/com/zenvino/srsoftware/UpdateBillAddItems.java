/*
 * Lets the user build the line items of an existing bill: pick an item from a filtering drop-down,
 * enter pack, quantity, rate and discount, and append a priced line to the bill's item list. Each
 * add works out the line's discount, taxable amount and GST split from MainActivity settings and
 * the bill's party, then rebuilds the bill's tax and subtotal fields from the whole list. The list
 * view, the bill object and this fragment share one ArrayList, so adds and removals change the
 * bill directly. A nested dialog shows one line's full breakdown. Removal asks for confirmation
 * and adjusts the totals by subtraction, and save hands the same bill and party on to the
 * finishing screen.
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

import java.util.ArrayList;
import java.util.Locale;

public class UpdateBillAddItems extends Fragment {
    /**
     * Replaced in onCreateView by the bill's own billingitems list, so this initial empty list is
     * dropped.
     */
    ArrayList<ItemDetailRowItem> mybillingitems= new ArrayList<ItemDetailRowItem>();
    ListView lstitems;
    EditText edtpack,edtqty,edtrate,edtdisc,edtitemdetail;
    Button btnadd,btnsave;
    BillRowItem selectedbill= new BillRowItem();
    TextView txtnetamount;
    public static ItemDetailRowItem selecteditem;
    /**
     * The item picked from the drop-down. Null means there is no valid pick, and then IsDataValid
     * and addNewItem both refuse to add a line.
     */
    ItemDetailRowItem currentitem = new ItemDetailRowItem();
    AutoCompleteTextView atxtitems;
    ItemSpinnerAdapter itemadapter;
    AddItemsBaseAdapter dataAdapter;
    PartyListRowItem mybill;

    /**
     * The bill and party are stored as object references straight into fields, not in the
     * arguments Bundle, which stays empty.
     */
    public static UpdateBillAddItems newInstance(BillRowItem billlist,PartyListRowItem selectedPartyItem) {
        Bundle args = new Bundle();
        UpdateBillAddItems fragment = new UpdateBillAddItems();
        fragment.setArguments(args);
        fragment.selectedbill=billlist;
        fragment.mybill = selectedPartyItem;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.createbilladditems, container, false);
        lstitems = view.findViewById(R.id.lstitems);
        atxtitems = view.findViewById(R.id.atxtitems);
        edtpack = (EditText)view.findViewById(R.id.edtpack);
        edtitemdetail = (EditText)view.findViewById(R.id.edtitemdetail);
        edtqty = (EditText)view.findViewById(R.id.edtqty);
        edtrate = (EditText)view.findViewById(R.id.edtprice);
        edtdisc = (EditText)view.findViewById(R.id.edtdisc);
        txtnetamount = view.findViewById(R.id.txtnetamount);
        btnadd =view.findViewById(R.id.btnadd);
        btnsave = view.findViewById(R.id.btnsave);
        // From here on this field and selectedbill.billingitems point to the same list, so every
        // add or remove below edits the bill itself.
        mybillingitems = selectedbill.billingitems;
        // The adapter is handed this fragment as well as the shared list that it renders.
        dataAdapter = new AddItemsBaseAdapter(getActivity(), mybillingitems,this);
        lstitems.setAdapter(dataAdapter);
        // Suggestions come from the bill's allitems list. The 0 argument is passed through as it
        // stands.
        itemadapter = new ItemSpinnerAdapter(getActivity(),  selectedbill.allitems,0);
        atxtitems.setAdapter(itemadapter);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IsDataValid()){
                    addNewItem();
                }
            }
        });
        lstitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,long id) {
                Toast.makeText(getActivity(), "Clicked Me :)", Toast.LENGTH_SHORT)
                        .show();
            }

        });
        atxtitems.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    // Entering the item box discards the previous pick. The user must choose again
                    // from the drop-down before a line can be added.
                    currentitem = null;
                    atxtitems.showDropDown();
                }
            }
        });
        atxtitems.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the suggestion list on every keystroke and reopens the drop-down so the
                // filtered results stay visible.
                itemadapter.getFilter().filter(s);
                itemadapter.notifyDataSetChanged();
                atxtitems.showDropDown();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        atxtitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // The adapter's item at the clicked position becomes the current pick.
                currentitem = (ItemDetailRowItem) arg0.getAdapter().getItem(position);
                // setText with filtering off exists only from API 17. On older devices the box
                // keeps whatever text the user typed.
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    atxtitems.setText(currentitem.ItemName, false);
                }
                // Focus jumps to the next input that is actually shown. Pack is hidden when
                // MainActivity.PackCol is off.
                if (edtpack.getVisibility() == View.VISIBLE) {
                    edtpack.requestFocus();
                } else  {
                    edtqty.requestFocus();

                }
            }
        });
        btnsave.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // Save is blocked until the bill has at least one line.
                if(selectedbill.billingitems.size()>0) {
                    UpdateBillFinishingFragment fragment2 = UpdateBillFinishingFragment.newInstance(selectedbill, mybill);
                    // The finishing fragment gets the same bill and party objects. There is no
                    // addToBackStack call, so this replace is not recorded on the back stack.
                    getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment2).commit();
                }
                else {
                    Toast.makeText(getActivity(),"Please add at least one item.",Toast.LENGTH_SHORT).show();
                }

            }
        });

        edtdisc.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Checking ACTION_DOWN makes Enter add one line per key press rather than one each
                // for the down and up events.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (IsDataValid()) {
                        addNewItem();
                        // Moving focus back to the item box fires its focus listener, which clears
                        // currentitem and opens the drop-down for the next line.
                        atxtitems.requestFocus();
                    }
                }
                // Returning false leaves the key event unconsumed, so the view's normal Enter
                // handling still runs.
                return false;
            }
        });
        if(dataAdapter!=null) {
            dataAdapter.notifyDataSetChanged();
        }
        // With the pack column on, the user must type a pack. Otherwise the field is hidden and
        // holds "1", so pack multiplication leaves amounts unchanged.
        if(MainActivity.PackCol){
            edtpack.setText("");
            edtpack.setVisibility(View.VISIBLE);
        }
        else{
            edtpack.setText("1");
            edtpack.setVisibility(View.GONE);
        }

        // Shows the SubTotal the bill already carries when the screen opens.
        showNetAmount(false);
        return view;
    }
    /**
     * Read-only dialog listing every computed figure of one bill line.
     */
    public static class MyInfodialog extends DialogFragment {
        ImageButton btnremove;
        TextView txtitemname,txtamount,txtgstslab,txtdisc,txtpack,txtqty,txtrate,txtbasicrate,txttaxableamount,txtcgst,txtsgst,txtigst,txtcess,txtcess2,txttotalamount;
        ItemDetailRowItem selecteditem;

        /**
         * Like the outer fragment, the line is kept as a field reference and the Bundle stays
         * empty.
         */
        public static MyInfodialog newInstance(ItemDetailRowItem selecteditem) {
            Bundle args = new Bundle();
            MyInfodialog fragment = new MyInfodialog();
            fragment.setArguments(args);
            fragment.selecteditem = selecteditem;
            return fragment;
        }


        @Override
        public void onResume() {
            super.onResume();
            // Make the dialog span the full screen width
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Width is set in onResume because the dialog window is created by then. Height wraps
            // the content.
            getDialog().getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }



        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            // Inflate the layout for this fragment
            View view = inflater.inflate(R.layout.additemsrowitem, container, false);
            txtitemname = view.findViewById(R.id.txtitemname);
            txtamount = view.findViewById(R.id.txtamount);
            txtgstslab = view.findViewById(R.id.txtgstslab);
            txtdisc = view.findViewById(R.id.txtdisc);
            txtpack = view.findViewById(R.id.txtpack);
            txtqty =view.findViewById(R.id.txtqty);
            txtrate = view.findViewById(R.id.txtrate);
            txtbasicrate = view.findViewById(R.id.txtbasicrate);
            txttaxableamount  = view.findViewById(R.id.txttaxableamount);
            txtcgst = view.findViewById(R.id.txtcgst);
            txtsgst = view.findViewById(R.id.txtsgst);
            txtigst= view.findViewById(R.id.txtigst);
            txtcess =  view.findViewById(R.id.txtcess);
            txtcess2 =view.findViewById(R.id.txtcess2);
            txttotalamount = view.findViewById(R.id.txttotalamount);
            btnremove = view.findViewById(R.id.btnremove);
            txtitemname.setText(selecteditem.ItemName);
            // Concatenating with "" turns each numeric field into text for the TextView.
            txtgstslab.setText(""+selecteditem.GstSlab);
            txtpack.setText(""+selecteditem.Pack);
            txtqty.setText(""+selecteditem.Qty);
            txtamount.setText(""+selecteditem.Amount);
            txtrate.setText(""+selecteditem.SaleRate);
            txtbasicrate.setText(""+selecteditem.BasicRate);
            txttaxableamount.setText(""+selecteditem.TaxableAmount);
            txtcgst.setText(""+selecteditem.CGST);
            txtsgst.setText(""+selecteditem.SGST);
            txtigst.setText(""+selecteditem.IGST);
            txtcess.setText(""+selecteditem.CessValue);
            txtcess2.setText(""+selecteditem.Cess2Value);
            txttotalamount.setText(""+selecteditem.TotalAmount);
            txtdisc.setText(""+selecteditem.Disc);
            return view;
        }


    }
    /**
     * Opens the breakdown dialog for one line, tagged "ItemDetail". Tapping outside or pressing
     * back closes it.
     */
    public   void showInfo(ItemDetailRowItem selecteditem) {
        MyInfodialog df = MyInfodialog.newInstance(selecteditem);
        df.setShowsDialog(true);
        df.setCancelable(true);
        df.show(getFragmentManager(), "ItemDetail");
    }


    /**
     * On failure, marks the first bad field and moves focus to it. Pack, quantity and rate must be
     * positive numbers; text that is no number counts as 0.
     */
    public boolean IsDataValid(){
        // Typed text alone is not enough: a drop-down pick must exist as well, because focusing
        // the box sets currentitem to null.
        if(atxtitems.getText().length()<=0 || currentitem ==null)
        {
            atxtitems.setError("Invalid");
            atxtitems.requestFocus();
            return  false;
        }
        // Pack is checked only when its field is visible. When hidden it holds "1", set in
        // onCreateView and addNewItem.
        if(MainActivity.PackCol == true){
            if(edtpack.getText().length()<=0 || AppFunctions.parseOrZero(edtpack.getText().toString())<=0){
                edtpack.setError("Invalid");
                edtpack.requestFocus();
                return false;
            }
        }
        if(edtqty.getText().length()<=0 || AppFunctions.parseOrZero(edtqty.getText().toString())<=0)
        {
            edtqty.setError("Invalid");
            edtqty.requestFocus();
            return  false;
        }
        if(edtrate.getText().length()<=0 ||AppFunctions.parseOrZero(edtrate.getText().toString())<=0)
        {
            edtrate.setError("Invalid");
            edtrate.requestFocus();
            return  false;
        }
        // An empty, zero, negative or non-numeric discount is replaced with 0 rather than rejected.
        if(edtdisc.getText().length()<=0 ||AppFunctions.parseOrZero(edtdisc.getText().toString())<=0)
        {
            edtdisc.setText("0");
        }
        return  true;
    }



    /**
     * Prices one line from the input fields and currentitem, appends it, rebuilds the bill totals
     * and clears the inputs. It expects IsDataValid to have passed, because the fields are parsed
     * with Double.parseDouble.
     */
    public void addNewItem(){
        if(currentitem==null)
            return;
        if(edtdisc.getText().length()<=0 ){
            edtdisc.setText("0");
        }
        // The discount is a percentage of the line amount, not a fixed sum.
        Double itemdisc= Double.parseDouble(edtdisc.getText().toString());
        final ItemDetailRowItem newitem = new ItemDetailRowItem();
        newitem.ItemName=currentitem.ItemName;
        newitem.ItemNo=currentitem.ItemNo;
        newitem.Pack =Double.parseDouble(edtpack.getText().toString());
        newitem.Qty =Double.parseDouble(edtqty.getText().toString());
        newitem.SaleRate =Double.parseDouble(edtrate.getText().toString());
        newitem.GstSlab =currentitem.GstSlab;
        newitem.Cess1 =currentitem.Cess1;
        newitem.Cess2 =currentitem.Cess2;

        // When the tax type's partyname is "BOS", no GST is worked out. The total is just the
        // discounted amount, e.g. pack 2, qty 5, rate 10, disc 10 gives amount 100, disc 10, total
        // 90 with pack multiplication.
        if(selectedbill.taxtype.partyname.equalsIgnoreCase("BOS")){
            newitem.BasicRate= newitem.SaleRate;
            if(MainActivity.PackMultiplication==true){
                newitem.Amount =newitem.Pack*newitem.Qty*newitem.SaleRate;
                newitem.Disc=(newitem.Amount*itemdisc)/100;
                newitem.TaxableAmount = newitem.Amount-newitem.Disc;
                newitem.TotalAmount = newitem.TaxableAmount;
            }
            else{
                newitem.Amount =newitem.Qty*newitem.SaleRate;
                newitem.Disc=newitem.Amount*(itemdisc/100);
                newitem.TaxableAmount = newitem.Amount-newitem.Disc;
                newitem.TotalAmount = newitem.TaxableAmount;
            }

        }
        else {
            // Type1 treats the sale rate as tax-exclusive, so the basic rate equals the sale rate
            // and GST is added on top further down.
            if(MainActivity.BillCalType.equalsIgnoreCase("Type1")) {   //////////////////Type1
                newitem.BasicRate= newitem.SaleRate;
                if(MainActivity.PackMultiplication==true){
                    newitem.Amount =newitem.Pack*newitem.Qty*newitem.SaleRate;
                    newitem.Disc=(newitem.Amount*Double.parseDouble(edtdisc.getText().toString()))/100;
                    newitem.TaxableAmount = newitem.Amount-newitem.Disc;
                }
                else{
                    newitem.Amount =newitem.Qty*newitem.SaleRate;
                    newitem.Disc=(newitem.Amount*Double.parseDouble(edtdisc.getText().toString()))/100;
                    newitem.TaxableAmount = newitem.Amount-newitem.Disc;
                }

            }
            else  if(MainActivity.BillCalType.equalsIgnoreCase("Type2")) {

                // Sale rate includes tax; derive the basic rate from it
                Double sellprice = newitem.SaleRate - newitem.Cess2;
                // Rounding works by formatting to 3 decimals and parsing the result back. This
                // formats with Locale.US so the decimal point is always '.'.
                Double itemgst = Double.parseDouble(String.format(Locale.US,"%.3f",calculateType2Values(newitem.GstSlab, newitem.Cess1)));
                // itemgst is the tax share of a tax-inclusive price. Slab 18, cess 0 gives 15.254,
                // so a sale rate of 118 yields 118 - 17.99972 = 100.00028, rounded to 100.000.
                Double basicrate = sellprice - (sellprice * itemgst) / 100;
                basicrate = Double.parseDouble(String.format(Locale.US,"%.3f",basicrate));
                newitem.BasicRate = basicrate;
                newitem.BasicRate = Double.parseDouble(String.format(Locale.US,"%.3f",newitem.BasicRate));
                if(MainActivity.PackMultiplication==true){
                    newitem.Amount =newitem.Pack*newitem.Qty*newitem.BasicRate;
                    newitem.Disc=(newitem.Amount*itemdisc)/100;
                    newitem.TaxableAmount = newitem.Amount-newitem.Disc;
                }
                else{
                    newitem.Amount =newitem.Qty*newitem.BasicRate;
                    // This branch rounds the discount to 3 decimals. The pack branch above stores
                    // it unrounded.
                    newitem.Disc=Double.parseDouble(String.format(Locale.US,"%.3f",((newitem.Amount*itemdisc)/100)));
                    newitem.TaxableAmount = newitem.Amount-newitem.Disc;
                }
            }


            // In the home state the slab is split evenly into CGST and SGST. Otherwise it is
            // charged whole as IGST. Taxable 100 at slab 18 gives 9 + 9, or 18.
            if(selectedbill.partyname.stateid==MainActivity.MyState) {
                newitem.CGST = Double.parseDouble(String.format(Locale.US,"%.3f",(((newitem.TaxableAmount * newitem.GstSlab) / 200))));
                newitem.SGST = newitem.CGST;
            }
            else{
                newitem.IGST =Double.parseDouble(String.format(Locale.US,"%.3f",(((newitem.TaxableAmount * newitem.GstSlab) / 100))));
            }

            // Adds all three tax fields. Only CGST/SGST or only IGST is set by the branch above.
            newitem.TotalAmount =newitem.TaxableAmount+newitem.CGST+newitem.SGST+newitem.IGST;
            newitem.TotalAmount = Double.parseDouble(String.format(Locale.US,"%.3f",newitem.TotalAmount));
        }
        newitem.ItemDetail = edtitemdetail.getText().toString();
        mybillingitems.add(newitem);
        Double totalcgst=0.0;
        Double totalgst=0.0;
        Double totalamount=0.0;
        Double totaligst=0.0;
        // Totals are rebuilt from the whole list on every add, so they always match the current
        // lines. SubTotal is the taxable amount; the finishing screen adds TotalGST to it.
        for (int i=0;i<mybillingitems.size();i++){
            totalamount=totalamount+mybillingitems.get(i).TaxableAmount;
            totalcgst=totalcgst+mybillingitems.get(i).CGST;
            totaligst=totaligst+mybillingitems.get(i).IGST;
            // Reassigned on every pass, so the value after the last pass is the one kept. CGST is
            // doubled because SGST always equals it.
            totalgst=totalcgst*2+totaligst;
        }
        selectedbill.TotalCGST= Double.parseDouble(String.format(Locale.US,"%.3f",totalcgst));
        selectedbill.TotalIGST=Double.parseDouble(String.format(Locale.US,"%.3f",totaligst));
        selectedbill.TotalGST=Double.parseDouble(String.format(Locale.US,"%.3f",totalgst));
        selectedbill.TotalSGST= selectedbill.TotalCGST;

        selectedbill.SubTotal=Double.parseDouble(String.format(Locale.US,"%.3f",totalamount));
        // The same list reference is assigned back, so the bill's list does not change here.
        selectedbill.billingitems=mybillingitems;
        // The net amount label shows the pre-tax SubTotal, not the tax-inclusive total.
        txtnetamount.setText(""+selectedbill.SubTotal);
        dataAdapter.notifyDataSetChanged();
        // Resets the inputs for the next line. Pack goes back to empty or to the hidden default
        // "1".
        if(MainActivity.PackCol == true) {
            edtpack.setText("");
        }
        else{
            edtpack.setText("1");
        }
        edtqty.setText("");
        edtrate.setText("");
        edtdisc.setText("");
        atxtitems.setText("");
    }

    /**
     * Returns the percentage of a tax-inclusive price that is tax. With slab 18 and cess 0 it
     * gives 100 - 10000/118 = 15.254.
     */
    public double calculateType2Values(Double ActualGst,Double Cess){

        // The int 100 is divided by a Double sum, so this is floating-point division.
        Double result = 100-(((100)/(ActualGst+100+Cess))*100);
        return  result;
    }



    /**
     * Asks for confirmation, then takes the line out and subtracts its figures from the bill
     * totals instead of rebuilding them from the list.
     */
    public void removeItem(final ItemDetailRowItem item) {

        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Item")
                .setMessage("Do you really want to remove " + item.ItemName )
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // A chained assignment: TotalCGST drops by the line's CGST, and TotalSGST
                        // is set to the same new value.
                        selectedbill.TotalSGST= selectedbill.TotalCGST=selectedbill.TotalCGST-item.CGST;
                        selectedbill.TotalIGST= selectedbill.TotalIGST-item.IGST;
                        // TotalGST drops by the line's three tax parts, matching how addNewItem
                        // builds it from CGST twice plus IGST.
                        selectedbill.TotalGST= selectedbill.TotalGST-item.CGST-item.SGST-item.IGST;
                        selectedbill.SubTotal =selectedbill.SubTotal-item.TaxableAmount;
                        // ArrayList.remove(Object) removes the first element equal to item.
                        mybillingitems.remove(item);
                        txtnetamount.setText(""+selectedbill.SubTotal);
                        dataAdapter.notifyDataSetChanged();
                        dialog.dismiss();

                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
    /**
     * Always shows the bill's current SubTotal, whatever flag is passed.
     */
    public void showNetAmount(Boolean flag) {
        txtnetamount.setText(""+selectedbill.SubTotal);
    }
}
