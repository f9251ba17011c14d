/*
 * Baseline state that enables the palette and inspector for every file and shows structure in a
 * separate tool window. It keeps the interface's default toolbar availability.
 */
package com.telsaria.ampjpb.ui.toolwindow.state

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.psi.PsiFile

open class DefaultJpaState : JpaToolWindowState, PgKeepClassMembers {
    companion object {
        const val ID = "com.telsaria.ampjpb.ui.toolwindow.state.DefaultJpaState"
    }

    override val id = ID
    override fun isPaletteAvailable(file: PsiFile) = true
    override fun isInspectorAvailable(file: PsiFile) = true
    override val isStructureUnifiedToolWindow get() = false
    override val isStructureSeparateToolWindow get() = true
}
