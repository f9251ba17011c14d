/*
 * Suggests schema names for an entity-attribute editor, drawing on every schema found in the
 * project.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project

class JpaSchemaEditor(project: Project) : JpaEntityAttributeAutocompletionEditor(project) {
    override fun getAutocompletionItems(entityPsi: EntityPsi?): List<LookupElementBuilder> {
        val result = arrayListOf<LookupElementBuilder>()
        // Each schema comes with a list of class names. Schemas whose list already holds this
        // entity's class are skipped. The rest are offered with their class names joined by
        // commas.
        for ((s, strings) in EntityUtil.getAllSchemas(project)) {
            if (strings.contains(entityPsi?.className).not()) {
                result += JpbLookupElements.element(s, strings.joinToString(", "))
            }
        }
        return result
    }
}
