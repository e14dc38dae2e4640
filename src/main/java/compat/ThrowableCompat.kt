@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package compat

import kotlin.internal.PlatformImplementations

/**
 * Uses the platform's addSuppressed when the SDK level allows it.
 */
open class ThrowableCompat : PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Level 19 is the threshold for the platform call; below it the superclass fallback
        // records the suppression instead.
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * SDK_INT read by reflection; null when it is unavailable or not positive.
     */
    private object SdkVersion {

        val sdkVersion: Int?

        init {
            val version: Int? = try {
                // Looked up by name so this compiles and runs where android.os.Build is absent;
                // any failure yields null.
                val field = Class.forName("android.os.Build\$VERSION").getField("SDK_INT")
                field.get(null) as? Int
            } catch (e: Throwable) {
                null
            }

            // A missing field, a non-Int value or a level of zero or below all collapse to null,
            // which isSdkAtLeast treats as new enough.
            sdkVersion = if (version != null && version > 0) {
                version
            } else {
                null
            }
        }
    }

    // An unknown SDK level counts as new enough
    private fun isSdkAtLeast(sdk: Int): Boolean {
        val ourSdkVersion = SdkVersion.sdkVersion
        return ourSdkVersion == null || ourSdkVersion >= sdk
    }
}
