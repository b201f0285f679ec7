/*
 * Works against the service's store, which starts with four parties. A new party is read back from
 * the store to check the fields the app derives: upper-cased name and city, state code, type, and
 * a PAN taken from the GST number. The party is then searched, opened and edited. A missing name
 * and a duplicate name are both refused.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Parties: list, search, create and edit through PartyListFragment and CreatePartyFragment. */
public class MastersPartyTest extends AppTestBase {

    @Test
    public void createEditAndListParties() throws Exception {
        MainActivity main = signIn();
        Fragment list = open(main, R.id.nav_party);
        // The store starts with four parties.
        assertEquals(4, rows(list).getCount());

        click(list.getView(), R.id.fabadd);
        View form = shown(main).getView();
        settle();
        type(form, R.id.edtpartname, "new era mart");
        type(form, R.id.edtcity, "surat");
        type(form, R.id.edtpincode, "395003");
        type(form, R.id.edtemail, "era@mail.in");
        // The PAN asserted below is the ten characters after this GST number's two-digit state
        // prefix, and GUJARAT is stored as code 24.
        type(form, R.id.edtpartygst, "24AAAPN5555E1Z6");
        select(form, R.id.spnpartstate, "GUJARAT");
        click(form, R.id.btnpartysave);

        JSONObject party = service.store.find("parties", "PartyName", "NEW ERA MART");
        assertEquals("24", party.getString("State"));
        assertEquals("SURAT", party.getString("City"));
        assertEquals("Sale Party", party.getString("PartyType"));
        assertEquals("AAAPN5555E", party.getString("PAN"));
        // Saving also records the new city in the cities table.
        assertTrue(service.store.find("cities", "CityName", "SURAT") != null);

        list = shown(main);
        assertTrue(list instanceof PartyListFragment);
        // Searching goes through the main screen's search view, and "era" matches only the new
        // party.
        main.searchView.setQuery("era", false);
        settle();
        ListAdapter found = rows(list);
        assertEquals(1, found.getCount());

        ((ListView) list.getView().findViewById(R.id.lstpartylist)).performItemClick(null, 0, 0);
        settle();
        // After position 0 of the filtered list is tapped, the form shown must hold the new party.
        form = shown(main).getView();
        assertEquals("NEW ERA MART", text(form, R.id.edtpartname));
        type(form, R.id.edtpartmob, "5550109999");
        select(form, R.id.spnpartytype, "Purchase Party");
        click(form, R.id.btnpartysave);

        party = service.store.find("parties", "PartyNo", party.getString("PartyNo"));
        assertEquals("5550109999", party.getString("Mobile"));
        assertEquals("Purchase Party", party.getString("PartyType"));
        assertEquals("2017-07-01", party.getString("Gst_Reg_Date"));
        // Fields not typed again, such as pin code and email, keep their saved values.
        assertEquals("395003", party.getString("PinCode"));
        assertEquals("era@mail.in", party.getString("EmailId"));
        // The edit updates in place: the store still has five parties, and the list shown after
        // saving has five rows.
        assertEquals(5, service.store.rows("parties").size());
        assertEquals(5, rows(shown(main)).getCount());
    }

    @Test
    public void partyNameIsRequiredAndADuplicateIsRefused() throws Exception {
        MainActivity main = signIn();
        click(open(main, R.id.nav_party).getView(), R.id.fabadd);
        View form = shown(main).getView();
        settle();
        type(form, R.id.edtpartygst, "23AAAPN5555E1Z6");
        // The GST number is typed but the name is empty, so the app shows a toast and sends no
        // AddParty.
        click(form, R.id.btnpartysave);
        assertEquals("Enter Party Name", ShadowToast.getTextOfLatestToast());
        assertNull(service.lastRequest("AddParty"));
        // The name of an existing seeded party gets a Fail reply, and the form stays open.
        type(form, R.id.edtpartname, "ram traders");
        click(form, R.id.btnpartysave);
        assertEquals("Fail", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof CreatePartyFragment);
    }
}
