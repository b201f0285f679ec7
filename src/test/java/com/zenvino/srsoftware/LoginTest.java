package com.zenvino.srsoftware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherOpensLoginAndAnEmptyFieldIsRequired() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Login_Activity.class.getName(), launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(Login_Activity.class, launch).setup().get();
        type(login, R.id.edtcompanyid, "SHOP01");
        type(login, R.id.edtusername, "admin");
        click(login, R.id.btnlogin);
        assertEquals("Required!!", ((EditText) login.findViewById(R.id.edtpassword)).getError().toString());
        assertTrue(service.calls.isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
