/*
 * Drives sale bills through the app's own screens: creating them with the two-step form, listing
 * them by city and party, opening and sharing their PDF, editing them through either edit path,
 * and deleting them. Each test ends by reading what the service stored in service.store or
 * recorded in service.lastRequest, so the assertions show which totals and fields the screens
 * actually sent. storeSaleBill puts in a known bill of 105.00 (90 of goods, 4.5 GST, 10 majuri,
 * 0.5 round off) that the list, edit and delete tests work from. assertEdited holds the expected
 * result of adding one 120 line of the 18 percent item to that bill, and it is shared by both edit
 * paths.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import standin.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

/** Sale bills: create, list, open as PDF, edit and delete, through the app's screens. */
public class SaleBillTest extends AppTestBase {

    @Test
    public void createTwoLineSaleBillAfterOrdersAndSeeItsPdf() throws Exception {
        // The orders screen is opened first, so the bill form is reached after another screen has
        // been shown in the same frame.
        MainActivity main = signIn();
        open(main, R.id.nav_order);
        Fragment items = itemsScreenFor(main, open(main, R.id.nav_createbill), "RAM TRADERS");
        // A quantity of "." must be refused with the "Invalid" error on the quantity field and add
        // no line.
        addLine(items.getView(), "SUGAR 1KG", ".", "45");
        assertEquals("Invalid", String.valueOf(((EditText) items.getView().findViewById(R.id.edtqty)).getError()));
        addLine(items.getView(), "SUGAR 1KG", "2", "45");
        addLine(items.getView(), "TEA 250G", "1", "120");
        addLine(items.getView(), "RICE 5KG", "1", "300");
        ListView lines = items.getView().findViewById(R.id.lstitems);
        // Taps the first line and calls turn(main) before removing the second line, so the remove
        // runs after both.
        lines.getAdapter().getView(0, null, lines).performClick();
        turn(main);
        click(lines.getAdapter().getView(1, null, lines), R.id.btnremove);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // After the 120 line is removed, the bill holds 90 and 300: 390 plus 4.5 GST gives 394.50.
        assertEquals("total with GST after a remove", "394.50", text(items.getView(), R.id.txtnetamount));
        click(items.getView(), R.id.btnsave);
        Fragment finish = shown(main);
        // The finishing screen rounds 394.50 up by 0.5 to 395.
        assertEquals("395.0", text(finish.getView(), R.id.txtnetamount));
        turn(main);
        click(finish.getView(), R.id.btnsave);

        // Only one bill exists in this test, so row 0 is the one just saved.
        JSONObject bill = service.store.rows("bills").get(0);
        assertEquals("Sale", bill.getString("Kind"));
        assertEquals("Debit", bill.getString("CashDebit"));
        assertEquals(2, bill.getJSONArray("Items").length());
        assertEquals(390.0, bill.getDouble("SubTotal"), 0.001);
        // The 4.5 GST of the 90 line splits into equal halves of 2.25 because the party is in the
        // company's own state; IGST stays 0.
        assertEquals("same state: CGST and SGST", 2.25, bill.getDouble("TotalCGST"), 0.001);
        assertEquals(2.25, bill.getDouble("TotalSGST"), 0.001);
        assertEquals(0.0, bill.getDouble("TotalIGST"), 0.001);
        assertEquals(4.5, bill.getDouble("TotalGST"), 0.001);
        assertEquals(0.5, bill.getDouble("RoundOff"), 0.001);
        assertEquals(395.0, bill.getDouble("NetAmount"), 0.001);

        // Saving opens the PDF screen of the new bill, which must download and share a real PDF.
        assertPdf(started(main, CreateBillPdfBillDetailActivity.class));
    }

    @Test
    public void partyInAnotherStatePaysIgst() throws Exception {
        MainActivity main = signIn();
        Fragment cities = open(main, R.id.nav_seebill);
        click(cities.getView(), R.id.fabadd);
        // The second party's bill is started from the bill list's add button rather than the
        // drawer entry, and still lands on the same two-step form.
        Fragment items = itemsScreenFor(main, shown(main), "PATEL AGENCIES");
        addLine(items.getView(), "TEA 250G", "1", "120");
        click(items.getView(), R.id.btnsave);
        Fragment finish = shown(main);
        // The whole tax of the 120 line goes to IGST: 120 + 21.6 = 141.6, rounded up by 0.4 to
        // 142.0.
        assertEquals("21.6", text(finish.getView(), R.id.txttotalgst));
        assertEquals("142.0", text(finish.getView(), R.id.txtnetamount));
        assertEquals("0.4", text(finish.getView(), R.id.txtroundoff));
        click(finish.getView(), R.id.btnsave);
        JSONObject bill = service.store.rows("bills").get(0);
        assertEquals(21.6, bill.getDouble("TotalIGST"), 0.001);
        assertEquals(0.0, bill.getDouble("TotalCGST"), 0.001);
        // The saved request carries the bill kind as TrType.
        assertEquals("Sale", service.lastRequest("AddNewBill").getString("TrType"));
    }

    @Test
    public void saleBillNeedsAtLeastOneItem() throws Exception {
        MainActivity main = signIn();
        Fragment items = itemsScreenFor(main, open(main, R.id.nav_createbill), "RAM TRADERS");
        click(items.getView(), R.id.btnsave);
        // Saving with no lines shows a toast and stays on the items screen.
        assertEquals("Please add at least one item.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof CreateBillAddItems);
        // lastRequest gives null here, which proves no save request was sent at all.
        assertEquals(null, service.lastRequest("AddNewBill"));
    }

    @Test
    public void listSaleBillsByCityAndPartyOpenPdfAndDelete() throws Exception {
        int id = storeSaleBill();
        MainActivity main = signIn();
        Fragment cities = open(main, R.id.nav_seebill);
        ListView cityList = cities.getView().findViewById(R.id.lstparties);
        // Three rows in the city list.
        assertEquals(3, cityList.getAdapter().getCount());
        tapRow(cityList, "INDORE");
        Fragment parties = shown(main);
        ListView partyList = parties.getView().findViewById(R.id.lstparties);
        // The city's party list holds only sale parties, so one row is left.
        assertEquals("the purchase party is left out", 1, partyList.getAdapter().getCount());
        tapRow(partyList, "RAM TRADERS");
        Fragment bills = shown(main);
        assertTrue(bills instanceof SelectPartyBillFragment);
        ListView billList = bills.getView().findViewById(R.id.lstparties);
        View row = billList.getAdapter().getView(0, null, billList);
        // The bill number shows as the series, a dash and the id the store returned for the
        // inserted bill.
        assertEquals("A-" + id, text(row, R.id.txtbillno));
        // 105.00 is the stored bill's net amount.
        assertEquals("105.00", text(row, R.id.txtbillamount));

        click(row, R.id.imgpdf);
        assertPdf(started(main, PdfBillDetailActivity.class));

        click(row, R.id.imgbtndelete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(service.store.rows("bills").isEmpty());
        // The delete request sends today's date as dd-MM-yyyy, while the stored bill keeps it as
        // dd/MM/yyyy.
        assertEquals(Store.format(new Date(), "dd-MM-yyyy"), service.lastRequest("DeleteBill").getString("BillDate"));
        // The row leaves the list only after the service confirms the delete.
        assertEquals(0, billList.getAdapter().getCount());
    }

    @Test
    public void editSaleBillFromTheBillList() throws Exception {
        storeSaleBill();
        MainActivity main = signIn();
        Fragment bills = billsOfRamTraders(main);
        ListView billList = bills.getView().findViewById(R.id.lstparties);
        // The edit button opens the update form with the stored party filled in.
        click(billList.getAdapter().getView(0, null, billList), R.id.imgbtnedit);
        Fragment head = shown(main);
        assertTrue(head instanceof UpdateBillFragmentMain);
        assertEquals("RAM TRADERS", text(head.getView(), R.id.atxtparties));
        click(head.getView(), R.id.btnsave);
        Fragment items = shown(main);
        assertTrue(items instanceof UpdateBillAddItems);
        // The update items screen refuses a "." quantity in the same way as the create screen.
        addLine(items.getView(), "TEA 250G", ".", "80");
        assertEquals("Invalid", String.valueOf(((EditText) items.getView().findViewById(R.id.edtqty)).getError()));
        // 1.5 × 80 = 120, the same amount the create-form path adds, so both paths reach the
        // totals in assertEdited.
        addLine(items.getView(), "TEA 250G", "1.5", "80");
        ListView lines = items.getView().findViewById(R.id.lstitems);
        lines.getAdapter().getView(0, null, lines).performClick();
        turn(main);
        click(items.getView(), R.id.btnsave);
        Fragment finish = shown(main);
        assertTrue(finish instanceof UpdateBillFinishingFragment);
        turn(main);
        click(finish.getView(), R.id.btnsave);
        assertEdited(main);
    }

    @Test
    public void editSaleBillThroughTheCreateForm() throws Exception {
        storeSaleBill();
        MainActivity main = signIn();
        Fragment bills = billsOfRamTraders(main);
        ListView billList = bills.getView().findViewById(R.id.lstparties);
        // Tapping the row itself, instead of its edit button, reopens the bill in the create form.
        billList.performItemClick(billList.getAdapter().getView(0, null, billList), 0, 0);
        settle();
        Fragment head = shown(main);
        assertTrue(head instanceof CreteBillFragmentMain);
        click(head.getView(), R.id.btnsave);
        Fragment items = shown(main);
        assertTrue(items instanceof CreateBillAddItems);
        // The create form comes back with the bill's one stored line already in place.
        assertEquals(1, ((ListView) items.getView().findViewById(R.id.lstitems)).getAdapter().getCount());
        addLine(items.getView(), "TEA 250G", "1", "120");
        click(items.getView(), R.id.btnsave);
        click(shown(main).getView(), R.id.btnsave);
        assertEdited(main);
    }

    @Test
    public void billDeletedElsewhereStaysListedAndItsEditSaysSo() throws Exception {
        int id = storeSaleBill();
        MainActivity main = signIn();
        ListView billList = billsOfRamTraders(main).getView().findViewById(R.id.lstparties);
        // The bill is removed from the store behind the screen, which still lists it.
        service.store.delete("bills", "BillId", id);
        click(billList.getAdapter().getView(0, null, billList), R.id.imgbtndelete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The service refuses the delete, so the row stays and the count is still 1.
        assertEquals("the service refused the delete", 1, billList.getAdapter().getCount());
        click(billList.getAdapter().getView(0, null, billList), R.id.imgbtnedit);
        // Editing the missing bill fails to load it and shows a toast instead of opening the form.
        assertEquals("Unable to load bill data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saleEditFormHandsTheLoadedItemsOn() throws Exception {
        int id = storeSaleBill();
        MainActivity main = signIn();
        // Builds the list row the update form expects: partyid holds the bill id, partyname holds
        // the bill date as dd-MM-yyyy, and Series and Bill_TYpe give the series and tax type.
        PartyListRowItem bill = new PartyListRowItem();
        bill.partyid = "" + id;
        bill.partyname = Store.format(new Date(), "dd-MM-yyyy");
        bill.Series = "A";
        bill.Bill_TYpe = "GST";
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fframeview, UpdateSBillFragmentMain.newInstance(bill, "Sale Bill")).commit();
        settle();
        Fragment head = shown(main);
        // The party is picked again on the form before saving.
        pick(head.getView(), R.id.atxtparties, "RAM TRADERS");
        click(head.getView(), R.id.btnsave);
        Fragment items = shown(main);
        assertTrue(items instanceof CreateBillAddItems);
        // The form loads the stored bill's single line and hands it on to the create items screen.
        assertEquals(1, ((ListView) items.getView().findViewById(R.id.lstitems)).getAdapter().getCount());

        // A new bill on the same form afterwards is saved, not updated.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fframeview, UpdateSBillFragmentMain.newInstance()).commit();
        settle();
        pick(shown(main).getView(), R.id.atxtparties, "RAM TRADERS");
        click(shown(main).getView(), R.id.btnsave);
        addLine(shown(main).getView(), "TEA 250G", "1", "120");
        click(shown(main).getView(), R.id.btnsave);
        // The finishing screen's button still reads "Save" for the new bill.
        assertEquals("Save", text(shown(main).getView(), R.id.btnsave));
    }

    @Test
    public void billViewsShareTheirPdfThroughTheProvider() throws Exception {
        int id = storeSaleBill();
        MainActivity main = signIn();
        // The bill screens read the bill number from this preference, so it is written before
        // either screen is built.
        main.getSharedPreferences("AshokStoreEasy", 0).edit().putString("BillNo", "" + id).commit();
        for (Class<? extends Activity> screen : java.util.Arrays.asList(GaneshEleBillDetailActivity.class, PurchaseBillDetailActivity.class)) {
            Activity view = Robolectric.buildActivity(screen, new Intent(main, screen)).setup().get();
            settle();
            click(view, R.id.fabsharepdf);
            // The share intent must be a send whose stream is a content: URI, so the file is
            // handed out through a provider and not as a file path.
            Intent share = shadowOf(view).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }
    }

    // --- helpers

    /** The sale bill form filled for a party, on Debit, then its items screen. */
    private Fragment itemsScreenFor(MainActivity main, Fragment form, String party) {
        assertTrue(form instanceof CreteBillFragmentMain);
        pick(form.getView(), R.id.atxtparties, party);
        ((Spinner) form.getView().findViewById(R.id.spncashdebit)).setSelection(1);
        settle();
        click(form.getView(), R.id.btnsave);
        Fragment items = shown(main);
        assertTrue(items instanceof CreateBillAddItems);
        return items;
    }

    /** A stored Debit sale bill of RAM TRADERS with majuri, an LR no. and the second agent, dated today. */
    private int storeSaleBill() throws Exception {
        JSONObject item = new JSONObject().put("ItemNo", "1").put("ItemName", "SUGAR 1KG").put("Qty", 2.0)
                .put("Rate", 45.0).put("Amount", 90.0).put("GSTRate", 5.0).put("TaxableValue", 90.0).put("Pack", 1.0)
                .put("CGST", 2.25).put("SGST", 2.25).put("IGST", 0.0).put("TotalAmount", 94.5);
        JSONObject bill = new JSONObject().put("Kind", "Sale").put("PartyNo", "1").put("PartyName", "RAM TRADERS")
                .put("City", "INDORE").put("StateId", "23").put("Series", "A").put("BillNo", "1").put("TaxType", "GST")
                .put("BillDate", Store.format(new Date(), "dd/MM/yyyy")).put("CashDebit", "Debit")
                .put("SubTotal", 90.0).put("TotalCGST", 2.25).put("TotalSGST", 2.25).put("TotalIGST", 0.0)
                .put("TotalGST", 4.5).put("Discount", 0.0).put("Majuri", 10.0).put("LRNO", "LR-7").put("AgentNo", "1")
                .put("RoundOff", 0.5).put("NetAmount", 105.0)
                .put("Items", new JSONArray().put(item));
        return service.store.insert("bills", "BillId", bill);
    }

    /**
     * Walks from the city list to the first party's bills, relying on the city and party rows as
     * storeSaleBill stores them.
     */
    private Fragment billsOfRamTraders(MainActivity main) {
        Fragment cities = open(main, R.id.nav_seebill);
        tapRow((ListView) cities.getView().findViewById(R.id.lstparties), "INDORE");
        tapRow((ListView) shown(main).getView().findViewById(R.id.lstparties), "RAM TRADERS");
        return shown(main);
    }

    /** The edit added TEA to the stored bill: same bill, new totals, the rest kept, PDF screen opened. */
    private void assertEdited(MainActivity main) throws Exception {
        assertEquals(1, service.store.rows("bills").size());
        JSONObject bill = service.store.rows("bills").get(0);
        assertEquals(2, bill.getJSONArray("Items").length());
        assertEquals("1", bill.getString("BillNo"));
        assertEquals(210.0, bill.getDouble("SubTotal"), 0.001);
        assertEquals(26.1, bill.getDouble("TotalGST"), 0.001);
        assertEquals(246.0, bill.getDouble("NetAmount"), 0.001);
        assertEquals(10.0, bill.getDouble("Majuri"), 0.001);
        assertEquals("Debit", bill.getString("CashDebit"));
        assertEquals("LR-7", bill.getString("LRNO"));
        assertEquals("1", bill.getString("AgentNo"));
        assertTrue(shown(main) instanceof HomeFragment);
        started(main, CreateBillPdfBillDetailActivity.class);
    }

    /**
     * The item is picked from the list before the quantity and rate are typed, and the add button
     * reads all three.
     */
    private void addLine(View root, String item, String qty, String rate) {
        pick(root, R.id.atxtitems, item);
        type(root, R.id.edtqty, qty);
        type(root, R.id.edtprice, rate);
        click(root, R.id.btnadd);
    }

    /** The downloaded bill PDF is a real PDF, and the share button sends it. */
    private void assertPdf(Activity pdf) throws Exception {
        // Polls until the file has content, since the download finishes after the activity starts.
        File file = new File(pdf.getExternalFilesDir(AppFunctions.ReportDirectory), "BILLDETAIL.pdf");
        until("bill PDF downloaded", () -> file.length() > 0);
        // ISO-8859-1 maps each byte to one character, so the first four bytes can be compared with
        // the "%PDF" header as text.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        click(pdf, R.id.fabsharepdf);
        Intent share = shadowOf(pdf).getNextStartedActivity();
        // Other started activities, such as the PDF screen itself, may come first, so they are
        // skipped until a send intent is found.
        while (share != null && !Intent.ACTION_SEND.equals(share.getAction())) {
            share = shadowOf(pdf).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
    }
}
