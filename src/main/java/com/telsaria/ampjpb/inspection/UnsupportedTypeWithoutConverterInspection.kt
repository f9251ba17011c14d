/*
 * Flags entity fields whose type has no supported persistence mapping and no converter, reporting
 * each one at its type reference. getProblemPsiElements runs every field of the class through
 * isUnsupportedField. That method is a chain of early exits: any rule that matches clears the
 * field, and only a field that passes every check is reported. The private helpers read the
 * transient modifier, the resolved type class, the ElementCollection annotation, type parameters
 * and the converter. The fixes create or choose a converter, or make the field transient.
 */
package com.telsaria.ampjpb.inspection

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.backend.ed.annotation.attr.AccessType
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.inspection.fix.ChoseConverterQuickFix
import com.telsaria.ampjpb.inspection.fix.CreateConverterFix
import com.telsaria.ampjpb.inspection.fix.MakeFieldTransientFix
import com.telsaria.ampjpb.model.ArrayDatatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.converter
import com.telsaria.ampjpb.util.getMemberTypeReference
import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.telsaria.ampjpb.util.isEntity
import com.telsaria.ampjpb.util.isSerializable
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiClass
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.lang.jvm.JvmModifier
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiArrayType
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiTypeParameter
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PropertyUtilBase
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.UVariable

class UnsupportedTypeWithoutConverterInspection : AbstractEntityAnnotationInspection() {

    /**
     * Collects the type reference of each unsupported field, drops fields whose reference has no
     * source element, and filters out zero-length elements so no empty range is reported.
     */
    override fun getProblemPsiElements(uClass: UClass): Array<PsiElement> {
        val project = uClass.javaPsi.project
        val fields = uClass.fields.filter { isUnsupportedField(it, project, uClass) }
        if (fields.isNotEmpty()) {
            return fields.mapNotNull { it.getMemberTypeReference()?.sourcePsi }
                    .filter { it.startOffset != it.endOffset }.toTypedArray()
        }

        return PsiElement.EMPTY_ARRAY
    }

    private fun isUnsupportedField(uField: UField, project: Project, uClass: UClass): Boolean {

        // A field without a type reference is never reported.
        val fieldType = uField.typeReference?.type ?: return false
        val pc = (fieldType as? PsiClassReferenceType)?.resolve()
        // True only when the type resolves to an enum class; an unresolved type gives false.
        val isFieldType = pc?.isEnum ?: false
        val attrsPsi = uField.javaPsi as? PsiField
        // Stays null when the field's Java PSI is not a PsiField, which skips the array check
        // further down.
        val type = attrsPsi?.let { EntityAttributePsi.getInstance(it).type }

        // Static fields, enums, strict basic datatypes and fields with the transient modifier are
        // all cleared here.
        if (uField.isStatic || isFieldType ||
                Datatypes.BasicDatatype.getInstanceStrict(fieldType) != null || isTransient(uField)) {
            return false
        }

        // Compares the type's direct supertypes by their fully qualified text.
        if (fieldType.superTypes.any { it.equalsToText("java.io.Serializable") }) {
            return false
        }

        // Any parameterized class type is skipped, for example List<String>, whose parameterCount
        // is 1.
        val pcType = (uField as? UVariable)?.type as? PsiClassType
        if ((pcType?.parameterCount ?: 0) != 0) {
            return false
        }

        // True when none of the listed relationship, embedding, Lob or Transient annotations is
        // present; each name is resolved through getFqn for the project and the class's module.
        val notStatic = listOf(
                JpaAttributeAnnotation.ManyToMany,
                JpaAttributeAnnotation.ManyToOne,
                JpaAttributeAnnotation.OneToMany,
                JpaAttributeAnnotation.OneToOne,
                JpaAttributeAnnotation.EmbeddedId,
                JpaAttributeAnnotation.Embedded,
                JpaAttributeAnnotation.Lob,
                JpaAttributeAnnotation.Transient
        ).none { uField.findAnnotation(it.getFqn(project, uClass.module())) != null }
        // The field is cleared if it has a listed annotation, a Hibernate Type annotation, a
        // converter, an entity type, or a type-parameter type.
        if (!notStatic ||
                uField.findAnnotation("org.hibernate.annotations.Type") != null ||
                uField.getConverter() != null ||
                isEntityOrEmbedded(uField) ||
                isHaveGenericType(uField)) {
            return false
        }

        // An array field under ElementCollection is accepted as mapped.
        if (isElementCollection(uField) && (uField.typeReference?.type is PsiArrayType)) {
            return false
        }

        // For an array datatype, the element type is looked up by its fqn across all project and
        // library scope.
        if (type is ArrayDatatype) {
            val internalClassType = PsiClassType.getTypeByName(
                    type.targetType.fqn,
                    project,
                    GlobalSearchScope.allScope(project))
            // only a resolved, non-serializable element type is reported
            if (internalClassType.toPsiClass()?.isSerializable()?.not() != true) {
                return false
            }
        }

        return true
    }

    /**
     * Assumes javaPsi is a PsiField, because the cast is not checked.
     */
    private fun isTransient(uField: UField): Boolean {
        val field = uField.javaPsi as PsiField
        return field.hasModifier(JvmModifier.TRANSIENT)
    }

    /**
     * Returns true only when the resolved class is an entity; an unresolved type gives false.
     */
    private fun isEntityOrEmbedded(uField: UField): Boolean {
        val type = uField.typeReference?.type
        val attrClass = (type as? PsiClassReferenceType)?.resolve() ?: return false
        return attrClass.isEntity
    }

    /**
     * Reads the annotation from sourcePsi and gives false when that is not a PsiMember.
     */
    private fun isElementCollection(uField: UField): Boolean {
        val member = uField.sourcePsi as? PsiMember ?: return false
        return member.hasOneOfAnnotations(
                JpaAttributeAnnotation.ElementCollection.getFqn(member.project, uField.module()))
    }

    /**
     * True when the declared type resolves to a type parameter, for example a field of type T in a
     * generic class.
     */
    private fun isHaveGenericType(field: UField): Boolean {
        return (field.javaPsi as? PsiField)?.type.let { it as? PsiClassReferenceType }?.resolve() is PsiTypeParameter
    }

    override fun getProblemDescriptorMessage(): String {
        return MainResourceBundle.message("inspection.missingConverter")
    }

    /**
     * The same three fixes are offered for every class and element.
     */
    override fun getFixes(entityClass: UClass, psiElement: PsiElement): Array<LocalQuickFix?> {
        return arrayOf(
                CreateConverterFix(),
                MakeFieldTransientFix(),
                ChoseConverterQuickFix()
        )
    }

    override fun isInspectionAvailable(file: PsiFile): Boolean {
        // The inspection is off whenever HProjectUtils reports an ultimate subscription.
        return !HProjectUtils.hasUltimateSubscription() && super.isInspectionAvailable(file)
    }

    override fun isApplyInspection(psiClass: PsiClass): Boolean {
        // Every class is eligible, so all filtering happens field by field.
        return true
    }

    /**
     * Under PROPERTY access the converter is read from the getter, and a missing getter gives
     * null; otherwise it is read from the field itself.
     */
    private fun UField.getConverter(): CustomTypeModel? {
        val attributePsi = this.javaPsi as? PsiField ?: return null

        val accessType = AccessType.getAccessType(attributePsi)
        return if (accessType == AccessType.PROPERTY) {

            val getter = PropertyUtilBase.findGetterForField(attributePsi) ?: return null
            (getter as PsiMember).converter
        } else {

            (attributePsi as PsiMember).converter
        }
    }
}
