/*
 * Describes how one database type appears in the properties editor: its combo box cell, extra
 * controls shown under a visibility predicate, and how it converts between DbProperties and the
 * editor's view model.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.layout.ComponentPredicate

interface DbTemplate {

    val dbType: DbType

    fun renderComboBoxCell(coloredComponent: SimpleColoredComponent)

    fun renderCustomTopControls(panel: Panel, visibilityPredicate: ComponentPredicate)

    fun renderAdditionalConnectionParams(panel: Panel, visibilityPredicate: ComponentPredicate)

    fun applyDbProperties(dbProperties: DbProperties)

    fun createDbProps(viewModel: DbPropertiesEditor.ViewModel): DbProperties

    fun getDefaultDbProperties(): DbProperties

    fun bindView(view: DbPropertiesEditor)
}
