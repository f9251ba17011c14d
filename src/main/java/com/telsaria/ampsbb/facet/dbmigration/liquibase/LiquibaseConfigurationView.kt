/*
 * Builds the form for Liquibase changelog settings and turns what the user edits back into a
 * LiquibaseConfigurationModel. Filename, format and the sync-init-script flag live in
 * PropertyGraph properties seeded from the initial model; the panel binds controls to them, and
 * getModel reads them along with the base class's location, selected root and property source.
 * When the property source changes, updateFields rebuilds a model from it through migrationService
 * and overwrites every property, so the form and a later getModel reflect the new source.
 */
package com.telsaria.ampsbb.facet.dbmigration.liquibase

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampsbb.facet.dbmigration.AbstractConfigurationView
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.help.helpUrlWithoutPrefix
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.PathUtil

class LiquibaseConfigurationView(
        module: Module,
        initialModel: LiquibaseConfigurationModel = LiquibaseConfigurationModel.default(),
        propertySource: PropertySource? = null
) : AbstractConfigurationView(module, initialModel.changelogMasterDir, propertySource) {

    /**
     * One PropertyGraph owns the properties below, so the bound controls and the set calls in
     * updateFields share the same values.
     */
    private val graph = PropertyGraph()
    private val filenameProp = graph.property(initialModel.filename)
    private val changeLogFormatProperty = graph.property(initialModel.changeLogType)
    private val isRunSyncInitScript = graph.property(initialModel.isRunSyncInitScript)
    /**
     * The base-class helpers set the row order: property source first, then filename and format,
     * then resources root and directory.
     */
    fun createComponent() = panel {
        createPropertySource()

        row(SpringBundle.title("filename")) {
            textField()
                .bindText(filenameProp)
                .align(AlignX.FILL).focused()
        }
        row(SpringBundle.title("configuration.format")) {
            // The combo lists every ChangeLogType constant in declaration order, and bindItem
            // writes the selection into changeLogFormatProperty.
            comboBox(ChangeLogType.values().toList())
                    .bindItem(changeLogFormatProperty)
        }
        createResourcesRootAndDirectory()
    }


    /**
     * The location is stored with forward slashes, so a Windows entry such as "db\changelog"
     * reaches the model as "db/changelog".
     */
    fun getModel() = LiquibaseConfigurationModel(
            filenameProp.get(),
            changeLogFormatProperty.get(),
            PathUtil.toSystemIndependentName(location.get()),
            isRunSyncInitScript.get(),
            getSelectedRoot(),
            propertySource = propertySourceProp.get()
    )


    /**
     * Runs after the property initializers above, because Kotlin executes initializers and init
     * blocks in declaration order.
     */
    init {
        updateDirectoryBrowseListener()
    }

    /**
     * The label's link opens the changelog-sync help page in the browser, and no title is passed.
     */
    fun changelogSyncContextHelp() = ContextHelpLabel.createWithLink(
            null, SpringBundle.message("spring.liquibase.changelog.sync.help"), MainResourceBundle.message("learn.more")
    ) { BrowserUtil.browse(SpringHelpConstants.Liquibase.changelogSync.helpUrlWithoutPrefix()) }

    /**
     * Every field is replaced from a model derived for the new source, and the source itself is
     * stored so getModel returns it.
     */
    override fun updateFields(propertySource: PropertySource?) {
        val model = migrationService.buildLiquibaseConfigurationModel(propertySource, module)
        filenameProp.set(model.filename)
        changeLogFormatProperty.set(model.changeLogType)
        isRunSyncInitScript.set(model.isRunSyncInitScript)
        location.set(model.changelogMasterDir)
        propertySourceProp.set(propertySource)
    }
}
