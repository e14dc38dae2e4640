package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.api.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Push registration: the token sent to the app's push_token_url, the permission request, the events. */
@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {

    private ContentServer server;
    private final List<Object> events = new ArrayList<>();
    private ApplicationInstance app;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer(Paths.get("stubs/content"), ApiConfig.CONTENT_SERVER_PORT).start();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getSerializableExtra(PushUtil.EXTRA_EVENT));
            }
        }, new IntentFilter("pushRegEvent"));
        app = ApplicationInstance.getCurrentInstance();
        app.pushTokenUrl = ApiConfig.BASE_URL + "push/register";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTokenIsRegisteredWithThePushTokenUrl() {
        PushUtil.sendToken(app, "token-1");
        long end = System.currentTimeMillis() + 5000;
        while (!PushUtil.isRegistered(app) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("token-1", server.getPushTokens().get(app.appKey));
        assertTrue(PushUtil.isRegistered(app));
        assertEquals(PushUtil.EventType.REGISTERED, events.get(0));

        PushUtil.unregisterPushNotifications(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PushUtil.isRegistered(app));
        assertEquals(PushUtil.EventType.UNREGISTERED, events.get(1));
    }

    @Test
    public void withoutFirebasePushIsOnButNoTokenIsSent() {
        PushUtil.registerDevice(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushUtil.isEnabled());
        assertFalse(PushUtil.isRegistered(app));
        assertTrue(server.getPushTokens().isEmpty());
    }

    @Test
    public void thePermissionIsAskedForAndItsAnswerBroadcast() {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        PushUtil.registerForPushNotifications(app);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(PushUtil.isEnabled());

        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushUtil.EventType.PERMISSION_CHANGE, events.get(0));
        assertTrue(PushUtil.isEnabled());
    }
}
