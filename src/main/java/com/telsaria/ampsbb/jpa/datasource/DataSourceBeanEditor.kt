/*
 * Form that gathers the name, property prefix and configuration class for a new data source bean.
 * A view model holds the three bound properties. buildPanel binds one field to each property and
 * checks availability through the context when the form is applied. getBeanInfo then copies the
 * current values into a DataSourceBeanInfo.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampsbb.facet.configurationClassComboBox
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.bind
import com.telsaria.ampsbb.ui.create.clazz.validationInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText

/**
 * dataSourceBeansContext defaults to one created for the module's project. It decides both the
 * initial free name and whether an edited name or prefix passes validation.
 */
class DataSourceBeanEditor(
    private val module: Module,
    dataSourceBaseName: String,
    propsPrefix: String,
    private val dataSourceBeansContext: DataSourceBeansContext = DataSourceBeansContext.create(module.project),
) {

    // First free bean name: the base name, then the base name followed by 1, 2, ...
    val vm = ViewModel(
        dataSourceName = generateSequence(dataSourceBaseName to 1) { (_, n) -> dataSourceBaseName + n to n + 1 }
            .dropWhile { !dataSourceBeansContext.isAvailableBeanName(it.first) }
            .first().first,
        propsPrefix
    )

    /**
     * with returns the last row call, so the result is the configuration class row.
     */
    fun buildPanel(panel: Panel): Row {
        return with(panel) {
            row { label("Data source prefix:") }
            row {
                textField().align(AlignX.FILL).bindText(vm.prefix)
                    .validationOnApply {
                        // A prefix the context reports as unavailable blocks apply.
                        if (!dataSourceBeansContext.isAvailablePrefix(it.text)) error("The prefix is not available") else null
                    }
            }
            row { label("Data source name:") }
            row {
                textField().align(AlignX.FILL).bindText(vm.dataSourceName)
                    .validationOnApply {
                        // For example, with base name dataSource and both dataSource and
                        // dataSource1 taken, the field starts as dataSource2 and passes unless
                        // edited to a taken name.
                        if (!dataSourceBeansContext.isAvailableBeanName(it.text)) error("The name is not available") else null
                    }
            }
            row { label("Configuration class:") }
            row {
                // validationRequestor re-runs validation after classInfo propagates, and a null
                // selection fails.
                configurationClassComboBox(module)
                    .align(AlignX.FILL)
                    .bind(vm.classInfo)
                    .validationRequestor(vm.classInfo::afterPropagation)
                    .validationOnApply {
                        if (it.selectedItem == null) it.validationInfo("Configuration class must be specified") else null
                    }
                    .component
            }
        }
    }

    /**
     * One PropertyGraph owns all three properties, so UI bindings and getBeanInfo read the same
     * values.
     */
    class ViewModel(dataSourceName: String, prefix: String) {
        private val graph = PropertyGraph()

        val dataSourceName = graph.property(dataSourceName)

        val classInfo = graph.property<ClassInfo?>(null)

        val prefix = graph.property(prefix)
    }

    /**
     * Snapshot of the current values. classInfo can be null if this is called without the apply
     * validation having passed.
     */
    fun getBeanInfo(): DataSourceBeanInfo {
        return DataSourceBeanInfo(vm.dataSourceName.get(), vm.classInfo.get(), vm.prefix.get())
    }
}
