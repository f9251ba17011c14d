/*
 * Base dialog that asks for a new class's name, source root and target package, and adds a
 * language choice when needed. Its result is a NewClassInfo built from the name field, the chosen
 * directory and the selected language. During setup, the source-root list is narrowed to roots in
 * the same module as the target directory. The class-name field is then filled with a unique name
 * based on defaultClassName.
 */
package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.module
import com.intellij.ide.util.DirectoryChooser
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.ui.CollectionComboBoxModel
import javax.swing.JComponent

abstract class AbstractCreateClassDialog(project: Project,
                                psiDirectory: PsiDirectory,
                                title: String,
                                private val defaultClassName: String,
                                private val fieldCaption: String,
                                sourceRoots: List<VirtualFile>? = null)
    : ClassAndPackageCreationDialog<ClassInfo>(project, psiDirectory, title, sourceRoots) {

    /**
     * Kotlin assigns constructor properties before this block runs, so defaultClassName and
     * fieldCaption are already set when init() builds the components. The separator flag is set
     * before that build.
     */
    init {
        isAddSeparator = false
        init()
    }

    companion object {
        private const val RECENT_KEY = "CreateClassDialog.RecentsKey"
    }

    override fun setupComponents() {
        // The name field is added before the parent's components, so it appears first.
        addComponent(fieldCaption, classNameField)

        super.setupComponents()

        // Keep only source roots belonging to the module of the target directory
        val destinationDir = directory
        val destinationModule = destinationDir.module()
        // This cast fails if the parent gives the combo box any other kind of model.
        val comboBoxModel = sourceRootField.model as CollectionComboBoxModel<DirectoryChooser.ItemWrapper>
        // If the target directory is in module A, only roots in module A remain. A wrapper with no
        // directory stays only if the destination module is also null.
        val filteredDirs = comboBoxModel.items.filter { wr -> wr.directory?.module() == destinationModule }
        // The item selected before filtering is passed on as the selection of the new model.
        sourceRootField.model = CollectionComboBoxModel(filteredDirs, sourceRootField.selectedItemTyped)
        classNameField.text = generateUniqueName(packageName, defaultClassName)
        addLanguageSelectIfNeeded()
    }

    override fun addSourceRootAndPackage() {
        addComponent(EntityResourceBundle.title("source.root"), sourceRootField, "DESTINATION_FOLDER")
        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.packageName"), targetPackageField, "TARGET_PACKAGE")
    }

    override fun getPreferredFocusedComponent(): JComponent = classNameField

    /**
     * The class name is taken as typed.
     */
    override fun createResult(): ClassInfo {
        val className = classNameField.text
        val targetDirectory = selectedDirectory

        return NewClassInfo(className, targetDirectory, languageRadioButtonPanel.sourceLanguage())
    }

    override fun setupTopPanel() {}

    /**
     * Recent package entries are stored under this key.
     */
    override fun getPackageRecentKey(): String = RECENT_KEY
}
