/*
 * A dialog that asks for a single tag value and, on commit, adds a tagDatabase element to the
 * change set with that value as its tag attribute. The field starts with the tag stored in the
 * project config, and each commit saves the entered value back there, so the next dialog opens
 * with the last tag used. Validation adds a required-field check to the base checks.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder

import javax.swing.JComponent

class TagDatabaseDialog (project: Project, dbChangeLog: DatabaseChangeLog) :
    LiquibaseChangeSetDialog(project, dbChangeLog){

    private val projectConfigIdea = JpaBuddyIdeaProjectConfig.getInstance(project)

    private val versionField = JBTextField(projectConfigIdea.tagDatabaseVersion)

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("tag"), versionField)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // The list holds nullable entries because the required-field check can yield null;
        // filterNotNull removes those before returning.
        val result: MutableList<ValidationInfo?> = super.doValidateAll().toMutableList()
        result.add(validateRequiredField(versionField, LiquibaseResourceBundle.message("tag")))
        return result.filterNotNull()
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        projectConfigIdea.tagDatabaseVersion = versionField.text
        // The tag attribute is written only when addSubTag returns an element; a null result skips
        // it.
        addSubTag(changeSet, "tagDatabase")?.apply {
            setAttributeEscape("tag", versionField.text)
        }
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return versionField
    }

    override fun getLiquibaseHelp(): String {
        return "tag-database"
    }
}
