/*
 * Walks the transport master through add, search and edit. The list starts with one transport, and
 * the form saves a new one and confirms it in an alert dialog. The toolbar search then filters the
 * list to that transport, which opens for an update that the store must apply in place.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Transports: list, search, add and update through TransportListFragment and TransporFragment. */
public class MastersTransportTest extends AppTestBase {

    @Test
    public void createEditAndListTransports() throws Exception {
        MainActivity main = signIn();
        View list = open(main, R.id.nav_addtransport).getView();
        assertEquals(1, ((ListView) list.findViewById(R.id.lsttransportlist)).getAdapter().getCount());
        click(list, R.id.fabadd);
        View form = shown(main).getView();
        type(form, R.id.edtname, "Fast Line Logistics");
        type(form, R.id.edtnameguj, "FAST LINE");
        type(form, R.id.edtaddress, "Ring Road, Surat");
        type(form, R.id.edtcontactno, "5550103003");
        type(form, R.id.edtowner, "M SHAH");
        click(form, R.id.btnAdd);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Unlike the product forms, a transport save confirms with an alert dialog rather than a
        // toast.
        assertEquals("Transport Fast Line Logistics added.", shadowOf(done).getMessage().toString());

        main.onBackPressed();
        settle();
        ListView rows = shown(main).getView().findViewById(R.id.lsttransportlist);
        assertEquals(2, rows.getAdapter().getCount());
        main.searchView.setQuery("fast", false);
        settle();
        rows = shown(main).getView().findViewById(R.id.lsttransportlist);
        assertEquals(1, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        settle();
        form = shown(main).getView();
        assertEquals("M SHAH", text(form, R.id.edtowner));
        type(form, R.id.edtcontactno, "5550103004");
        click(form, R.id.btnAdd);
        JSONObject transport = service.store.find("transports", "tr_name", "Fast Line Logistics");
        assertEquals("5550103004", transport.getString("tr_cono"));
        // Two rows means the contact number change updated the saved transport rather than
        // inserting another.
        assertEquals(2, service.store.rows("transports").size());
    }
}
