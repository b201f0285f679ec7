/*
 * Checks the report screens end to end: each test seeds bills or receipts with the inherited bill
 * and receipt helpers, signs in, opens a report form from the navigation drawer, picks its filters
 * and presses the show button. The result is checked on two sides: the fields of the last request
 * recorded by service, and either the text of the downloaded PDF's first page or the totals and
 * rows on screen. The PDF reports also check that the share button sends the same file. The
 * select, pdfText and year helpers let the tests set spinners, read the PDF and build
 * financial-year dates.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ReportTest extends AccountsTestBase {

    /**
     * Reads the named report from the activity's report directory. It blocks until the inherited
     * pdf check passes on the file, so the text is never extracted from a file that is still
     * downloading.
     */
    private String pdfText(Activity activity, String name) throws Exception {
        File file = new File(activity.getExternalFilesDir(AppFunctions.ReportDirectory), name);
        until(name + " downloaded", () -> pdf(file));
        // Only page 1 is read, so every string a test looks for must appear on the first page.
        return PdfTextExtractor.getTextFromPage(new PdfReader(file.getPath()), 1);
    }

    /**
     * Spinner positions count the placeholder entry, if the form has one, so position 1 is the
     * first real choice.
     */
    private void select(Fragment form, int spinnerId, int position) {
        ((Spinner) form.getView().findViewById(spinnerId)).setSelection(position);
        // settle lets the selection listener run, for example to fill the city or party spinner,
        // before the next spinner is set.
        settle();
    }

    @Test
    public void saleRegisterHandsOnTheChosenTypeAndSharesItsPdf() throws Exception {
        // Two bills, one sale for party "1" and one purchase for party "4", so the filters can be
        // seen to exclude one of them.
        bill("Sale", "1", 1000, 50, "Debit", "1", 20);
        bill("Purchase", "4", 2000, 100, "Debit", "1", 50);
        answerPartyList();
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_saleregister);
        // Type position 2 is the one the request below must carry as "Purchase"; the city spinner
        // is counted only after this, when the type has been chosen.
        select(form, R.id.spntotaltype, 2);
        assertEquals(2, ((Spinner) form.getView().findViewById(R.id.spncity)).getCount());
        select(form, R.id.spncity, 1);
        select(form, R.id.spnParty, 1);
        click(form.getView(), R.id.btnShowTotalSale);
        PdfSaleRegister register = started(main, PdfSaleRegister.class);
        // The form hands the chosen type and party on as the request's ByType and PartyName
        // fields.
        assertEquals("Purchase", service.lastRequest("GETSaleRegister").getString("ByType"));
        assertEquals("4", service.lastRequest("GETSaleRegister").getString("PartyName"));
        String text = pdfText(register, "SaleRegister.pdf");
        // 2100.00 is the purchase's 2000 plus its 100, and "A/1" must be missing because the sale
        // bill is filtered out; the text is the failure message so a mismatch shows what the PDF
        // held.
        assertTrue(text, text.contains("A/2") && text.contains("2100.00") && !text.contains("A/1"));
        click(register, R.id.fabsharepdf);
        assertSharesPdf(register, "SaleRegister.pdf");
    }

    @Test
    public void totalPurchaseOfTheChosenParty() throws Exception {
        // A purchase of 700 and a sale of 1000: only the purchase belongs to party "4", so the
        // total must start with 700 and never include the 1000.
        bill("Purchase", "4", 700, 0, "Debit", "1", 10);
        bill("Sale", "1", 1000, 0, "Debit", "1", 20);
        answerPartyList();
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_totalsale);
        select(form, R.id.spntotaltype, 2);
        select(form, R.id.spncity, 1);
        select(form, R.id.spnParty, 1);
        click(form.getView(), R.id.btnShowTotalSale);
        TotalSaleActivity total = started(main, TotalSaleActivity.class);
        assertEquals("4", service.lastRequest("GetTotalSale").getString("partyid"));
        assertEquals("Purchase", service.lastRequest("GetTotalSale").getString("type"));
        // One row in the list means only the chosen party's single purchase was returned.
        assertEquals(1, ((ListView) total.findViewById(R.id.lstsales)).getAdapter().getCount());
        assertTrue(text(total.getWindow().getDecorView(), R.id.txttotal).startsWith("700"));
    }

    @Test
    public void stockRegisterIsPurchasesLessSales() throws Exception {
        // A purchase of 25 and a sale of 20 of the same item, so the closing stock is 25 - 20 = 5.
        bill("Purchase", "4", 1000, 0, "Debit", "1", 25);
        bill("Sale", "1", 900, 0, "Debit", "1", 20);
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_stockregister);
        click(form.getView(), R.id.btnshowstockregister);
        StocRegisterDetailNew stock = started(main, StocRegisterDetailNew.class);
        String text = pdfText(stock, "BILLDETAIL.pdf");
        // The row reads opening 0.00, in 25.00, out 20.00, closing 5.00.
        assertTrue(text, text.contains("SUGAR 1KG 0.00 25.00 20.00 5.00"));
        click(stock, R.id.fabsharepdf);
        assertSharesPdf(stock, "BILLDETAIL.pdf");
        // Ticking the summary box and showing again rebuilds the PDF under the same file name, so
        // the second read sees the new content.
        click(form.getView(), R.id.chksummary);
        click(form.getView(), R.id.btnshowstockregister);
        text = pdfText(started(main, StocRegisterDetailNew.class), "BILLDETAIL.pdf");
        // The summary keeps only the closing 5.00; the purchase's 25.00 must be gone.
        assertTrue(text, text.contains("Stock Summary") && text.contains("SUGAR 1KG 5.00") && !text.contains("25.00"));
    }

    @Test
    public void cashBookClosesWithCashInLessCashOut() throws Exception {
        // Cash in is 400 received plus the 300 cash sale, cash out is the 100 payment; the NEFT
        // receipt of 999 must stay out of the cash book.
        receipt("receipt", "1", 400, "CASH", "");
        receipt("payment", "4", 100, "CASH", "");
        receipt("receipt", "2", 999, "NEFT", "101");
        bill("Sale", "2", 300, 0, "Cash", "3", 1);
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_cashbook);
        click(form.getView(), R.id.btnshow);
        // The cash book shows its days as child fragments that appear after the load finishes, so
        // the test waits for the first one before reading it.
        until("cash book page", () -> shown(main).getChildFragmentManager().getFragments().size() > 0);
        Fragment day = shown(main).getChildFragmentManager().getFragments().get(0);
        // 400 - 100 + 300 = 600; the value is compared as the text "600.0" and polled because it
        // is filled in after the rows arrive.
        until("closing balance", () -> "600.0".equals(text(day.getView(), R.id.txtclosingbalancevalue)));
        // Three rows: the two cash receipts and payments plus the cash sale, not the NEFT receipt.
        assertEquals(3, ((ListView) day.getView().findViewById(R.id.lstcashbookdetail)).getAdapter().getCount());
    }

    @Test
    public void bankBookOfTheFinancialYearListsEachBankOnce() throws Exception {
        // Two entries on bank "101" and one on bank "102", so the bank spinner must show each bank
        // once even though one has two entries.
        receipt("receipt", "1", 400, "NEFT", "101");
        receipt("payment", "4", 100, "CHEQUE", "101");
        receipt("receipt", "2", 50, "NEFT", "102");
        // The financial-year range is written to the app's preferences before sign-in, so the bank
        // book request uses the year computed by year().
        RuntimeEnvironment.getApplication().getSharedPreferences("DemoShopPrefs", 0).edit()
                .putString("fincfromdate", "01/04/" + year()).putString("finctodate", "31/03/" + (year() + 1)).commit();
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_bankbook);
        click(form.getView(), R.id.btnshowbankbookfragment);
        // The stored from-date "01/04/yyyy" reaches the service reformatted as "yyyy-Apr-01".
        assertEquals(year() + "-Apr-01", service.lastRequest("BankBookEntries").getString("sdate"));
        ListView rows = shown(main).getView().findViewById(R.id.lstbankbookdetail);
        assertEquals(2, rows.getAdapter().getCount());
        // The second row's running balance is 400 received less 100 paid on bank "101".
        assertEquals("300.00", ((BankBook_Row_Item) rows.getAdapter().getItem(1)).balance);
        main.onBackPressed();
        settle();
        // After going back to the form, the bank spinner has two entries, one per distinct bank.
        assertEquals(2, ((Spinner) shown(main).getView().findViewById(R.id.spnbank)).getAdapter().getCount());
    }

    @Test
    public void passbookOfAPartyIsDownloadedAndShared() throws Exception {
        // A sale of 1000 and a cash receipt of 400 from the same party leave 600 owed.
        bill("Sale", "1", 1000, 0, "Debit", "1", 20);
        receipt("receipt", "1", 400, "CASH", "");
        answerPartyList();
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_passbook);
        select(form, R.id.spncity, 1);
        select(form, R.id.spnParty, 1);
        click(form.getView(), R.id.btnShowTotalSale);
        PdfPassBookActivity passbook = started(main, PdfPassBookActivity.class);
        // The party picked at position 1 is party "1", sent as partyno.
        assertEquals("1", service.lastRequest("GetPassbook").getString("partyno"));
        click(passbook, R.id.fabsharepdf);
        String text = pdfText(passbook, "Passbook.pdf");
        // 1000 - 400 = 600.00 must appear in the passbook text.
        assertTrue(text, text.contains("600.00"));
        assertSharesPdf(passbook, "Passbook.pdf");
    }

    /** The financial year (April to March) of today. */
    private static int year() {
        // Calendar.MONTH is zero-based and APRIL is its constant, so January to March belong to
        // the year before; for example, February 2026 gives 2025.
        java.util.Calendar now = java.util.Calendar.getInstance();
        return now.get(java.util.Calendar.MONTH) >= java.util.Calendar.APRIL ? now.get(java.util.Calendar.YEAR) : now.get(java.util.Calendar.YEAR) - 1;
    }
}
