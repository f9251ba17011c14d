/*
 * Builds the SQL script setup form and reads it back into a SqlConfigurationModel. The form is a
 * radio group for the Hibernate ddl-auto mode plus the property-source and
 * resources-root/directory controls from AbstractConfigurationView. The constructor seeds the
 * radio group from the initial model and hands its location to the base view. createComponent lays
 * out the panel, and getModel takes a snapshot of the current values.
 */
package com.telsaria.ampsbb.facet.dbmigration.sql

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampsbb.facet.dbmigration.AbstractConfigurationView
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.configuration.jpa.HibernateDDLAuto
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PathUtil

class SqlConfigurationView(module: Module, initialModel: SqlConfigurationModel = SqlConfigurationModel.default(),
                           propertySource: PropertySource? = null
) : AbstractConfigurationView(module, initialModel.location, propertySource) {

    private val graph: PropertyGraph = PropertyGraph()
    private val ddlAutoField = RadioButtonPanel(HibernateDDLAuto.values().toList())

    init {
        ddlAutoField.selectedItem = initialModel.ddlAuto
        updateDirectoryBrowseListener()
    }

    override fun updateFields(propertySource: PropertySource?) {
    }

    fun getModel(): SqlConfigurationModel {
        // The !! needs a selected option, which init supplies from the initial model.
        val auto = ddlAutoField.selectedItem!!
        // Backslashes become forward slashes, so "db\sql" is stored as "db/sql" on every OS.
        val path = PathUtil.toSystemIndependentName(location.get())
        return SqlConfigurationModel(auto, path, getSelectedRoot(), propertySource = propertySourceProp.get())
    }

    fun createComponent(): DialogPanel {
        return panel {
            createPropertySource()
            row(SpringBundle.title("hibernate.ddl.auto")) {
                cell(ddlAutoField)
            }
            createResourcesRootAndDirectory()
        }
    }
}
