/*
 * An auto-complete editor for an order-by property. It creates an OrderByCompletionProvider and,
 * when a property is bound, passes the provider the entity attribute that the item models.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.InspectorModelItem
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.attr.AttributeItem
import com.intellij.openapi.project.Project
import com.intellij.util.TextFieldCompletionProvider

class JpaOrderByEditor(project: Project) :
    JpaAutoCompleteEditor<TextFieldCompletionProvider>(project) {
    /**
     * This does nothing unless the item is an AttributeItem with a non-null model and the provider
     * is an OrderByCompletionProvider. A model of another type makes the cast throw.
     */
    override fun initProvider(
        provider: TextFieldCompletionProvider, propertyItem: InspectorModelItem<*, *>
    ) {
        (propertyItem as? AttributeItem)?.let { attrItem ->
            (attrItem.model as EntityAttributePsi?)?.let { (provider as? OrderByCompletionProvider)?.setAttribute(it) }
        }
    }

    override fun getCompletionProvider(): TextFieldCompletionProvider {
        return OrderByCompletionProvider()
    }
}
