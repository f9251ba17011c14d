/*
 * Palette item that inserts a Connekt live template into the open script and then hands keyboard
 * focus back to the editor.
 */
package com.telsaria.amplicode.connekt.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.openapi.util.NlsActions
import com.intellij.openapi.wm.IdeFocusManager
import io.amplicode.connekt.intellij.script.toConnektScript
import io.amplicode.connekt.intellij.template.ConnektLiveTemplateKeys
import io.amplicode.connekt.intellij.template.runTemplate
import javax.swing.Icon

internal class RequestItem(@NlsActions.ActionText val text: String, templateKey: String, icon: Icon?) :
    ItemBase("Request", icon) {

    /**
     * Resolved once when the item is built. Because findItems creates new items on each call, this
     * lookup repeats every time the list is rebuilt.
     */
    private val template: TemplateImpl = ConnektLiveTemplateKeys.getConnektTemplate(templateKey)


    override fun getCaption(): String {
        return text
    }

    override fun skipLicenseCheck() = true

    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        // If the palette's file is not a Connekt script, nothing is inserted and focus is left
        // alone.
        val script = paletteItemContext.psiFile.toConnektScript() ?: return
        runTemplate(script, template)
        val editor = paletteItemContext.editor
        // Focus is requested only when the context has an editor, but the template has already run
        // either way.
        if (editor != null) {
            IdeFocusManager.getInstance(paletteItemContext.project)
                .requestFocus(editor.contentComponent, true)
        }
    }
}
