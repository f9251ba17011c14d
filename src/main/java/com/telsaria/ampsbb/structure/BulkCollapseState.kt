/*
 * Tracks whether a bulk collapse is running and the latest node it collapsed.
 */
package com.telsaria.ampsbb.structure

internal class BulkCollapseState {
    var isCollapsing: Boolean = false
    var lastCollapsedNode: Any? = null

    fun complete() {
        isCollapsing = false
        lastCollapsedNode = null
    }
}
