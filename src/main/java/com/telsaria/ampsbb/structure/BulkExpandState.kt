/*
 * Tracks whether a bulk expansion is running and whether its first node was seen.
 */
package com.telsaria.ampsbb.structure

internal class BulkExpandState {
    var isExpanding: Boolean = false
    var isMetFirstNode: Boolean = false

    fun complete() {
        isExpanding = false
        isMetFirstNode = false
    }
}
