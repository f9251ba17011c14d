/*
 * Quick fix that makes the class behind a type reference serializable and gives it a
 * serialVersionUID. It runs in a write action and resolves the type at the problem element to a
 * PsiClass through UAST. It then hands that class to EntityWriter, first for the serializable
 * parent and then, if needed, for the UID field. The preview is empty.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.application.WriteActionAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import org.jetbrains.uast.UTypeReferenceExpression
import org.jetbrains.uast.toUElement

class MakeEmbeddableEntitySerializableFix(
    val className: String
) : AmplicodeLocalQuickFix, WriteActionAware {

    override fun startInWriteAction(): Boolean = true

    override fun getFamilyName(): String {
        // Question marks are stripped, so a nullable Kotlin type name such as Foo? is shown as
        // Foo.
        return EntityResourceBundle.message("makeCompositeClassSerializable.fix", className.replace("?", ""))
    }

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val writer = EntityWriter.getInstance(descriptor.psiElement)
        val element = descriptor.psiElement.toUElement()
        if (element is UTypeReferenceExpression) {
            // A type that is not a class type, or that does not resolve, ends the fix with no
            // change.
            val pc = (element.type as? PsiClassType)?.resolve() ?: return
            writer.addSerializableParentIfNeeded(pc)
            // The search includes inherited fields, so a serialVersionUID declared in a superclass
            // counts, and no new one is added.
            if (pc.findFieldByName("serialVersionUID", true) == null) {
                writer.addSerialVersionUID(pc)
            }
        }
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY
}
