/*
 * Builds a Kotlin UI DSL panel for editing Flyway settings and turns its state back into a
 * FlywayConfigurationModel. Prefix, separator and baseline version live in observable properties
 * of one PropertyGraph. Each holds an empty string while its value equals the default, so the
 * field shows the default only as hint text. The fields bind straight to these properties, and
 * model reads them back, so typed values reach callers without an apply step. updateFields
 * overrides the base hook and reloads every field from the migration service for a given property
 * source.
 */
package com.telsaria.ampsbb.facet.dbmigration.flyway

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.dbmigration.AbstractConfigurationView
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.help.helpUrlWithoutPrefix
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.emptyText
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.PathUtil
import com.intellij.util.ui.JBUI
import java.awt.event.ItemEvent

class FlywayConfigurationView(module: Module,
                                     initialModel: FlywayConfigurationModel = FlywayConfigurationModel.default(),
                                     private val showBaselineSettings: Boolean = false,
                                     propertySource: PropertySource? = null
): AbstractConfigurationView(module, initialModel.location, propertySource) {
    private val graph = PropertyGraph()

    private val defaultModel = FlywayConfigurationModel.default()
    /**
     * For example, an initial prefix of V equals the default and starts as "", so the field shows
     * V as grey hint text; a prefix of R starts as R.
     */
    private val prefix = if (defaultModel.prefix == initialModel.prefix) graph.property("") else graph.property(initialModel.prefix)
    private val separator = if (defaultModel.separator == initialModel.separator) graph.property("") else graph.property(initialModel.separator)
    /**
     * The checkbox value has no hint text, so it is stored as given.
     */
    private val baselineOnMigrate = graph.property(initialModel.baselineOnMigrate)
    private val baselineVersion = if (defaultModel.baselineVersion == initialModel.baselineVersion) graph.property("") else graph.property(initialModel.baselineVersion)

    init {
        updateDirectoryBrowseListener()
    }

    /**
     * Built fresh on each read from the current property values. The location is converted to
     * forward slashes. An empty prefix, separator or version stays empty and is not replaced by
     * the default. The directory is left null.
     */
    val model get() = FlywayConfigurationModel(
            PathUtil.toSystemIndependentName(location.get()),
            prefix.get(),
            separator.get(),
            baselineOnMigrate.get(),
            baselineVersion.get(),
            getSelectedRoot(),
            propertySource = propertySourceProp.get()
    )

    /**
     * Rows run in order: the property source, then separator and prefix on one row, then the
     * optional baseline row, then the resources root and directory.
     */
    fun createComponent(): DialogPanel = panel {
        createPropertySource()

        row(SpringBundle.title("migration.separator")) {
            textField()
                    .bindText(separator)
                    .columns(4)
                    .emptyText(defaultModel.separator)
                    .customize(UnscaledGaps(right = JBUI.scale(30)))
            label(SpringBundle.title("migration.prefix"))
                    .gap(RightGap.SMALL)
            textField()
                    .bindText(prefix)
                    .columns(4)
                    .emptyText(defaultModel.prefix)
        }
        // Off by default; FlywayConfigurationDialog turns it on.
        if (showBaselineSettings) {
            createBaselineSettings()
        }
        createResourcesRootAndDirectory()
    }

    private fun Panel.createBaselineSettings() {
        row {
            val baselineCheckBox = checkBox(SpringBundle.message("spring.flyway.baseline.migrate"))
                    .bindSelected(baselineOnMigrate)
                    .customize(UnscaledGaps(right = JBUI.scale(25)))
            // Clear the baseline version when baseline migration is turned off
            (baselineCheckBox.component as JBCheckBox).let {
                // The bound property already follows the checkbox. This listener only resets the
                // version text, so checking the box again shows the default hint, not the old
                // value.
                it.addItemListener { item ->
                    val selected = (item.stateChange == ItemEvent.SELECTED)
                    if (!selected) {
                        baselineVersion.set("")
                    }
                }
            }
            label(SpringBundle.title("spring.flyway.baseline.version"))
                    .gap(RightGap.SMALL)
                    .enabledIf(baselineCheckBox.selected)
            textField()
                    .bindText(baselineVersion)
                    .columns(4)
                    .emptyText(defaultModel.baselineVersion)
                    .gap(RightGap.SMALL)
                    .enabledIf(baselineCheckBox.selected)
            cell(baselineMigrationContextHelp())
        }
    }

    /**
     * A help icon whose link opens the baselineOnMigrate help page in the browser.
     */
    fun baselineMigrationContextHelp(): ContextHelpLabel =
            ContextHelpLabel.createWithLink(
                    null,
                    SpringBundle.message("spring.flyway.baseline.help"),
                    MainResourceBundle.message("learn.more")
            ) {
                BrowserUtil.browse(SpringHelpConstants.Flyway.baselineOnMigrate.helpUrlWithoutPrefix())
            }

    /**
     * Asks the migration service for a model for this source (which may be null) and copies it
     * into the fields. It applies the same rule as the constructor: a value equal to the default
     * becomes empty.
     */
    override fun updateFields(propertySource: PropertySource?) {
        val model = migrationService.buildFlywayConfigurationModel(propertySource)
        prefix.set(if (defaultModel.prefix == model.prefix) "" else model.prefix)
        separator.set(if (defaultModel.separator == model.separator) "" else model.separator)
        baselineVersion.set(if (defaultModel.baselineVersion == model.baselineVersion) "" else model.baselineVersion)
        baselineOnMigrate.set(model.baselineOnMigrate)
        location.set(model.location)
        propertySourceProp.set(propertySource)
    }
}
