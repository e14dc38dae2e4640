/*
 * Holds one app's detail values for the detail screen; both lists start empty, so size() calls on
 * them work before anything is added.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import java.util.ArrayList;
import java.util.List;

public class AppDetailData
{

    public AppDetailData()
    {
        alternativeTexts = new ArrayList();
        otherFields = new ArrayList();
    }

    public List alternativeTexts;
    public String appKey;
    public String artworkUrl;
    public String description;
    public List otherFields;
    public String title;
}
