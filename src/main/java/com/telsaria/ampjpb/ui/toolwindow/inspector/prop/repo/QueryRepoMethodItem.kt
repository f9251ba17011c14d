/*
 * Inspector entry for a repository method's query that offers a single button instead of an
 * editable value. When the method's type is Query, the button reads navigate and jumps to the
 * @Query annotation's value. Otherwise it reads extract... and runs
 * ExtractAndConfigureJpqlQueryIntention on the method. The caption is computed through the
 * precompute delegate from the same type check.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute

import com.telsaria.ampjpb.intention.ExtractAndConfigureJpqlQueryIntention
import com.telsaria.ampjpb.model.RepositoryMethod
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.SdObjectModelItem
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.util.PsiNavigateUtil

class QueryRepoMethodItem(method: RepositoryMethodPsi) : RepositoryMethodItem<Any>(method), SdObjectModelItem {

    private val editBtnCaptionText: String by precompute { computeEditBtnCaption() }

    override fun getName(): String {
        return EntityResourceBundle.message("query")
    }

    /**
     * The entry holds no value, so reading yields null and setValue_ ignores its input.
     */
    override fun doGetValue(): String? {
        return null
    }

    override fun setValue_(value: Any?) {
    }

    override fun getEditBtnCaption(): String {
        return editBtnCaptionText
    }

    private fun computeEditBtnCaption(): String {
        // Must not throw; an unresolvable type falls back to the "extract..." caption.
        val type: RepositoryMethod.MethodType? = try {
            model.type
        } catch (e: Exception) {
            // Platform control-flow exceptions such as cancellation must keep propagating, so only
            // other failures fall back to the extract caption.
            if (e is ControlFlowException) throw e
            null
        }
        return if (type == RepositoryMethod.MethodType.Query) {
            "navigate"
        } else {
            "extract..."
        }
    }

    override fun actionPerformed(): Any? {
        // The type is read afresh on each click rather than taken from the caption, and here it is
        // not wrapped in a try.
        val type: RepositoryMethod.MethodType = model.type
        if (type == RepositoryMethod.MethodType.Query) {
            navigateToQueryValue()
        } else {
            val intention = ExtractAndConfigureJpqlQueryIntention()
            intention.invoke(model)
        }
        return null
    }

    private fun navigateToQueryValue() {
        // With no @Query annotation nothing happens; without a value attribute the editor goes to
        // the annotation itself.
        val annotation = AnnotationUtil.findAnnotation(model.psiMethod, "org.springframework.data.jpa.repository.Query") ?: return
        val memberValue = annotation.findAttributeValue("value") ?: annotation
        PsiNavigateUtil.navigate(memberValue)
    }
}
