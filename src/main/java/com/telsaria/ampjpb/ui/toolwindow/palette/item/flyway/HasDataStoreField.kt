package com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway

import com.telsaria.ampjpb.model.DataStore

/**
 * Exposes the data store currently selected, or null when there is none.
 */
interface HasDataStoreField {

    fun getSelectedDataSource(): DataStore?
}
