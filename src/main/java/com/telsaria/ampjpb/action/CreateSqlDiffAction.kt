/*
 * Reuses the Liquibase diff action for Flyway SQL files. It applies the same SQL-file, JPA-project
 * and visibility checks as CreateSqlChangeAction. It overrides createDiffChangesItem so the diff
 * produces a FlywayDiffChangeItem.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.item.DiffChangesItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.FlywayDiffChangeItem
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CreateSqlDiffAction : CreateLiquibaseDiffAction() {
    override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean {
        if (!FlywayHelper.isSqlFile(file)) {
            return false
        }
        val module = file.module()
        return HProjectUtils.isJpaProject(project, module) && !ComponentVisibilityFilter.isNotAcceptable(project)
    }

    /**
     * Each call returns a new item.
     */
    override fun createDiffChangesItem(): DiffChangesItem {
        return FlywayDiffChangeItem()
    }

    companion object {
        /**
         * This string repeats the class's fully qualified name but is not tied to it, so renaming
         * or moving the class leaves it unchanged.
         */
        const val ID = "com.telsaria.ampjpb.action.CreateSqlDiffAction"
    }
}
