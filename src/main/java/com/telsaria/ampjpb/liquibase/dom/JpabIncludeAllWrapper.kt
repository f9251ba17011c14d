/*
 * Adapts the Liquibase plugin's includeAll DOM element to this package's IncludeAll type. The wrap
 * extension builds a JpabIncludeAllWrapper around the original element. getIncludedChangeLogs
 * re-wraps the element's included-change-logs attribute with the attribute wrapper, so its value
 * comes back as this package's change logs and its converter is the shared
 * IncludeAllChangeLogConverter. Every other member forwards unchanged to the wrapped element, and
 * the wrapper holds nothing but that reference.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.liquibase.common.dom.IncludeAll as IncludeAllLiquibase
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
 * Each call creates a new wrapper, so wrapping the same element twice yields distinct objects over
 * shared XML state.
 */
fun IncludeAllLiquibase.wrap(): IncludeAll {
    return JpabIncludeAllWrapper(this)
}

open class JpabIncludeAllWrapper(private val includeAll: IncludeAllLiquibase) : IncludeAll,
    DomElement {

    /**
     * A fresh attribute wrapper is built on every call. It only holds a reference, and reads and
     * string writes pass through to the delegate's attribute, so changes are visible from either
     * side.
     */
    override fun getIncludedChangeLogs(): GenericAttributeValue<List<DatabaseChangeLog>> {
        return includeAll.includedChangeLogs.wrap()
    }

    /**
     * The remaining members forward to the Liquibase element unchanged. The XML tag, parent,
     * validity and existence reported here are those of the wrapped element.
     */
    override fun getXmlTag(): XmlTag? = includeAll.xmlTag

    override fun getXmlElement(): XmlElement? = includeAll.xmlElement

    override fun getParent() = includeAll.parent

    override fun ensureTagExists() = includeAll.ensureTagExists()

    override fun ensureXmlElementExists() = includeAll.ensureXmlElementExists()

    override fun undefine() {
        includeAll.undefine()
    }

    override fun isValid(): Boolean = includeAll.isValid

    override fun exists(): Boolean = includeAll.exists()

    override fun getGenericInfo(): DomGenericInfo = includeAll.genericInfo

    @NlsSafe
    override fun getXmlElementName(): String = includeAll.xmlElementName

    @NlsSafe
    override fun getXmlElementNamespace(): String = includeAll.xmlElementNamespace

    @NonNls
    override fun getXmlElementNamespaceKey(): String? = includeAll.xmlElementNamespaceKey

    override fun accept(visitor: DomElementVisitor) {
        includeAll.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        includeAll.acceptChildren(visitor)
    }

    override fun getManager(): DomManager = includeAll.manager

    override fun getDomElementType(): Type = includeAll.domElementType

    override fun getChildDescription() = includeAll.childDescription

    override fun getNameStrategy(): DomNameStrategy = includeAll.nameStrategy

    override fun getPresentation(): ElementPresentation = includeAll.presentation

    override fun getResolveScope() = includeAll.resolveScope

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>, strict: Boolean): T? =
        includeAll.getParentOfType(aClass, strict)

    override fun getModule(): com.intellij.openapi.module.Module? = includeAll.module

    /**
     * The copy is applied to the wrapped element's XML, not to this wrapper, which has no state of
     * its own.
     */
    override fun copyFrom(element: DomElement) {
        includeAll.copyFrom(element)
    }

    override fun <T : DomElement?> createMockCopy(mock: Boolean) = includeAll.createMockCopy<T>(mock)

    override fun <T : DomElement?> createStableCopy() = includeAll.createStableCopy<T>()

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? =
        includeAll.getAnnotation(annotationClass)

    /**
     * User data is stored on the wrapped element and is shared with any other wrapper of the same
     * element.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? = includeAll.getUserData(key)

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        includeAll.putUserData(key, value)
    }
}
