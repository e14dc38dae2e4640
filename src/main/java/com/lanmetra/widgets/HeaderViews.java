/*
 * Builds a header view in code: a vertical, horizontally centred LinearLayout holding an optional
 * inflated layout, then a title TextView in the AppCompat title style. The setters only store
 * values and build reads them all at once, so they can be called in any order before it.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.util.ViewUtils;

/**
 * Header shown above a list: an optional icon layout over the header's title.
 */
public final class HeaderViews {

    private HeaderViews() {
    }

    public static class Builder {
        private final Context context;
        /**
         * NO_ID by default, so the title gets no id unless one is set.
         */
        private int contentId = View.NO_ID;
        private Header header;
        /**
         * 0 means no icon layout is inflated.
         */
        private int iconLayoutId = 0;

        public Builder(Context context) {
            this.context = context;
        }

        /** Id given to the title view. */
        public Builder setContentId(int contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder setHeader(Header header) {
            this.header = header;
            return this;
        }

        /** Layout inflated above the title. */
        public Builder setIcon(int iconLayoutId) {
            this.iconLayoutId = iconLayoutId;
            return this;
        }

        public View build() {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            if (iconLayoutId != 0) {
                // Inflated before the title is added, so the title comes after it in the layout.
                ViewUtils.inflate(iconLayoutId, root, context);
            }
            TextView title = new TextView(context);
            title.setId(contentId);
            ViewUtils.applyStyle(title, R.style.TextAppearance_AppCompat_Title);
            // Without a header, null is passed as the text.
            ViewUtils.setText(title, header == null ? null : header.title, true);
            root.addView(title);
            return root;
        }
    }
}
