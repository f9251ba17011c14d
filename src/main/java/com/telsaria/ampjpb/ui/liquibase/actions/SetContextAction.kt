/*
 * Lets the user set a change set's context through a text field whose completion list holds every
 * context the search helper finds in the project.
 */
package com.telsaria.ampjpb.ui.liquibase.actions

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogTree
import com.telsaria.ampjpb.ui.liquibase.ChangeSetModel
import com.telsaria.ampjpb.util.swing.TextFieldWithAutoCompletionWithPopupButton

class SetContextAction : ChangeSetValueAction<TextFieldWithAutoCompletionWithPopupButton>(
    LiquibaseResourceBundle.message("set.context"),
    JpaIcons.Liquibase.SetContext
) {

    override fun commit(changeSetModel: ChangeSetModel, field: TextFieldWithAutoCompletionWithPopupButton) {
        // The field text is stored as typed, with no trimming or check, so an empty field stores
        // an empty string.
        changeSetModel.context = field.text
    }

    override fun getField(tree: ChangeLogTree): TextFieldWithAutoCompletionWithPopupButton {
        // A new field is built on each call, so completions reflect the project's contexts at that
        // moment.
        return TextFieldWithAutoCompletionWithPopupButton(tree.project).apply {
            val liquibaseSearchHelper = LiquibaseSearchHelper.getInstance(tree.project)
            setAutoCompletionItems(liquibaseSearchHelper.findAllContexts())
        }
    }
}
