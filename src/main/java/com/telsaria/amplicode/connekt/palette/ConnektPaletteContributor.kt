/*
 * Supplies the palette entries offered while a Connekt script is open. accepts admits a session
 * only when its PSI file converts to a Connekt script. findItems then returns a fixed list: one
 * template-backed RequestItem per HTTP method, a custom-method item keyed by request, and an
 * EndpointRequestItem. Each item carries its own caption, template key and icon, and does its work
 * only when the palette invokes it.
 */
package com.telsaria.amplicode.connekt.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import io.amplicode.connekt.intellij.script.toConnektScript

class ConnektPaletteContributor : PaletteContributor {
    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.OTHER
    }

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        return session.psiFile.toConnektScript() != null
    }

    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean {
        return super.updateOnPsiChange(psiFile, editor)
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        // A fresh list of new items is built on every call, in the order shown here. The two POST
        // entries share an icon and differ only in their template key.
        return sequenceOf<ItemBase>(
            RequestItem("GET", "get", SpringIcons.Methods.getIcon32),
            RequestItem("POST with Body", "post", SpringIcons.Methods.postIcon32),
            RequestItem("POST with Form", "post:form", SpringIcons.Methods.postIcon32),
            RequestItem("DELETE", "delete", SpringIcons.Methods.deleteIcon32),
            RequestItem("PATCH", "patch", SpringIcons.Methods.patchIcon32),
            RequestItem("HEAD", "head", SpringIcons.Methods.headIcon32),
            RequestItem("TRACE", "trace", SpringIcons.Methods.traceIcon32),
            RequestItem("PUT", "put", SpringIcons.Methods.putIcon32),
            RequestItem("OPTIONS", "options", SpringIcons.Methods.optionIcon32),

            RequestItem("Custom HTTP Method", "request", SpringIcons.Methods.mixedIcon32),
            EndpointRequestItem()
        ).toList()
    }
}
