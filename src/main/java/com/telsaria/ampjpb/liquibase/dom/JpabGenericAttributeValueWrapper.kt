/*
 * Adapts a Liquibase-plugin DOM attribute that holds a list of change logs so it can be used as
 * this package's attribute type over its own DatabaseChangeLog. The top-level wrap extension is
 * the entry point and builds a JpabGenericAttributeValueWrapper around the original value. Almost
 * every member forwards unchanged to that value. The exceptions are getValue, which converts each
 * Liquibase change log through its own wrap extension; getConverter, which returns one converter
 * shared by all wrappers; and setValue, which throws. The wrapper keeps no state beyond the
 * delegate reference, so all reads and writes land on the wrapped value.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.telsaria.ampjpb.liquibase.dom.converter.IncludeAllChangeLogConverter
import com.intellij.liquibase.common.dom.DatabaseChangeLog as LiquibaseDatabaseChangeLog
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.Converter
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomElementVisitor
import com.intellij.util.xml.DomManager
import com.intellij.util.xml.DomNameStrategy
import com.intellij.util.xml.ElementPresentation
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.reflect.DomGenericInfo
import java.lang.reflect.Type
import org.jetbrains.annotations.NonNls

/**
 * Each call allocates a new wrapper around the same attribute. Two wraps of one attribute are
 * therefore distinct objects, and the default equals treats them as unequal, even though they
 * share all underlying XML state.
 */
fun GenericAttributeValue<List<LiquibaseDatabaseChangeLog>>.wrap(): GenericAttributeValue<List<DatabaseChangeLog>> {
    return JpabGenericAttributeValueWrapper(this)
}

// Exposes a Liquibase plugin attribute value as a list of this plugin's change logs.
open class JpabGenericAttributeValueWrapper(
    private val genericAttributeValue: GenericAttributeValue<List<LiquibaseDatabaseChangeLog>>
) : GenericAttributeValue<List<DatabaseChangeLog>>, DomElement {

    companion object {
        /**
         * This converter is created once in the companion object and handed out by every wrapper
         * instance in place of the delegate's own converter.
         */
        val INCLUDE_ALL_CHANGE_LOG_CONVERTER: Converter<List<DatabaseChangeLog>> = IncludeAllChangeLogConverter()
    }

    /**
     * Reads the delegate's typed value and maps each Liquibase change log to this package's type.
     * A null value stays null and an empty list gives an empty list. A new list is built on every
     * call, so two calls return separate list objects.
     */
    override fun getValue(): List<DatabaseChangeLog>? {
        return genericAttributeValue.value?.map { it.wrap() }
    }

    /**
     * The raw text is written to the delegate's XML, so a later getValue or getStringValue sees
     * the change through the delegate.
     */
    override fun setStringValue(stringValue: String?) {
        genericAttributeValue.setStringValue(stringValue)
    }

    // Setting typed values through the wrapper is not supported.
    override fun setValue(value: List<DatabaseChangeLog>?) {
        throw NotImplementedError()
    }

    /**
     * Ignores the delegate's converter. Any string-to-list conversion requested through this
     * wrapper follows IncludeAllChangeLogConverter.
     */
    override fun getConverter(): Converter<List<DatabaseChangeLog>> {
        return INCLUDE_ALL_CHANGE_LOG_CONVERTER
    }

    /**
     * From here on each member forwards to the delegate unchanged. XML location, existence,
     * validity and the parent are therefore those of the wrapped Liquibase attribute, not of this
     * object.
     */
    override fun getStringValue(): String? = genericAttributeValue.stringValue

    override fun getRawText(): String? = genericAttributeValue.rawText

    override fun getXmlAttribute(): XmlAttribute? = genericAttributeValue.xmlAttribute

    override fun getXmlAttributeValue(): XmlAttributeValue? = genericAttributeValue.xmlAttributeValue

    override fun getXmlTag(): XmlTag? = genericAttributeValue.xmlTag

    override fun getXmlElement(): XmlElement? = genericAttributeValue.xmlElement

    override fun getParent() = genericAttributeValue.parent

    override fun ensureTagExists() = genericAttributeValue.ensureTagExists()

    override fun ensureXmlElementExists() = genericAttributeValue.ensureXmlElementExists()

    override fun undefine() {
        genericAttributeValue.undefine()
    }

    override fun isValid(): Boolean = genericAttributeValue.isValid

    override fun exists(): Boolean = genericAttributeValue.exists()

    override fun getGenericInfo(): DomGenericInfo = genericAttributeValue.genericInfo

    @NlsSafe
    override fun getXmlElementName(): String = genericAttributeValue.xmlElementName

    @NlsSafe
    override fun getXmlElementNamespace(): String = genericAttributeValue.xmlElementNamespace

    @NonNls
    override fun getXmlElementNamespaceKey(): String? = genericAttributeValue.xmlElementNamespaceKey

    /**
     * Visitor dispatch is left entirely to the delegate, and this wrapper adds no visit of its
     * own.
     */
    override fun accept(visitor: DomElementVisitor) {
        genericAttributeValue.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        genericAttributeValue.acceptChildren(visitor)
    }

    override fun getManager(): DomManager = genericAttributeValue.manager

    override fun getDomElementType(): Type = genericAttributeValue.domElementType

    override fun getChildDescription() = genericAttributeValue.childDescription

    override fun getNameStrategy(): DomNameStrategy = genericAttributeValue.nameStrategy

    override fun getPresentation(): ElementPresentation = genericAttributeValue.presentation

    override fun getResolveScope() = genericAttributeValue.resolveScope

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>, strict: Boolean): T? =
        genericAttributeValue.getParentOfType(aClass, strict)

    override fun getModule(): com.intellij.openapi.module.Module? = genericAttributeValue.module

    /**
     * The copy is applied to the delegate, so it changes the underlying XML that every wrapper of
     * this attribute reads.
     */
    override fun copyFrom(element: DomElement) {
        genericAttributeValue.copyFrom(element)
    }

    override fun <T : DomElement?> createMockCopy(mock: Boolean) = genericAttributeValue.createMockCopy<T>(mock)

    override fun <T : DomElement?> createStableCopy() = genericAttributeValue.createStableCopy<T>()

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? = genericAttributeValue.getAnnotation(annotationClass)

    /**
     * User data lives on the delegate. A value put through one wrapper is visible through any
     * other wrapper of the same attribute and through the raw value itself.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? = genericAttributeValue.getUserData(key)

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        genericAttributeValue.putUserData(key, value)
    }
}
