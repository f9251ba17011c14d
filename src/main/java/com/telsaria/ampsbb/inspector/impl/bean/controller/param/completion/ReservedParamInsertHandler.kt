/*
 * Lets a completion item add a reserved parameter to a request handler method once the user picks
 * it. The handler is built with a smart pointer to the method and a descriptor. When the item is
 * chosen, it resolves the pointer and records a "reserved_param" analytics event tagged with the
 * provider's class name. It then hands the method to the descriptor's provider to write. If the
 * method no longer resolves, it shows an error hint instead.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.param.completion

import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.telsaria.ampsbb.inspector.impl.bean.controller.param.wizard.EndpointReservedParamDescriptor
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPsiElementPointer

class ReservedParamInsertHandler(private val injectionTargetMethodPointer: SmartPsiElementPointer<PsiMethod>,
                                 private val paramDescriptor: EndpointReservedParamDescriptor) : InsertHandler<LookupElement> {

    override fun handleInsert(context: InsertionContext, item: LookupElement) {
        // Commits the document first so the PSI reflects the text the lookup just inserted before
        // the pointer is resolved and the method is edited.
        PsiDocumentManager.getInstance(context.project).commitDocument(context.document)
        val injectionTargetMethod = injectionTargetMethodPointer.element

        if (injectionTargetMethod == null) {
            HintManager.getInstance().showErrorHint(
                context.editor, "Can not perform completion: target method is not found."
            )
            return
        }

        Event.registerCodeCompletion(
            completionId = CompletionId("reserved_param"),
            insertionContext = context,
            properties = *arrayOf("provider_class" to paramDescriptor.provider::class.qualifiedName)
        )

        paramDescriptor.provider.write(injectionTargetMethod)

        // Commits again so every document and its PSI agree after the provider's write.
        PsiDocumentManager.getInstance(context.project).commitAllDocuments()
    }
}
