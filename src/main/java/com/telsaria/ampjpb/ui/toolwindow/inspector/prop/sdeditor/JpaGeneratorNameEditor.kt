/*
 * Offers every generator the project knows as autocompletion items for an entity attribute, each
 * built from the generator's name and sequence name; the entity argument is ignored.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampjpb.complition.JpbLookupElements
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.project.Project

class JpaGeneratorNameEditor(project: Project) : JpaEntityAttributeAutocompletionEditor(project) {

    override fun getAutocompletionItems(entityPsi: EntityPsi?): List<LookupElementBuilder> =
            EntityUtil.getAllGenerators(project).map { JpbLookupElements.element(it.name, it.sequenceName) }
}
