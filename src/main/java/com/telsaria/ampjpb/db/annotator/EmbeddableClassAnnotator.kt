/*
 * Marks an error on an EmbeddedId member whose type resolves to a class that is not serializable,
 * and offers a fix that makes that class serializable. Elements are skipped when their module is
 * disposed or the project counts as Hibernate 6. They are also skipped when the declaration lacks
 * the EmbeddedId annotation or when the member type does not resolve to a class.
 */
package com.telsaria.ampjpb.db.annotator

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.inspection.fix.MakeEmbeddableEntitySerializableFix
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getMemberTypeReference
import com.telsaria.ampjpb.util.isSerializable
import com.telsaria.ampjpb.util.module
import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

class EmbeddableClassAnnotator : Annotator {

    override fun annotate(element: PsiElement, holder: AnnotationHolder) {
        val module = element.module()

        // A null module passes this check and processing continues.
        if (module?.isDisposed == true) return

        if (HProjectUtils.isHibernate6Project(element.project, module)) return

        val uDecl = (element.toUElement() as? UDeclaration) ?: return
        val project = element.project

        // The annotation name is resolved per project and module through getJpaFqn, so the
        // namespace used matches that module's setup.
        uDecl.findAnnotation(getJpaFqn(project, module, JpaAttributeAnnotation.EmbeddedId)) ?: return
        val member = uDecl.getMemberTypeReference() ?: return
        val psiClassType = member.type as? PsiClassType ?: return
        val member_ = psiClassType.resolve() ?: return

        // The highlight covers the member's type reference rather than the whole declaration; this
        // line requires a non-null source PSI.
        val range = member.sourcePsi!!.textRange

        if (member_.isSerializable()) return

        val annotationBuilder = holder.newAnnotation(HighlightSeverity.ERROR, "")
            .range(range)

        val inspectionManager = InspectionManager.getInstance(element.project)
        val problemDescriptor = inspectionManager.createProblemDescriptor(
            member.sourcePsi!!,
            "",
            true,
            LocalQuickFix.EMPTY_ARRAY,
            ProblemHighlightType.INFORMATION
        )

        // The fix receives the resolved class's name; a null name becomes the text "null" through
        // toString.
        annotationBuilder.newLocalQuickFix(
            MakeEmbeddableEntitySerializableFix(member_.name.toString()),
            problemDescriptor
        )
            .range(range)
            .registerFix()

        annotationBuilder.create()
    }
}
