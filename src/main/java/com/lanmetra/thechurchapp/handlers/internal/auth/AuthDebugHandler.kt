/*
 * Applies tokens from a JSON "tokens" object when navigated to, instead of opening a screen.
 * navigate calls activateTokens, which hands a guest token to ServiceLocator. It sends sap and
 * access tokens to React Native as "set_token" module commands. It also stores the access token as
 * Bearer credentials on the provider named by authProviderId. Unless no tokens object was given,
 * it ends by marking the default auth provider authenticated.
 */
package com.lanmetra.thechurchapp.handlers.internal.auth

import android.content.Context
import android.os.Bundle
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lanmetra.thechurchapp.ReactPlatformBridge
import com.lanmetra.thechurchapp.auth.Credentials
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.util.ServiceLocator
import com.lanmetra.util.StringUtils

/**
 * Navigation handler for doing an authentication, for internal use only.
 */
class AuthDebugHandler : NavigationHandler()
{
    // access token, guest token, or sap token can be set
    @Expose
    @SerializedName("tokens")
    var customTokens: JsonObject? = null

    /**
     * Activate the custom token(s)
     */
    private fun activateTokens(context: Context) {
        // With no tokens object the method returns at once, so the default provider is not marked
        // authenticated either.
        if (customTokens == null) {
            return
        }

        // if guest token is present, set it
        if (customTokens?.has("guest_token") == true) {
            val guestToken = StringUtils.getString(customTokens, "guest_token")
            ServiceLocator.setGuestToken(guestToken)
        }

        // if SAP token is present, set it in react-native
        if (customTokens?.has("sap_token") == true) {
            val sapToken = StringUtils.getString(customTokens, "sap_token")
            val data = Bundle().apply {
                putBundle("moduleCommand", Bundle().apply {
                    putString("name", "set_token")
                    putString("resource", "sap_token")
                    putString("value", sapToken)
                })
            }

            // The nested "moduleCommand" bundle carries the command name, the token resource and
            // its value to React Native.
            ReactPlatformBridge.sendModuleCommand(context, data)
        }

        // if access token is present, apply it and pass to react-native
        if (customTokens?.has("access_token") == true && authProviderId != null) {
            // Runs only when authProviderId is set; an access_token without it is neither stored
            // nor sent. The provider is looked up in the current config first and then in the
            // default config.
            var authProvider = ServiceLocator.getAppConfigs().getCurrentConfig().getAuthManager().getProvider(authProviderId)

            if (authProvider == null) {
                authProvider = ServiceLocator.getAppConfigs().getDefaultConfig().getAuthManager().getProvider(authProviderId)
            }

            val accessToken = StringUtils.getString(customTokens, "access_token");

            // A null token clears the provider's credentials rather than setting them, and the
            // null value is still sent to React Native below.
            if (accessToken != null) {
                val credentials = Credentials().apply {
                    this.accessToken = accessToken
                    tokenType = "Bearer"
                }

                authProvider?.setCredentials(credentials)
                // Listeners are notified only after new credentials are set; the clear branch does
                // not call notifyCredentialsChanged.
                authProvider?.notifyCredentialsChanged()
            }
            else {
                authProvider?.clearCredentials()
            }

            // Unlike the sap command, this one also carries authProviderId along with the token.
            val data = Bundle().apply {
                putBundle("moduleCommand", Bundle().apply {
                    putString("name", "set_token")
                    putString("authProviderId", authProviderId)
                    putString("resource", "access_token")
                    putString("value", accessToken)
                })
            }

            ReactPlatformBridge.sendModuleCommand(context, data)
        }

        // finally update the default auth provider
        var authProvider = ServiceLocator.getAppConfigs().getCurrentConfig().getAuthManager().getDefaultProvider()
        // Uses the same current-config-then-default-config fallback as the named provider lookup.
        if (authProvider == null) {
            authProvider = ServiceLocator.getAppConfigs().getDefaultConfig().getAuthManager().getDefaultProvider()
        }

        // Runs whenever a tokens object exists, even one that holds none of the three keys.
        authProvider?.setAuthenticated(true)
    }

    /**
     * Override for handling navigation
     */
    override fun navigate(context: Context, errorMessageId: Int, flags: Int) {
        // Opens no screen; navigation here only applies the tokens.
        activateTokens(context)
    }
}
