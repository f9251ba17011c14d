/*
 * Palette entry that opens the data source dialog for the default data source, with its caption
 * taken from the message bundle.
 */
package com.telsaria.ampsbb.palette.persistence

import com.telsaria.ampsbb.msg.SpringBundle

class DefaultDataSourceItem: DataSourceItem(true) {

    override fun getCaption(): String {
        return SpringBundle.message("default.data.source")
    }

}
