/*
 * Dialog that picks an SQL file and writes its path into a sqlFile sub-tag of a changeset. The
 * path field is bound to the changelog's XML tag and offers only the sql extension. It also
 * creates its own relative-to-changelog checkbox, which keeps the two paired. On commit the
 * checkbox state decides both how the path is completed and whether the relativeToChangelogFile
 * attribute is written.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampintellij.util.setAttributeEscape
import com.telsaria.ampjpb.liquibase.dom.ChangeSet
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseChangeSetDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.LiquibaseFileAutoCompletionField
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.util.ui.FormBuilder

import javax.swing.JComponent

class SqlFileDialog(project: Project, dbChangeLog: DatabaseChangeLog) : LiquibaseChangeSetDialog(project, dbChangeLog) {

    private lateinit var relativeToChangelogFileField: JBCheckBox
    private lateinit var pathField: LiquibaseFileAutoCompletionField

    override fun initFormBuilder(formBuilder: FormBuilder) {
        super.initFormBuilder(formBuilder)

        pathField = LiquibaseFileAutoCompletionField(project, dbChangeLog.xmlTag, true)
        pathField.setAvailableFileExtensions("sql")
        relativeToChangelogFileField = pathField.createRelativeToChangelogFileField()
        formBuilder.addLabeledComponent(LiquibaseResourceBundle.title("relative.to.changelog.file"), relativeToChangelogFileField)
                .addLabeledComponent(LiquibaseResourceBundle.title("path"), pathField)
    }

    /**
     * Focus starts in the path field because it is the dialog's only required input.
     */
    override fun getPreferredFocusedComponent(): JComponent? {
        return pathField
    }

    override fun getLiquibaseHelp(): String {
        return "sql-file"
    }

    /**
     * The path is the only field this dialog requires, and null results are removed by
     * filterNotNull.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val validationInfos = mutableListOf<ValidationInfo?>()
        validationInfos.addAll(super.doValidateAll())

        validationInfos.add(validateRequiredField(pathField, LiquibaseResourceBundle.message("path")))
        return validationInfos.filterNotNull()
    }

    override fun commitWithChangeSetNN(changeSet: ChangeSet) {
        val sqlFileTag = addSubTag(changeSet, "sqlFile") ?: return
        // The state is read once, so the completed path and the attribute agree. When unchecked,
        // only the path attribute is written and relativeToChangelogFile is left out.
        val relativeToChangelogFile = relativeToChangelogFileField.isSelected
        sqlFileTag.setAttributeEscape("path", pathField.getCompletedPath(relativeToChangelogFile))
        if (relativeToChangelogFile) {
            sqlFileTag.setAttribute("relativeToChangelogFile", "true")
        }
    }
}
