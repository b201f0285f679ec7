package com.zenvino.srsoftware;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInService;

/** Starts the stand-in service for each test and drives the app's real screens against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInService service;
    private ActivityController<MainActivity> mainController;

    @Before
    public void startService() throws Exception {
        service = new StandInService();
        int port = service.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // Statics that outlive a test: HomeFragment fetches the company only while Cmpname is empty,
        // and FileProvider caches its roots, which point at the previous test's files folder.
        HomeFragment.Cmpname = "";
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The PDF screens read the WebView package's version, which a device always has.
        android.content.pm.PackageInfo webView = new android.content.pm.PackageInfo();
        webView.versionName = "1";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webView);
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Runs the main looper until no request is open and nothing changed for a while. */
    protected void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quietRounds = 0;
        int seen = -1;
        while (quietRounds < 6 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            int handled = service.handled();
            boolean quiet = service.inFlight() == 0 && handled == seen && shadowOf(Looper.getMainLooper()).isIdle()
                    && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
            quietRounds = quiet ? quietRounds + 1 : 0;
            seen = handled;
        }
        ShadowLooper.idleMainLooper();
    }

    protected void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Signs in with the stand-in's user and returns the MainActivity that Login_Activity starts. */
    protected MainActivity signIn() {
        Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(login, R.id.edtcompanyid, "SHOP01");
        type(login, R.id.edtusername, "admin");
        type(login, R.id.edtpassword, "secret");
        click(login, R.id.btnlogin);
        settle();
        Intent started = shadowOf(login).getNextStartedActivity();
        assertTrue("sign-in starts MainActivity", started != null
                && MainActivity.class.getName().equals(started.getComponent().getClassName()));
        mainController = Robolectric.buildActivity(MainActivity.class, started).setup();
        settle();
        return mainController.get();
    }

    /** Turns the signed-in screen to landscape as the system does; the same activity must go on. */
    protected void turn(MainActivity main) {
        Configuration turned = new Configuration(main.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = main.getResources().getConfiguration().screenHeightDp;
        turned.screenHeightDp = main.getResources().getConfiguration().screenWidthDp;
        mainController.configurationChange(turned);
        settle();
        assertTrue("the screen is kept, not rebuilt", mainController.get() == main);
    }

    /** Opens a drawer entry and returns the fragment it shows. */
    protected Fragment open(MainActivity main, int navId) {
        main.displayFragment(navId);
        settle();
        return shown(main);
    }

    protected Fragment shown(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fframeview);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.findViewById(android.R.id.content), id, text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(android.R.id.content), id);
    }

    protected void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("view to click", view != null);
        view.performClick();
        settle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of a list screen (lstpartylist). */
    protected static ListAdapter rows(Fragment list) {
        return ((ListView) list.getView().findViewById(R.id.lstpartylist)).getAdapter();
    }

    /** The name a list or dropdown row shows. */
    protected static String nameOf(Object item) {
        if (item instanceof PartyListRowItem) {
            return ((PartyListRowItem) item).partyname;
        }
        return item instanceof ItemDetailRowItem ? ((ItemDetailRowItem) item).ItemName : String.valueOf(item);
    }

    /** Picks a spinner entry by its text. */
    protected void select(View form, int id, String entry) {
        Spinner spinner = form.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (entry.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    protected void pick(View root, int id, String name) {
        pick((AutoCompleteTextView) root.findViewById(id), name);
    }

    /** Picks a dropdown entry by its name (null: the first) as a tap in the dropdown does. */
    protected void pick(AutoCompleteTextView box, String name) {
        ListAdapter adapter = box.getAdapter();
        ListView list = new ListView(box.getContext());
        list.setAdapter(adapter);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (name == null || name.equals(nameOf(adapter.getItem(i)))) {
                box.getOnItemClickListener().onItemClick(list, box, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** Taps the row of a list whose name is the given one. */
    protected void tapRow(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(nameOf(adapter.getItem(i)))) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Builds the activity that the given one started last, which must be of the type. */
    protected <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("starts " + type.getSimpleName(), intent != null && type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
