/*
 * Binds each table row as the adapter asks for it. getItemViewType first gives a row the carousel
 * layout when its first content handler is a carousel. bindItemView then either fills the pager
 * through bindCarousel, or sets the texts, indicator, thumbnail, date and position from
 * getIndicatorType. The protected hooks (text and indicator switches, hasThumbnails, sizes) let
 * subclasses change the layout. selectionStates and actionMode hold edit-mode state: subclasses
 * fill and read them, and exitEditMode resets them.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.thechurchapp.handlers.common.SortMode;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.images.ImageLoader;
import com.lanmetra.util.images.ImageRequests;
import com.lanmetra.widgets.DotIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds table rows: name and alternative text, and an indicator that is the row's image, its
 * date (day and month), its position, or nothing, as the table's sort and the row give. A row
 * whose content is a carousel shows the carousel's pages instead. Rows can be selected for edit
 * mode.
 */
public class BaseTableAdapter extends BaseArrayAdapter {

    /**
     * Used for row thumbnails and handed to each carousel's pager adapter, so carousel pages load
     * through the same loader.
     */
    protected ImageLoader imageLoader;
    /**
     * One flag per item index, true when that row is selected; resetSelectionStates replaces the
     * whole list, so nothing should keep a reference to an old one.
     */
    protected List<Boolean> selectionStates = new ArrayList<>();
    /**
     * The open edit-mode action mode, or null outside edit mode; a subclass opens it and
     * exitEditMode clears it.
     */
    protected ActionMode actionMode;

    public BaseTableAdapter(Context context, View.OnClickListener clickListener, ImageLoader imageLoader, int layoutResId, List data, Header header) {
        super(context, clickListener, layoutResId, data, header);
        this.imageLoader = imageLoader;
    }

    // region colours and sizes

    private ColorPalette getThemePalette() {
        // Read from the application on every call instead of being stored in the adapter.
        return ApplicationInstance.getThemePalette();
    }

    public String getBlockHex() {
        return getThemePalette().block;
    }

    public String getBlockAccentHex() {
        return getThemePalette().blockAccent;
    }

    /**
     * The block hex goes through parseColorOrDefault, so a missing or unparsable palette entry
     * still yields an int.
     */
    protected int getBlockColor() {
        return ColorUtil.parseColorOrDefault(getBlockHex());
    }

    protected int getBlockAccentColor() {
        return ColorUtil.parseColorOrDefault(getBlockAccentHex());
    }

    public int getDimensionPixelSize(int dimenId) {
        return getContext().getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Width and height both come from the same square thumbnail dimension; subclasses override
     * these to change the cell shape.
     */
    protected int getCellContentWidth() {
        return getDimensionPixelSize(R.dimen.table_row_thumbnail_size);
    }

    protected int getCellContentHeight() {
        return getDimensionPixelSize(R.dimen.table_row_thumbnail_size);
    }

    /**
     * Used both to pick the image spec in bindItemView and to size the request in bindThumbnail,
     * so the loaded image matches the chosen spec.
     */
    protected int getThumbnailWidth() {
        return getCellContentWidth();
    }

    protected int getThumbnailHeight() {
        return getCellContentHeight();
    }

    // endregion

    // region indicator

    protected int getIndicatorViewId() {
        return R.id.row_indicator;
    }

    /**
     * The row's indicator: a position or date table shows the row's place or date, any other
     * table the row's image when it has one; a NONE table shows none.
     */
    protected SortMode getIndicatorType(int position, View view, TableRow row) {
        // Worked cases: a DATE table row with no date falls through to the image check, so with
        // images it shows IMAGE and without them NONE; DEFAULT, IMAGE and any other sort also go
        // to the image check.
        switch (row.sortMode) {
            case NONE:
                return SortMode.NONE;
            case POSITION:
                return SortMode.POSITION;
            case DATE:
                if (row.getDate() != null) return SortMode.DATE;
                break;
            default:
                break;
        }
        return row.hasImages() ? SortMode.IMAGE : SortMode.NONE;
    }

    protected boolean isIndicatorEnabled(SortMode type) {
        return type != SortMode.NONE;
    }

    /**
     * Base rows always show their text; a subclass returning false makes bindItemView clear the
     * name and alternative text.
     */
    protected boolean isTextRowEnabled(SortMode type) {
        return true;
    }

    /** Whether every row has room for a thumbnail, shown or hidden by its image. */
    protected boolean hasThumbnails() {
        // When true, bindItemView keeps the thumbnail slot visible for every row, even when the
        // indicator is not IMAGE.
        return false;
    }

    protected void bindThumbnail(int position, View view, ImageView thumbnail, ImageSet.ImageSpec spec, boolean showContainer) {
        // Runs after bindItemView has set the indicator's visibility, so a missing spec hides the
        // container again.
        ViewUtils.setVisible(view.findViewById(getIndicatorViewId()), showContainer);
        // Clears the recycled view's previous image first, so the old row's picture does not show
        // while the new one loads.
        thumbnail.setImageDrawable(null);
        // The spec's colour fills the slot until the image arrives; with no spec the colour is 0,
        // which is transparent.
        thumbnail.setBackgroundColor(spec == null ? 0 : ColorUtil.parseColorOrDefault(spec.color));
        if (spec == null) {
            return;
        }
        ImageRequests.load(spec.url.toString(), imageLoader)
                .override(getThumbnailWidth(), getThumbnailHeight())
                .into(thumbnail);
    }

    // endregion

    // region rows

    @Override
    public int getItemViewType(int position) {
        // The position is shifted by itemIndexOffset to reach the item; with an offset of 1,
        // position 3 reads item 2. Only views of the plain item layout can switch to the carousel
        // layout.
        int type = super.getItemViewType(position);
        if (type == getItemLayoutResourceId() && getCarousel(getItem(position - itemIndexOffset())) != null) {
            return R.layout.table_carousel;
        }
        return type;
    }

    private static CarouselContentHandler getCarousel(Object item) {
        // Only the first content handler counts; a non-row item or any other handler kind gives
        // null.
        ContentHandler content = item instanceof TableRow ? ((TableRow) item).getFirstContentHandler() : null;
        return content instanceof CarouselContentHandler ? (CarouselContentHandler) content : null;
    }

    @Override
    protected void bindItemView(int position, View view, Object item) {
        super.bindItemView(position, view, item);
        if (!(item instanceof TableRow)) {
            return;
        }
        TableRow row = (TableRow) item;

        CarouselContentHandler carousel = getCarousel(row);
        // The pager view must also exist, so a carousel row bound into a view without one falls
        // back to ordinary row binding.
        if (carousel != null && view.findViewById(R.id.carousel_pager) != null) {
            bindCarousel(view, carousel);
            return;
        }

        SortMode type = getIndicatorType(position, view, row);
        boolean textEnabled = isTextRowEnabled(type);
        ViewUtils.setText(view, R.id.row_name, textEnabled ? row.getName() : null, true);
        ViewUtils.setText(view, R.id.row_alt, textEnabled ? row.getAlternative() : null, true);

        View indicator = view.findViewById(getIndicatorViewId());
        // The card colour is set on every bind, because recycled views may come from rows bound
        // earlier.
        ViewUtils.setVisible(indicator, isIndicatorEnabled(type));
        if (indicator instanceof CardView) {
            ((CardView) indicator).setCardBackgroundColor(getBlockColor());
        }

        ImageView thumbnail = view.findViewById(R.id.row_thumbnail);
        if (thumbnail != null) {
            boolean showImage = type == SortMode.IMAGE || hasThumbnails();
            // With no images the spec is null, so bindThumbnail is told to hide the indicator
            // container.
            ImageSet.ImageSpec spec = showImage && row.images != null
                    ? row.images.getOptimalImageSpec(getThumbnailWidth(), getThumbnailHeight(), null) : null;
            ViewUtils.setVisible(thumbnail, showImage);
            if (showImage) {
                bindThumbnail(position, view, thumbnail, spec, spec != null);
            }
        }

        boolean showDate = type == SortMode.DATE;
        // getIndicatorType only returns DATE when the date is non-null, so these formats never get
        // a null date; "d" gives the day without a leading zero and "MMM" the short month name.
        ViewUtils.setText(view, R.id.row_dayOfMonth, showDate ? DateFormat.format("d", row.getDate()).toString() : null, true);
        ViewUtils.setText(view, R.id.row_month, showDate ? DateFormat.format("MMM", row.getDate()).toString() : null, true);
        // The position is the 1-based number TableHandler gave the row after sorting.
        ViewUtils.setText(view, R.id.row_position, type == SortMode.POSITION ? String.valueOf(row.position) : null, true);
    }

    /** Shows the carousel's pages, loading its feed the first time. */
    private void bindCarousel(View view, final CarouselContentHandler carousel) {
        // Drops the row's click listener so that taps reach the pages, which open their own items.
        view.setOnClickListener(null);
        final ViewPager pager = view.findViewById(R.id.carousel_pager);
        final DotIndicator dots = view.findViewById(R.id.carousel_dots);
        ContentHandler.OnContentLoadedListener show = new ContentHandler.OnContentLoadedListener() {
            @Override
            public void onContentLoaded(ContentHandler handler) {
                // A new pager adapter is built from the carousel's current items each time the
                // content is shown.
                pager.setAdapter(new CarouselPagerAdapter(carousel.items, imageLoader));
                dots.setViewPager(pager);
            }
        };
        // Data or items already present are shown at once; otherwise the pages appear only when
        // the load calls back.
        if (carousel.hasData() || carousel.hasItems()) {
            show.onContentLoaded(carousel);
        } else {
            carousel.setOnContentLoadedListener(show);
            carousel.loadData();
        }
    }

    /**
     * Takes a row out of the table (and out of the list it shares with its handler) through
     * {@link #setItems(List, boolean)}, so that a subclass sees the changed count.
     */
    public void removeItem(TableRow row) {
        // The list is the one the adapter holds; the row is removed from it in place, and nothing
        // happens when the row is absent.
        List items = getItems();
        if (items.remove(row)) {
            setItems(items, false);
        }
    }

    // endregion

    // region selection

    /** Unselects every row of a table of that many rows. */
    protected void resetSelectionStates(int count) {
        // A fresh list with every row unselected; a count of 0 gives an empty list.
        selectionStates = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            selectionStates.add(false);
        }
    }

    public int getSelectedCount() {
        int count = 0;
        for (Boolean selected : selectionStates) {
            if (selected) count++;
        }
        return count;
    }

    /** Ends edit mode: closes the action mode and unselects every row. */
    public void exitEditMode() {
        // actionMode is set to null before finish, so a callback that calls exitEditMode again
        // during finish finds no mode and does not finish it twice.
        ActionMode mode = actionMode;
        actionMode = null;
        if (mode != null) {
            mode.finish();
        }
        // The number of rows stays the same; only the flags go back to false.
        resetSelectionStates(selectionStates.size());
        // Rebinds every row so that no view keeps showing a selection.
        notifyDataSetChanged();
    }

    // endregion
}
