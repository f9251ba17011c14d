/*
 * Dialog for adding a further datasource to a module next to the default one. On construction it
 * picks a bean name that is not taken, derives the property prefix from that name, keeps the
 * prefix following later name edits, and only then calls init(). On apply, the name must be free
 * in the project's bean context and match the naming pattern. Before the new datasource is
 * configured, an existing default datasource that has a property source gets configured too.
 */
package com.telsaria.ampsbb.facet.datasource

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.jpa.configurer.DatasourceConfigurer
import com.telsaria.ampsbb.jpa.datasource.DataSourceBeansContext
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.module.Module
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText

class AdditionalDataSourceDialog(module: Module, dialogTitle: String, propertySource: PropertySource?) : DataSourceDialog(module, dialogTitle, propertySource) {

    /**
     * Built once per dialog and used for both the starting name and the apply-time check.
     */
    private val context = DataSourceBeansContext.create(project)
    // Name must satisfy java variable naming conventions
    private val dsCorrectNamePattern = """\b[a-zA-Z]+[\w\d_]*""".toRegex()

    init {
        // Runs before the prefix is set so the prefix is derived from the free name.
        setAvailableDataSourceName()
        prefix.set(generatePrefix())
        prefix.dependsOn(name) { generatePrefix() }
        // Called last, after name and prefix hold their final starting values.
        init()
    }

    private fun setAvailableDataSourceName() {
        var dsName = name.get()
        var suffix = 1
        // Suffixes go on the original name, not the previous try. If "newDataSource" is taken, it
        // tries "newDataSource1", then "newDataSource2".
        while (!context.isAvailableBeanName(dsName)) {
            dsName = "${name.get()}${suffix++}"
        }
        name.set(dsName)
    }
    override fun initDataSourceModel(): DataSourceModel {
        return DataSourceModel("newDataSource", DataAccess.NONE, null, ConfigurationType.BEAN, null)
    }

    override fun Panel.generalPanel() {
        createPropertySourceField()
        nameField()
        prefixField()
        configurationBeanField()
    }

    private fun Panel.nameField() {
        row(SpringBundle.title("datasource.configuration.name")) {
            textField()
                .bindText(name)
                .mandatory()
                .validationOnApply { textField ->
                    val dsName = name.get()
                    // Availability is checked first, so a taken name reports that error even when
                    // it is also malformed.
                    when {
                        !context.isAvailableBeanName(dsName) -> error(SpringBundle.message("datasource.configuration.name.not.available"))
                        // matches needs the whole name to fit. "ds2" passes, but "2ds" and "my-ds"
                        // fail.
                        !dsCorrectNamePattern.matches(dsName) -> error(SpringBundle.message("datasource.configuration.invalid.name"))
                        else -> null
                    }
                }
                .align(AlignX.FILL)
        }
    }

    private fun Panel.prefixField() {
        row(SpringBundle.title("datasource.properties.prefix")) {
            textField()
                .bindText(prefix)
                .mandatory()
                .align(AlignX.FILL)
        }
    }

    override fun beforeDataSourceConfigure(hModule: HModule) {
        dsManager.defaultDataSource(module)?.let { defaultDataSource ->
            defaultDataSource.propertySource?.let {
                DatasourceConfigurer.configureDefaultDs(createModel(defaultDataSource), hModule)
            }
        }
    }

    private fun generatePrefix(): String {
        return SpringDataSource.generatePrefix(name.get())
    }
}
