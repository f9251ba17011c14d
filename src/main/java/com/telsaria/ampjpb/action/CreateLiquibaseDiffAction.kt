/*
 * Editor action that hands the open file to a palette diff item when the file is a Liquibase
 * changelog and the visibility filter accepts the project. Subclasses change which files are
 * accepted and which item is created.
 */
package com.telsaria.ampjpb.action

import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.actions.CodeInsightAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.ui.toolwindow.palette.item.DiffChangesItem
import com.telsaria.ampjpb.util.LiquibaseConstant

/**
 * Editor action in a Liquibase changelog: runs the palette's diff item, which generates the
 * changes between the entity model and a database into the file.
 */
open class CreateLiquibaseDiffAction : CodeInsightAction() {
    init {
        // Set once per instance on the template presentation, so every place the action appears
        // shows this icon, in subclasses too.
        templatePresentation.icon = JpaIcons.Liquibase.DiffLiquibaseChangelog
    }

    override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean =
        LiquibaseConstant.isLiquibaseChangeLog(file) && !ComponentVisibilityFilter.isNotAcceptable(project)

    /**
     * Called on every invocation, so each run works with a new item and no state carries over
     * between runs.
     */
    protected open fun createDiffChangesItem(): DiffChangesItem = DiffChangesItem()

    override fun getHandler(): CodeInsightActionHandler = object : CodeInsightActionHandler {
        override fun invoke(project: Project, editor: Editor, file: PsiFile) {
            createDiffChangesItem().actionPerformed(project, file, true)
        }

        // The handler runs outside a write action, so the item may show dialogs, and any document
        // change it makes must take its own write action.
        override fun startInWriteAction(): Boolean = false
    }
}
