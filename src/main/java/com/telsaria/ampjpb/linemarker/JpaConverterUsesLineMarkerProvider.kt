/*
 * Gives entity fields a gutter icon that navigates to the converter or Hibernate custom type
 * applied to them implicitly. Each identifier is mapped to its enclosing UAST field, de-duplicated
 * and passed to getInfo. getInfo rejects unsuitable fields, then reads the converter resolved for
 * the field's attribute. It labels the marker by whether that converter is a named Hibernate
 * custom type or a JPA converter.
 */
package com.telsaria.ampjpb.linemarker

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.indexing.HibernateCustomTypeModel
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import org.jetbrains.uast.UField
import org.jetbrains.uast.getUParentForIdentifier
import org.jetbrains.uast.sourcePsiElement

class JpaConverterUsesLineMarkerProvider : JpaLineMarkerProvider() {

    override fun doCollectSlowLineMarkers(elements: List<PsiElement>,
                                          result: MutableCollection<in LineMarkerInfo<*>>,
                                          project: Project) {
        result.addAll(
                elements.map { getUParentForIdentifier(it) }
                        .filterIsInstance<UField>()
                        .distinct()
                        .mapNotNull { getInfo(it) }
        )
    }

    private fun getInfo(uField: UField): LineMarkerInfo<*>? {
        // Fields declared directly in a file, static fields and invalid PSI are skipped before any
        // model lookup.
        if (uField.sourcePsiElement?.parent is PsiFile || uField.isStatic || !uField.isPsiValid) {
            return null
        }

        val project = uField.javaPsi?.project ?: return null

        // Only fields whose containing class is an entity qualify.
        if (!EntityUtil.isEntity(uField.javaPsi.getContainingClass())) return null

        val convert = uField.findAnnotation(JpaAttributeAnnotation.Convert.getFqn(project, uField.module()))

        // Without the subscription, fields annotated with Hibernate @Type are never marked.
        if (!HProjectUtils.hasUltimateSubscription() && uField.findAnnotation("org.hibernate.annotations.Type") != null) return null

        // A field with an explicit @Convert gets no marker here, so markers appear only for
        // converters applied without it.
        if (convert != null)
            return null

        val convertInfo = EntityAttributePsi.getInstance(uField.javaPsi as? PsiMember).converter
                ?: return null

        val name: String
        val typeClass: PsiClass
        // A Hibernate custom type needs a non-null name; without one, the model can still qualify
        // only through the JpaConverterModel branch.
        if (convertInfo is HibernateCustomTypeModel && convertInfo.name != null) {
            name = "Hibernate custom type"
            typeClass = convertInfo.typeClass ?: return null
        } else if (convertInfo is JpaConverterModel) {
            name = "JPA converter"
            typeClass = convertInfo.typeClass ?: return null
        } else return null

        // The marker sits on the field's identifier and targets the converter's type class, with a
        // label such as "Navigate to JPA converter".
        return SimpleLineMarker.create(uField.uastAnchor?.sourcePsi,
                typeClass,
                JpaIcons.Jpa.JpaConverter12,
                "Navigate to $name")
    }

}
