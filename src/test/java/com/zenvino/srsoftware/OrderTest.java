/*
 * Covers order-type bills and returns saved through the bill flow of BillTestBase. newBill goes
 * from a drawer entry through city, party, one item line and the saves, and returns the intent of
 * the PDF screen the save starts. Tests then check the TrType in the save request, list the
 * party's bills and open one as a PDF, checking the type sent by the detail request. Orders and
 * quotations save with AddNewOrder; returns save with AddNewBill.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Orders, purchase orders, quotations and returns: saved from their lists, listed, viewed. */
public class OrderTest extends BillTestBase {

    @Test
    public void orderIsSavedListedAndViewed() throws Exception {
        MainActivity main = signIn();
        Intent pdf = newBill(main, R.id.nav_order, "INDORE", "RAM TRADERS");
        assertEquals("Order", service.lastRequest("AddNewOrder").getString("TrType"));
        assertEquals("Order", pdf.getStringExtra("Type"));
        // Builds the PDF activity from the intent the save started, to check that the new bill
        // renders.
        assertPdf(Robolectric.buildActivity(CreateBillPdfBillDetailActivity.class, pdf).setup().get());
        ListView orders = partyBills(main, R.id.nav_order, "INDORE", "RAM TRADERS");
        assertEquals(1, orders.getAdapter().getCount());
        // For orders, tapping the row itself opens the PDF viewer; the returns below use the row's
        // PDF icon instead.
        orders.performItemClick(null, 0, 0);
        assertPdf(pdfViewer(shadowOf(main).getNextStartedActivity()));
        assertEquals("Order", service.lastRequest("GetOrderDetail").getString("byType"));
    }

    @Test
    public void purchaseOrdersAndQuotationsKeepTheirKind() throws Exception {
        MainActivity main = signIn();
        newBill(main, R.id.nav_orderPurchase, "INDORE", "MEHTA WHOLESALE");
        assertEquals("Purchase Order", service.lastRequest("AddNewOrder").getString("TrType"));
        newBill(main, R.id.nav_Quotation, "INDORE", "RAM TRADERS");
        ListView quotations = partyBills(main, R.id.nav_Quotation, "INDORE", "RAM TRADERS");
        assertEquals(1, quotations.getAdapter().getCount());
        JSONObject quotation = service.store.where("bills", "Kind", "Quotation").get(0);
        // The row must show Series-BillNo of the stored quotation, the same number the PDF shows.
        assertEquals("the number the PDF shows", quotation.getString("Series") + "-" + quotation.getString("BillNo"),
                text(quotations.getAdapter().getView(0, null, quotations), R.id.txtbillno));
        JSONObject list = service.lastRequest("GetPartyOrderBills");
        assertEquals("Quotation", list.getString("type"));
        // This party has only a quotation, so the Order list must not reach the party bill screen.
        partyBills(main, R.id.nav_order, "INDORE", "RAM TRADERS");
        assertTrue("no orders", !(shown(main) instanceof SelectPartyBillFragment));
    }

    @Test
    public void saleReturnIsSavedListedAndViewed() throws Exception {
        MainActivity main = signIn();
        newBill(main, R.id.nav_salereturn, "INDORE", "RAM TRADERS");
        JSONObject saved = service.lastRequest("AddNewBill");
        assertEquals("Sale Return", saved.getString("TrType"));
        // A sale return's BILL_TYPE starts with R; viewFirst checks the same prefix on the detail
        // request.
        assertTrue(saved.getJSONObject("BillObj").getString("BILL_TYPE").startsWith("R"));
        viewFirst(main, R.id.nav_salereturn, "RAM TRADERS");
    }

    @Test
    public void purchaseReturnIsSavedListedAndViewed() throws Exception {
        MainActivity main = signIn();
        newBill(main, R.id.nav_purchasereturn, "INDORE", "MEHTA WHOLESALE");
        assertEquals("Purchase Return", service.lastRequest("AddNewBill").getString("TrType"));
        viewFirst(main, R.id.nav_purchasereturn, "MEHTA WHOLESALE");
    }

    /** From a drawer list: city, its add button, the bill form, one line, save. */
    private Intent newBill(MainActivity main, int nav, String city, String party) {
        // Picks the city row in the drawer's list; its add button then opens the bill header form.
        tapRow((ListView) open(main, nav).getView().findViewById(R.id.lstparties), city);
        click(shown(main).getView(), R.id.fabaddparty);
        settle();
        View form = shown(main).getView();
        pick(form, R.id.atxtparties, party);
        // The first save moves from the header to the item screen.
        click(form, R.id.btnsave);
        addLine(main, "SUGAR 1KG", "10", "45");
        // Save is pressed on each of the next two screens in turn; only then is the bill saved and
        // the PDF activity started.
        click(shown(main).getView(), R.id.btnsave);
        click(shown(main).getView(), R.id.btnsave);
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertTrue("saved", pdf != null);
        return pdf;
    }

    /** Opens the PDF of the party's only bill in a list. */
    private void viewFirst(MainActivity main, int nav, String party) throws Exception {
        ListView bills = partyBills(main, nav, "INDORE", party);
        assertEquals(1, bills.getAdapter().getCount());
        click(bills.getAdapter().getView(0, null, bills), R.id.imgpdf);
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertPdf(pdfViewer(pdf));
        // Both return kinds send a billType starting with R, so this helper serves only returns.
        assertTrue(service.lastRequest("GetBillDetail").getString("billType").startsWith("R"));
    }
}
