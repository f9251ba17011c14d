/*
 * Palette entry that opens the data source dialog for a non-default data source, with its caption
 * taken from the message bundle.
 */
package com.telsaria.ampsbb.palette.persistence

import com.telsaria.ampsbb.msg.SpringBundle

class AdditionalDataSourceItem: DataSourceItem(false) {

    override fun getCaption(): String {
        return SpringBundle.message("additional.data.source")
    }

}
