/*
 * Builds one full-size image page per navigation item; the page view itself is the page's key
 * object. isViewFromObject and destroyItem compare against that view, and a tap on a page opens
 * that item's handler.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.images.ImageLoader;
import com.lanmetra.util.images.ImageRequests;
import com.lanmetra.widgets.adapter.DotPagerAdapter;

import java.net.URL;
import java.util.List;

/**
 * The pages of a carousel: one image per item, a tap opens the item's handler.
 */
public class CarouselPagerAdapter extends DotPagerAdapter {

    private final List<NavigationItem> items;
    private final ImageLoader imageLoader;

    public CarouselPagerAdapter(List<NavigationItem> items, ImageLoader imageLoader) {
        this.items = items;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // A null item list gives no pages instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final NavigationItem item = items.get(position);
        ImageView page = new ImageView(container.getContext());
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.setContentDescription(item.getName());
        // The image is picked for the container's size at the moment the page is created; without
        // images or a URL the page stays blank but keeps its content description.
        URL url = item.images == null ? null : item.images.getOptimalUrl(container.getWidth(), container.getHeight(), null);
        if (url != null) {
            ImageRequests.load(url.toString(), imageLoader).into(page);
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the tapped view's context, so no context has to be kept in the adapter.
                NavigationHandler.navigate(item.getNavigationHandler(), v.getContext());
            }
        });
        // Returning the added view makes it the key that isViewFromObject and destroyItem use.
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
