/*
 * Offers an editor action in Liquibase changelog files when the caret is inside a createTable or
 * addColumn tag. The action opens a column-creation dialog for that tag and then navigates to the
 * tag the dialog added. The availability check and the handler each find the nearest enclosing
 * XmlTag at the caret and test it with the shared isSuitableTag. The second invoke overload can
 * also be called directly with a tag: the file defaults to that tag's XML file, and the callback
 * defaults to doing nothing.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.CreateTableColumnDialog
import com.telsaria.ampjpb.util.HEditorUtil
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.actions.CodeInsightAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.util.findParentOfType
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.PsiNavigateUtil

class CreateLiquibaseTableColumnAction : CodeInsightAction() {
    init {
        templatePresentation.icon = JpaIcons.Liquibase.CreateColumn
    }

    override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean {
        if (LiquibaseConstant.isLiquibaseChangeLog(file) && !ComponentVisibilityFilter.isNotAcceptable(project)) {
            val tag = HEditorUtil.getElementAtCaret(editor)?.findParentOfType<XmlTag>()
            if (isSuitableTag(tag)) {
                return true
            }
        }
        return false
    }


    override fun getHandler(): CodeInsightActionHandler = MyCodeInsightActionHandler()

    companion object {
        // The test is an exact name match, so a null tag or any other element name gives false.
        private fun isSuitableTag(tag: XmlTag?) = tag?.name == "createTable" || tag?.name == "addColumn"
    }

    class MyCodeInsightActionHandler : CodeInsightActionHandler {
        override fun invoke(project: Project, editor: Editor, file: PsiFile) {
            val tag = HEditorUtil.getElementAtCaret(editor)?.findParentOfType<XmlTag>()
            if (tag != null && isSuitableTag(tag)) {
                invoke(tag, file as? XmlFile, PsiNavigateUtil::navigate)
            }
        }

        /**
         * Nothing happens when the file is not an XmlFile or has no root changelog.
         */
        fun invoke(parentTag: XmlTag, file: XmlFile? = parentTag.containingFile as? XmlFile, onSuccess: (XmlTag) -> Unit = {}) {
            if (file != null) {
                val rootTag = DatabaseChangeLogService.getRootChangeLog(file) ?: return
                // The dialog's second argument is the root changelog, not parentTag.
                val tagToCreate = rootTag
                val project = file.project
                val liquibaseDialog = CreateTableColumnDialog(project, tagToCreate, parentTag)
                liquibaseDialog.init()
                // This blocks until the dialog closes and is true only when the user confirms it.
                val showAndGet = liquibaseDialog.showAndGet()
                if (showAndGet) {
                    // If the dialog added no tag, onSuccess is never called; any element it
                    // returns is cast to XmlTag.
                    liquibaseDialog.lastAddedTag?.element?.let { onSuccess(it as XmlTag) }
                }
            }
        }

        /**
         * Returning false keeps invoke out of a write action while the modal dialog is open.
         */
        override fun startInWriteAction() = false
    }

}
