/*
 * Contract that each tool-window mode implements: a stable id used as the persisted key, per-file
 * palette and inspector flags, structure placement flags, and toolbar flags that default to
 * available.
 */
package com.telsaria.ampjpb.ui.toolwindow.state

import com.intellij.psi.PsiFile

interface JpaToolWindowState {
    val id: String

    fun isPaletteAvailable(file: PsiFile) : Boolean
    fun isInspectorAvailable(file: PsiFile) : Boolean
    val isStructureUnifiedToolWindow: Boolean
    val isStructureSeparateToolWindow: Boolean

    val isEntityEditorToolBarAvailable: Boolean get() = true
    val isLiquibaseEditorToolBarAvailable: Boolean get() = true
    val isRepositoryEditorToolBarAvailable: Boolean get() = true
    val isSqlEditorToolBarAvailable: Boolean get() = true
}
