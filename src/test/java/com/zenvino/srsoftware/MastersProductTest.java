/*
 * Drives the product master screens end to end: each test signs in, opens one card of the product
 * section, adds a record through its form, then goes back to the list to search or tap the new row
 * and edit it. Assertions read both the UI (list counts, toasts, field text) and the rows held by
 * the test service's store. This checks two things: that the form values reach the saved row, and
 * that an edit updates the same row instead of adding a new one.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Products, product groups and companies: the three cards of ProductFragment, their lists and forms. */
public class MastersProductTest extends AppTestBase {

    @Test
    public void createEditAndListProducts() throws Exception {
        MainActivity main = signIn();
        Fragment list = card(main, R.id.crdproduct);
        // The store starts with three products, so after one save the list must count four.
        assertEquals(3, rows(list).getCount());

        click(list.getView(), R.id.fabadd);
        View form = shown(main).getView();
        // Lets pending work finish before the spinner selections below, which need their choices
        // in place.
        settle();
        type(form, R.id.edtitemname, "coffee 100g");
        type(form, R.id.edtsalerate, "150");
        type(form, R.id.edtPurchaseRate, "120");
        type(form, R.id.edtHSNCode, "0901");
        type(form, R.id.edtwsalerate, "140");
        type(form, R.id.edtitemalias, "CF");
        // On this form, the spinner with this id carries the GST rate, as the GSTRate assertion
        // below confirms.
        select(form, R.id.spnpartytype, "12.00");
        select(form, R.id.spnitemgroup, "BEVERAGES");
        select(form, R.id.spncreditdebittype, "SUNRISE FOODS");
        click(form, R.id.btnpartysave);
        // The name is typed in lower case but reported and stored upper-cased, so the lookup below
        // searches for COFFEE 100G.
        assertEquals("Product COFFEE 100G added.", ShadowToast.getTextOfLatestToast());
        JSONObject product = service.store.find("products", "ItemName", "COFFEE 100G");
        // The row stores ids, not names: BEVERAGES and SUNRISE FOODS both resolve to id 2 in their
        // tables.
        assertEquals("2", product.getString("GroupId"));
        assertEquals("2", product.getString("CompanyId"));
        assertEquals("12.00", product.getString("GSTRate"));
        // No rate type is touched on the form, so this checks the value the save sends when none
        // is chosen.
        assertEquals("Exclusive", product.getString("RateType"));

        main.onBackPressed();
        settle();
        list = shown(main);
        assertEquals(4, rows(list).getCount());
        // The search ignores case: "cof" leaves only the new product among the four.
        main.searchView.setQuery("cof", false);
        settle();
        assertEquals(1, rows(list).getCount());
        ((ListView) list.getView().findViewById(R.id.lstpartylist)).performItemClick(null, 0, 0);
        settle();
        form = shown(main).getView();
        // Tapping the filtered row opens the edit form, filled from the saved product.
        assertEquals("140", text(form, R.id.edtwsalerate));
        type(form, R.id.edtsalerate, "155");
        click(form, R.id.btnpartysave);
        // The lookup is by ItemNo, so it finds the row saved earlier; the count of 4 below proves
        // the edit added no duplicate.
        product = service.store.find("products", "ItemNo", product.getString("ItemNo"));
        assertEquals("155", product.getString("SaleRate"));
        assertEquals("140", product.getString("wsrate"));
        // Fields that were not retyped keep their saved values through the update.
        assertEquals("CF", product.getString("itemalias"));
        assertEquals("2", product.getString("GroupId"));
        assertEquals(4, service.store.rows("products").size());
    }

    @Test
    public void productWithoutHsnCodeIsNotSaved() throws Exception {
        MainActivity main = signIn();
        click(card(main, R.id.crdproduct).getView(), R.id.fabadd);
        View form = shown(main).getView();
        settle();
        type(form, R.id.edtitemname, "COFFEE 100G");
        type(form, R.id.edtsalerate, "150");
        type(form, R.id.edtPurchaseRate, "120");
        click(form, R.id.btnpartysave);
        // No HSN code was typed, so validation must stop before any AddNewProduct request; a null
        // last request means none was sent.
        assertNull(service.lastRequest("AddNewProduct"));
    }

    @Test
    public void createEditAndListGroups() throws Exception {
        MainActivity main = signIn();
        Fragment list = card(main, R.id.crdgroup);
        assertEquals(2, rows(list).getCount());
        click(list.getView(), R.id.fabadd);
        View form = shown(main).getView();
        type(form, R.id.edtproductgroupname, "DAIRY");
        type(form, R.id.edtproductdesc, "Milk and curd");
        click(form, R.id.btnproductgroupadd);
        assertEquals("Product group DAIRY added.", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        settle();
        list = shown(main);
        ListView rows = list.getView().findViewById(R.id.lstpartylist);
        // Two groups to begin with, plus DAIRY.
        assertEquals(3, rows.getAdapter().getCount());
        // In this list DAIRY sits at position 1, as the name check below confirms.
        rows.performItemClick(null, 1, 0);
        settle();
        form = shown(main).getView();
        assertEquals("DAIRY", text(form, R.id.edtproductgroupname));
        type(form, R.id.edtproductdesc, "Milk products");
        click(form, R.id.btnproductgroupadd);
        JSONObject group = service.store.find("itemgroups", "GroupName", "DAIRY");
        assertEquals("Milk products", group.getString("description"));
        // Still three groups: the second save updated DAIRY rather than adding a copy.
        assertEquals(3, service.store.rows("itemgroups").size());
    }

    @Test
    public void createEditAndListCompanies() throws Exception {
        MainActivity main = signIn();
        Fragment list = card(main, R.id.crdcompany);
        assertEquals(2, rows(list).getCount());
        click(list.getView(), R.id.fabadd);
        View form = shown(main).getView();
        // The company form uses the same field and button ids as the group form.
        type(form, R.id.edtproductgroupname, "HILL FARMS");
        type(form, R.id.edtproductdesc, "Tea estates");
        click(form, R.id.btnproductgroupadd);
        assertEquals("Product company HILL FARMS added.", ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        settle();
        ListView rows = shown(main).getView().findViewById(R.id.lstpartylist);
        assertEquals(3, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        settle();
        form = shown(main).getView();
        assertEquals("HILL FARMS", text(form, R.id.edtproductgroupname));
        type(form, R.id.edtproductgroupname, "HILL FARM CO");
        click(form, R.id.btnproductgroupadd);
        // Both checks hold only if the rename changed the existing row: it is found by its new
        // name, and the count stays at three.
        assertTrue(service.store.find("itemcompanies", "CompanyName", "HILL FARM CO") != null);
        assertEquals(3, service.store.rows("itemcompanies").size());
    }

    /**
     * Opens the product section from the drawer, taps the given card and returns the fragment that
     * card brings up; every test here starts from it.
     */
    Fragment card(MainActivity main, int card) {
        click(open(main, R.id.nav_product).getView(), card);
        return shown(main);
    }
}
