/*
 * Supplies a fresh PictureInPictureParams builder through one static factory method, for callers
 * to configure.
 */
package com.lanmetra.thechurchapp.media;

import android.app.PictureInPictureParams;

public abstract class PictureInPictureHelper {

    public static PictureInPictureParams.Builder newPictureInPictureParamsBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
