package com.lanmetra.thechurchapp.handlers.inbox;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.detail.DetailHandler;

import java.util.Date;

public class InboxDetailHandler extends DetailHandler
{
	private static final String TAG = "InboxHandler";
	
    // **************************************************************************
    // Constructor
	
    public InboxDetailHandler() {
    	super();
    	type = HandlerType.InboxDetail;
    }

    // **************************************************************************
    // Public
    
    @Override
    public HandlerFragment getFragment()
	{
		if (fragment == null) {
			fragment = new InboxDetailFragment(this);
		}
		return fragment;
	}
    
    @Override
    public Class<?> getTargetActivityClass() {
    	return InboxActivity.class;
    }
    
    @Override
    public void resetFragment() {
    	fragment = null;
    }
	
    // **************************************************************************
    // Fields

    @Expose
    public Date date;

}
