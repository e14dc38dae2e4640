/*
 * Renders the detail screen for one app from the AppDetailData held by its AppDetailHandler.
 * onCreateView applies theme colours to the background and the other-fields card and captures the
 * list view. initializeContent then fills in the title, artwork, description and alternative
 * texts, replaces the description with a fully expanded other-fields list when fields exist, sets
 * the activity title and shows the content. The start button opens MainActivity for the detailed
 * app's key.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.OtherFieldsAdapter;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.images.ImageLoader;
import com.lanmetra.widgets.BetterImageView;

import java.util.List;

import com.lanmetra.thechurchapp.R;

public class AppDetailFragment
    extends HandlerFragment
{

    private static final boolean CACHE_IMAGE = true;
    private static final double CORNER_RADIUS = 15.0;
    private static final boolean SCALE_IMAGE = true;

    private static final String TAG = "AppDetailFragment";

    public AppDetailFragment()
    {
    }

    /**
     * Keeps the handler whose data every setter reads; lint's warning about fragments with
     * non-default constructors is suppressed here.
     */
    @SuppressLint({"ValidFragment"})
    public AppDetailFragment(AppDetailHandler appDetail)
    {
        super( appDetail );
        this.appDetail = appDetail;
    }

    private void downloadImage()
    {
        BetterImageView image = (BetterImageView)findViewById( R.id.app_detail_artwork );
        // Rounds the artwork corners before loading starts and passes the fixed cache and scale
        // choices to the loader.
        image.setCornerRadius( CORNER_RADIUS );
        ImageLoader.loadImage( image, appDetail.app.artworkUrl, CACHE_IMAGE, SCALE_IMAGE );
    }

    private void hideDescription()
    {
        findViewById( R.id.app_detail_description ).setVisibility( View.GONE );
    }

    private void hideOtherFields()
    {
        getListView().setVisibility( View.GONE );
    }

    private void launchNetworkApp()
    {
        // Flags of 0 start MainActivity without clearing the task, unlike the app switch in
        // AppHandler.
        MainActivity.start( appDetail.app.appKey, getActivity(), 0 );
    }

    private void setAlternativeText()
    {
        TextView alt1 = (TextView)findViewById( R.id.app_detail_alt1 );
        TextView alt2 = (TextView)findViewById( R.id.app_detail_alt2 );
        alt1.setTextColor( ColorUtil.parseColorOrDefault( ApplicationInstance.getThemePalette().secondaryAccent ) );
        alt2.setTextColor( ColorUtil.parseColorOrDefault( ApplicationInstance.getThemePalette().secondaryAccent ) );

        // A single text goes into the second slot and the first is blanked; two or more fill both
        // slots in order and extra entries are ignored; an empty list leaves both views as laid
        // out, apart from their colour.
        if( appDetail.app.alternativeTexts.size() == 1 )
        {
            alt1.setText( "" );
            alt2.setText( (CharSequence)appDetail.app.alternativeTexts.get( 0 ) );
            return;
        }

        if( appDetail.app.alternativeTexts.size() < 2 )
        {
            return;
        }

        alt1.setText( (CharSequence)appDetail.app.alternativeTexts.get( 0 ) );
        alt2.setText( (CharSequence)appDetail.app.alternativeTexts.get( 1 ) );
    }

    private void setAppTitle()
    {
        TextView title = (TextView)findViewById( R.id.app_detail_title );
        title.setText( appDetail.app.title );
        ViewUtils.setTextColor( title, ApplicationInstance.getThemePalette().primaryAccent );
    }

    private void setCorrectTitle()
    {
        // Falls back to "Info" when the handler has no title or an empty one.
        if( (appDetail.title != null) && (!appDetail.title.equals( "" )) )
        {
            getActivity().setTitle( appDetail.title );
            return;
        }

        getActivity().setTitle( "Info" );
    }

    private void setDescriptionText()
    {
        TextView description = (TextView)findViewById( R.id.app_detail_description );
        description.setText( appDetail.app.description );
        ViewUtils.setTextColor( description, ApplicationInstance.getThemePalette().secondaryAccent );
    }

    /**
     * Gives the list a fixed height that fits all its rows, so every row shows at once instead of
     * scrolling inside a smaller box.
     */
    private void setListViewHeightBasedOnChildren(ListView listView)
    {
        Adapter listAdapter = listView.getAdapter();
        if( listAdapter == null )
        {
            return;
        }

        int totalHeight = 0;
        // Rows are measured no wider than the list; a height spec of 0 is UNSPECIFIED, so each row
        // takes its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec( listView.getMeasuredWidth(), ( View.MeasureSpec.AT_MOST ) );
        int i = 0;
        while( ( i < ( listAdapter.getCount() ) ) )
        {
            // Each row view is created fresh from the adapter, with no recycled view, only to be
            // measured.
            View listItem = listAdapter.getView( i, null, listView );
            listItem.measure( desiredWidth, 0 );
            totalHeight += listItem.getMeasuredHeight();
            i++;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows plus 3 pixels; for example, three 40-pixel
        // rows with 2-pixel dividers give 120 + 4 + 3 = 127.
        params.height = ( totalHeight + ( listView.getDividerHeight() * ( listAdapter.getCount() - 1 ) ) ) + 3;
        listView.setLayoutParams( params );
        listView.requestLayout();
    }

    private void setOtherFields()
    {
        // A null or empty list hides the list view; otherwise the description is hidden and the
        // list takes its place. Sizing has to come after setListAdapter because it reads the
        // adapter back from the list.
        if( (appDetail.app.otherFields == null) || (appDetail.app.otherFields.size() == 0) )
        {
            hideOtherFields();
        }
        else
        {
            hideDescription();
            setListAdapter( new OtherFieldsAdapter( getActivity(), appDetail.app.otherFields ) );
            setListViewHeightBasedOnChildren( getListView() );
        }
    }

    private void setStartButton()
    {
        findViewById( R.id.app_detail_start ).setOnClickListener( new View.OnClickListener()
    {

        @Override
        public void onClick(View view)
        {
            launchNetworkApp();
        }
    } );
    }

    private void setupPreRenderedImage()
    {
        Log.d( "AppDetailFragment", "App Detail Icon Pre-rendered: " + Boolean.toString( appDetail.iconPreRendered ) );
        // When the handler marks the icon as pre-rendered, the shadow and shine overlay views are
        // hidden; otherwise they stay as laid out.
        if( appDetail.iconPreRendered )
        {
            ImageView shadow = (ImageView)findViewById( R.id.app_detail_artwork_shadow );
            ImageView shine = (ImageView)findViewById( R.id.app_detail_artwork_shine );
            shadow.setVisibility( View.GONE );
            shine.setVisibility( View.GONE );
        }
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.app_detail;
    }

    public ListView getListView()
    {
        // Null until onCreateView has found the list in the inflated layout.
        return listView;
    }

    @Override
    public void initializeContent()
    {
        setAppTitle();
        setupPreRenderedImage();
        downloadImage();
        setStartButton();
        setDescriptionText();
        setAlternativeText();
        setOtherFields();
        setCorrectTitle();
        // Called last, after every view has been filled in.
        showContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView( inflater, container, savedInstanceState );
        setBackgroundColor( ColorUtil.parseColorOrDefault( ApplicationInstance.getThemePalette().primary ) );
        // Looks the list up by the standard android.R.id.list id, so the layout must give its
        // ListView that id.
        listView = (ListView)view.findViewById( android.R.id.list );
        CardView card = (CardView)view.findViewById( R.id.otherfields_cardview );
        card.setCardBackgroundColor( ColorUtil.parseColorOrDefault( ApplicationInstance.getThemePalette().block ) );
        return view;
    }

    public void setListAdapter(ListAdapter listadapter)
    {
        // Drops the adapter if called before onCreateView has set listView.
        if( listView != null )
        {
            listView.setAdapter( listadapter );
        }
    }

    @Override
    protected void updateLoadingView(DisplayOptions displayOptions)
    {
        // Ignores the options passed in and always uses the display options of the instance used
        // for theming.
        super.updateLoadingView( ApplicationInstance.getInstanceForTheming().displayOptions );
    }

    private AppDetailHandler appDetail = null;
    private ApplicationInstance applicationInstance = ApplicationInstance.getCurrentInstance();
    protected ListView listView;
}
