/*
 * Exposes an attribute whose value is an IntelliJ Liquibase DatabaseChangeLog as an attribute of
 * the package's own DatabaseChangeLog type. Reading the value wraps the IDE's changelog with the
 * wrap extension, while writing sends back only the changelog's path as text. Every other call
 * forwards to the wrapped attribute, and the converter reported is an IncludeChangeLogConverter
 * rather than the wrapped attribute's own.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.telsaria.ampjpb.liquibase.dom.converter.IncludeChangeLogConverter
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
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
 * The constructor takes an attribute of the IDE's changelog type but implements one of the
 * package's type; getValue and setValue bridge the two through wrap and path.
 */
class JpabChangelogAttributeValueWrapper(private val genericAttributeValue: GenericAttributeValue<com.intellij.liquibase.common.dom.DatabaseChangeLog>) : GenericAttributeValue<DatabaseChangeLog> {
    override fun getStringValue(): String? {
        return genericAttributeValue.stringValue
    }

    /**
     * Resolution is done by the wrapped attribute; a resolved changelog is wrapped anew on each
     * call, and an unresolved one gives null rather than an empty wrapper.
     */
    override fun getValue(): DatabaseChangeLog? {
        val value = genericAttributeValue.value;
        if (value != null)
            return value.wrap()
        return null;
    }

    override fun setStringValue(value: String?) {
        genericAttributeValue.stringValue = value
    }

    /**
     * A new IncludeChangeLogConverter is built on each call, so two results are never the same
     * object.
     */
    override fun getConverter(): IncludeChangeLogConverter {
        return IncludeChangeLogConverter()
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
     * The path is stored as the attribute text instead of setting the value, because the wrapped
     * attribute expects the IDE's changelog type. A null changelog, or one whose path is null,
     * sets the text to null.
     */
    override fun setValue(value: DatabaseChangeLog?) {
        genericAttributeValue.stringValue = value?.path
    }

    override fun getXmlTag(): XmlTag? {
        return genericAttributeValue.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return genericAttributeValue.xmlElement
    }

    /**
     * The parent comes back as the IDE's DOM element, not as one of the package's wrapper types.
     */
    override fun getParent(): DomElement? {
        return genericAttributeValue.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return genericAttributeValue.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement {
        return genericAttributeValue.ensureXmlElementExists()
    }

    override fun undefine() {
        return genericAttributeValue.undefine()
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
        return genericAttributeValue.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        return genericAttributeValue.acceptChildren(visitor)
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

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>, b: Boolean): T? {
        return genericAttributeValue.getParentOfType(aClass, b)
    }

    override fun getModule(): Module? {
        return genericAttributeValue.module
    }

    override fun copyFrom(element: DomElement) {
        return genericAttributeValue.copyFrom(element)
    }

    override fun <T : DomElement?> createMockCopy(b: Boolean): T {
        return genericAttributeValue.createMockCopy(b)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return genericAttributeValue.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(aClass: Class<T>): T? {
        return genericAttributeValue.getAnnotation(aClass)
    }

    /**
     * User data lives on the wrapped attribute, so it is shared with any code holding that
     * attribute directly.
     */
    override fun <T : Any?> getUserData(tKey: Key<T>): T? {
        return genericAttributeValue.getUserData(tKey)
    }

    override fun <T : Any?> putUserData(tKey: Key<T>, t: T?) {
        return genericAttributeValue.putUserData(tKey, t)
    }

}
