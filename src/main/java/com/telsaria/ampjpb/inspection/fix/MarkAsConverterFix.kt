/*
 * Quick fix that adds the JPA Converter annotation to the class enclosing the problem element. The
 * annotation's fully qualified name comes from JpaClass.Converter for that class's module, and
 * AnnotationAppender inserts it. The preview is empty.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaClass
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType

class MarkAsConverterFix : AmplicodeLocalQuickFix {

    override fun getFamilyName(): String =
        EntityResourceBundle.message("addJpaConverterAnnotation.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val annotationAppender = AnnotationAppender.getInstance(descriptor.psiElement)
        // Without an enclosing class the fix returns before anything is appended.
        val uClass = descriptor.psiElement.getUastParentOfType<UClass>(UClass::class.java) ?: return
        // If no appender is found for the element, the ?. call skips the append and the fix makes
        // no change.
        annotationAppender?.append(uClass, arrayOf(AnnotationInfo(JpaClass.Converter.getFqn(project, uClass.module()))))
    }

    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY

}
