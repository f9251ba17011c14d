/*
 * Lets the user set a change set's labels through a text field with completions from the project
 * search helper.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton

class SetLabelAction : ChangeSetValueAction<TextFieldWithAutoCompletionWithPopupButton>(
    LiquibaseResourceBundle.message("set.label"),
    JpaIcons.Liquibase.SetLabel
) {

    override fun commit(changeSetModel: ChangeSetModel, field: TextFieldWithAutoCompletionWithPopupButton) {
        // The typed text replaces the labels as a whole, unchecked and untrimmed, so an empty
        // field sets them to an empty string.
        changeSetModel.labels = field.text
    }

    override fun getField(tree: ChangeLogTree): TextFieldWithAutoCompletionWithPopupButton {
        // Built fresh on each call, so the completion list is read again every time.
        return TextFieldWithAutoCompletionWithPopupButton(tree.project).apply {
            val liquibaseSearchHelper = LiquibaseSearchHelper.getInstance(tree.project)
            setAutoCompletionItems(liquibaseSearchHelper.findAllContexts())
        }
    }
}
