/*
 * Covers the session around the main screen: sign-in and the company details it loads, the home
 * grid and its search, the financial-year dialog, the update check and log out. Sign-in leaves its
 * results in static fields of MainActivity, HomeFragment and AppFunctions, so the first test
 * clears two of them beforehand to prove the sign-in set them again. The home-grid tests go
 * through the grid and clickOption helpers, which read the grid from whatever fragment is shown.
 * The update tests work against files the service hands out, and the log-out test follows the
 * started intent into a freshly built sign-in activity.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Sign-in, home grid, financial year, update check and log out, through MainActivity and the stand-in. */
public class SessionTest extends AppTestBase {

    @Test
    public void signInReachesHomeWithTheCompanyDetails() throws Exception {
        // Cleared first, so the asserts below prove the sign-in filled them and not an earlier
        // test.
        HomeFragment.Cmpname = "";
        MainActivity.isjobwork = false;
        MainActivity main = signIn();
        JSONObject login = service.lastRequest("DoWebLogin");
        // The sign-in request carries the typed company code, user name and password under these
        // field names.
        assertEquals("SHOP01", login.getString("CompCode"));
        assertEquals("admin", login.getString("Username"));
        assertEquals("secret", login.getString("password"));
        assertEquals("shop_demo", AppFunctions.Databasename);
        // The database name returned by sign-in is sent on as dbName when the company details are
        // fetched.
        assertEquals("shop_demo", service.lastRequest("GetCompanyDetail").getString("dbName"));
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Sharma General Store", HomeFragment.Cmpname);
        assertEquals("12 Market Road, Indore", HomeFragment.CmpAddress);
        assertEquals("5550100200", HomeFragment.Cmpmobno);
        assertEquals("23ABCDE1234F1Z5", AppFunctions.CompanyGSTIN);
        assertEquals("Regular", AppFunctions.CompanyType);
        // The company's state is kept as a number on MainActivity.
        assertEquals(23, MainActivity.MyState.intValue());
        assertTrue(MainActivity.isjobwork);
    }

    @Test
    public void homeOptionsOpenTheirScreens() {
        MainActivity main = signIn();
        // The first three grid options open these screens; home is reopened after each so the next
        // click finds the grid again.
        Class<?>[] expected = {CityListFragment.class, CityListFragment.class, ListOfReciept.class};
        for (int i = 0; i < expected.length; i++) {
            clickOption(main, i);
            assertEquals(expected[i], shown(main).getClass());
            open(main, R.id.nav_home);
        }
        clickOption(main, 14);
        assertEquals(CashbookFragment.class, shown(main).getClass());
        open(main, R.id.nav_home);
        clickOption(main, 19);
        assertEquals(ProductionFragment.class, shown(main).getClass());
    }

    @Test
    public void searchNarrowsTheGrid() {
        MainActivity main = signIn();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query starts with a space and still matches two options, the second being the sale
        // return.
        search.setQuery(" sale", false);
        settle();
        ListAdapter grid = grid(main).getAdapter();
        assertEquals(2, grid.getCount());
        assertEquals("Sale Return", ((OptionRowItem) grid.getItem(1)).lable);
        search.setQuery("", false);
        settle();
        // An empty query brings back all 20 options.
        assertEquals(20, grid(main).getAdapter().getCount());
    }

    @Test
    public void changeYearPicksAnotherFinancialYear() {
        MainActivity main = signIn();
        open(main, R.id.nav_change_year);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner years = dialog.findViewById(R.id.spnfncyear);
        // The dialog opens on the current year, which is also held in MainActivity.year.
        assertEquals("2026", years.getSelectedItem());
        assertEquals(2026, MainActivity.year);
        // Position 0 is the previous year; updating sets the year and its April-to-March dates and
        // returns home.
        years.setSelection(0);
        settle();
        dialog.findViewById(R.id.btnupdate).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(2025, MainActivity.year);
        assertEquals("01/04/2025", MainActivity.fromdate);
        assertEquals("31/03/2026", MainActivity.todate);
        assertTrue(shown(main) instanceof HomeFragment);
        open(main, R.id.nav_change_year);
        dialog = ShadowDialog.getLatestDialog();
        // The back button closes the dialog.
        dialog.findViewById(R.id.btnback).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCheckWithTheSameVersionSaysAlreadyUpdated() {
        MainActivity main = signIn();
        open(main, R.id.nav_update);
        // The check runs in the background, so the test waits for the toast.
        until("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The served version matches the app's, so no download is offered.
        assertEquals("Already Updated Version : 24.2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsDownloadedAndRefusedUnverified() {
        // Serving a higher version number makes the check offer an update.
        service.putFile("app/version.txt", "24.3\n".getBytes(StandardCharsets.UTF_8));
        MainActivity main = signIn();
        open(main, R.id.nav_update);
        until("update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Version : 24.3\nWant to Update New App ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the user agrees, the package is downloaded but refused because it cannot be
        // verified.
        until("refusal", () -> "Update package could not be verified.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused package must not be left in the app's files.
        assertFalse(new File(main.getExternalFilesDir("Easy"), "latest.apk").exists());
        // Drains every started activity and fails if any is a view intent, which would hand the
        // package to an installer.
        for (Intent started; (started = shadowOf(main.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse("no installer", Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    @Test
    public void logoutReturnsToSignInWithTheSessionCleared() {
        MainActivity main = signIn();
        open(main, R.id.nav_logout);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Log out starts the sign-in screen and finishes the main one.
        assertEquals(Login_Activity.class.getName(), started.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", HomeFragment.Cmpname);
        assertEquals("", AppFunctions.Databasename);
        // The static session fields and the session preferences are all cleared.
        assertTrue(main.getSharedPreferences("DemoShopPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        android.app.Activity login = Robolectric.buildActivity(Login_Activity.class, started).setup().get();
        // The new sign-in screen, built from the same intent, refills the company code and user
        // name.
        assertEquals("SHOP01", text(login.findViewById(android.R.id.content), R.id.edtcompanyid));
        assertEquals("admin", text(login.findViewById(android.R.id.content), R.id.edtusername));
        assertEquals("the password is not kept", "", text(login.findViewById(android.R.id.content), R.id.edtpassword));
        // The password is neither shown nor kept in the sign-in preferences.
        assertFalse(login.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).contains("passwrd"));
    }

    /**
     * Reads the grid from the fragment shown at the time, so it must be called while home is
     * shown.
     */
    private GridView grid(MainActivity main) {
        Fragment home = shown(main);
        return home.getView().findViewById(R.id.grdoptions);
    }

    private void clickOption(MainActivity main, int position) {
        GridView grid = grid(main);
        // Clicks the view the adapter builds for the position; settle lets the screen change
        // finish before the caller checks it.
        grid.getAdapter().getView(position, null, grid).performClick();
        settle();
    }
}
