/*
 * Drives Login_Activity against the test service. An empty field blocks sign-in before any
 * request, a refused password shows the service's message, and the helpline and website buttons
 * start call and view intents.
 */
package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import android.Manifest;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherOpensLoginAndAnEmptyFieldIsRequired() throws Exception {
        // The launch intent is resolved through the package manager, so the test shows that the
        // manifest makes Login_Activity the entry point.
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Login_Activity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(Login_Activity.class, launch).setup().get();
        type(login, R.id.edtcompanyid, "SHOP01");
        type(login, R.id.edtusername, "admin");
        // The password is left empty, so the check must stop sign-in on the device.
        click(login, R.id.btnlogin);
        assertEquals("Required!!", ((EditText) login.findViewById(R.id.edtpassword)).getError().toString());
        // No call reached the service and no activity was started.
        assertTrue(service.calls.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServiceError() throws Exception {
        Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        type(login, R.id.edtcompanyid, "SHOP01");
        type(login, R.id.edtusername, "admin");
        type(login, R.id.edtpassword, "wrong");
        click(login, R.id.btnlogin);
        // The typed password is sent unchanged in DoWebLogin, and the dialog shows the service's
        // error text.
        assertEquals("wrong", service.lastRequest("DoWebLogin").getString("password"));
        assertEquals("Invalid company code, user name or password.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void helplineCallsAndWebsiteOpens() {
        // CALL_PHONE is granted first so that the helpline button can start a call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity login = Robolectric.buildActivity(Login_Activity.class).setup().get();
        click(login, R.id.btnhelpline);
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550100123"), call.getData());
        // Each click is followed by reading the next started intent, so the two intents are
        // checked in order.
        click(login, R.id.btnwebsite);
        Intent site = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://vendor.example", site.getDataString());
    }
}
