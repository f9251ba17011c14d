package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.JpbUiUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.Label
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class CreateSpringDataSourceDialog(project: Project, private val initDataStore: DataStore? = null)
    : HDialogWrapper(project) {

    private val ddlAutoField = ComboBox<String>()
    private val showSqlField = JBCheckBox(EntityResourceBundle.message("hibernate.show.sql"))
    private val formatSqlField = JBCheckBox(EntityResourceBundle.message("hibernate.format.sql"))
    private var dataSourceField = DataSourceField(project)

    init {
        title = EntityResourceBundle.message("data.source")
        init()
    }

    override fun createCenterPanel(): JComponent {
        // A fresh field replaces the one built at construction, so validation and
        // createSpringDataSourceInfo read the field that is actually shown.
        val dataSourceField = DataSourceField(project).apply {
            initItems(initDataStore)
        }
        this.dataSourceField = dataSourceField

        ddlAutoField.apply {
            // The leading null item lets the user leave ddl-auto unset; createSpringDataSourceInfo
            // then passes null as ddlAuto.
            addItem(null)
            addItem("validate")
            addItem("update")
            addItem("create")
            addItem("create-drop")
        }

        showSqlField.isSelected = false
        formatSqlField.isSelected = false

        return panel {
            row {
                cell(Label(EntityResourceBundle.title("data.source")))
                cell(dataSourceField)
            }
            group(EntityResourceBundle.title("hibernate")) {
                row {
                    cell(Label(EntityResourceBundle.title("hibernate.ddl.auto")))
                    cell(ddlAutoField)
                }
                row {
                    cell(showSqlField)
                }
                row {
                    cell(formatSqlField)
                }
            }
        }
    }

    override fun doValidate(): ValidationInfo? {
        // The only required input is a selected data store; the Hibernate options may stay at
        // their defaults.
        if (dataSourceField.field.getSelectedItemTyped<DataStore>() == null) {
            return JpbUiUtil.createValidationInfo(
                MainResourceBundle.message("field.required", EntityResourceBundle.message("db.connection")),
                dataSourceField.field
            )
        }
        return null
    }

    fun createSpringDataSourceInfo(): SpringDataSourceInfo {
        // The cast assumes the selected store is an AbstractRdbmsStore; any other DataStore type
        // throws ClassCastException here.
        val dataStore = dataSourceField.getSelectedDataSource() as AbstractRdbmsStore
        return SpringDataSourceInfo(
            dataStore.dbProperties,
            ddlAutoField.item,
            showSqlField.isSelected,
            formatSqlField.isSelected
        )
    }

    /**
     * ddlAuto is null when the empty combo item was chosen.
     */
    class SpringDataSourceInfo(
        val dbProperties: DbProperties,
        val ddlAuto: String?,
        val showSql: Boolean,
        val formatSql: Boolean = false
    )
}
