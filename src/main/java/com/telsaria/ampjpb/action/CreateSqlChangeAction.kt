/*
 * Provides a Generate action for SQL files in JPA projects. It offers a popup titled "DDL" that
 * lists the palette items in JpaItemComponentsStore.SQL_ITEMS. Availability depends on the file
 * being SQL, the module belonging to a JPA project and the visibility filter.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.JpaItemComponentsStore
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.generation.actions.BaseGenerateAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class CreateSqlChangeAction : BaseGenerateAction(MyInsightActionHandler()) {
    init {
        templatePresentation.text = "DDL/SQL Statement"
        templatePresentation.icon = JpaIcons.SQL_FILE
    }

    override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean {
        // The SQL-file test comes first, so the module lookup and project checks run only for SQL
        // files.
        if (!FlywayHelper.isSqlFile(file)) {
            return false
        }
        val module = file.module()
        return HProjectUtils.isJpaProject(project, module) && !ComponentVisibilityFilter.isNotAcceptable(project)
    }

    /**
     * This handler supplies only the item list and the popup title; everything else comes from
     * PaletteCodeInsightActionHandler.
     */
    class MyInsightActionHandler : PaletteCodeInsightActionHandler() {
        override fun getPaletteItems() = JpaItemComponentsStore.SQL_ITEMS
        override fun getPopupTitle() = "DDL"
    }

}
