package com.lanmetra.thechurchapp

import com.google.gson.annotations.Expose
import com.lanmetra.thechurchapp.handlers.common.NavigationItem

/**
 * An app's structure: its navigation items, the bottom tabs in order.
 */
class ApplicationStructure {
    /**
     * Null until set; null and an empty list both count as no content in hasContent().
     */
    @field:Expose
    var navigationItems: MutableList<NavigationItem>? = null

    /** Whether there is at least one item to show. */
    fun hasContent(): Boolean = !navigationItems.isNullOrEmpty()
}
