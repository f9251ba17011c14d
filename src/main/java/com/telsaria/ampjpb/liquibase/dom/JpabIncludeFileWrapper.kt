/*
 * Adapts the Liquibase plugin's single-file include DOM element to this package's IncludeFile
 * type. The wrap extension builds a JpabIncludeFileWrapper around the original element.
 * getIncludedChangeLog hands the element's single change-log attribute to
 * JpabChangelogAttributeValueWrapper, which decides how that value is exposed. This differs from
 * the includeAll wrapper, which goes through a list-valued extension. Every other member forwards
 * unchanged to the wrapped element, which is the only state held.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.liquibase.common.dom.IncludeFile as IncludeFileLiquibase
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlTag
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
 * Each call creates a new wrapper, so two wraps of one element are distinct objects over the same
 * XML.
 */
fun IncludeFileLiquibase.wrap(): IncludeFile {
    return JpabIncludeFileWrapper(this)
}

open class JpabIncludeFileWrapper(private val includeFile: IncludeFileLiquibase) : IncludeFile,
    DomElement {
    /**
     * A new attribute wrapper is constructed on every call around the delegate's attribute.
     * Repeated calls therefore return different objects that all read the same underlying
     * attribute.
     */
    override fun getIncludedChangeLog(): GenericAttributeValue<DatabaseChangeLog> =
        JpabChangelogAttributeValueWrapper(includeFile.includedChangeLog)

    /**
     * The remaining members forward to the Liquibase element unchanged. Tag, parent, validity and
     * existence are reported for the wrapped element.
     */
    override fun getXmlTag(): XmlTag? = includeFile.xmlTag

    override fun getXmlElement(): XmlElement? = includeFile.xmlElement

    override fun getParent() = includeFile.parent

    override fun ensureTagExists() = includeFile.ensureTagExists()

    override fun ensureXmlElementExists() = includeFile.ensureXmlElementExists()

    override fun undefine() {
        includeFile.undefine()
    }

    override fun isValid(): Boolean = includeFile.isValid

    override fun exists(): Boolean = includeFile.exists()

    override fun getGenericInfo(): DomGenericInfo = includeFile.genericInfo

    @NlsSafe
    override fun getXmlElementName(): String = includeFile.xmlElementName

    @NlsSafe
    override fun getXmlElementNamespace(): String = includeFile.xmlElementNamespace

    @NonNls
    override fun getXmlElementNamespaceKey(): String? = includeFile.xmlElementNamespaceKey

    /**
     * Visitor dispatch is left to the wrapped element, and this wrapper adds no visit of its own.
     */
    override fun accept(visitor: DomElementVisitor) {
        includeFile.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        includeFile.acceptChildren(visitor)
    }

    override fun getManager(): DomManager = includeFile.manager

    override fun getDomElementType(): Type = includeFile.domElementType

    override fun getChildDescription() = includeFile.childDescription

    override fun getNameStrategy(): DomNameStrategy = includeFile.nameStrategy

    override fun getPresentation(): ElementPresentation = includeFile.presentation

    override fun getResolveScope() = includeFile.resolveScope

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>, strict: Boolean): T? =
        includeFile.getParentOfType(aClass, strict)

    override fun getModule(): com.intellij.openapi.module.Module? = includeFile.module

    /**
     * The copy is applied to the wrapped element's XML, which every wrapper of it reads.
     */
    override fun copyFrom(element: DomElement) {
        includeFile.copyFrom(element)
    }

    override fun <T : DomElement?> createMockCopy(mock: Boolean) = includeFile.createMockCopy<T>(mock)

    override fun <T : DomElement?> createStableCopy() = includeFile.createStableCopy<T>()

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? =
        includeFile.getAnnotation(annotationClass)

    /**
     * User data lives on the wrapped element, so it is shared across all wrappers of that element
     * and the raw element itself.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? = includeFile.getUserData(key)

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        includeFile.putUserData(key, value)
    }
}
