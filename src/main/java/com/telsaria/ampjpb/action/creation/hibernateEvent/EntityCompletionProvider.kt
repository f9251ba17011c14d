/*
 * Completes entity class names for event fields, decorating each suggestion with the entity's icon
 * and package.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.ui.EventCompletionProvider
import com.telsaria.ampjpb.util.JpbUiUtil
import javax.swing.Icon

class EntityCompletionProvider(
    private val variants: List<Entity>,
    isMultiselect: Boolean
) : EventCompletionProvider(variants.map {it.className}, isMultiselect) {

    override fun getIcon(item: String): Icon? {
        // Lookup is by class name and the first match wins; an unknown name gets no icon.
        val entity = variants.firstOrNull { it.className == item } ?: return null
        return JpbUiUtil.getIconForEntity(entity)

    }

    // The tail is a space and then the package name, for example " com.shop.model" for Order; with
    // no matching entity the null package is concatenated as text.
    override fun getTailText(item: String): String {
        val entity = variants.firstOrNull { it.className == item }
        return " " + entity?.packageName
    }
}
