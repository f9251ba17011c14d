/*
 * Builds the inspector view for Liquibase settings held in one Spring property source.
 * getPsiElement gives the first property whose key begins with "spring.liquibase." as the element
 * to navigate to. createPTableItems makes a fixed list of table rows, each bound to one
 * spring.liquibase key with a label and, for some rows, a default value or tooltip.
 * getPresentation gives a fixed title and the source file's icon. The change-log row is a nested
 * item that adds a file-chooser editor by delegation, limited to single xml or yaml files.
 */
package com.telsaria.ampsbb.inspector.impl.properties.liquibase

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.editor.EditorOwner
import com.telsaria.ampsbb.inspector.editor.FileItemEditorOwner
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiElement

/**
 * Keeps the module next to the property source handed to PropertySourceSpringInspectorModel, which
 * the methods below read as propertySource.
 */
class LiquibaseInspectorModel(
    val module: Module,
    propertySource: PropertySource
) : PropertySourceSpringInspectorModel(propertySource) {

    /**
     * Returns null when no key carries the prefix or the matching property has no PSI element;
     * because of the trailing dot, a key that is exactly "spring.liquibase" is not matched here.
     */
    override fun getPsiElement(): PsiElement? =
        propertySource.properties.firstOrNull { it.key.startsWith("spring.liquibase.") }?.psiElement

    /**
     * Rows appear in the order they are added; the labelled this@LiquibaseInspectorModel is needed
     * because plain this inside the builder lambda refers to the builder's receiver.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            item(LiquibaseLogItem(this@LiquibaseInspectorModel))
            // Boolean rows take a positional flag after the label: false here and for
            // test-rollback-on-update, true for drop-first and enabled.
            item(BooleanPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.clear-checksums", "Clear Checksums", false))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.contexts", "Contexts"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.default-schema", "Default schema", tooltip = "Default database schema."))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.liquibase-schema", "Liquibase Schema"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.liquibase-tablespace", "Liquibase Tablespace"))
            // String rows may carry a named defaultValue, as the two change log table rows do.
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.database-change-log-table", "Change Log Table", defaultValue = "DATABASECHANGELOG"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.database-change-log-lock-table", "Change Log Lock Table", defaultValue = "DATABASECHANGELOGLOCK"))
            item(BooleanPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.drop-first", "Drop First", true))
            item(BooleanPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.enabled", "Enabled", true))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.user", "User", tooltip = "Login user of the database to migrate"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.password", "Password", tooltip = "Login password of the database to migrate"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.driver-class-name", "Driver class name", tooltip = "Fully qualified name of the JDBC driver. Auto-detected based on the URL by default"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.url", "URL", tooltip = "JDBC URL of the database to migrate. If not set, the primary configured data source is used"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.labels", "Labels"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.rollback-file", "Rollback file", tooltip = "File to which rollback SQL is written when an update is performed"))
            item(BooleanPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.test-rollback-on-update", "Test rollback on update", false, "Whether rollback should be tested before update is performed"))
            item(StringPropertyPTableItem(this@LiquibaseInspectorModel, "spring.liquibase.tag", "Tag", tooltip = "Tag name to use when applying database changes. Can also be used with \"rollback-file\" to generate a rollback script for all existing changes associated with that tag"))
        }
    }

    /**
     * The title is fixed; the icon is null when the source has no file, so a source without a file
     * still gets a presentation.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation
        {
            val file = propertySource.file
            return InspectorModel.InfoPresentation(
                "Liquibase Settings", null, file?.getIcon(0)
            )
        }

    /**
     * String row for spring.liquibase.change-log whose EditorOwner behaviour is delegated to a
     * FileItemEditorOwner built from the descriptor, so callers can pass a different chooser
     * setup.
     */
    class LiquibaseLogItem(model: PropertySourceSpringInspectorModel,
                           fileChooserDescriptor: FileChooserDescriptor = defaultFileChooserDescriptor
    ) : StringPropertyPTableItem(model, "spring.liquibase.change-log", "Change log", tooltip = "Change log configuration path", defaultValue = "classpath:/db/changelog/db.changelog-master.yaml"),
        EditorOwner by FileItemEditorOwner(fileChooserDescriptor) {
        /**
         * Created once with the companion object and shared by every LiquibaseLogItem that keeps
         * the default; only single files can be chosen, and directories pass the filter just so
         * the tree can be browsed. The extension check is exact and case-sensitive, so a file
         * ending in "YAML" is hidden.
         */
        companion object {
            // Accepts directories and xml/yaml change log files only
            val defaultFileChooserDescriptor = FileChooserDescriptor(true, false, false, false, false, false)
                    .withTreeRootVisible(true)
                    .withFileFilter { virtualFile ->
                        virtualFile.isDirectory || sequenceOf("xml", "yaml", "yml").any { it == virtualFile.extension }
                    }.apply {
                        // Uses the IntelliJ chooser instead of a native dialog, so that the filter
                        // and visible tree root set above apply.
                        isForcedToUseIdeaFileChooser = true
                    }
        }
    }
}
