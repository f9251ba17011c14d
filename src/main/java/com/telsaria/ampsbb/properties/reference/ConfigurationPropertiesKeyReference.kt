/*
 * Resolves a property key through the Spring configuration-properties search. It looks the key up
 * in the element's resolve scope, then points to the property's getter or, failing that, its bean
 * class. Keys the search does not know resolve to null.
 */
package com.telsaria.ampsbb.properties.reference

import com.telsaria.ampsbb.properties.configuration.SpringConfigurationPropertiesSearch
import com.telsaria.ampsbb.properties.configuration.findBeanClass
import com.telsaria.ampsbb.properties.configuration.findGetter
import com.telsaria.ampsbb.properties.configuration.findProperty
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

/**
 * A soft reference from a configuration property key to where the property is declared: the
 * getter in its @ConfigurationProperties class, else that class; unresolved when the metadata
 * knows no such key.
 */
open class ConfigurationPropertiesKeyReference<T : PsiElement>(
    element: T,
    rangeInElement: TextRange,
    private val propertyKey: String
) : PsiReferenceBase<T>(element, rangeInElement, true) {

    /**
     * Returns null in two cases: the search knows no such key, or neither a getter nor a bean
     * class is found for it.
     */
    override fun resolve(): PsiElement? {
        // The key is looked up in the element's resolve scope, so only metadata visible from that
        // file's module and libraries counts.
        val property = SpringConfigurationPropertiesSearch.getInstance(element.project)
            .findProperty(element.resolveScope, propertyKey) ?: return null
        // The getter is preferred because it is the closer target; the class is the fallback, e.g.
        // for a property with no getter.
        return property.findGetter() ?: property.findBeanClass()
    }
}
