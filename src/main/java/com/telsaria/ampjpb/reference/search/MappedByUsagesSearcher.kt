/*
 * When usages of a relationship field on an owning entity are searched, this also reports the
 * mappedBy strings that point back to it. execute turns the searched element into a UAST field,
 * checks that it carries a cardinality annotation and resolves the attribute's entity type. It
 * then keeps that entity's non-owner attributes whose type is the field's class and whose mappedBy
 * equals the field name. getReferencesFromAttribute pulls the references out of each one's
 * mappedBy value for the consumer, all inside one read action.
 */
package com.telsaria.ampjpb.reference.search

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.PsiReference
import com.intellij.psi.search.searches.ReferencesSearch.SearchParameters
import com.intellij.util.Processor
import com.intellij.util.QueryExecutor
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.getUastParentOfType
import org.jetbrains.uast.toUElement

internal class MappedByUsagesSearcher : QueryExecutor<PsiReference, SearchParameters> {

    override fun execute(queryParameters: SearchParameters, consumer: Processor<in PsiReference>): Boolean {
        ReadAction.run<Throwable> {
            val uElement = queryParameters.elementToSearch.navigationElement.toUElement() as? UField
            val field = uElement ?: return@run
            // Check that the field carries a relationship annotation
            val annotationFqns = EntityAttribute.Cardinality.values()
                .map { it.getFqn(queryParameters.project, field.module()) }
            // Annotation names are resolved per project and module, so a field with none of them
            // is not a relationship and yields nothing.
            val isFieldAttribute = field.uAnnotations.any { it.qualifiedName in annotationFqns }
            if (!isFieldAttribute) {
                return@run
            }
            // Check attribute's psi is field
            val psiField = field.javaPsi as? PsiField ?: return@run
            val psiAttribute = EntityAttributePsi.getInstance(psiField)
            val fieldClass = field.getUastParentOfType<UClass>(strict = false) ?: return@run
            val fieldClassFqn = fieldClass.qualifiedName ?: return@run

            val value = psiAttribute.getType(false)
            // If the field's type does not resolve to an entity, there is no inverse side to
            // search.
            val datatypeEntity = value as? EntityPsi ?: return@run

            // Get the inverse-side attributes of the target entity that are mapped by the current field
            val manesAttributes = datatypeEntity.allAttributes
                .filter { it.isOwner.not() && it.type.fqn == fieldClassFqn && it.mappedBy == psiField.name }

            manesAttributes
                .flatMap { getReferencesFromAttribute(it.psiElement as PsiModifierListOwner) }
                .forEach { consumer.process(it) }
        }

        // Always true, so this searcher never stops the overall search, even when it found
        // nothing.
        return true
    }

    private fun getReferencesFromAttribute(attribute: PsiModifierListOwner): List<PsiReference> {
        return attribute.run ann@{
            // Cardinality values are tried in declaration order and the first annotation present
            // wins; an attribute without any gives no references.
            val ann = EntityAttribute.Cardinality.values()
                .mapNotNull { attr -> getAnnotation(attr.getFqn(project, attribute.module())) }
                .firstOrNull()
                ?: return@ann emptyList()

            // A missing mappedBy value, or one with no references, falls through to the outer
            // elvis and becomes an empty list.
            ann.findAttributeValue("mappedBy")
                ?.let { it.references?.toList() }
        } ?: emptyList()
    }
}
