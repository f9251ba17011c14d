/*
 * Extension-point contract for sources of palette items. Implementations registered under
 * `EP_NAME` decide per resolve session whether they apply, supply their items, and report which
 * palette type they serve.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile

interface PaletteContributor {
    fun accepts(session: PaletteModelResolveSession): Boolean

    fun findItems(session: PaletteModelResolveSession): List<Item>

    /**
     * Returning true asks for a refresh after PSI edits; the default is false.
     */
    fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean = false

    fun contributorType(): PaletteContributorModelType

    companion object {
        val EP_NAME: ExtensionPointName<PaletteContributor> = ExtensionPointName.create(
            "com.telsaria.ampjpb.paletteContributor"
        )
    }
}
