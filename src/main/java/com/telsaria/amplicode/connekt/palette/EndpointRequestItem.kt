/*
 * Palette item that, instead of inserting a fixed template, passes the project, editor and file
 * from the palette context to the handler of GenerateRequestForEndpointAction.
 */
package com.telsaria.amplicode.connekt.palette

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.amplicode.connekt.ConnektMessageBundle
import com.telsaria.amplicode.connekt.endpoint.GenerateRequestForEndpointAction
import com.telsaria.ampsbb.util.SpringIcons

internal class EndpointRequestItem : ItemBase("Request", SpringIcons.Methods.mixedIcon32) {
    override fun getCaption(): String {
        return ConnektMessageBundle.message("action.io.amplicode.connekt.GenerateRequestForEndpointAction.text")
    }

    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        val project = paletteItemContext.project
        // When this check returns true the item stops here, so the handler runs only after the
        // check passes.
        if (JpaSectionUtils.needToShowDialog(project, PremPlace.CONNECT)) {
            return
        }
        // Without an editor the handler has no target, so the action ends quietly.
        val editor = paletteItemContext.editor ?: return
        GenerateRequestForEndpointAction().handler.invoke(project, editor, paletteItemContext.psiFile)
    }

    /**
     * Unlike RequestItem, this item does not skip the license check.
     */
    override fun skipLicenseCheck(): Boolean {
        return false
    }
}
