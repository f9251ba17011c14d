/*
 * generateDoc ignores the resolved element and works from the element under the caret. The
 * subclass turns that element into a key element and a full key. The key is then looked up with
 * SpringConfigurationPropertiesSearch within the key element's resolve scope, and the property
 * found is rendered as HTML. A missing key element or an unknown key gives null, so no
 * documentation is shown.
 */
package com.telsaria.ampsbb.properties

import com.telsaria.ampsbb.properties.configuration.ConfigurationProperty
import com.telsaria.ampsbb.properties.configuration.SpringConfigurationPropertiesSearch
import com.telsaria.ampsbb.properties.configuration.findProperty
import com.intellij.lang.documentation.AbstractDocumentationProvider
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement

/**
 * Documentation of a Spring configuration property key, taken from the configuration metadata:
 * the full key, its type, default value, deprecation and description. Subclasses find the key
 * element under the caret for their file format and give its full dotted key.
 */
abstract class ConfigurationPropertiesDocumentationProvider<T : PsiElement> : AbstractDocumentationProvider() {

    /**
     * The key element for the element under the caret, or null when it is not in a key.
     */
    abstract fun extractOriginalElement(originalElement: PsiElement?): T?

    abstract fun getPropertyFullKey(extractedOriginalElement: T): String

    override fun generateDoc(element: PsiElement?, originalElement: PsiElement?): String? {
        val keyElement = extractOriginalElement(originalElement) ?: return null
        val key = getPropertyFullKey(keyElement)
        val property = SpringConfigurationPropertiesSearch.getInstance(keyElement.project)
            .findProperty(keyElement.resolveScope, key) ?: return null
        return render(property)
    }

    private fun render(property: ConfigurationProperty): String = buildString {
        // Example: name "server.port", type "java.lang.Integer", default 8080 and no other data
        // render as <b>server.port</b><br>java.lang.Integer<br>Default: 8080.
        append("<b>").append(StringUtil.escapeXmlEntities(property.name)).append("</b>")
        property.type?.let { append("<br>").append(StringUtil.escapeXmlEntities(it)) }
        property.defaultValue?.let { append("<br>Default: ").append(StringUtil.escapeXmlEntities(it.toString())) }
        if (property.deprecated) {
            append("<br><b>Deprecated</b>")
            // The deprecation text is shown only when the deprecated flag is set.
            property.deprecation?.let { append(": ").append(StringUtil.escapeXmlEntities(it.toString())) }
        }
        property.description?.let { append("<p>").append(it) }
        property.sourceType?.let { append("<p>Declared in ").append(StringUtil.escapeXmlEntities(it)) }
    }
}
