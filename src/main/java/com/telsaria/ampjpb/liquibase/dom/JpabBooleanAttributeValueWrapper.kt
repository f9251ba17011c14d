/*
 * Presents a Boolean GenericAttributeValue through a forwarding wrapper whose one change is the
 * converter it reports. Value, text, XML and user-data calls all go to the wrapped attribute, so
 * edits made through the wrapper change the same XML attribute. getConverter instead hands out the
 * shared EMPTY_CONVERTER from the companion object, which prints and parses booleans with plain
 * Kotlin string conversion.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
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

/**
 * Holds only a reference to the wrapped attribute, so every read reflects the current XML and not
 * a snapshot.
 */
class JpabBooleanAttributeValueWrapper(private val genericAttributeValue: GenericAttributeValue<Boolean>) : GenericAttributeValue<Boolean> {
    override fun getStringValue(): String? {
        return genericAttributeValue.stringValue
    }

    /**
     * The value is computed by the wrapped attribute with its own conversion, and EMPTY_CONVERTER
     * plays no part in this result.
     */
    override fun getValue(): Boolean? {
        return genericAttributeValue.value
    }

    /**
     * Writes the raw text straight to the wrapped attribute, and the string is not checked against
     * EMPTY_CONVERTER first.
     */
    override fun setStringValue(value: String?) {
        genericAttributeValue.stringValue = value
    }

    /**
     * Every call returns the same single companion instance, whichever attribute is wrapped.
     */
    override fun getConverter(): Converter<Boolean> {
        return EMPTY_CONVERTER
    }

    override fun getRawText(): String? {
        return genericAttributeValue.rawText
    }

    override fun getXmlAttribute(): XmlAttribute? {
        return genericAttributeValue.xmlAttribute
    }

    override fun getXmlAttributeValue(): XmlAttributeValue? {
        return genericAttributeValue.xmlAttributeValue
    }

    /**
     * Turning the Boolean into text is left to the wrapped attribute, and a null value is passed
     * through as it is.
     */
    override fun setValue(value: Boolean?) {
        genericAttributeValue.value = value
    }

    override fun getXmlTag(): XmlTag? {
        return genericAttributeValue.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return genericAttributeValue.xmlElement
    }

    override fun getParent(): DomElement? {
        return genericAttributeValue.parent
    }

    override fun ensureTagExists(): XmlTag {
        return genericAttributeValue.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement {
        return genericAttributeValue.ensureXmlElementExists()
    }

    override fun undefine() {
        genericAttributeValue.undefine()
    }

    override fun isValid(): Boolean {
        return genericAttributeValue.isValid
    }

    override fun exists(): Boolean {
        return genericAttributeValue.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return genericAttributeValue.genericInfo
    }

    override fun getXmlElementName(): String {
        return genericAttributeValue.xmlElementName
    }

    override fun getXmlElementNamespace(): String {
        return genericAttributeValue.xmlElementNamespace
    }

    override fun getXmlElementNamespaceKey(): String? {
        return genericAttributeValue.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor) {
        genericAttributeValue.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        genericAttributeValue.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return genericAttributeValue.manager
    }

    override fun getDomElementType(): Type {
        return genericAttributeValue.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return genericAttributeValue.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return genericAttributeValue.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return genericAttributeValue.presentation
    }

    override fun getResolveScope(): GlobalSearchScope {
        return genericAttributeValue.resolveScope
    }

    override fun <T : DomElement> getParentOfType(clazz: Class<T>, strict: Boolean): T? {
        return genericAttributeValue.getParentOfType(clazz, strict)
    }

    override fun getModule(): Module? {
        return genericAttributeValue.module
    }

    override fun copyFrom(other: DomElement) {
        genericAttributeValue.copyFrom(other)
    }

    override fun <T : DomElement> createMockCopy(validate: Boolean): T {
        return genericAttributeValue.createMockCopy(validate)
    }

    override fun <T : DomElement> createStableCopy(): T {
        return genericAttributeValue.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotation: Class<T>): T? {
        return genericAttributeValue.getAnnotation(annotation)
    }

    override fun <T : Any?> getUserData(key: Key<T>) : T? {
        return genericAttributeValue.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        genericAttributeValue.putUserData(key, value)
    }
    companion object {
        /**
         * The converter is stateless, so one instance can serve every wrapper; toString gives
         * "true" or "false" for a value and null for null.
         */
        val EMPTY_CONVERTER: Converter<Boolean> = object : Converter<Boolean>() {
            override fun toString(value: Boolean?, context: ConvertContext): String? {
                return value?.toString()
            }

            // String.toBoolean is true only for "true" in any letter case, so "TRUE" gives true,
            // "yes" or "1" give false, and null text gives null rather than false.
            override fun fromString(text: String?, context: ConvertContext): Boolean? {
                return text?.toBoolean()
            }

        }
    }
}
