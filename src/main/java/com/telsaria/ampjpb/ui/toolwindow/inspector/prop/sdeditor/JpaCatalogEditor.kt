/*
 * Supplies completion items for a catalog name, drawn from every catalog in the project, each
 * shown with the comma-joined names recorded under it.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project

class JpaCatalogEditor(project: Project) : JpaEntityAttributeAutocompletionEditor(project) {

    override fun getAutocompletionItems(entityPsi: EntityPsi?): List<LookupElementBuilder> {
        val result = mutableListOf<LookupElementBuilder>()
        for ((key, value) in EntityUtil.getAllCatalogs(project)) {
            // Skips catalogs that already list the edited entity's class name; with no entity, it
            // looks for null instead.
            if (value.contains(entityPsi?.className)) continue

            result += JpbLookupElements.element(key, value.joinToString(", "))
        }
        return result
    }
}
