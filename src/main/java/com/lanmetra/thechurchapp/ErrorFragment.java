package com.lanmetra.thechurchapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmetra.util.ViewUtils;

/**
 * A screen that tells a load failed. Its error view, inflated from the `error` layout, shows an
 * image, a title and a message, and a tap on it retries.
 */
public class ErrorFragment extends Fragment {

    /** Fills an inflated `error` layout; an image of 0 hides the image. */
    public static void populateErrorView(ViewGroup errorView, int imageRes, int titleRes, int messageRes, View.OnClickListener retryListener) {
        ImageView image = errorView.findViewById(R.id.error_image);
        // setImageResource(0) would clear the image, so a 0 skips it and the next line hides the
        // view instead.
        if (imageRes != 0) {
            image.setImageResource(imageRes);
        }
        // Hidden for 0 and shown otherwise, so a reused error view never keeps an image from an
        // earlier failure.
        ViewUtils.setVisible(image, imageRes != 0);
        ((TextView) errorView.findViewById(R.id.error_title)).setText(titleRes);
        ((TextView) errorView.findViewById(R.id.error_message)).setText(messageRes);
        // The whole error view is the tap target for the retry, not only a button within it.
        errorView.setOnClickListener(retryListener);
    }
}
