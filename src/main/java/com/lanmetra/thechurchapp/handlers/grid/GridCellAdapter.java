/*
 * Lays out table rows as a grid, as stacked cards or as single-column rows inside a RecyclerView,
 * sizing every cell from the screen width and the list display options. updateLayout records the
 * options and the display width, calls calculateLayout to derive the column count, column width
 * and gutter, and then installs a fresh GridLayoutManager and the spacing and separator
 * decoration. createItemView fixes each cell's size from those values when the view is created,
 * and bindItemView later applies the theme palette colors, margins and overlay or below text. Most
 * size and color getters return 0 while displayOptions is null.
 */
package com.lanmetra.thechurchapp.handlers.grid;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.ItemDisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.SortMode;
import com.lanmetra.thechurchapp.handlers.table.BaseTableAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.ActivityNavigator;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import com.lanmetra.thechurchapp.R;

import com.lanmetra.util.images.ImageLoader;

public class GridCellAdapter extends BaseTableAdapter {

	/**
	 * Set by updateLayout; calculateLayout may overwrite the item options' indicatorAspectRatio on
	 * this same object.
	 */
	public ListDisplayOptions displayOptions;
	/**
	 * Display width in pixels at the last updateLayout, compared on the next call to decide
	 * whether the adapter must be reset.
	 */
	private int containerWidth;
	/**
	 * Half the spacing between columns, in pixels; 0 when the computed gutter is too small to be
	 * worth keeping.
	 */
	private int gutterSize;
	private int columnWidth;
    protected int columnCount;
    
    private float overlayTitleSize;
    private float overlaySubtitleSize;
	
	/**
	 * Adds per-column horizontal spacing and, in Rows style, draws a separator around each item;
	 * header, top margin and footer views are skipped.
	 */
	RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
		// One drawable shared by every child; handleMargins resets its stroke and bounds before
		// each draw.
		private LayerDrawable separatorDrawable = (LayerDrawable)ContextCompat.getDrawable(TheChurchApp.getAppContext(), R.drawable.item_separator_border);

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int adapterPosition = parent.getChildAdapterPosition(view);
			// Subtracting the offset makes the first real item position 0, so position %
			// columnCount gives its column.
			int position = adapterPosition - itemIndexOffset();
			
			if (position >= 0) {
				if (!footerViewEnabled() || adapterPosition != getItemCount() - 1) {
					// Add left margin to first column
					int hGutterSize = gutterSize;
					// With 3 columns and a gutter of 18, position 0 gets left 36 and right 18,
					// position 1 gets 18 and 18, and position 2 gets 18 and 0.
					int leftGutterSize = position % columnCount == 0 ? hGutterSize + hGutterSize : hGutterSize;
					
					// No right margin on last column
					int rightGutterSize = position % columnCount >= (columnCount - 1) ? 0 : hGutterSize;

					outRect.left = leftGutterSize;
					outRect.right = rightGutterSize;
				}
			}
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			// Add separator lines for row style
			
			DisplayOptions options = displayOptions;
			if (options != null && options.style == DisplayOptions.Style.Rows) {
				// Each visible child is placed by its adapter position; header, top margin and
				// footer get no separator.
				for (int i = 0; i < parent.getChildCount(); i++) {
					View view = parent.getChildAt(i);
					int adapterPosition = parent.getChildAdapterPosition(view);
					int position = adapterPosition - itemIndexOffset();
					if (position < 0 || footerViewEnabled() && adapterPosition == getItemCount() - 1) continue;
					// Extends the first column's separator 1dp to the left.
					int extraLeft = position % columnCount == 0 ? -ViewUtils.dpToPx(1.0) : 0;
					int color = ColorUtil.parseColorOrDefault(options.getPalette("theme").block);
					
					handleMargins(c, extraLeft, view.getLeft(), view.getTop(), view.getRight(), view.getBottom(), color);
				}
			}
		}

		private void handleMargins(Canvas canvas, int offsetLeft, int left, int top, int right, int bottom, int color) {
	        ((GradientDrawable)separatorDrawable.getDrawable(0)).setStroke(ViewUtils.dpToPx(1.0), color);
	        separatorDrawable.setBounds(left + offsetLeft, top, right, bottom);
	        separatorDrawable.draw(canvas);
	    }
	};

	public GridCellAdapter(Context context, RecyclerView recyclerView, View.OnClickListener listener, ListDisplayOptions options, ImageLoader loader, List data, Header header) {
		super(context, listener, loader, 
				R.layout.grid_item_container,
				data,
				header);
		// Requires non-null options, which updateLayout and calculateLayout dereference; a null
		// recyclerView leaves displayOptions unset.
		updateLayout(options, recyclerView);
	}

	private ColorPalette getThemePalette(){
		return displayOptions != null ? displayOptions.getPalette("theme") : null;
	}

	@Override
	public String getBlockHex(){
		ColorPalette palette = getThemePalette();
		return palette != null ? palette.block : null;
	}

	@Override
	public String getBlockAccentHex(){
		ColorPalette palette = getThemePalette();
		return palette != null ? palette.blockAccent : null;
	}

	@Override
	protected SortMode getIndicatorType(int position, View view, TableRow row){
		SortMode type = super.getIndicatorType(position, view, row);
		// Elevation is re-applied each time an indicator type is resolved, since it depends on the
		// sort mode.
		applyIndicatorElevation(view, type);
		return type;
	}

	protected int getPrimaryAccentColor(){
		return displayOptions == null ? 0 : ColorUtil.parseColorOrDefault(displayOptions.getPalette("theme").primaryAccent);
	}

	@Override
	protected int getBlockColor(){
		return displayOptions == null ? 0 : ColorUtil.parseColorOrDefault(displayOptions.getPalette("theme").block);
	}

	@Override
	protected int getBlockAccentColor(){
		return displayOptions == null ? 0 : ColorUtil.parseColorOrDefault(displayOptions.getPalette("theme").blockAccent);
	}

	private void applyIndicatorCornerRadius(View cellView){
		if(displayOptions == null){
			return;
		}

		View indicatorContainer = cellView.findViewById(R.id.row_indicator);
		if(indicatorContainer != null && indicatorContainer instanceof CardView){
			CardView cardView = (CardView)indicatorContainer;
			float cornerRadius = getDimensionPixelSize(R.dimen.list_cell_indicator_corner_radius);

			ListDisplayOptions options = displayOptions;
			// Full-width Grid or Stacked cards have square corners; every other case keeps the
			// dimension radius.
			if(options.contentWidthRatio >= 1.0f && (
					options.style == DisplayOptions.Style.Grid || options.style == DisplayOptions.Style.Stacked)){
				cornerRadius = 0f;
			}

			cardView.setRadius(cornerRadius);
		}
	}

	private void applySelectionTint(View cellView){
		View selectionIndicatorView = cellView.findViewById(R.id.selection_indicator);
		Drawable selectionBackgroundDrawable = selectionIndicatorView != null ? selectionIndicatorView.getBackground() : null;
		if(selectionBackgroundDrawable != null){
			// use theme accent color
			int color = getPrimaryAccentColor();

			if(selectionBackgroundDrawable instanceof RippleDrawable){
				// ripple takes the alpha of the tintable selection background color
				RippleDrawable rippleDrawable = (RippleDrawable)selectionBackgroundDrawable;
				// The ripple uses the theme accent color with the alpha of the tintable selection
				// color resource.
				int alpha = Color.alpha(ContextCompat.getColor(getContext(), R.color.selection_background_tintable_color));
				color = ColorUtil.withAlpha(color, alpha / 255.0f);
				int[][] states = new int[][]{new int[]{android.R.attr.state_enabled}};
				int[] colors = new int[]{ color };
				final ColorStateList colorStateList = new ColorStateList(states, colors);
				rippleDrawable.setColor(colorStateList);
			}
			else{
				// The accent color is applied when the view is pressed but not selected, and when
				// it is selected.
				int[][] states = new int[][]{
						new int[]{-android.R.attr.state_selected, android.R.attr.state_pressed},
						new int[]{android.R.attr.state_selected}
				};
				int[] colors = new int[]{color, color};
				final ColorStateList colorStateList = new ColorStateList(states, colors);
				ViewCompat.setBackgroundTintList(selectionIndicatorView, colorStateList);
			}
		}
	}

	private void applyIndicatorElevation(View cellView, SortMode sortMode){
		if(displayOptions == null){
			return;
		}

		View indicatorContainer = cellView.findViewById(R.id.row_indicator);
		if(indicatorContainer != null && indicatorContainer instanceof CardView){
			CardView cardView = (CardView)indicatorContainer;
			float elevation = getDimensionPixelSize(R.dimen.list_cell_indicator_elevation);

			ListDisplayOptions options = displayOptions;
			// The shadow is removed when it is disabled, or in Rows style when the sort mode is
			// POSITION or DATE.
			if(!options.itemOptions.indicatorShadowEnabled ||
					options.style == DisplayOptions.Style.Rows &&
					(sortMode == SortMode.POSITION || sortMode == SortMode.DATE)){
				elevation = 0f;
			}

			cardView.setCardElevation(elevation);
		}
	}

    private void updateOverlayTextSizes() {
        // Only overlay text uses these sizes; for other positions the fields keep their previous
        // values.
        if (displayOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Overlay) {
        	Resources res = getContext().getResources();
			float scale = res.getDisplayMetrics().density;
	        // The column width in dp; for example 1300px at density 2
	        // gives 650, the large text size.
	        int columnWidthInDp = (int) (columnWidth / scale);
	        
	        int titleSize = R.dimen.list_cell_text_overlay_title_size;
	        int subtitleSize = R.dimen.list_cell_text_overlay_subtitle_size;
        
        	// Wider columns get larger overlay text: 650dp or more uses the large size, 450dp to
        	// 649dp the medium size, and anything narrower the default size.
        	if (columnWidthInDp >= 650) {
	            titleSize = R.dimen.list_cell_text_overlay_title_size_large;
	            subtitleSize = R.dimen.list_cell_text_overlay_subtitle_size_large;
	        } else if (columnWidthInDp >= 450) {
	            titleSize = R.dimen.list_cell_text_overlay_title_size_medium;
	            subtitleSize = R.dimen.list_cell_text_overlay_subtitle_size_medium;
	        }
	        
	        overlayTitleSize = ViewUtils.getDimension(getContext(), titleSize);
            overlaySubtitleSize = ViewUtils.getDimension(getContext(), subtitleSize);
        }
    }
    
	protected int getCellHeight() {
		DisplayOptions options = displayOptions;
		if (options == null) {
			return 0;
		}
		
		switch (options.style) {
			case Grid:
			case Stacked: {
				// Below-text cells add a vertical offset for the text under the indicator.
				int additionalHeight = options.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Below ? getDimensionPixelSize(R.dimen.list_cell_text_below_vertical_offset) : 0;
				return getCellContentWidth() + gutterSize * 2 + additionalHeight;
			}
			case Rows:
			default: {
				Resources res = getContext().getResources();
				float scale = res.getDisplayMetrics().density;
				float heightInPixels = getDimensionPixelSize(R.dimen.list_rows_cell_height);
				// In this branch, rows shorter than 130dp with an aspect ratio above 1 switch to
				// the wide-indicator height.
				if (heightInPixels / scale < 130 && options.itemOptions.indicatorAspectRatio > 1) {
					// short rows get a taller height for wide indicators
					heightInPixels = getDimensionPixelSize(R.dimen.list_rows_cell_height_for_wide_indicator);
				}
		        return (int)heightInPixels;
			}
		}
	}
	
	protected int getCellLayoutResourceId() {
		return displayOptions != null && displayOptions.style == DisplayOptions.Style.Rows ? 
				R.layout.list_rows_cell : R.layout.grid_item;
	}
	
	@Override
	protected int getCellContentWidth () {
		DisplayOptions options = displayOptions;
		if (options == null) {
			return 0;
		}
		
		switch (options.style) {
			case Grid:
			case Stacked: {
				// Column width divided by the aspect ratio; for example, 486px at 1.78 gives
				// 273px.
				return (int) (getColumnWidth() / displayOptions.itemOptions.indicatorAspectRatio);
			}
			case Rows:
			default: {
				// In Rows the content is a square thumbnail that fills the row height minus the
				// top and bottom margins.
				int imageHeight = getCellHeight() - getDimensionPixelSize(R.dimen.list_rows_cell_content_margin) * 2;
				return imageHeight;
			}
		}
	}
	
	@Override
	protected int getCellContentHeight () {
		DisplayOptions options = displayOptions;
		if (options == null) {
			return 0;
		}
		
		if (options.style == DisplayOptions.Style.Rows) {
			// For example, a content width of 100 at ratio 1.78 gives 178; with a column width of
			// 300 the ratio is 0.59, so the height is capped to 150.
			int idealHeight = (int) (getCellContentWidth() * displayOptions.itemOptions.indicatorAspectRatio);
			// Limit row thumbnail to half the column width
			float heightRatio = (float)idealHeight / getColumnWidth();
			
			if (heightRatio > 0.5f) {
				idealHeight = (int)(getColumnWidth() * 0.5f);
			}
			return idealHeight;
		}
		
		return getColumnWidth();
	}
	
	@Override
	protected int getIndicatorViewId() {
		return R.id.row_indicator;
	}
	
	protected int getColumnWidth() {
		return columnWidth;
	}

	@Override
	protected boolean topMarginViewEnabled(){
		return gutterSize > 0;
	}

	@Override
	protected boolean isIndicatorEnabled(SortMode type){
		if(super.isIndicatorEnabled(type)){
			return true;
		}
		else{
			DisplayOptions options = displayOptions;
			// Grid and Stacked always show the indicator, whatever the sort mode.
			return options != null && (options.style == DisplayOptions.Style.Grid || options.style == DisplayOptions.Style.Stacked);
		}
	}

	@Override
	protected boolean isTextRowEnabled(SortMode type){
		boolean enabled = true;
		switch(type){
			case NONE:
			{
				DisplayOptions options = displayOptions;
				// With no sort mode, the text row shows only in Rows style or when there are no
				// options; types not listed keep it enabled.
				enabled = options == null || options.style == DisplayOptions.Style.Rows;
				break;
			}
			case POSITION:
			case DATE:
			{
				DisplayOptions options = displayOptions;
				// POSITION and DATE text is hidden only in Stacked style.
				enabled = options == null || options.style != DisplayOptions.Style.Stacked;
				break;
			}
		}

		return enabled;
	}

	protected View createCellView() {
		View cellView = ViewUtils.inflate(getCellLayoutResourceId(), null, getContext());
		int contentWidth = getCellContentWidth();
		int contentHeight = getCellContentHeight();
		
		// The same content size goes to the indicator, the thumbnail and its shadow, in the
		// argument order setViewSize declares.
		setViewSize(cellView, R.id.row_indicator, contentWidth, contentHeight);
		setViewSize(cellView, R.id.row_thumbnail, contentWidth, contentHeight);
		setViewSize(cellView, R.id.row_thumbnail_shadow, contentWidth, contentHeight);
		
		return cellView;
	}

	protected void setViewSize(View parent, int id, int height, int width) {
        View view = parent.findViewById(id);
        if (view != null) {
            // Only mutates the existing layout params; the view must already have params set by
            // its layout.
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = width;
            params.height = height;
        }
    }

	protected void calculateLayout() {
		float containerWidth = this.containerWidth;
		// Worked example: a width of 1080 at ratio 0.9 gives 972; if maxWidth is 600px,
		// ceil(972/600) gives 2 columns of 486.
		float contentSpaceWidth = (int)(containerWidth * displayOptions.contentWidthRatio);
		this.columnCount = (int) Math
				.ceil((double) contentSpaceWidth / ViewUtils.dpToPx(displayOptions.itemOptions.maxWidth));
		float columnWidth = contentSpaceWidth / columnCount;
		// The cast covers only the difference, so integer division follows: (1080 - 972) = 108,
		// then 108 / 3 = 36, then 36 / 2 = 18.
		this.gutterSize = (int) (containerWidth - columnCount * columnWidth) / (columnCount + 1) / 2;

		float density = getContext().getResources().getDisplayMetrics().density;

		// A gutter below (columns + 1) dp is dropped; at density 3 with 2 columns the threshold is
		// 9, so 18 is kept.
		if (this.gutterSize < (columnCount + 1) * density) {
			this.gutterSize = 0;
		}

		if (this.gutterSize > 0) {
			// With gutters the width is truncated; without them it is rounded up so the columns
			// cover the whole space.
			this.columnWidth = (int) columnWidth;
		} else {
			this.columnWidth = (int) Math.ceil(columnWidth);
		}

		if (this.displayOptions.isXMLFallbackEnabledForIndicatorAspectRatio) {
			// Replaces the aspect ratio from the options with 1.78 in landscape and 1 in portrait.
			this.displayOptions.itemOptions.indicatorAspectRatio = DeviceUtil.isLandscape(this.containerWidth, DeviceUtil.getDisplayMetrics().heightPixels) ? 1.78f : 1;
		}

		// Runs last because the overlay text sizes depend on the column width set above.
		this.updateOverlayTextSizes();
	}
	
	public void updateLayout(ListDisplayOptions displayOptions, RecyclerView recyclerView) {
		if (recyclerView == null) {
			return;
		}
		
		ListDisplayOptions oldOptions = this.displayOptions;
		this.displayOptions = displayOptions;
		
		int oldContainerWidth = this.containerWidth;
		this.containerWidth = DeviceUtil.getDisplayMetrics().widthPixels;
		
		this.calculateLayout();
		
		// Clears all existing decorations so the shared decoration is never added twice.
		while (recyclerView.getItemDecorationCount() > 0) {
			recyclerView.removeItemDecorationAt(0);
		}
		recyclerView.addItemDecoration(itemDecoration);

		// A new manager is built on each call so the span count follows the recalculated column
		// count.
		final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnCount);
		// The span lookup holds weak references so it does not keep the adapter or the manager
		// alive.
		final WeakReference<GridCellAdapter> adapterRef = new WeakReference<GridCellAdapter>(this);
		final WeakReference<GridLayoutManager> layoutManagerRef = new WeakReference<GridLayoutManager>(layoutManager);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				GridCellAdapter adapter = adapterRef.get();
				GridLayoutManager manager = layoutManagerRef.get();
				if (adapter != null && manager != null) {
					int type = adapter.getItemViewType(position);
					// special view types span all columns
					if (type == VIEW_TYPE_HEADER || type == VIEW_TYPE_TOP_MARGIN || type == VIEW_TYPE_FOOTER) {
						return manager.getSpanCount();
					}
					return 1;
				} else {
					return 0;
				}
			}
		});

		recyclerView.setLayoutManager(layoutManager);
		
		// Cell sizes are fixed in createItemView, so a width or options change needs setAdapter to
		// rebuild the views; otherwise a rebind is enough.
		boolean shouldResetData = 
				oldContainerWidth != this.containerWidth || 
				!displayOptions.equals(oldOptions);

		if (shouldResetData) {
			recyclerView.setAdapter(this);
		}
		else {
			this.notifyDataSetChanged();
		}
	}

	@Override
	protected View createTopMarginView(ViewGroup parent) {
		View topMarginView = super.createTopMarginView(parent);
		// Two gutters tall, the same as the left spacing of the first column.
		topMarginView.setMinimumHeight(gutterSize * 2);
		return topMarginView;
	}
	
	@Override
	protected void bindItemView(int position, View view, Object item) {
		// Items other than TableRow are left unbound.
		if(!(item instanceof TableRow)){
			return;
		}

		// The cell is the first child that createItemView added to the container.
		View cellView = ((ViewGroup)view).getChildAt(0);
		TableRow row = (TableRow)(item instanceof TableRow ? item : null);

		ViewUtils.setVisible(cellView.findViewById(R.id.row_container), row != null);
		
		super.bindItemView(position, cellView, item);

		bindGridCell(cellView, row);
		cellView.setEnabled(true);
	}
	
	@Override
	public View createItemView(ViewGroup parent, int type) {
		ViewGroup containerView = (ViewGroup)ViewUtils.inflate(getItemLayoutResourceId(), null, getContext());
		int rowHeight = getCellHeight();
		
		ViewGroup cellView = (ViewGroup)createCellView();
		// Each cell is one column wide and getCellHeight tall.
		containerView.addView(cellView, getColumnWidth(), rowHeight);

		applyIndicatorCornerRadius(cellView);
		applySelectionTint(cellView);

		return containerView;
	}
	
	private void bindGridCell(View view, TableRow row) {
		if (row == null) { return; }
		
		DisplayOptions options = displayOptions;
		if (options == null) { return; }
		
		// The theme palette is assumed present here; its fields are dereferenced directly.
		ColorPalette palette = options.getPalette("theme");
		
        ViewUtils.setTextColor(view, R.id.row_name, palette.primaryAccent);
        ViewUtils.setTextColor(view, R.id.row_alt, palette.secondaryAccent);
        
        // Colors are different in grid/stacked style
        String dateColor = palette.blockAccent;
        // Date and position text uses blockAccent in Rows and secondaryAccent in Grid and Stacked.
        if (displayOptions.style == DisplayOptions.Style.Grid || displayOptions.style == DisplayOptions.Style.Stacked) {
            dateColor = palette.secondaryAccent;
        }
        
        ViewUtils.setTextColor(view, R.id.row_dayOfMonth, dateColor);
        ViewUtils.setTextColor(view, R.id.row_month, dateColor);
        ViewUtils.setTextColor(view, R.id.row_position, dateColor);
		
		if (displayOptions.style == DisplayOptions.Style.Grid || displayOptions.style == DisplayOptions.Style.Stacked) {
			int[] viewIds = new int[] {R.id.row_name, R.id.row_alt};
			
			for (int id : viewIds) {
				View v = view.findViewById(id);
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)v.getLayoutParams();

				int margin;

				// Full-width Stacked cells use the stacked margin for the text below; other Grid
				// and Stacked cells use the grid margin.
				if(displayOptions.style == DisplayOptions.Style.Stacked && displayOptions.contentWidthRatio >= 1){
					margin = getDimensionPixelSize(R.dimen.list_stacked_cell_text_below_margin);
				}
				else {
					margin = getDimensionPixelSize(R.dimen.list_grid_cell_text_below_margin);
				}

				ActivityNavigator.setMarginStart(params, margin);
				ActivityNavigator.setMarginEnd(params, margin);
				v.setLayoutParams(params);
			}
			
			boolean overlayEnabled = displayOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Overlay;
			boolean belowEnabled = displayOptions.itemOptions.textPosition == ItemDisplayOptions.TextPosition.Below;

			ViewUtils.setVisible(view.findViewById(R.id.row_name), belowEnabled);
			ViewUtils.setVisible(view.findViewById(R.id.row_alt), belowEnabled);
					
			// Overlay text is filled only in overlay mode; null clears the overlay labels
			// otherwise.
			String name = overlayEnabled ? row.getName() : null;
			String detail = overlayEnabled ? row.getAlternative() : null;
		
			ViewUtils.setText(
					view,
					R.id.grid_indicator_name,
					name,
					true);

			ViewUtils.setText(
					view,
					R.id.grid_indicator_alt,
					detail,
					true);
			
			if (overlayEnabled) {
				ViewUtils.setTextSize(view, R.id.grid_indicator_name, overlayTitleSize);
				ViewUtils.setTextSize(view, R.id.grid_indicator_alt, overlaySubtitleSize);
			}
			
			// The tint layer shows only when overlay text is present.
			ViewUtils.setVisible(view.findViewById(R.id.indicator_tint), StringUtils.isNotEmpty(name) || StringUtils.isNotEmpty(detail));
		}
	}
}
