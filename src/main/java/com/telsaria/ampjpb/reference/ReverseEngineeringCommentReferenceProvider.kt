/*
 * Supplies clickable references inside comments that sit within a class. Each handler in a fixed
 * list is asked for the range of its label, and each range found becomes an ActionReference whose
 * navigation runs that handler's action on the comment and its class. Handlers that throw or find
 * nothing are skipped, so one comment may carry several actions or none.
 */
package com.telsaria.ampjpb.reference

import com.telsaria.ampjpb.reference.provider.JPsiReferenceProvider
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.util.ProcessingContext

class ReverseEngineeringCommentReferenceProvider : JPsiReferenceProvider() {
    companion object {
        /**
         * The order of this list sets the order of the returned references, and the same handler
         * instances serve every call.
         */
        private val commentHandlers = arrayOf(
                MigrateOtherColumnsHandler(),
                MappingJavaTypeHandler(),
                UncommentAsIsHandler(),
                RemoveColumnMappingHandler()
        )
    }

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        if (element is PsiComment) {
            // Comments outside a class get no references, because every handler's action needs the
            // entity class.
            val entityClass = element.getContainingClass() ?: return arrayOf()
            // time-limited sequence so that regex matching on the comment cannot run too long
            val commentText = StringUtil.newBombedCharSequence(element.text, 500)
            return commentHandlers.mapNotNull { ch ->
                val range = try {
                    // Any exception, including the one raised when the 500 ms limit runs out,
                    // drops only this handler's reference.
                    ch.getTextRange(commentText) } catch(e : Exception) { null }
                    range?.let { r ->
                        val text = r.subSequence(commentText).toString()
                        object : ActionReference(element, r, text) {
                            override fun navigate() {
                                ch.actionPerformed(element, entityClass)
                            }
                        }
                    }
            }.toTypedArray<PsiReference>()

        }
        return arrayOf()
    }

    /**
     * Reports that no element is accepted as a target.
     */
    override fun acceptsTarget(target: PsiElement) = false
}
