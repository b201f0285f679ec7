package com.zenvino.srsoftware;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** Helpers of the purchase bill and order tests: the bill list of a party, a line added, the bill PDF. */
public abstract class BillTestBase extends AppTestBase {

    /** Adds one line on the add-items screen shown. */
    protected Fragment addLine(MainActivity main, String item, String qty, String rate) {
        Fragment items = shown(main);
        View form = items.getView();
        pick(form, R.id.atxtitems, item);
        if (form.findViewById(R.id.edtpack).getVisibility() == View.VISIBLE) {
            type(form, R.id.edtpack, "1");
        }
        type(form, R.id.edtqty, qty);
        type(form, R.id.edtprice, rate);
        form.findViewById(R.id.btnadd).performClick();
        return items;
    }

    /** Drawer entry, then city, then party: the bill list of that party. */
    protected ListView partyBills(MainActivity main, int nav, String city, String party) {
        tapRow((ListView) open(main, nav).getView().findViewById(R.id.lstparties), city);
        tapRow((ListView) shown(main).getView().findViewById(R.id.lstparties), party);
        return shown(main).getView().findViewById(R.id.lstparties);
    }

    protected PdfBillDetailActivity pdfViewer(Intent intent) {
        return Robolectric.buildActivity(PdfBillDetailActivity.class, intent).setup().get();
    }

    protected void assertPdf(Activity viewer) throws Exception {
        File file = new File(viewer.getExternalFilesDir("PdfReports"), "BILLDETAIL.pdf");
        until("pdf written", () -> file.length() > 4);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
