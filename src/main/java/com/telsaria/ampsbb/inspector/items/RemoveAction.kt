/*
 * Callback for removing the entry at a given index.
 */
package com.telsaria.ampsbb.inspector.items

interface RemoveAction {
    fun remove(index: Int)
}
