/*
 * Designers settings page that reuses the JPA designers page but shows the Spring table with its
 * extra rows.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampjpb.ui.settings.DesignerTable
import com.telsaria.ampjpb.ui.settings.JpaDesignersConfigurable

open class SpringDesignersConfigurable : JpaDesignersConfigurable() {
    override val designerTable: DesignerTable = SpringDesignerTable()
}
