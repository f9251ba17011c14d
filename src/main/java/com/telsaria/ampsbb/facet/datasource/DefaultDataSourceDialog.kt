/*
 * Specializes the data source dialog for a default data source named "dataSource" that is
 * configured through properties. The general panel shows the property source and configuration
 * bean fields. An "Autoconfiguration" stub is inserted at index 1 and preselected. Properties from
 * the chosen property source then fill the editor and may reselect a matching configuration class.
 */
package com.telsaria.ampsbb.facet.datasource

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.ui.create.clazz.StubClassInfo
import com.intellij.openapi.module.Module
import com.intellij.ui.dsl.builder.Panel

class DefaultDataSourceDialog(module: Module, dialogTitle: String, propertySource: PropertySource?) : DataSourceDialog(module, dialogTitle, propertySource) {
    private val autoconfiguredItem = StubClassInfo("Autoconfiguration")

    init {
        // init() runs first so that the components applyDbProperties fills already exist.
        init()
        applyDbProperties(propertySourceProp.get())
    }

    override fun initDataSourceModel(): DataSourceModel {
        return DataSourceModel(
            "dataSource",
            DataAccess.NONE,
            null,
            ConfigurationType.PROPERTIES,
            null
        )
    }

    override fun Panel.generalPanel() {
        createPropertySourceField()
        configurationBeanField()
        configurationComboBox.insertItemAt(autoconfiguredItem, 1)
        configurationComboBox.selectedItem = autoconfiguredItem
    }

    override fun applyDbProperties(propertySource: PropertySource?) {
        propertySource ?: return
        // Falls back to the module's default-prefix data source when the property source yields
        // none; with neither, nothing is filled.
        val dataSource = dsManager.dataSourceWithDefaultPrefix(propertySource)
            ?: dsManager.dataSourceWithDefaultPrefix(module) ?: return
        dbPropertiesEditor.init(dataSource.dbProperties)
        val psiClass = dataSource.beanMethod?.containingClass ?: return
        // Selects the entry whose fqn equals the bean method's containing class; if several match,
        // the last one stays selected.
        for (i in 0..configurationComboBox.itemCount) {
            val item = configurationComboBox.getItemAt(i)
            if (item?.fqn == psiClass.qualifiedName) {
                configurationComboBox.selectedItem = item
            }
        }
    }
}
