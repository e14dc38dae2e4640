/*
 * Holds the content of a detail screen: images, titles, a body description, grouped navigation
 * buttons and share data, mapped to and from JSON by Gson annotations. It also answers questions
 * about that content. Button groups are created on the first addButtonItem call, so itemGroups
 * stays null until something is added, and every button query checks for that null. The
 * constructor and clearData both install a fresh SharingData, so sharingData is non-null after
 * either. clearData also nulls every display field.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.ItemGroupList;
import com.lanmetra.thechurchapp.handlers.common.FragmentCompatNavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import java.util.List;

public class DetailHandler extends FragmentCompatNavigationHandler {
    @Expose
    public ImageSet images;

    // display
    @Expose
    public String appTitle;
    @Expose
    public String title;
    @Expose
    public String subtitle;
    /**
     * Mapped to the JSON key body, not description.
     */
    @Expose
    @SerializedName("body")
    public String description;

    @Expose
    public ItemGroupList itemGroups; // button items, grouped

    /**
     * Read from the JSON key actionSheet; its Expose setting keeps it out of serialized output.
     */
    @SerializedName("actionSheet")
    @Expose(serialize = false)
    public SharingData sharingData = null;

    protected HandlerFragment fragment = null;

    public DetailHandler() {
        this.sharingData = new SharingData();
    }

    public void addButtonItem(int group, int index, NavigationItem item) {
        if (itemGroups == null)
            itemGroups = new ItemGroupList();
        itemGroups.addItem(group, index, item);
    }

    public void addButtonItem(int group, NavigationItem item) {
        if (itemGroups == null)
            itemGroups = new ItemGroupList();
        itemGroups.addItem(group, item);
    }

    @Override
    public void clearData() {
        super.clearData();

        this.appTitle = null;
        this.title = null;
        this.subtitle = null;
        this.description = null;
        this.itemGroups = null;
        this.images = null;

        this.sharingData = new SharingData();
    }

    /**
     * Returns null, not an empty list, when no button has been added to any group.
     */
    public List<NavigationItem> getButtons(int group) {
        if (itemGroups != null) {
            return itemGroups.getItems(group);
        }
        return null;
    }

    public String getHeaderTitle() {
        // header is inherited, and a null header yields null with no fallback to the title field.
        return (header != null) ? header.title : null;
    }
    @Override
    public String getTitle() {
        String rawTitle = super.getTitle();
        // The inherited title wins unless it is empty; then the parsed title field is used, which
        // may itself be null.
        return !StringUtils.isNotEmpty(rawTitle) ? this.title : rawTitle;
    }

    public boolean hasActionSheetData() {
        // A null sharingData, possible if a deserialized value replaces the constructor's default,
        // counts as having no action sheet.
        return (sharingData != null) && sharingData.hasData();
    }

    public boolean hasButtons() {
        return itemGroups != null && itemGroups.hasItems();
    }

    public boolean hasButtons(int group) {
        return (itemGroups != null) && itemGroups.hasItems(group);
    }
}
