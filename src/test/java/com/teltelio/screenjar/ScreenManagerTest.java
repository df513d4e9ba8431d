package com.teltelio.screenjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.teltelio.screenservice.ScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs against Robolectric's simulated Android, so binding, the main looper and the telephony
 * service are all shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ScreenManager screenManager = ScreenManager.getInstance();
    private ScreenService service;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void connect() {
        service = Robolectric.setupService(ScreenService.class);
        // This registers the stub's binder as the answer to binding this component, and it must
        // happen before init, or the manager binds to nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.teltelio.screenservice", ScreenService.class.getName()),
                service.onBind(null));
        init();
    }

    private void init() {
        screenManager.init(app);
        // Robolectric posts onServiceConnected to the main looper, so idling it is what actually
        // connects the manager before the test calls it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean fullscreen() {
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    private boolean navigationHidden() {
        return (activity.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0;
    }

    @Test
    public void fixedScreenHidesAndRestoresSystemUi() {
        connect();
        screenManager.fixedScreen(activity, true);
        assertTrue(fullscreen());
        assertTrue(navigationHidden());
        assertTrue(service.fixed);

        screenManager.fixedScreen(activity, false);
        assertFalse(fullscreen());
        assertFalse(navigationHidden());
        assertFalse(service.fixed);
    }

    @Test
    public void getIccIdReadsTheSimCard() {
        // The stub reads the SIM serial at each call, so this value is what getIccId returns
        // through the binder.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("8986001234567890123");
        connect();
        assertEquals("8986001234567890123", screenManager.getIccId());
    }

    @Test
    public void installSilentAsksTheService() {
        connect();
        screenManager.installSilent("/sdcard/update.apk");
        assertEquals("/sdcard/update.apk", service.installedPaths.get(0));
    }

    @Test
    public void callsDoNothingWhileNotConnected() {
        // No binder is registered for the component here, so the manager never gets a connected
        // service.
        init();
        // While not connected, getIccId gives an empty string rather than null.
        assertEquals("", screenManager.getIccId());
        screenManager.fixedScreen(activity, true);
        assertFalse(fullscreen());
        assertFalse(navigationHidden());
    }

    @Test
    public void initAgainKeepsOneBinding() {
        connect();
        init();
        // A second init must not bind again, or the shadow would count two connections.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void callsDoNothingOnceDisconnected() {
        connect();
        // Called directly to act as a dropped service; the component name is not needed.
        screenManager.serviceConnection.onServiceDisconnected(null);
        screenManager.installSilent("/sdcard/update.apk");
        assertTrue(service.installedPaths.isEmpty());
    }
}
