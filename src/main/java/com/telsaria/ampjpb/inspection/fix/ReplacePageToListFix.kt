/*
 * Quick fix that rewrites a method's declared return type by swapping its Page type for the List
 * wrapper type. It finds the method from the highlighted element, edits the return type text, and
 * hands the result to TemplateHelper for the change. Any missing piece ends the fix silently.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class ReplacePageToListFix(private val presentableType: String) : AmplicodeLocalQuickFix {

    /**
     * Only the first "Page" in the shown type is swapped, so "Page<Owner>" is shown as
     * "List<Owner>".
     */
    override fun getFamilyName(): String = EntityResourceBundle.message(
        "replacePageToList.fix",
        presentableType, presentableType.replaceFirst("Page", "List")
    )

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val psiElement = descriptor.psiElement ?: return
        // The method is looked up from the parent of the highlighted element, not from the element
        // itself.
        val uMethod = psiElement.parent.toUElement(UMethod::class.java) ?: return
        val type = uMethod.returnType?.canonicalText ?: return
        val typePage = uMethod.returnTypeReference?.qualifiedName ?: return
        val typeList = RepositoryMethodModel.WrapType.List.fqn
        // replaceFirst keeps any generic arguments. For "a.Page<b.Owner>" with qualified name
        // "a.Page", the new type is the List qualified name followed by "<b.Owner>".
        TemplateHelper.getInstance(psiElement)?.changeMethodReturnType(uMethod.javaPsi, type.replaceFirst(typePage, typeList))
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo {
        // An empty preview is returned, so no before/after diff is shown.
        return IntentionPreviewInfo.EMPTY
    }
}
