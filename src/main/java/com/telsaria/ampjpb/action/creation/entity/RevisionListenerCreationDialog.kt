/*
 * Dialog that asks for a revision listener's class name, package, directory and parent listener
 * type, and returns them as a NewClassModel. The class name defaults to the revision entity's name
 * plus "Listener". Module source roots are limited to modules that HProjectUtils treats as
 * Hibernate Envers projects.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.model.ClassModel
import com.telsaria.ampjpb.model.NewClassModel
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.entity.RevisionListenerComboBox
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import java.util.function.Predicate
import javax.swing.JComponent

class RevisionListenerCreationDialog(revisionEntityName: String, project: Project, psiDirectory: PsiDirectory) : ClassAndPackageCreationDialog<ClassModel>(project, psiDirectory, EntityResourceBundle.message("create.revision.listener")) {
    private val parentField = RevisionListenerComboBox(project)

    init {
        setClassName(revisionEntityName + LISTENER_CLASS_POSTFIX)
        isAddSeparator = false
        // init() is called last so the preset class name and separator flag are already in place
        // when the dialog is set up.
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return classNameField
    }

    override fun createResult(): ClassModel {
        // With no parent selected, the default RevisionListener model is used, so a parent name is
        // always present. For example, org.hibernate.envers and RevisionListener give
        // org.hibernate.envers.RevisionListener.
        val parentClassModel = parentField.getSelectedItemTyped() ?: DefaultRevisionListenerModel()
        return NewClassModel(className, selectedDirectory, packageName, parentClassModel.packageName + "." + parentClassModel.className)
    }

    override fun setupTopPanel() {
        addComponent(EntityResourceBundle.title("class.name"), classNameField)
        addComponent(EntityResourceBundle.title("parent"), parentField)
    }

    /**
     * Recent packages are stored under this key, shared across openings of this dialog.
     */
    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    override fun getClassNameErrorMessage(): String {
        return EntityResourceBundle.message("class.name.validation.error")
    }

    override fun checkModuleForSourceRoot(): Predicate<Module> {
        return Predicate { HProjectUtils.isHibernateEnversProject(project, it) }
    }

    companion object {
        private const val RECENT_KEY = "RevisionEntityCreationDialog.RecentKey"
        private const val LISTENER_CLASS_POSTFIX = "Listener"
    }
}
