/*
 * Extends the inherited searchable option list of the designers settings with captions for beans
 * and properties.
 */
package com.telsaria.ampsbb.settings.search

import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.settings.search.JpaDesignersConfigurableOptionContributor

class SpringDesignersConfigurableOptionContributor : JpaDesignersConfigurableOptionContributor() {
    /**
     * The parent's options come first, and the two captions are appended after them.
     */
    override val options: List<String>
        get() = super.options + listOf(
            SettingsResourceBundle.message("designers.beans"),
            SettingsResourceBundle.message("designers.properties")
        )
}
