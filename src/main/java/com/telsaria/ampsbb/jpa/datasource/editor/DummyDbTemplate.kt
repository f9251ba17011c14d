/*
 * Serves as a template for DbType.UNKNOWN. Rendering, applying and binding all do nothing.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.layout.ComponentPredicate

/**
 * No-op implementation of [DbTemplate].
 */
class DummyDbTemplate : DbTemplate {
    override val dbType = DbType.UNKNOWN

    override fun renderComboBoxCell(coloredComponent: SimpleColoredComponent) {
    }

    override fun renderCustomTopControls(panel: Panel, visibilityPredicate: ComponentPredicate) {
    }

    override fun renderAdditionalConnectionParams(panel: Panel, visibilityPredicate: ComponentPredicate) {
    }

    override fun applyDbProperties(dbProperties: DbProperties) {
    }

    /**
     * The view model is ignored, so nothing the user typed reaches the result. Each call creates
     * new properties.
     */
    override fun createDbProps(viewModel: DbPropertiesEditor.ViewModel): DbProperties {
        return DbProperties.create("")
    }

    override fun getDefaultDbProperties(): DbProperties {
        return DbProperties.create("")
    }

    /**
     * No reference to the editor is kept.
     */
    override fun bindView(view: DbPropertiesEditor) {
    }
}
