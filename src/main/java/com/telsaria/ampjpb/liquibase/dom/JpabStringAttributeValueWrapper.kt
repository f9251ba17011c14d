/*
 * Presents a DOM attribute value of any declared type as a GenericAttributeValue of String by
 * working only on its string form. Reads and writes of the value go through the wrapped
 * attribute's string value, and the converter reported to callers is an identity converter, so no
 * type conversion ever happens in this layer. The other DomElement members forward to the wrapped
 * attribute, which owns all state, including user data and the XML attribute itself.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.ConvertContext
import com.intellij.util.xml.Converter
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomElementVisitor
import com.intellij.util.xml.DomManager
import com.intellij.util.xml.DomNameStrategy
import com.intellij.util.xml.ElementPresentation
import com.intellij.util.xml.GenericAttributeValue
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription
import com.intellij.util.xml.reflect.DomGenericInfo

import java.lang.reflect.Type

import org.jetbrains.annotations.NonNls

/**
 * The wrapped value's type argument is a wildcard, so it may be declared for any type; only its
 * untyped string members are used.
 */
@Suppress("UnstableApiUsage")
open class JpabStringAttributeValueWrapper(
    private val genericAttributeValue: GenericAttributeValue<*>
) : GenericAttributeValue<String> {

    override fun getStringValue(): String? = genericAttributeValue.stringValue
    /**
     * The typed value is the string form, not the wrapped attribute's converted value: for an
     * attribute declared as an Integer whose text is 42, this returns the String "42" instead of
     * the number 42.
     */
    override fun getValue(): String? = genericAttributeValue.stringValue

    /**
     * Writing the string value writes the wrapped attribute's string value, so the wrapped
     * attribute's own converter never sees a typed object from this wrapper.
     */
    override fun setStringValue(value: String?) {
        genericAttributeValue.stringValue = value
    }

    /**
     * Reports the shared identity converter, since values here are already strings; the wrapped
     * attribute's converter is never exposed.
     */
    override fun getConverter(): Converter<String> = EMPTY_CONVERTER

    /**
     * Raw text and the XML attribute and its value element come from the wrapped attribute, so
     * they match what getStringValue reads.
     */
    override fun getRawText(): String? = genericAttributeValue.rawText
    override fun getXmlAttribute(): XmlAttribute? = genericAttributeValue.xmlAttribute
    override fun getXmlAttributeValue(): XmlAttributeValue? = genericAttributeValue.xmlAttributeValue

    /**
     * Setting the typed value is the same write as setStringValue; passing null is handed to the
     * wrapped attribute's string setter as null.
     */
    override fun setValue(value: String?) {
        genericAttributeValue.stringValue = value
    }

    /**
     * Each remaining DomElement member forwards unchanged to the wrapped attribute, including null
     * results when the attribute or its tag does not exist.
     */
    override fun getXmlTag(): XmlTag? = genericAttributeValue.xmlTag
    override fun getXmlElement(): XmlElement? = genericAttributeValue.xmlElement
    override fun getParent(): DomElement? = genericAttributeValue.getParent()
    override fun ensureTagExists(): XmlTag? = genericAttributeValue.ensureTagExists()
    override fun ensureXmlElementExists(): XmlElement? = genericAttributeValue.ensureXmlElementExists()
    override fun undefine() = genericAttributeValue.undefine()
    override fun isValid(): Boolean = genericAttributeValue.isValid
    override fun exists(): Boolean = genericAttributeValue.exists()
    override fun getGenericInfo(): DomGenericInfo = genericAttributeValue.genericInfo
    override fun getXmlElementName(): @NlsSafe String = genericAttributeValue.xmlElementName
    override fun getXmlElementNamespace(): @NlsSafe String = genericAttributeValue.xmlElementNamespace
    override fun getXmlElementNamespaceKey(): @NonNls String? = genericAttributeValue.xmlElementNamespaceKey
    override fun accept(visitor: DomElementVisitor) = genericAttributeValue.accept(visitor)
    override fun acceptChildren(visitor: DomElementVisitor) = genericAttributeValue.acceptChildren(visitor)
    override fun getManager(): DomManager = genericAttributeValue.manager
    override fun getDomElementType(): Type = genericAttributeValue.domElementType
    override fun getChildDescription(): AbstractDomChildrenDescription? = genericAttributeValue.childDescription
    override fun getNameStrategy(): DomNameStrategy = genericAttributeValue.nameStrategy
    override fun getPresentation(): ElementPresentation = genericAttributeValue.presentation
    override fun getResolveScope(): GlobalSearchScope = genericAttributeValue.resolveScope
    override fun <T : DomElement?> getParentOfType(clazz: Class<T>, strict: Boolean): T? = genericAttributeValue.getParentOfType(clazz, strict)
    override fun getModule(): Module? = genericAttributeValue.getModule()
    override fun copyFrom(other: DomElement) = genericAttributeValue.copyFrom(other)
    override fun <T : DomElement?> createMockCopy(copyChildren: Boolean): T = genericAttributeValue.createMockCopy(copyChildren)
    override fun <T : DomElement?> createStableCopy(): T = genericAttributeValue.createStableCopy()
    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? = genericAttributeValue.getAnnotation(annotationClass)
    /**
     * User data is stored on the wrapped attribute, so it is shared with the attribute itself and
     * with every other wrapper of it.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? = genericAttributeValue.getUserData(key)
    override fun <T : Any?> putUserData(key: Key<T>, value: T?) = genericAttributeValue.putUserData(key, value)

    companion object {
        // A single identity converter shared by all wrappers; it ignores the context and returns
        // its argument in both directions, so null stays null and "abc" stays "abc".
        val EMPTY_CONVERTER: Converter<String> = object : Converter<String>() {
            override fun toString(t: String?, context: ConvertContext): String? = t
            override fun fromString(s: String?, context: ConvertContext): String? = s
        }
    }
}
