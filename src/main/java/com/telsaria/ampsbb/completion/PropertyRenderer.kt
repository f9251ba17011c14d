/*
 * Sets how a configuration property's completion item looks in the lookup list, reading the
 * property from the lookup element's object.
 */
package com.telsaria.ampsbb.completion

import com.telsaria.ampsbb.properties.configuration.ConfigurationProperty
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.codeInsight.lookup.LookupElementRenderer
import com.intellij.icons.AllIcons
import com.intellij.openapi.util.text.StringUtil

/**
 * Renders a configuration property in key completion: the key as it will be inserted, the short
 * name of its type on the right, its default value greyed after it, and struck out when the
 * property is deprecated.
 */
class PropertyRenderer : LookupElementRenderer<LookupElement>() {

    override fun renderElement(element: LookupElement, presentation: LookupElementPresentation) {
        presentation.itemText = element.lookupString
        presentation.icon = AllIcons.Nodes.Property
        // Items that are not backed by a ConfigurationProperty keep only the lookup string and the
        // property icon.
        val property = element.`object` as? ConfigurationProperty ?: return
        // Generic arguments are cut off before the short name is taken, so
        // java.util.List<java.lang.String> shows as List.
        property.type?.let { presentation.typeText = StringUtil.getShortName(it.substringBefore('<')) }
        // Passing true to setTailText draws the default value greyed, for example " = 8080".
        property.defaultValue?.let { presentation.setTailText(" = $it", true) }
        presentation.isStrikeout = property.deprecated
    }
}
