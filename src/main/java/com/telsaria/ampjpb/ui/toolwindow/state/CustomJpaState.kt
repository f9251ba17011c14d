/*
 * Derives tool-window feature availability from the user's view-mode settings in
 * ViewModeStateComponent, reading them fresh on every call so changes apply without rebuilding the
 * state. The per-file checks classify the file as an entity, Liquibase changelog, repository or
 * SQL file and consult that designer's flags. The structure and toolbar properties read the global
 * structure mode and each designer's toolbar flag.
 */
package com.telsaria.ampjpb.ui.toolwindow.state

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.config.ViewModeStateComponent
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.psi.PsiFile

/**
 * Extends DefaultJpaState, so JpaToolWindowStateManager.isDefaultState also reports true while
 * this state is active.
 */
open class CustomJpaState : DefaultJpaState(), PgKeepClassMembers {
    companion object {
        const val ID = "CustomJpaState"
    }

    override val id = ID

    /**
     * A file is refused only when it matches a kind whose designer setting exists and has
     * isPalette explicitly false. A null designer setting makes the safe call yield null, which is
     * not equal to false, so the palette stays available. A file matching several kinds is refused
     * if any matching setting is off.
     */
    override fun isPaletteAvailable(file: PsiFile) : Boolean {
        val customViewModeState = ViewModeStateComponent.getInstance().state

        if ((EntityUtil.getEntityClass(file) != null) && (customViewModeState.entityDesigner?.isPalette == false)) {
            return false
        }
        if ((LiquibaseConstant.isLiquibaseChangeLog(file)) && (customViewModeState.liquibaseDesigner?.isPalette == false)) {
            return false
        }
        if ((RepositorySearch.getRepositoryClass(file) != null) && (customViewModeState.repositoryDesigner?.isPalette == false)) {
            return false
        }
        if ((FlywayHelper.isSqlFile(file)) && (customViewModeState.sqlDesigner?.isPalette == false)) {
            return false
        }

        return true
    }

    /**
     * Same rule as isPaletteAvailable, but SQL files are not checked, so the sqlDesigner setting
     * never hides the inspector.
     */
    override fun isInspectorAvailable(file: PsiFile) : Boolean {
        val customViewModeState = ViewModeStateComponent.getInstance().state

        if ((EntityUtil.getEntityClass(file) != null) && (customViewModeState.entityDesigner?.isInspector == false)) {
            return false
        }
        if ((LiquibaseConstant.isLiquibaseChangeLog(file)) && (customViewModeState.liquibaseDesigner?.isInspector == false)) {
            return false
        }
        if ((RepositorySearch.getRepositoryClass(file) != null) && (customViewModeState.repositoryDesigner?.isInspector == false)) {
            return false
        }

        return true
    }

    /**
     * When the structure mode is Project, both this and isStructureSeparateToolWindow are false.
     */
    override val isStructureUnifiedToolWindow: Boolean get() {
        val structureMode = ViewModeStateComponent.getInstance().state.structureMode

        return (structureMode == ViewModeStateComponent.StructureMode.Unified)
    }

    override val isStructureSeparateToolWindow: Boolean get() {
        val structureMode = ViewModeStateComponent.getInstance().state.structureMode

        return (structureMode == ViewModeStateComponent.StructureMode.Separate)
    }

    /**
     * Unlike the per-file checks, a missing designer setting here yields false, which hides the
     * toolbar.
     */
    override val isLiquibaseEditorToolBarAvailable: Boolean get() {
        val customViewModeState = ViewModeStateComponent.getInstance().state
        val liquibaseToolBarCustomState = customViewModeState.liquibaseDesigner
        return liquibaseToolBarCustomState?.isEditorToolbar ?: false
    }

    override val isEntityEditorToolBarAvailable: Boolean get() {
        val customViewModeState = ViewModeStateComponent.getInstance().state
        val entityToolBarCustomState = customViewModeState.entityDesigner
        return entityToolBarCustomState?.isEditorToolbar ?: false
    }

    override val isRepositoryEditorToolBarAvailable: Boolean get() {
        val customViewModeState = ViewModeStateComponent.getInstance().state
        val repositoryToolBarCustomState = customViewModeState.repositoryDesigner
        return repositoryToolBarCustomState?.isEditorToolbar ?: false
    }

    override val isSqlEditorToolBarAvailable: Boolean get() {
        val customViewModeState = ViewModeStateComponent.getInstance().state
        val repositoryToolBarCustomState = customViewModeState.sqlDesigner
        return repositoryToolBarCustomState?.isEditorToolbar ?: false
    }
}
