/*
 * Adds Lombok's ToString.Exclude annotation to each field of an entity class that is fetched
 * lazily and does not already carry it. The class is held through a UAST smart pointer and looked
 * up again when the fix runs. Each field's fetch type comes from the shared entity attribute
 * cache. An annotation appender writes the new annotations.
 */
package com.telsaria.ampjpb.inspection.fix.lombok

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.inspection.fix.AmplicodeLocalQuickFix
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeCacheProvider
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMember
import com.intellij.uast.UastSmartPointer
import org.jetbrains.uast.UClass

open class ExcludeLazyFieldsFix(
    uClass: UClass
) : AmplicodeLocalQuickFix {

    /**
     * The smart pointer lets the class be found again after the file is reparsed; if the class no
     * longer exists, element is null and the fix does nothing.
     */
    private val classPointer = UastSmartPointer(uClass, UClass::class.java)

    override fun getFamilyName() = EntityResourceBundle.message("excludeLazyFields.fix")

    override fun doApplyFix(project: Project, descriptor: ProblemDescriptor) {
        val uClass = classPointer.element ?: return
        // The same single-entry info array is passed to the appender for every matching field.
        val infos = arrayOf(AnnotationInfo(LOMBOK_TO_STRING_EXCLUDE_FQN))

        val cacheProvider = EntityAttributeCacheProvider.getInstance(uClass.javaPsi.project)
        // The appender may be null; in that case the safe call below skips every field, so nothing
        // is annotated.
        val annotationAppender = AnnotationAppender.getInstance(descriptor.psiElement)
        // Fields that already carry ToString.Exclude are skipped, so no annotation is added twice;
        // a field whose Java PSI is not a PsiMember is passed to getFetchType as null.
        uClass.fields
            .filter { field ->
                field.findAnnotation(LOMBOK_TO_STRING_EXCLUDE_FQN) == null
                        && cacheProvider.getFetchType(field.javaPsi as? PsiMember) == EntityAttribute.FetchType.LAZY
            }
            .forEach { field -> annotationAppender?.append(field, infos) }
    }

    /**
     * No preview diff is produced for this fix.
     */
    override fun generatePreview(project: Project, previewDescriptor: ProblemDescriptor): IntentionPreviewInfo =
        IntentionPreviewInfo.EMPTY
}
