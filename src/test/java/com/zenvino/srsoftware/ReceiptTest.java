/*
 * Tests receipts and payments. fill completes the shared form, and saveAndConfirm saves it, waits
 * for the confirmation alert, checks its text and accepts it. The receipt test covers amount
 * checks, the stored row, the list, the PDF view and share, and deletion. The payment test stores
 * a bank, then checks that a delete the service refuses leaves the list row in place. Both kinds
 * live in the receipts table, told apart by Kind.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ReceiptTest extends AccountsTestBase {

    /** Fills the receipt/payment form; an empty amount is left out. */
    private void fill(View form, String party, String by, String bank, String amount) {
        pick(form, R.id.atxtmyseries, "A");
        pick(form, R.id.atxtparties, party);
        pick(form, R.id.atxtby, by);
        if (bank != null) {
            pick(form, R.id.atxtbank, bank);
        }
        ((TextView) form.findViewById(R.id.txtdate)).setText(today("dd-MMM-yyyy"));
        type(form, R.id.edtamount, amount);
    }

    private void saveAndConfirm(View form, String message) {
        click(form, R.id.btnsave);
        // Polls with until, since the alert may not yet be showing when the click returns.
        until("saved", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void cashReceiptIsListedShownAsPdfSharedAndDeleted() throws Exception {
        MainActivity main = signIn();
        Fragment list = open(main, R.id.nav_receipt);
        assertTrue(list instanceof ListOfReciept);
        click(list.getView(), R.id.fabadd);
        View form = shown(main).getView();
        fill(form, "RAM TRADERS", "CASH", null, "");
        click(form, R.id.btnsave);
        // With an empty amount, the save stops with Invalid.
        assertEquals("Invalid", String.valueOf(((EditText) form.findViewById(R.id.edtamount)).getError()));
        type(form, R.id.edtamount, ".");
        ((EditText) form.findViewById(R.id.edtamount)).setError(null);
        // The error from the empty amount was cleared just above, so an Invalid here comes from
        // the lone dot.
        click(form, R.id.btnsave);
        assertEquals("Invalid", String.valueOf(((EditText) form.findViewById(R.id.edtamount)).getError()));
        // Neither refused save reached the service.
        assertNull(service.lastRequest("AddPaymentReceipt"));

        type(form, R.id.edtamount, "400");
        saveAndConfirm(form, "Receipt added successfully.");
        JSONObject stored = service.store.find("receipts", "Kind", "receipt");
        // RAM TRADERS is stored as party 1.
        assertEquals("1", stored.getString("PartyNo"));
        assertEquals(400.0, stored.getDouble("Amount"), 0.001);
        assertEquals("CASH", stored.getString("By"));

        main.onBackPressed();
        settle();
        ListView rows = shown(main).getView().findViewById(R.id.lstreciepts);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        // The list shows the amount to two decimals.
        assertEquals("400.00", text(row, R.id.txtbillamount));
        row.findViewById(R.id.imgpdf).performClick();
        settle();
        Fragment view = shown(main);
        assertTrue(view instanceof ViewReceipt);
        turn(main);
        click(view.getView(), R.id.fabsharepdf);
        assertSharesPdf(main, "Receipt.pdf");

        main.onBackPressed();
        settle();
        rows = shown(main).getView().findViewById(R.id.lstreciepts);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgbtndelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Deleting needs the confirmation, and it removes both the stored row and the list row.
        assertEquals(0, service.store.table("receipts").length());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void bankPaymentIsStoredWithItsBankAndListed() throws Exception {
        MainActivity main = signIn();
        Fragment list = open(main, R.id.nav_payment);
        click(list.getView(), R.id.fabadd);
        View form = shown(main).getView();
        assertTrue(shown(main) instanceof PaymentAmountFragment);
        fill(form, "MEHTA WHOLESALE", "NEFT", "TRADERS URBAN BANK", "250");
        saveAndConfirm(form, "Payment added successfully.");
        JSONObject stored = service.store.find("receipts", "Kind", "payment");
        // The bank is stored by its number, which is 102 for TRADERS URBAN BANK.
        assertEquals("102", stored.getString("BankNo"));
        assertEquals("NEFT", stored.getString("By"));

        main.onBackPressed();
        settle();
        ListView rows = shown(main).getView().findViewById(R.id.lstreciepts);
        assertEquals(1, rows.getAdapter().getCount());
        // The row carries the bank as an object whose partyname holds the bank's name.
        assertEquals("TRADERS URBAN BANK", ((RecieptRowItem) rows.getAdapter().getItem(0)).bankname.partyname);

        // Deleted elsewhere meanwhile: the service refuses, and the row stays.
        service.store.delete("receipts", "Kind", "payment");
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgbtndelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The refusal is reported to the user as a toast.
        assertEquals("Unable to delete receipt", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());
    }
}
