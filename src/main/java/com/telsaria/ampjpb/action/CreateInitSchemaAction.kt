/*
 * Editor action for SQL files in JPA projects that runs the Flyway init item instead of the diff
 * item. It inherits the icon and the handler from the Liquibase diff action, and changes only
 * which files it accepts and which palette item it creates.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.item.DiffChangesItem
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.FlywayInitChangeItem
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * The init counterpart of CreateSqlDiffAction: in SQL files, runs the Flyway init item (the schema
 * of the whole entity model) instead of the diff item.
 */
class CreateInitSchemaAction : CreateLiquibaseDiffAction() {
    override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean {
        // The parent's changelog check is not called, so only the SQL-file test applies here.
        if (!FlywayHelper.isSqlFile(file)) {
            return false
        }
        val module = file.module()
        // Both a JPA project and a passing visibility filter are needed. The module is the file's
        // own, so different modules of one project can give different answers.
        return HProjectUtils.isJpaProject(project, module) && !ComponentVisibilityFilter.isNotAcceptable(project)
    }

    override fun createDiffChangesItem(): DiffChangesItem {
        // The inherited handler calls this, so the init item receives the same project, file and
        // flag that the diff item would.
        return FlywayInitChangeItem()
    }

    companion object {
        /**
         * Identifier equal to this class's fully qualified name.
         */
        const val ID = "com.telsaria.ampjpb.action.CreateInitSchemaAction"
    }
}
