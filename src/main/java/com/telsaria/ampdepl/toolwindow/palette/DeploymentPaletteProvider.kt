/*
 * Contract for palette suppliers registered under EP_NAME: each reports whether its palette
 * applies to a file and editor, then lists the items.
 */
package com.telsaria.ampdepl.toolwindow.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiFile

interface DeploymentPaletteProvider {

    fun isPaletteAvailable(file: PsiFile, editor: Editor): Boolean

    fun findItems(file: PsiFile, editor: Editor): List<Item>

    /**
     * Returns null unless an implementation overrides it.
     */
    fun getDesignerKey(): String? {
        return null
    }

    companion object {
        val EP_NAME: ExtensionPointName<DeploymentPaletteProvider> =
            ExtensionPointName("com.telsaria.ampdepl.paletteProvider")
    }
}
