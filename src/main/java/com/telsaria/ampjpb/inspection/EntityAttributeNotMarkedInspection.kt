/*
 * Flags fields of an entity class that look like associations or attributes with no mapping
 * annotation, as errors, and offers quick fixes. getProblemPsiElements runs every field through
 * doFilterField, which keeps only non-generic reference-typed fields that are not transient, carry
 * no mapping or user-audit annotation, have no mapping-annotated Java getter, and pass the
 * subclass's filterField. The type reference of each kept field is reported, and getFixes then
 * offers many-to-one, one-to-one or transient fixes keyed by the field's name.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.ed.annotation.attr.AbstractCardinalityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.SpringAnnotation
import com.telsaria.ampjpb.inspection.fix.MakeAttributeManyToOneFix
import com.telsaria.ampjpb.inspection.fix.MakeAttributeOneToOneFix
import com.telsaria.ampjpb.inspection.fix.MakeFieldTransientFix
import com.telsaria.ampjpb.util.getMemberTypeReference
import com.telsaria.ampjpb.util.haveOneOfAnnotations
import com.telsaria.ampjpb.util.module
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.java.JavaLanguage
import com.intellij.lang.jvm.JvmModifier
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.psi.util.PropertyUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.sourcePsiElement

abstract class EntityAttributeNotMarkedInspection : AbstractEntityAnnotationInspection() {

    /**
     * Last check in doFilterField, reached only after every built-in exclusion has passed, so
     * subclasses can only narrow the set of flagged fields.
     */
    protected abstract fun filterField(field: UField): Boolean

    override fun getProblemDescriptorMessage(): String {
        return MainResourceBundle.message("inspection.associationNotMarkedInspection")
    }

    override fun getProblemHighlightType(): ProblemHighlightType? {
        return ProblemHighlightType.GENERIC_ERROR
    }

    /**
     * Every class handed over by the base inspection is checked; the field filtering alone decides
     * what is reported.
     */
    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        return true
    }

    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        // Annotation names are resolved per project, so a class with no source PSI reports
        // nothing.
        val project = uClass.sourcePsi?.project ?: return emptyArray()
        val fields = uClass.fields.filter {
            doFilterField(it, project)
        }
        if (fields.isNotEmpty()) {
            // The highlight lands on the field's type reference; a field whose type reference has
            // no source PSI is silently dropped.
            return fields.mapNotNull { it.getMemberTypeReference()?.sourcePsi }.toTypedArray()
        }
        return PsiElement.EMPTY_ARRAY
    }

    fun doFilterField(field: UField, project: Project): Boolean {
        // Checks run in order and short-circuit, so the cast in the second check only happens once
        // the type is known to be a class type. Example: a List<Foo> field has one type argument
        // and is excluded, while an unannotated Foo field goes on to filterField.
        return field.type is PsiClassType //exclude primitive types
                && (field.type as PsiClassType).parameterCount == 0 //exclude type parameters
                && !field.isTransient() //exclude 'transient' fields
                && !field.haveOneOfAnnotations(getAssociationAnnotations(project, field.module())) //exclude fields with annotations
                && !field.haveOneOfAnnotations(getUserAuditAnnotations(project, field.module())) //exclude fields with createdBy, modifiedBy
                && !field.checkJavaGetters()
                && filterField(field)
    }

    private fun UField.isTransient(): Boolean {
        // Reads the Java transient modifier on the field's Java view.
        return (javaPsi as PsiField).hasModifier(JvmModifier.TRANSIENT)
    }

    private fun UField.checkJavaGetters(): Boolean {
        // Only Java sources are checked for getter annotations, so property-access mapping on a
        // Java getter counts as marked; for other languages this returns false.
        if (this.sourcePsiElement?.language is JavaLanguage) {
            val method = PropertyUtil.findGetterForField(sourcePsiElement as PsiField)
            // A field with no getter yields false and stays a candidate.
            return method?.hasOneOfAnnotations(getAssociationAnnotations(javaPsi!!.project, module()))
                    ?: false
        }
        return false
    }

    private fun PsiMember.hasOneOfAnnotations(fqns: List<String>): Boolean {
        // An annotation whose qualified name is null never matches, because the wanted names are
        // non-null.
        val existingFqns = this.annotations.map { it.qualifiedName }
        return fqns.any { existingFqns.contains(it) }
    }

    /**
     * Fields carrying these auditing annotations are excluded from reporting.
     */
    fun getUserAuditAnnotations(project: Project, module: Module?): List<String> {
        return listOf(SpringAnnotation.CreatedBy.getFqn(project, module),
                SpringAnnotation.LastModifiedBy.getFqn(project, module))
    }

    override fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix> {
        // Fixes need the name of the enclosing variable; if there is none, no fixes are offered.
        return psiElement.getUastParentOfType<UVariable>()?.name?.run {
            arrayOf(
                    MakeAttributeManyToOneFix(psiElement.project, this, psiElement),
                    MakeAttributeOneToOneFix(psiElement.project, this, psiElement),
                    MakeFieldTransientFix()
            )
        } ?: arrayOf()
    }

    companion object {
        /**
         * Any one of these on a field, or on its Java getter, counts as an explicit mapping. Names
         * are resolved per project and module, so the result depends on which persistence API the
         * module uses.
         */
        fun getAssociationAnnotations(project: Project, module: Module?): List<String> {
            return listOf(
                    project.getJpaFqn(module, JpaAttributeAnnotation.Embedded),
                    project.getJpaFqn(module, JpaAttributeAnnotation.EmbeddedId),
                    project.getJpaFqn(module, JpaAttributeAnnotation.Transient),
                    project.getJpaFqn(module, JpaAttributeAnnotation.Column),
                    project.getJpaFqn(module, JpaAttributeAnnotation.JoinColumn),
                    project.getJpaFqn(module, JpaAttributeAnnotation.JoinColumns),
                    project.getJpaFqn(module, JpaAttributeAnnotation.Basic),
                    project.getJpaFqn(module, JpaAttributeAnnotation.Convert)
            ) + AbstractCardinalityAnnotation.getCardinalityFqns(project, module)
        }
    }
}
