/*
 * Offers request-handling palette items when the caret's class is a Spring controller or
 * controller advice. accepts decides by looking at the focused class, and findItems then returns a
 * single fresh ExposeServiceMethodItem on each call. No module or file-type check is made. A file
 * with no focused class is rejected.
 */
package com.telsaria.ampsbb.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributor
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteContributorModelType
import com.telsaria.ampjpb.ui.toolwindow.palette.PaletteModelResolveSession
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile

class RequestHandlingPaletteContributor : PaletteContributor {

    override fun accepts(session: PaletteModelResolveSession): Boolean {
        val psiFile = session.psiFile
        val psiClass = EditorUtils.getFocusedPsiClass(psiFile, session.editor) ?: return false
        return (BeanSearch.isController(psiClass)
            || psiClass.hasAnnotation("org.springframework.web.bind.annotation.ControllerAdvice"))
    }

    override fun findItems(session: PaletteModelResolveSession): List<Item> {
        return listOf(
            ExposeServiceMethodItem()
        )
    }

    override fun contributorType(): PaletteContributorModelType {
        return PaletteContributorModelType.OTHER
    }

    override fun updateOnPsiChange(psiFile: PsiFile, editor: Editor): Boolean {
        return super.updateOnPsiChange(psiFile, editor)
    }

    companion object {
        /**
         * Resolved from the message bundle once, when the companion is first initialized.
         */
        val REQUEST_HANDLING = SpringBundle.message("request.handling")
    }
}
