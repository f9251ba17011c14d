/*
 * Finds JPA index and unique-constraint entries inside a Kotlin table annotation and turns them
 * into Index values. The model's annotation pointer is unwrapped from its light wrapper to the
 * Kotlin annotation entry. The "indexes" array is then searched for a call whose name argument
 * equals the model's index name, and "uniqueConstraints" is searched only if that fails. The PSI
 * lookup and the parse use the same order, so an index wins over a constraint with the same name.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampjpb.backend.kotlin.findArgument
import com.telsaria.ampjpb.backend.kotlin.findDeclaredBooleanArgument
import com.telsaria.ampjpb.backend.kotlin.findDeclaredStringArgument
import com.telsaria.ampjpb.backend.kotlin.findDeclaredStringArrayArgument
import com.telsaria.ampjpb.model.Index
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.EntityInspectorIndexModel
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.IndexModelParser
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.asJava.elements.KtLightAnnotationForSourceEntry
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtCollectionLiteralExpression

class KtIndexParser : IndexModelParser() {
    override fun getPsiElement(model: EntityInspectorIndexModel): PsiElement? =
        getConstructorCall(model)
    override fun parseIndex(model: EntityInspectorIndexModel): Index? =
        getIndexOrConstraint(model)

    private fun getIndexOrConstraint(model: EntityInspectorIndexModel): Index? {
        // Annotations not backed by a Kotlin source entry give null, so only annotations written
        // in Kotlin source can be parsed.
        val annotation = (model.annotationPointer.element as? KtLightAnnotationForSourceEntry)
            ?.kotlinOrigin as? KtAnnotationEntry ?: return null

        getConstructorCall(annotation, model.indexName, "indexes")?.let { call ->
            val columnList = call.findDeclaredStringArgument("columnList")
            // columnList is one comma-separated string, so "a, b" becomes [a, b]. A missing
            // argument gives no columns, and LinkedHashSet keeps the written order while dropping
            // repeated names.
            val columns = columnList?.split(',')?.map { it.trim() } ?: emptyList()

            // The last flag is false for entries from "indexes" and true for entries from
            // "uniqueConstraints".
            return Index(
                model.indexName,
                LinkedHashSet(columns),
                call.findDeclaredBooleanArgument("unique") ?: false,
                false
            )
        }

        // This point is reached only when no index matched. Columns then come from the columnNames
        // array, and the two flags are the reverse of the index case.
        val constructorCall = getConstructorCall(annotation, model.indexName, "uniqueConstraints") ?: return null
        return Index(
            model.indexName,
            LinkedHashSet(constructorCall.findDeclaredStringArrayArgument("columnNames")),
            false,
            true
        )
    }

    /**
     * Returns null when the category argument is absent or is not a collection literal such as
     * [Index(...), ...]. Otherwise it returns the first inner call whose declared name equals
     * indexName.
     */
    private fun getConstructorCall(
        annotation: KtAnnotationEntry,
        indexName: String,
        category: String
    ): KtCallExpression? =
        (annotation.findArgument(category)?.getArgumentExpression() ?: return null)
            .let { jpaIndexListLiteral ->
                (jpaIndexListLiteral as? KtCollectionLiteralExpression ?: return null)
                    .getInnerExpressions()
                    .find { it is KtCallExpression && it.findDeclaredStringArgument("name") == indexName }
                    as? KtCallExpression
            }

    /**
     * Used for navigation. It uses the same unwrapping and search order as getIndexOrConstraint,
     * so the element shown is the one that was parsed.
     */
    private fun getConstructorCall(model: EntityInspectorIndexModel): KtCallExpression? {
        val annotation = (model.annotationPointer.element as? KtLightAnnotationForSourceEntry)
            ?.kotlinOrigin as? KtAnnotationEntry ?: return null
        return getConstructorCall(annotation, model.indexName, "indexes")
            ?: getConstructorCall(annotation, model.indexName, "uniqueConstraints")
    }
}
