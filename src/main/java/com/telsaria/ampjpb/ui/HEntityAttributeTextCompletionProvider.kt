/*
 * Drives completion in a text field that holds a dotted path. getPrefix limits what the platform
 * completes to the text after the last dot, and addCompletionVariants walks the earlier segments
 * to find the attribute list to offer.
 */
package com.telsaria.ampjpb.ui

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

/**
 * Completes an attribute path ("owner.address.city") of the entity whose FQN the supplier gives:
 * the part before the last dot is resolved attribute by attribute, the attributes of its type are offered.
 */
class HEntityAttributeTextCompletionProvider(val project: Project, val entityFqnSupplier: () -> String) :
    TextFieldCompletionProvider() {

    override fun getPrefix(currentTextPrefix: String): String = currentTextPrefix.substringAfterLast('.')

    override fun addCompletionVariants(text: String, offset: Int, prefix: String, result: CompletionResultSet) {
        val bean = PojoBeanSearch.getInstance(project).findPojoByQualifiedName(entityFqnSupplier()) ?: return
        // Transient attributes are left out at the root only; the attributes of nested entities
        // are offered unfiltered.
        var attributes = bean.allAttributes.filterNot { it.isTransient }
        // Only the text before the caret counts. For "owner.addr|" the path is "owner"; for "own|"
        // it is empty, and the root attributes are offered.
        val path = text.substring(0, offset).substringBeforeLast('.', "")
        if (path.isNotEmpty()) {
            for (name in path.split('.')) {
                // A segment that names no attribute, or whose type is not an Entity, ends
                // completion with no variants.
                val entity = attributes.find { it.name == name }?.type as? Entity ?: return
                attributes = entity.allAttributes
            }
        }
        result.addAllElements(attributes.map { LookupElementBuilder.create(it.name) })
    }
}
