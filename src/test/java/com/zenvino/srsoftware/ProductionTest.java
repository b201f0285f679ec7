/*
 * Exercises production: process recipes, production entries that finish through a job-worker step,
 * and the job-work report PDF. Before each test, makeMasters adds three products (two goods, one
 * service) by copying product 1. It also copies party 4 under a new name and lists it as a job
 * worker. The new ids are kept in fields so assertions can compare them with stored ids. Forms are
 * driven through their auto-complete fields and date dialogs, and saved records are read back from
 * the store tables. The report tests also check that a PDF file is written and shared by a send
 * intent.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Store;

/** Production: process items, production entries with a job worker, and the job-work report. */
public class ProductionTest extends AppTestBase {

    /**
     * Ids returned by the store's insert, kept as strings, for the masters made before each test.
     */
    private String cloth, shirt, stitching, tailor;

    @Before
    public void makeMasters() throws Exception {
        cloth = product("COTTON CLOTH", "Goods");
        shirt = product("SHIRT", "Goods");
        stitching = product("STITCHING", "Services");
        // Parsing the toString output gives a separate object, so the rename does not change party
        // 4 itself.
        JSONObject party = new JSONObject(service.store.find("parties", "PartyNo", "4").toString())
                .put("PartyName", "KUMAR TAILORS");
        tailor = "" + service.store.insert("parties", "PartyNo", party);
        // The tests pick KUMAR TAILORS as job worker through this row.
        service.store.table("jobworkers").put(new JSONObject().put("PartyNo", tailor));
    }

    @Test
    public void processIsCreatedSearchedAndUpdated() throws Exception {
        MainActivity main = signIn();
        click(open(main, R.id.nav_production).getView(), R.id.crdprocessentery);
        click(shown(main).getView(), R.id.fabadd);
        CreateProductionFragment form = (CreateProductionFragment) shown(main);
        View v = form.getView();
        pick(form.atxtitems, "COTTON CLOTH");
        type(v, R.id.edtitemqty, "2");
        click(v, R.id.btnitemadd);
        type(v, R.id.edtfinishname, "SHIRT MAKING");
        type(v, R.id.atxtproductionname, "SHIRT");
        click(v, R.id.btnproductionadd);
        // typed but not picked from the list
        assertEquals("Invalid", ((EditText) v.findViewById(R.id.atxtproductionname)).getError().toString());
        // Picking from the suggestions sets the product, so the next save fails on the empty
        // quantity instead.
        pick(form.atxtproductionname, "SHIRT");
        click(v, R.id.btnproductionadd);
        assertEquals("Invalid", ((EditText) v.findViewById(R.id.edtqty)).getError().toString());
        type(v, R.id.edtqty, "1");
        click(v, R.id.btnproductionadd);

        // The stored process holds product ids, not names: fproductid is the shirt and the first
        // material row is the cloth.
        JSONObject process = service.store.find("processes", "processname", "SHIRT MAKING");
        assertEquals(shirt, process.getString("fproductid"));
        assertEquals(cloth, process.getJSONArray("List").getJSONObject(0).getString("productid"));
        Fragment list = shown(main);
        // Here the search view is taken from the toolbar menu rather than from main.searchView.
        androidx.appcompat.widget.Toolbar bar = main.findViewById(R.id.toolbar);
        ((androidx.appcompat.widget.SearchView) bar.getMenu().findItem(R.id.action_search).getActionView())
                .setQuery("making", false);
        settle();
        ListView rows = list.getView().findViewById(R.id.lstpartylist);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        settle();
        v = shown(main).getView();
        assertEquals("SHIRT", text(v, R.id.atxtproductionname));
        type(v, R.id.edtqty, "3");
        click(v, R.id.btnproductionadd);
        assertEquals("3", service.store.find("processes", "processname", "SHIRT MAKING").getString("fqty"));
        // One process after the edit: the update changed fqty in place.
        assertEquals(1, service.store.table("processes").length());
    }

    @Test
    public void productionEntryWithJobWorkerIsCreatedUpdatedAndShared() throws Exception {
        // Seeds a process that turns 15 cloth into 10 shirts, so the import dialog has one row to
        // pick.
        service.store.insert("processes", "processid", new JSONObject().put("processname", "SHIRT MAKING")
                .put("fproductid", shirt).put("fqty", "10").put("note", "")
                .put("List", new JSONArray().put(new JSONObject().put("productid", cloth).put("quantity", "15"))));
        MainActivity main = signIn();
        click(open(main, R.id.nav_production).getView(), R.id.crdproductionentery);
        click(shown(main).getView(), R.id.fabadd);
        View v = shown(main).getView();
        click(v, R.id.btnimport);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstitemlist)).performItemClick(null, 0, 0);
        settle();
        // The import fills the production item from the process's finished product.
        assertEquals("SHIRT", text(v, R.id.atxtproductionitem));
        click(v, R.id.btniproductionenterydate);
        pickDate();
        type(v, R.id.edtavgrate, "50");
        click(v, R.id.btnprodnext);
        click(shown(main).getView(), R.id.btnjobwork);
        CreateProductionEnteryJobWorkerFragment job = (CreateProductionEnteryJobWorkerFragment) shown(main);
        v = job.getView();
        pick(job.atxtproductionjobworker, "KUMAR TAILORS");
        pick(job.atxtproductionservice, "STITCHING");
        type(v, R.id.edtjwrate, "20");
        type(v, R.id.edtjwamount, "200");
        click(v, R.id.btnproductionjwfinish);
        // Without a job-work quantity the finish is refused and no AddNewProduction request is
        // sent.
        assertEquals("Invalid", ((EditText) v.findViewById(R.id.edtjwqty)).getError().toString());
        assertEquals(null, service.lastRequest("AddNewProduction"));
        type(v, R.id.edtjwqty, "10");
        click(v, R.id.btnjobworkdate);
        pickDate();
        click(v, R.id.btnproductionjwfinish);

        JSONObject entry = service.store.find("productions", "pro_name", "SHIRT MAKING");
        // The entry stores ints, so they are turned to strings to compare with the ids from
        // makeMasters.
        assertEquals(shirt, "" + entry.getInt("item_no"));
        assertEquals(tailor, "" + entry.getInt("jobworkerid"));
        // The material lines come from the imported process, keyed as ritemno.
        assertEquals(cloth, entry.getJSONArray("List").getJSONObject(0).getString("ritemno"));
        ListView rows = shown(main).getView().findViewById(R.id.lstpartylist);
        assertEquals(1, rows.getAdapter().getCount());

        rows.performItemClick(null, 0, 0);
        settle();
        v = shown(main).getView();
        type(v, R.id.edtprodqty, "12");
        click(v, R.id.btnprodnext);
        // After Next, the static item list holds as many entries as the products table has rows.
        assertEquals(service.store.table("products").length(), CreateProductionEnteryFragment.arrItemList.size());
        click(shown(main).getView(), R.id.btnjobwork);
        ListView held = shown(main).getView().findViewById(R.id.lstproductionenteryjwlist);
        // The job-work line kept from the first save shows the process's 15 cloth, formatted to
        // two decimals.
        assertEquals("15.00", ((PartyListRowItem) held.getAdapter().getItem(0)).fqty);
        click(shown(main).getView(), R.id.btnproductionjwfinish);
        entry = service.store.find("productions", "pro_id", entry.getInt("pro_id"));
        // qty took the edited 12, while serviceid kept STITCHING from the first save.
        assertEquals("12", entry.getString("qty"));
        assertEquals(stitching, "" + entry.getInt("serviceid"));
        // Still one production: the second finish updated the entry.
        assertEquals(1, service.store.table("productions").length());

        rows = shown(main).getView().findViewById(R.id.lstpartylist);
        // The row's share button opens the job-work report PDF screen.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnimgshare).performClick();
        settle();
        assertTrue(shown(main) instanceof JobworkReportPDFView);
        turn(main);
        assertPdfShared(main);
    }

    @Test
    public void jobworkReportIsShownSharedAndBackOpensTheForm() throws Exception {
        // Seeds one pending job-work production for the tailor, dated today, for the report to
        // list.
        service.store.insert("productions", "pro_id", new JSONObject().put("pro_date", Store.format(new java.util.Date(), "yyyy-MM-dd"))
                .put("pro_name", "SHIRTS").put("item_no", Integer.parseInt(shirt)).put("note", "").put("qty", "10")
                .put("avg_rate", 50.0).put("isjobwork", true).put("jobworkerid", Integer.parseInt(tailor))
                .put("serviceid", Integer.parseInt(stitching)).put("sqty", 10.0).put("srate", 20.0).put("samount", 200.0)
                .put("prostatus", "Pendding").put("compdate", "").put("remark", "").put("year", MainActivity.year)
                .put("List", new JSONArray().put(new JSONObject().put("ritemno", cloth).put("rqty", "15")
                        .put("givenqty", 15.0).put("ritemrate", 1.0).put("ritemamount", 15.0))));
        MainActivity main = signIn();
        click(open(main, R.id.nav_production).getView(), R.id.crdjobworkreport);
        CreateProductionReportFragment form = (CreateProductionReportFragment) shown(main);
        View v = form.getView();
        pick(form.atxtjobworkname, "KUMAR TAILORS");
        click(v, R.id.btnjobworkstartdate);
        pickDate();
        click(v, R.id.btnjobworkenddate);
        pickDate();
        click(v, R.id.chkjwwithdetails);
        click(v, R.id.btnjobworkreportadd);
        // The report request carries the chosen job worker's party id as pid.
        assertEquals(tailor, service.lastRequest("GetJobworkReportList").getString("pid"));
        assertTrue(shown(main) instanceof JobworkReportPDFView);
        assertPdfShared(main);

        // Back from the report returns to its form and restores the form's title.
        main.onBackPressed();
        settle();
        assertTrue(shown(main) instanceof CreateProductionReportFragment);
        assertEquals("Create Jobwork Report", main.getTitle().toString());
    }

    /**
     * Copies product 1 with a new name and type, and returns the id that insert assigns; parsing
     * the string copy leaves product 1 unchanged.
     */
    private String product(String name, String type) throws Exception {
        JSONObject row = new JSONObject(service.store.find("products", "ItemNo", "1").toString())
                .put("ItemName", name).put("ItemType", type);
        return "" + service.store.insert("products", "ItemNo", row);
    }

    /**
     * Accepts the latest dialog with its current values; that dialog must be an AlertDialog, which
     * covers the date pickers used here.
     */
    private void pickDate() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private void assertPdfShared(MainActivity main) throws Exception {
        // The report is written to PdfReports/jobworkreport.pdf in the app's external files
        // directory. ISO-8859-1 maps each byte to one char, so the %PDF header check works on
        // binary data.
        File pdf = new File(main.getExternalFilesDir("PdfReports"), "jobworkreport.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // Drains the activity starts queued so far, so the one read after the share click is the
        // share intent.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // earlier starts (the permission request)
        }
        click(shown(main).getView(), R.id.fabsharepdf);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
    }
}
