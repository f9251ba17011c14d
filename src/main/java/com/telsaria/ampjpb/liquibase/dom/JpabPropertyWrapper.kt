/*
 * Adapts the library's Liquibase Property DOM element to this package's Property type by pure
 * forwarding. The three attribute getters and every DomElement member call straight through to the
 * wrapped element, and the wrapper keeps no state of its own. Reads and writes, including user
 * data and XML edits, therefore act on the wrapped element. Anything handed back, such as the
 * parent, copies or the target a visitor sees, is the library element and not a wrapper.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.psi.search.GlobalSearchScope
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
 * Every DomElement member is written out by hand, with no delegation clause, so each one forwards
 * only because a matching line exists below.
 */
class JpabPropertyWrapper(
    private val property: com.intellij.liquibase.common.dom.Property
) : Property, DomElement {
    /**
     * Kotlin property syntax calls the wrapped element's getValue(); the attribute returned
     * belongs to the wrapped tag, so changing it edits that tag.
     */
    override fun getValue(): GenericAttributeValue<String> = property.value

    override fun getName(): GenericAttributeValue<String> = property.name

    override fun getDbms(): GenericAttributeValue<String> = property.dbms

    override fun getXmlTag(): XmlTag? = property.xmlTag

    override fun getXmlElement(): XmlElement? = property.xmlElement

    /**
     * The parent is the wrapped element's parent and is not itself wrapped.
     */
    override fun getParent(): DomElement? = property.parent

    override fun ensureTagExists(): XmlTag? = property.ensureTagExists()

    override fun ensureXmlElementExists(): XmlElement? = property.ensureXmlElementExists()

    override fun undefine() = property.undefine()

    override fun isValid(): Boolean = property.isValid

    override fun exists(): Boolean = property.exists()

    override fun getGenericInfo(): DomGenericInfo = property.genericInfo

    override fun getXmlElementName(): String = property.xmlElementName

    override fun getXmlElementNamespace(): String = property.xmlElementNamespace

    override fun getXmlElementNamespaceKey(): String? = property.xmlElementNamespaceKey

    /**
     * The visitor is dispatched on the wrapped element, so its callbacks receive the library
     * Property and not this wrapper.
     */
    override fun accept(visitor: DomElementVisitor?) = property.accept(visitor)

    override fun acceptChildren(visitor: DomElementVisitor?) = property.acceptChildren(visitor)

    override fun getManager(): DomManager = property.manager

    override fun getDomElementType(): Type = property.domElementType

    override fun getChildDescription(): AbstractDomChildrenDescription? = property.childDescription

    override fun getNameStrategy(): DomNameStrategy = property.nameStrategy

    override fun getPresentation(): ElementPresentation = property.presentation

    override fun getResolveScope(): GlobalSearchScope? = property.resolveScope

    /**
     * The search starts from the wrapped element, so a non-strict call can return that element
     * rather than this wrapper.
     */
    override fun <T : DomElement> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? = property.getParentOfType(requiredClass, strict)

    override fun getModule(): Module? = property.module

    override fun copyFrom(other: DomElement?) = property.copyFrom(other)

    /**
     * The copy is made from the wrapped element and comes back unwrapped.
     */
    override fun <T : DomElement> createMockCopy(reflectionCopy: Boolean): T = property.createMockCopy(reflectionCopy)

    override fun <T : DomElement> createStableCopy(): T = property.createStableCopy()

    override fun <T : Annotation> getAnnotation(annotationClass: Class<T>?): T? = property.getAnnotation(annotationClass)

    /**
     * User data lives on the wrapped element, so it is shared with that element and with any other
     * wrapper around it.
     */
    override fun <T : Any> getUserData(key: Key<T>): T? = property.getUserData(key)

    override fun <T : Any> putUserData(key: Key<T>, value: T?) = property.putUserData(key, value)
}

/**
 * Each call builds a fresh wrapper, and the class does not override equals or hashCode, so two
 * wrappers of the same element compare unequal.
 */
fun com.intellij.liquibase.common.dom.Property.wrap(): Property = JpabPropertyWrapper(this)
