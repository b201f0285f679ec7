package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Sale bills: create, list, open as PDF, edit and delete, through the app's screens. */
public class SaleBillTest extends AppTestBase {

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /**
     * CreteBillFragmentMain's loader cancels itself on a back-stack change that it registers for
     * from its background thread; on a device the fragment transaction ends first. Background work
     * is started here once the main looper has run, as it would be there.
     */
    @Before
    public void startTasksAfterTheMainThread() {
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    @Override
    protected void settle() {
        do {
            ShadowLooper.idleMainLooper();
            for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
                new Thread(task).start();
            }
            super.settle();
        } while (!tasks.isEmpty());
    }

    @Test
    public void createTwoLineSaleBillAndSeeItsPdf() throws Exception {
        MainActivity main = signIn();
        Fragment form = open(main, R.id.nav_createbill);
        assertTrue(form instanceof CreteBillFragmentMain);
        pick(form.getView(), R.id.atxtparties, "RAM TRADERS");
        ((Spinner) form.getView().findViewById(R.id.spncashdebit)).setSelection(1);
        settle();
        click(form.getView(), R.id.btnsave);
        Fragment items = shown(main);
        assertTrue(items instanceof CreateBillAddItems);
        addLine(items.getView(), "SUGAR 1KG", "2");
        addLine(items.getView(), "TEA 250G", "1");
        click(items.getView(), R.id.btnsave);
        Fragment finish = shown(main);
        assertEquals("26.1", text(finish.getView(), R.id.txttotalgst));
        assertEquals("236.0", text(finish.getView(), R.id.txtnetamount));
        click(finish.getView(), R.id.btnsave);

        JSONObject bill = service.store.rows("bills").get(0);
        assertEquals("Sale", bill.getString("Kind"));
        assertEquals("Debit", bill.getString("CashDebit"));
        assertEquals(2, bill.getJSONArray("Items").length());
        assertEquals(210.0, bill.getDouble("SubTotal"), 0.001);
        assertEquals(13.05, bill.getDouble("TotalCGST"), 0.001);
        assertEquals(-0.1, bill.getDouble("RoundOff"), 0.001);
        assertEquals(236.0, bill.getDouble("NetAmount"), 0.001);

        Activity pdf = startNext(main);
        assertTrue(pdf instanceof CreateBillPdfBillDetailActivity);
        assertPdf(pdf);
    }

    // --- helpers

    /** Picks the named entry of an AutoCompleteTextView the way its item listener expects. */
    private void pick(View root, int id, String name) {
        android.widget.AutoCompleteTextView box = root.findViewById(id);
        ListAdapter adapter = (ListAdapter) box.getAdapter();
        ListView list = new ListView(box.getContext());
        list.setAdapter(adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().contains(name) || name.equals(nameOf(adapter.getItem(i)))) {
                box.getOnItemClickListener().onItemClick(list, box, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static String nameOf(Object item) {
        if (item instanceof PartyListRowItem) {
            return ((PartyListRowItem) item).partyname;
        }
        return item instanceof ItemDetailRowItem ? ((ItemDetailRowItem) item).ItemName : String.valueOf(item);
    }

    private void addLine(View root, String item, String qty) {
        pick(root, R.id.atxtitems, item);
        type(root, R.id.edtqty, qty);
        click(root, R.id.btnadd);
    }

    private Activity startNext(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertTrue("an activity is started", started != null);
        Activity next = Robolectric.buildActivity(classOf(started), started).setup().get();
        settle();
        return next;
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The downloaded bill PDF is a real PDF, and the share button sends it. */
    private void assertPdf(Activity pdf) throws Exception {
        File file = new File(pdf.getExternalFilesDir(AppFunctions.ReportDirectory), "BILLDETAIL.pdf");
        until("bill PDF downloaded", () -> file.length() > 0);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF"));
        click(pdf, R.id.fabsharepdf);
        Intent share = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
    }
}
