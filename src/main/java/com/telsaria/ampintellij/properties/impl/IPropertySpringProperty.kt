/*
 * Adapts a properties-file IProperty to SpringProperty, passing reads, writes and deletion
 * straight to the underlying property and its PSI element.
 */
package com.telsaria.ampintellij.properties.impl

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.intellij.lang.properties.IProperty
import com.intellij.psi.PsiElement

/**
 * A property of a .properties file.
 */
class IPropertySpringProperty(val property: IProperty) : SpringProperty {

    /**
     * A property without a key reports an empty string instead of null.
     */
    override val key: String
        get() = property.key ?: ""

    override val psiElement: PsiElement
        get() = property.psiElement

    override val isValid: Boolean
        get() = property.psiElement.isValid

    /**
     * A new PropertiesFileSource is built on each read. The result is null when the property
     * belongs to no file.
     */
    override val source: PropertySource?
        get() = property.propertiesFile?.let { PropertiesFileSource(it) }

    override var value: String
        get() = property.value ?: ""
        set(value) {
            // Writes the value through to the property in its file.
            property.setValue(value)
        }

    override fun delete() {
        property.psiElement.delete()
    }

    /**
     * Two wrappers are equal when they wrap equal IProperty objects, which matches hashCode.
     */
    override fun equals(other: Any?): Boolean = other is IPropertySpringProperty && other.property == property

    override fun hashCode(): Int = property.hashCode()
}
