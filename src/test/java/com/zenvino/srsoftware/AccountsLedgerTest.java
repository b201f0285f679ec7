/*
 * Runs the accounts reports end to end against the test service: sale and purchase party ledgers,
 * party collection totals, and pending bills with PDF sharing. Each test first seeds bills and
 * receipts into the service's store, then signs in, opens a drawer entry and walks from city to
 * party. The asserted amounts are the nets of the seeded rows. The helpers settle the looper after
 * each step, so requests have been answered before views are read.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;

public class AccountsLedgerTest extends AccountsTestBase {

    /** Every text shown under the view, joined by "|". */
    static String texts(View view) {
        // A TextView ends the walk with its text plus a bar. Buttons are TextViews, so their
        // labels are included too.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        // Groups are walked depth-first in child order; a view that is neither kind adds an empty
        // string.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /**
     * Party lists are answered from the store's parties before the drawer entry opens. The city
     * row and then the party row are tapped, the second list being read from the fragment shown by
     * then. Finally the ledger activity that main started is built.
     */
    private PartyKhatavahiActivity ledger(MainActivity main, int navId, String city, String party) {
        answerPartyList();
        Fragment cities = open(main, navId);
        tapRow((ListView) cities.getView().findViewById(R.id.lstparties), city);
        tapRow((ListView) shown(main).getView().findViewById(R.id.lstparties), party);
        return started(main, PartyKhatavahiActivity.class);
    }

    @Test
    public void saleLedgerNetsReceiptsAgainstBillsAndSharesPdf() throws Exception {
        // A sale bill of 1000 with no GST and a cash receipt of 400 for party 1 give debit
        // 1000.00, credit 400.00 and difference 1000 - 400 = 600.00.
        bill("Sale", "1", 1000, 0, "Debit", "1", 20);
        receipt("receipt", "1", 400, "CASH", "");
        MainActivity main = signIn();
        PartyKhatavahiActivity ledger = ledger(main, R.id.nav_khatavahi, "INDORE", "RAM TRADERS");
        assertEquals("RAM TRADERS - INDORE", text(ledger.getWindow().getDecorView(), R.id.txtpartyname));
        assertEquals("1000.00", text(ledger.getWindow().getDecorView(), R.id.txttotaldebit));
        assertEquals("400.00", text(ledger.getWindow().getDecorView(), R.id.txttotalcredit));
        assertEquals("600.00", text(ledger.getWindow().getDecorView(), R.id.txtdifference));
        click(ledger, R.id.fabsharekhatavahi);
        assertSharesPdf(ledger, "Khatavahi.pdf");
    }

    @Test
    public void purchaseLedgerShowsThePartysCity() throws Exception {
        // The same amounts as a purchase bill and a cheque payment on bank 101. Here the expected
        // difference, -600.00, has the opposite sign from the sale case.
        bill("Purchase", "4", 1000, 0, "Debit", "1", 25);
        receipt("payment", "4", 400, "CHEQUE", "101");
        MainActivity main = signIn();
        PartyKhatavahiActivity ledger = ledger(main, R.id.nav_purchase_khatavahi, "INDORE", "MEHTA WHOLESALE");
        assertEquals("MEHTA WHOLESALE - INDORE", text(ledger.getWindow().getDecorView(), R.id.txtpartyname));
        assertEquals("-600.00", text(ledger.getWindow().getDecorView(), R.id.txtdifference));
    }

    @Test
    public void collectionListsWhatEachPartyOwes() throws Exception {
        // Sale party 1 owes 1000 - 400 = 600, and purchase party 4 has a bill of 700.
        bill("Sale", "1", 1000, 0, "Debit", "1", 20);
        receipt("receipt", "1", 400, "CASH", "");
        bill("Purchase", "4", 700, 0, "Debit", "1", 20);
        answerPartyList();
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_partycollection);
        ((CheckBox) form.getView().findViewById(R.id.chkincludezero)).setChecked(true);
        // With zero balances included, the sale collection lists three rows, while the total is
        // only party 1's 600.00.
        click(form.getView(), R.id.btnShowPartyCollection);
        View shownList = shown(main).getView();
        assertEquals(3, ((ListView) shownList.findViewById(R.id.lstdetail)).getAdapter().getCount());
        assertEquals("600.00", text(shownList, R.id.txttotal));

        // The purchase entry preselects Purchase Party. Without the zero checkbox it lists only
        // party 4, at 700.00.
        form = open(main, R.id.nav_purchase_partycollection);
        assertEquals("Purchase Party", ((Spinner) form.getView().findViewById(R.id.spntotaltype)).getSelectedItem());
        click(form.getView(), R.id.btnShowPartyCollection);
        shownList = shown(main).getView();
        assertEquals(1, ((ListView) shownList.findViewById(R.id.lstdetail)).getAdapter().getCount());
        assertEquals("700.00", text(shownList, R.id.txttotal));
    }

    @Test
    public void pendingBillsOfTheChosenPartyLessReceiptsAndPdf() throws Exception {
        // Party 1 has bills of 1000 and 500 and a receipt of 1200; party 2 has 800. The table must
        // show party 1 with 300 left (1500 - 1200) and nothing of party 2.
        bill("Sale", "1", 1000, 0, "Debit", "1", 20);
        bill("Sale", "1", 500, 0, "Debit", "2", 4);
        bill("Sale", "2", 800, 0, "Debit", "2", 6);
        receipt("receipt", "1", 1200, "CASH", "");
        answerPartyList();
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_pendingbill);
        Spinner city = form.getView().findViewById(R.id.spncity);
        // Position 1 is picked in each spinner, with a settle after the city, so the party spinner
        // is set only after the city pick has been handled.
        city.setSelection(1);
        settle();
        Spinner party = form.getView().findViewById(R.id.spnParty);
        party.setSelection(1);
        settle();
        click(form.getView(), R.id.btnShowPendingBills);
        PendingBillActivity pending = started(main, PendingBillActivity.class);
        // The request must carry party 1's id, which shows the spinner pick reached the service.
        assertEquals("1", service.lastRequest("GetPartyPendingBills").getString("partyid"));
        String table = texts(pending.findViewById(R.id.tableDetail));
        assertTrue(table, table.contains("RAM TRADERS") && table.contains("300") && !table.contains("GUPTA"));
        click(pending, R.id.fabsharependingbill);
        assertSharesPdf(pending, "PendingBill.pdf");

        form = open(main, R.id.nav_pendingpurchasebill);
        assertEquals("Purchase Party", ((Spinner) form.getView().findViewById(R.id.spntotaltype)).getSelectedItem());
        // The purchase pending-bill form must ask for the party list with viewFor Purchase.
        assertEquals("Purchase", service.lastRequest("GetPartyList").getString("viewFor"));
    }
}
