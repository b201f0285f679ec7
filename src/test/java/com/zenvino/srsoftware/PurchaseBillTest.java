/*
 * Checks purchase bills made from the drawer's create entry. purchaseHeader fills cash/debit,
 * supplier, series and the supplier's bill number, then presses Next; addLine adds item lines, and
 * two saves commit the bill and start its PDF screen. Tests read the AddNewBill or UpdateBill
 * request the app sent, the PDF intent's extras and the totals computed on the item screen. One
 * test stops at the header, where a missing supplier bill number blocks Next.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


/** Purchase bills: create, list with PDF, edit, from the drawer through the stand-in. */
public class PurchaseBillTest extends BillTestBase {

    @Test
    public void createPurchaseBillSavesItAndShowsItsPdf() throws Exception {
        MainActivity main = signIn();
        Intent pdf = savePurchase(main, "MEHTA WHOLESALE", "S-501");
        JSONObject bill = service.lastRequest("AddNewBill");
        assertEquals("Purchase", bill.getString("TrType"));
        assertEquals("S-501", bill.getJSONObject("BillObj").getString("VepariBillNo"));
        // 10 x 40 = 400, plus 5% tax of 20, gives 420.
        assertEquals(420.0, bill.getJSONObject("BillObj").getDouble("NetAmount"), 0.001);
        assertEquals("Purchase", pdf.getStringExtra("Type"));
        // Debit comes from the cash/debit choice made in purchaseHeader.
        assertEquals("Debit", pdf.getStringExtra("byType"));
        assertPdf(Robolectric.buildActivity(CreateBillPdfBillDetailActivity.class, pdf).setup().get());
    }

    @Test
    public void purchaseBillListOpensTheBillPdf() throws Exception {
        MainActivity main = signIn();
        savePurchase(main, "MEHTA WHOLESALE", "S-501");
        ListView bills = partyBills(main, R.id.nav_purchase_bill, "INDORE", "MEHTA WHOLESALE");
        assertEquals(1, bills.getAdapter().getCount());
        click(bills.getAdapter().getView(0, null, bills), R.id.imgpdf);
        Intent pdf = shadowOf(main).getNextStartedActivity();
        // Opened from the list, the bill kind travels under ReportType rather than Type.
        assertEquals("Purchase", pdf.getStringExtra("ReportType"));
        assertPdf(pdfViewer(pdf));
    }

    @Test
    public void editPurchaseBillKeepsItsNumberDebitAndMajuri() throws Exception {
        MainActivity main = signIn();
        purchaseHeader(main, "MEHTA WHOLESALE", "S-501");
        addLine(main, "SUGAR 1KG", "10", "40");
        click(shown(main).getView(), R.id.btnsave);
        // A majuri of 40 is entered on the screen after the items, before the final save.
        type(shown(main).getView(), R.id.edtmajuri, "40");
        click(shown(main).getView(), R.id.btnsave);
        ListView bills = partyBills(main, R.id.nav_purchase_bill, "INDORE", "MEHTA WHOLESALE");
        // The row is kept so its partyid, which must equal the bill number, can be compared with
        // the updated bill.
        PartyListRowItem row = (PartyListRowItem) bills.getAdapter().getItem(0);
        click(bills.getAdapter().getView(0, null, bills), R.id.imgbtnedit);
        View form = shown(main).getView();
        assertEquals("S-501", text(form, R.id.edtbillno));
        type(form, R.id.edtbillno, "S-502");
        click(form, R.id.btnsave);
        // A lone dot is refused as a quantity with an Invalid error.
        addLine(main, "SUGAR 1KG", ".", "40");
        assertEquals("Invalid", String.valueOf(((EditText) shown(main).getView().findViewById(R.id.edtqty)).getError()));
        addLine(main, "SUGAR 1KG", "5", "40");
        click(shown(main).getView(), R.id.btnsave);
        click(shown(main).getView(), R.id.btnsave);
        JSONObject bill = service.lastRequest("UpdateBill").getJSONObject("BillObj");
        assertEquals(row.partyid, bill.getString("BillNo"));
        assertEquals("S-502", bill.getString("VepariBillNo"));
        // (10 + 5) x 40 = 600, plus 5% tax of 30 and majuri of 40, gives 670.
        assertEquals(670.0, bill.getDouble("NetAmount"), 0.001);
        assertEquals(40.0, bill.getDouble("MAJURI"), 0.001);
        assertEquals("Debit", bill.getString("BY_TYPE"));
        assertEquals("Purchase", shadowOf(main).getNextStartedActivity().getStringExtra("Type"));
    }

    @Test
    public void interStateLinesTotalIgstAndRemoveTakesThemOut() throws Exception {
        MainActivity main = signIn();
        // PATEL AGENCIES is the inter-state supplier, so the tax goes to IGST.
        purchaseHeader(main, "PATEL AGENCIES", "S-9");
        CreatePurchaseBillAddItems items = (CreatePurchaseBillAddItems) addLine(main, "SUGAR 1KG", "10", "40");
        // 5% of 400 is 20, all of it IGST, so TotalGST equals TotalIGST.
        assertEquals(20.0, items.selectedbill.TotalIGST, 0.001);
        assertEquals(20.0, items.selectedbill.TotalGST, 0.001);
        assertEquals("420.0", text(items.getView(), R.id.txtnetamount));
        ListView lines = items.getView().findViewById(R.id.lstitems);
        click(lines.getAdapter().getView(0, null, lines), R.id.btnremove);
        // Remove asks for confirmation; accepting it drops the line, and the totals fall to zero.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0.0, items.selectedbill.TotalGST, 0.001);
        assertEquals("0.0", text(items.getView(), R.id.txtnetamount));
    }

    @Test
    public void purchaseBillNeedsTheSupplierBillNumber() throws Exception {
        MainActivity main = signIn();
        purchaseHeader(main, "MEHTA WHOLESALE", "");
        // With an empty supplier bill number the header does not advance; the error is a
        // lower-case "invalid", unlike the "Invalid" on the item screen.
        assertTrue(shown(main) instanceof CreatePurchaseBillFragmentMain);
        assertEquals("invalid", String.valueOf(((EditText) shown(main).getView().findViewById(R.id.edtbillno)).getError()));
    }

    /** Fills the purchase bill header and presses Next. */
    private void purchaseHeader(MainActivity main, String party, String billNo) {
        View form = open(main, R.id.nav_createpurchasebill).getView();
        pick(form, R.id.atxtcashdebit, "Debit");
        pick(form, R.id.atxtparties, party);
        pick(form, R.id.atxtseries, null);
        type(form, R.id.edtbillno, billNo);
        click(form, R.id.btnsave);
    }

    /** Saves a purchase bill of 10 x 40 at 5% and returns the PDF intent it starts. */
    private Intent savePurchase(MainActivity main, String party, String billNo) {
        purchaseHeader(main, party, billNo);
        addLine(main, "SUGAR 1KG", "10", "40");
        click(shown(main).getView(), R.id.btnsave);
        click(shown(main).getView(), R.id.btnsave);
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertTrue("bill saved", pdf != null);
        return pdf;
    }
}
