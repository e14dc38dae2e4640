/*
 * List adapter for the settings screen, whose rows come from settingsHandler.tableRows.
 * getItemViewType maps each row's style to a layout resource, createItemView inflates it, and
 * bindItemView sets the row's background and alpha, then binds its text, thumbnail and switch in
 * that order. The handler's itemsEnabled flag is state shared by all rows: the MASTER switch sets
 * it and calls notifyDataSetChanged, so every row rebinds as enabled or dimmed. Text input rows
 * write each keystroke straight into their StringSettings.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.PushUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.widgets.EditTextIme;
import com.lanmetra.widgets.HeaderViews;


public class SettingsAdapter extends BaseArrayAdapter
{
	private Context context;
	private SettingsHandler settingsHandler;

	public SettingsAdapter(Context context, View.OnClickListener onClickListener, int layoutResId, SettingsHandler settingsHandler)
	{
		// no header when hosted in SettingsActivity
		super(context, onClickListener, layoutResId, settingsHandler.tableRows, (context instanceof SettingsActivity) ? null : settingsHandler.header);
		this.context = context;
		this.settingsHandler = settingsHandler;
	}
	
	@Override
	protected boolean headerViewEnabled()
	{
		// Only an ICON style header gets its own header view; any other header style adds no extra
		// position.
		return getHeader() != null && getHeader().getStyle() == Header.HeaderStyle.ICON;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		if (position == 0 && headerViewEnabled())
		{
			// header view type
			return VIEW_TYPE_HEADER;
		}

		// The layout resource id itself serves as the view type; subtracting itemIndexOffset()
		// maps the adapter position back to a tableRows index.
		return getRowLayoutId(settingsHandler.tableRows.get(position - itemIndexOffset()));
	}
	
	private int getRowLayoutId(SettingsRow row)
	{
		// A null row is treated as NONE, so it gets the plain settings_row layout, as INFO and
		// NAVIGATION rows do.
		SettingsRow.RowStyle rowStyle = (row != null) ? row.style : SettingsRow.RowStyle.NONE;
		
		switch (rowStyle)
		{
		case HEADER:
			return R.layout.settings_row_header;
		case TEXT_INPUT:
			return R.layout.settings_text_input;
		case SWITCH:
			return R.layout.settings_toggle_row;
		default:
			return R.layout.settings_row;
		}
	}
	
	private void bindSwitch(SettingsRow row, View rowView)
	{
		// Only rows holding a BooleanSetting get a switch; other rows are left untouched here.
		if (row == null || !(row.setting instanceof BooleanSetting)) return;
		
		ViewGroup containerView = (ViewGroup)rowView.findViewById(R.id.setting_control_container);
		// SwitchCompat needs AppCompat theme attributes, so it is built from a context wrapped in
		// an AppCompat theme.
		Context context = new ContextThemeWrapper(getContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar);
		SwitchCompat toggleSwitch = new SwitchCompat(context);
		
		if (containerView != null)
		{
			// A recycled view may still hold the switch from an earlier bind, so the container is
			// emptied before the new switch goes in.
			containerView.removeAllViews();
			containerView.addView(toggleSwitch);
		}
		toggleSwitch.setFocusable(false);
		
		// This id is how setToggleChecked finds the switch later.
		toggleSwitch.setId(R.id.toggle_switch);
		
		final BooleanSetting booleanSetting = (BooleanSetting)row.setting;
		if (booleanSetting.featureType == Setting.FeatureType.MASTER)
		{
			toggleSwitch.setEnabled(true);
			toggleSwitch.setClickable(true);
			// The MASTER switch is always usable but shows checked only when push notifications
			// are enabled and its stored value is true.
			toggleSwitch.setChecked(settingsHandler.isPushNotificationsEnabled && booleanSetting.getBooleanValue());
		}
		else
		{
			// Dependent switches are usable only while the MASTER setting has items enabled.
			toggleSwitch.setEnabled(settingsHandler.itemsEnabled);
			toggleSwitch.setClickable(settingsHandler.itemsEnabled);
			toggleSwitch.setFocusable(!settingsHandler.itemsEnabled);
			toggleSwitch.setChecked(booleanSetting.getBooleanValue());
		}
		
		// Disabled dependent switches get no listener, so their value cannot change.
		if (booleanSetting.featureType == Setting.FeatureType.MASTER || settingsHandler.itemsEnabled)
		{
			toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// Every change updates the setting in memory; only the MASTER setting is saved
					// here.
					booleanSetting.setBooleanValue(isChecked);
	
					if (booleanSetting.featureType == Setting.FeatureType.MASTER)
					{
						booleanSetting.saveValue();
						
						// update our push notifications status
						if (isChecked && booleanSetting.appKey != null)
						{
							AppHandler associatedAppHandler = settingsHandler.getAssociatedAppHandler();
							
							if (associatedAppHandler != null && associatedAppHandler.supportsPushNotifications())
							{
								// An unregistered handler is registered; an already registered one
								// is only re-enabled when push is disabled.
								if (!PushUtil.isRegistered(associatedAppHandler))
								{
									PushUtil.register(associatedAppHandler);
								}
								else if (!PushUtil.isEnabled())
								{
									PushUtil.enable();
								}
							}
						}
						
						// enable/disable the items
						settingsHandler.itemsEnabled = isChecked;
						// Rebinding all rows applies the new alpha and switch enabled state to
						// every dependent row.
						notifyDataSetChanged();
					}
				}
			});
		}
		else
		{
			toggleSwitch.setOnCheckedChangeListener(null);
		}
	}
	
	private void bindRowText(SettingsRow row, View rowView)
	{
		if ((row.setting != null) && row.setting.featureType == Setting.FeatureType.MASTER)
		{
			// The MASTER row's name is replaced by the on or off string, following itemsEnabled.
			row.setName(this.context.getResources().getString(settingsHandler.itemsEnabled ? R.string.on : R.string.off));
		}

		switch (row.style)
		{
		case TEXT_INPUT:
            int[] nameFieldIds = new int[] {R.id.row_name, R.id.row_alt};
            // Up to two StringSettings are shown, the first in row_name and the second in row_alt;
            // for example three settings show two, and a null list shows none.
            int numFields = Math.min(2, row.settings != null ? row.settings.size() : 0);
			for (int i = 0; i < numFields; i++)
			{
				final StringSetting setting = (StringSetting)row.settings.get(i);
				final EditTextIme editText = ((EditTextIme)rowView.findViewById(nameFieldIds[i]));
				// The watcher of the row this view showed before must not take this row's text.
				if (editText.getTag() instanceof TextWatcher) editText.removeTextChangedListener((TextWatcher)editText.getTag());
				// The text is set before the new watcher is added, so filling the field does not
				// write back into the setting.
				ViewUtils.setText(rowView, nameFieldIds[i], setting.getStringValue(), false);
				
				editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
						if (actionId == EditorInfo.IME_ACTION_DONE)
						{
							InputMethodManager imm = (InputMethodManager)TheChurchApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							editText.clearFocus();
						}
						
						// Returning false lets the default editor action handling continue after
						// the keyboard is hidden.
						return false;
					}
				});
				
				editText.setOnImeListener(new EditTextIme.OnImeListener()
				{
					@Override
					public void onImeKey(int keycode, KeyEvent event)
					{
						// Releasing back or pressing enter ends editing by clearing focus.
						if ((event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
					     || (event.getAction() == KeyEvent.ACTION_DOWN && keycode == KeyEvent.KEYCODE_ENTER))
						{
							editText.clearFocus();
						}
					}
				});
				
				// Each keystroke writes straight into the setting.
				TextWatcher watcher = new TextWatcher()
				{
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						setting.setStringValue(s.toString());
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after)
					{
					}
					@Override
					public void afterTextChanged(Editable s)
					{
					}
				};
				// The tag keeps the watcher so a later bind of this view can find and remove it.
				editText.setTag(watcher);
				editText.addTextChangedListener(watcher);
			}
			break;
			
		default:
			ViewUtils.setText(rowView, R.id.row_name, row.getName(), true);
            // Rows with a sapPropertyKey show that constant from the current application instance
            // as their alternative text; the rest show getAlternative().
            String altText = StringUtils.isNotEmpty(row.sapPropertyKey) ? ApplicationInstance.getCurrentInstance().getConstant(row.sapPropertyKey) : row.getAlternative();
            ViewUtils.setText(rowView, R.id.row_alt, altText, true);
			break;
		}
	}
	
	private void bindThumbnail(SettingsRow row, View rowView)
	{
        ImageView thumb = (ImageView)rowView.findViewById(R.id.row_thumbnail);
        if (thumb == null)
        {
        	return;
        }
        
        // The key is chosen for the image view's layout width; with no key the image is cleared
        // and the indicator hidden, so a recycled view keeps no old thumbnail.
        String thumbnailKey = row.getOptimalKey(thumb.getLayoutParams().width, 0, null);
        if (thumbnailKey != null)
        {
    		Bitmap thumbBitmap = LocalCache.getCachedBitmap(thumbnailKey, thumb.getLayoutParams().width);
			thumb.setImageBitmap(thumbBitmap);
			rowView.findViewById(R.id.row_indicator).setVisibility(View.VISIBLE);
        }
        else
        {
        	thumb.setImageBitmap(null);
        	rowView.findViewById(R.id.row_indicator).setVisibility(View.GONE);
        }
	}
	
	@Override
	protected void bindItemView(int position, View rowView, Object object)
	{
		// The base class binds first; the settings-specific binding below runs on top of it.
		super.bindItemView(position, rowView, object);

		SettingsRow row = (SettingsRow)object;
		
		if (row.setting != null)
		{
			if (row.setting.featureType == Setting.FeatureType.MASTER)
			{
				rowView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_row_master_background));
				ViewUtils.setAlpha(rowView, 1.0f);
			}
			else
			{
				rowView.setBackgroundColor(Color.TRANSPARENT);
				// Dependent rows are drawn at 25% opacity while the MASTER setting has items
				// disabled.
				ViewUtils.setAlpha(rowView, settingsHandler.itemsEnabled ? 1.0f : .25f);
			}
		}
		
		bindRowText(row, rowView);
		bindThumbnail(row, rowView);
		bindSwitch(row, rowView);
	}
	
	@Override
	protected View createHeaderView(ViewGroup parent, Header.HeaderStyle headerStyle)
	{
		// The header uses the settings_icon_header layout, with header_content as its content view
		// id.
		View headerViews = new HeaderViews.Builder(getContext())
		.setContentId(R.id.header_content)
		.setHeader(getHeader())
		.setIcon(R.layout.settings_icon_header)
		.build();

		return headerViews;
	}
	
	@Override
	public View createItemView(ViewGroup parent, int layoutId)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		final View rowView = inflater.inflate(layoutId, parent, false);

		return rowView;
	}

	public void setToggleChecked(View rowView, boolean isChecked)
	{
		// A row without a switch is left unchanged; setChecked fires the switch's listener if the
		// state changes and one is attached.
		SwitchCompat toggleSwitch = (SwitchCompat)rowView.findViewById(R.id.toggle_switch);
		if (toggleSwitch != null)
		{
			toggleSwitch.setChecked(isChecked);
		}
	}
}
