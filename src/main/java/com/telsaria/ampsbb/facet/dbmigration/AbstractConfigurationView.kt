/*
 * Base for migration setup views that pick one of the module's resource roots and a changelog
 * directory relative to it, plus a property source. The source root combo drives the rest: each
 * selection change rebuilds the browse listener, so the folder chooser is limited to that root and
 * chosen folders are stored as paths relative to it. The directory text is bound to the location
 * graph property. Property source changes reach updateFields, which subclasses implement.
 * Subclasses place these rows by calling the Panel extension functions inside their own layouts.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.ui.SourceRootField
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.DbMigrationService
import com.telsaria.ampsbb.ui.createPropertySourceField
import com.telsaria.ampsbb.util.resourceRoots
import com.intellij.ide.util.DirectoryChooser
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.gridLayout.UnscaledGapsY
import com.intellij.ui.layout.selectedValueMatches

import java.awt.event.ActionListener

abstract class AbstractConfigurationView(val module: Module,
                                         directoryName: String,
                                         propertySource: PropertySource?) {
    val project = module.project
    internal val migrationService = DbMigrationService(project)
    private val changelogDirectoryField = TextFieldWithBrowseButton()
    private var browseListener: ActionListener? = null
    /**
     * Declared after project, changelogDirectoryField and browseListener because the combo is
     * built with project and its item listener uses the other two.
     */
    private val sourceRootCombo = createSourceRootCombo(module.resourceRoots)
    private val graph = PropertyGraph()
    /**
     * Holds the directory text as shown in the field, which is a path relative to the selected
     * root, starting from directoryName.
     */
    protected val location: GraphProperty<String> = graph.property(directoryName)
    protected val propertySourceProp: GraphProperty<PropertySource?> = graph.property(propertySource)

    private fun createSourceRootCombo(sourceRoots: List<VirtualFile>): SourceRootField {
        val sourceRootCombo = SourceRootField(project, sourceRoots, null)
        sourceRootCombo.addItemListener { updateDirectoryBrowseListener() }
        return sourceRootCombo
    }

    fun getSelectedRoot(): VirtualFile? {
        // Null when nothing is selected; the result is also null if the wrapper has no directory.
        val selectedItem: DirectoryChooser.ItemWrapper? = sourceRootCombo.getSelectedItemTyped()
        return selectedItem?.getDirectory()?.virtualFile
    }

    // Replaces the browse listener so that the chooser and the resulting paths follow the selected root
    @Synchronized
    fun updateDirectoryBrowseListener() {
        // Removing the previous listener first keeps browse actions from piling up, one per
        // selection change.
        if (browseListener != null) {
            changelogDirectoryField.removeActionListener(browseListener)
            browseListener = null
        }

        val descriptor = createFolderChooserDescriptor()
        val newListener = object : TextBrowseFolderListener(descriptor) {
            // With root /p/res and chosen folder /p/res/db/changelog this yields "db/changelog".
            // It yields an empty string when no root is selected or the folder lies outside the
            // root.
            override fun chosenFileToResultingText(chosenFile: VirtualFile): String {
                return getSelectedRoot()?.let {
                    VfsUtil.getRelativePath(chosenFile, it) ?: ""
                } ?: ""
            }

            // Turns the stored relative text back into an absolute path for the chooser. Root
            // "/p/res" and text "db" give "/p/res/db"; the trailing slash check avoids a doubled
            // separator. It yields an empty string when no root is selected.
            override fun expandPath(path: String): String {
                return getSelectedRoot()?.path?.let {
                    return@let when {
                        it.endsWith("/") -> "$it$path"
                        else -> "$it/$path"
                    }
                } ?: ""
            }
        }
        // Kept so that the next call can detach it.
        browseListener = newListener as ActionListener
        changelogDirectoryField.addBrowseFolderListener(newListener)
    }

    private fun createFolderChooserDescriptor(): FileChooserDescriptor {
        // Folders only, with single selection: files, jars and jar contents cannot be chosen.
        val descriptor = FileChooserDescriptor(
                false, true, false, false, false, false
        )
        // The chooser only shows the selected root; with no root selected it gets no roots at all.
        descriptor.setRoots(getSelectedRoot()?.let { listOf(it) } ?: emptyList())
        descriptor.setForcedToUseIdeaFileChooser(true)
        return descriptor.withFileFilter { file -> file.isDirectory }
    }

    protected fun Panel.createResourcesRootAndDirectory() {
        group(indent = false) {
            row(SpringBundle.title("resources.root")) {
                cell(sourceRootCombo)
                        .align(AlignX.FILL)
            }
            row(SpringBundle.title("directory")) {
                cell(changelogDirectoryField)
                        .align(AlignX.FILL)
                        .bindText(location)
                        .enabledIf(sourceRootCombo.selectedValueMatches { it != null })
            }
        }.customize(UnscaledGapsY.EMPTY)
    }

    protected fun Panel.createPropertySource() {
        // The callback hands the property source it receives to updateFields.
        createPropertySourceField(
                module,
                propertySourceProp
        ) { updateFields(it) }
    }

    abstract fun updateFields(propertySource: PropertySource?)

}
