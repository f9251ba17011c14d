/*
 * State that turns off the palette, the inspector and both structure tool-window flags, while the
 * manager shows its project-view pane; the toolbars keep the interface defaults.
 */
package com.telsaria.ampjpb.ui.toolwindow.state

import com.intellij.psi.PsiFile

class ProJpaState : JpaToolWindowState {
    companion object {
        const val ID = "ProJpaState"
    }

    override val id = ID
    override fun isPaletteAvailable(file: PsiFile) = false
    override fun isInspectorAvailable(file: PsiFile) = false
    override val isStructureUnifiedToolWindow get() = false
    override val isStructureSeparateToolWindow get() = false
}
