/*
 * Bindable, serializable navigation entry holding a title, icon, images and subtitle plus a list
 * of action handlers; its @Expose fields are the ones an expose-only Gson reads and writes.
 * setNavigationHandler replaces the whole action list with one handler and caches it in
 * defaultHandler. getNavigationHandler uses that cache or, when it is null (as after Gson fills
 * actions through the no-argument constructor), scans the actions for the first NavigationHandler.
 * Button items force their handler external each time it is fetched, which also affects copy and
 * hideItem, since both fetch it.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.util.StringUtils;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

public class NavigationItem extends BaseObservable implements Serializable {
	public NavigationItem() {
	    
	}

	/**
	 * Built as a button, so its handler is forced external when fetched. The title is resolved
	 * from a string resource through the application context.
	 */
	public static NavigationItem createNavigationItem(int stringResId, String navHandler, URL navUrl) {
	    NavigationItem item = new NavigationItem(true);
	    item.setName(TheChurchApp.getAppContext().getResources().getString(stringResId));
	    item.setNavigationHandler(NavigationHandler.CreateHandler(navHandler, navUrl));
	    return item;
    }
	
	/**
	 * The handler associated with this navigation item.
	 * @param navHandler
	 */
	public NavigationItem(NavigationHandler navHandler) {
		this.setNavigationHandler(navHandler);
		this.isButton = false;
	}
	
	public NavigationItem(boolean isButton) {
		this.setNavigationHandler(new NavigationHandler());

		this.isButton = isButton;
	}

	/**
	 * Copy the basic properties of this navigation item to a new object.
	 */
	public NavigationItem copy() {
	    // The copy shares this item's handler instance rather than cloning it, keeps only that one
	    // action, and leaves images and subtitle unset.
	    NavigationItem newItem = new NavigationItem(this.isButton);

	    newItem.title = title;
	    newItem.icon = icon;
	    newItem.setNavigationHandler(this.getNavigationHandler());
	    newItem.isButton = isButton;
	    
	    return newItem;
	}
	
	/**
     * Get all of the actions of this navigation item.
     */
    public ArrayList<ActionHandler> getActions()
    {
        return this.actions;
    }

	/**
	 * Returns the first action in list order that is a ContentHandler or a subclass of it, or null
	 * when there is none.
	 */
	public ContentHandler getFirstContentHandler() {
        if (StringUtils.isNotEmpty(this.actions)) {
            for (final ActionHandler action : this.actions) {
                if (ContentHandler.class.isAssignableFrom(action.getClass())) {
                    return (ContentHandler)action;
                }
            }
        }
        
        return null;
    }
	
    public String getName()
    {
        return this.title;
    }

	public NavigationHandler getNavigationHandler() {
		if (this.defaultHandler == null) {
	        if (this.actions != null) {
	            for (final ActionHandler action : this.actions) {
	                if (NavigationHandler.class.isAssignableFrom(action.getClass())) {
	                    this.defaultHandler = (NavigationHandler)action;
	                    break;
	                }
	            }
	        }
		}
		
		if (this.isButton()) {
			if (this.defaultHandler != null) {
				this.defaultHandler.forceExternal();
			}
		}
		
		return this.defaultHandler;
	}
	
	 /*
	  * This is a bit of a hack to hide the iOS App tab.
	  */

	public boolean hideItem() {
		boolean hidden = false;
		
		//hide the icon if it's for iOS
		NavigationHandler navHandler = this.getNavigationHandler();

		if (navHandler != null) {
			Uri uri = navHandler.feedUri;
			if(uri != null) {
				if(uri.toString().contains("itunes.apple.com")) {
					//dont include this tab
					hidden = true;
				}
			}
		}
		return hidden;
	}

	public boolean isButton() {
		return this.isButton;
	}

	/**
	 * Clears title and icon and resets the actions to a single fresh NavigationHandler; subtitle,
	 * images and the button flag are kept.
	 */
	public void reuse () {
		this.title = null;
		this.icon = null;
		this.setNavigationHandler(new NavigationHandler());
	}

	/**
     * Set the name of this navigation item.
     * 
     * @param title
     *            The name of this navigation item.
     */
    public void setName(String title)
    {
        this.title = title;
    }
    
    /**
     * Discards any earlier actions, so after this call the list holds exactly navHandler.
     */
    public void setNavigationHandler(NavigationHandler navHandler) {
        this.actions = new ArrayList<ActionHandler>();
        
        this.actions.add(navHandler);
        this.defaultHandler = navHandler;
    }
    
    public void setPriorityName(String priorityName)
    {
    	this.priorityName = priorityName;
    }

	@Expose
	@Bindable
	public String title;
	
	@Expose
	public ImageSet images;
	
	@Expose
	public String icon;
	
	@Expose
	@Bindable
	public String subtitle;
	
	@Expose
	public ArrayList<ActionHandler> actions;
	
	public String handlerName;
	public Uri uri;
	
	/**
	 * Cache for getNavigationHandler, kept in step with actions by setNavigationHandler.
	 */
	protected NavigationHandler defaultHandler;

	private String priorityName;
	private boolean isButton;
}
