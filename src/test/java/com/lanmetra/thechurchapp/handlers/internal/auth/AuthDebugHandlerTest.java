/*
 * Tests the "authDebug" navigation handler. Two AuthProviders, "church" and "sso", are registered
 * on the current config's AuthManager, and authDebug actions aimed at "sso" are then navigated
 * with JSON token maps. A guest_token lands on the application instance, an access_token on the
 * sso provider as a Bearer header, and a null access_token clears that token.
 */
package com.lanmetra.thechurchapp.handlers.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanmetra.thechurchapp.auth.AuthManager;
import com.lanmetra.thechurchapp.auth.AuthProvider;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthDebugHandlerTest {

    private static void run(String tokens) {
        // The tokens JSON is spliced into the action text as it is, so it must itself be a valid
        // JSON object.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ((NavigationHandler) ActionHandler.CreateHandler("[{\"handler\":\"authDebug\",\"authProviderId\":\"sso\",\"tokens\":" + tokens + "}]")).navigate(from);
    }

    @Test
    public void tokensReachTheGuestSessionAndTheAuthProviders() {
        AuthManager auth = ServiceLocator.getAppConfigs().getCurrentConfig().getAuthManager();
        AuthProvider church = new AuthProvider("church", null, null);
        AuthProvider sso = new AuthProvider("sso", null, null);
        auth.addProvider(church);
        auth.addProvider(sso);

        run("{\"guest_token\":\"g1\",\"access_token\":\"a1\"}");
        assertEquals("g1", ApplicationInstance.getCurrentInstance().getGuestToken());
        // The first auth header of the sso provider carries the access token with the "Bearer "
        // prefix.
        assertEquals("Bearer a1", sso.getAuthHeaders().get(0).getValue());
        assertTrue(auth.getDefaultProvider().isAuthorized());

        // The second action has no guest_token; its explicit null access_token leaves the sso
        // provider without a token and unauthorized.
        run("{\"access_token\":null}");
        assertNull(sso.getAccessToken());
        assertFalse(sso.isAuthorized());
    }
}
