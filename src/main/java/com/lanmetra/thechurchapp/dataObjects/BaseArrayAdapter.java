package com.lanmetra.thechurchapp.dataObjects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.util.StringUtils;
import com.lanmetra.widgets.HeaderViews;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items, laid out as: an optional header, an optional top
 * margin, the items, an optional footer. Each item row is tagged with its item and sends its
 * clicks to the listener.
 */
public class BaseArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** View types of the slots around the items; item rows use their layout id. */
    public static final int VIEW_TYPE_HEADER = 1;
    /**
     * 1 to 3 can't clash with item view types, which are layout ids and much larger.
     */
    public static final int VIEW_TYPE_TOP_MARGIN = 2;
    public static final int VIEW_TYPE_FOOTER = 3;

    private final Context context;
    private final View.OnClickListener clickListener;
    private final int rowLayoutResId;
    private List items;
    private Header header;

    public BaseArrayAdapter(Context context, View.OnClickListener clickListener, int rowLayoutResId, List items, Header header) {
        this.context = context;
        this.clickListener = clickListener;
        this.rowLayoutResId = rowLayoutResId;
        this.items = items != null ? items : new ArrayList();
        this.header = header;
    }

    public Context getContext() {
        return context;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public void setItems(List items) {
        setItems(items, true);
    }

    /** Replaces the items; with reset off the rows are rebound in place rather than rebuilt. */
    public void setItems(List items, boolean reset) {
        this.items = items != null ? items : new ArrayList();
        notifyDataSetChanged();
    }

    public List getItems() {
        return items;
    }

    /** The item at an index of the item list (not an adapter position). */
    public Object getItem(int index) {
        // An index outside the list gives null rather than throwing.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /** The index of the item in the item list, or -1. */
    public int getPosition(Object item) {
        return items.indexOf(item);
    }

    public int getItemLayoutResourceId() {
        return rowLayoutResId;
    }

    protected boolean headerViewEnabled() {
        // A header without a title is not shown.
        return header != null && StringUtils.isNotEmpty(header.title);
    }

    protected boolean topMarginViewEnabled() {
        return false;
    }

    protected boolean footerViewEnabled() {
        return false;
    }

    /** The adapter position of the first item. */
    public int itemIndexOffset() {
        // Example: header shown, no top margin: offset 1, so item index 0 is at adapter position
        // 1.
        return (headerViewEnabled() ? 1 : 0) + (topMarginViewEnabled() ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        // Example: header, 3 items, no footer: 1 + 3 = 4 rows.
        return itemIndexOffset() + items.size() + (footerViewEnabled() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerViewEnabled() && position == 0) {
            return VIEW_TYPE_HEADER;
        }
        // The top margin sits right after the header, or first when there is no header.
        if (topMarginViewEnabled() && position == itemIndexOffset() - 1) {
            return VIEW_TYPE_TOP_MARGIN;
        }
        if (footerViewEnabled() && position == getItemCount() - 1) {
            return VIEW_TYPE_FOOTER;
        }
        // Item rows report their layout id as the view type, which createItemView inflates.
        return getItemLayoutResourceId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_HEADER: view = createHeaderView(parent, header != null ? header.getStyle() : Header.HeaderStyle.DEFAULT); break;
            case VIEW_TYPE_TOP_MARGIN: view = createTopMarginView(parent); break;
            case VIEW_TYPE_FOOTER: view = createFooterView(parent); break;
            default: view = createItemView(parent, viewType); break;
        }
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_HEADER: bindHeaderView(holder.itemView); break;
            case VIEW_TYPE_TOP_MARGIN: break;
            case VIEW_TYPE_FOOTER: bindFooterView(holder.itemView); break;
            // The adapter position is turned back into an item index by removing the header and
            // margin rows.
            default: bindItemView(position, holder.itemView, getItem(position - itemIndexOffset())); break;
        }
    }

    protected View createHeaderView(ViewGroup parent, Header.HeaderStyle headerStyle) {
        return new HeaderViews.Builder(getContext()).setHeader(header).build();
    }

    protected void bindHeaderView(View view) {
    }

    protected View createTopMarginView(ViewGroup parent) {
        View view = new View(getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    protected View createFooterView(ViewGroup parent) {
        return new View(getContext());
    }

    protected void bindFooterView(View view) {
    }

    /** Inflates the row layout the view type names. */
    public View createItemView(ViewGroup parent, int viewType) {
        // The view type is the row layout id, as getItemViewType returns it.
        return LayoutInflater.from(getContext()).inflate(viewType, parent, false);
    }

    /** Tags the row with its item, which is what a click reads, and wires the click. */
    protected void bindItemView(int position, View view, Object item) {
        // The click listener reads the item from this tag.
        view.setTag(item);
        view.setOnClickListener(clickListener);
    }
}
