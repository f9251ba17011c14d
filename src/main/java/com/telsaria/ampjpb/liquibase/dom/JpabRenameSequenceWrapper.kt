/*
 * Adapts the library's Liquibase RenameSequence DOM element to this package's RenameSequence type.
 * The old and new sequence names and every DomElement member are forwarded to the wrapped element,
 * and the wrapper stores nothing else. Edits, user data and visits therefore land on the wrapped
 * element. Returned parents and copies are library objects rather than wrappers.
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
 * `DomElement by renameSequence` delegates to the same object. The explicit overrides below take
 * precedence over the generated delegate, so the clause only supplies DomElement members not
 * written here.
 */
class JpabRenameSequenceWrapper(
    private val renameSequence: com.intellij.liquibase.common.dom.RenameSequence
) : RenameSequence, DomElement by renameSequence {
    /**
     * Both name getters hand back the wrapped element's attribute objects, so writes through them
     * change the wrapped XML.
     */
    override fun getOldSequenceName(): GenericAttributeValue<String> = renameSequence.oldSequenceName

    override fun getNewSequenceName(): GenericAttributeValue<String> = renameSequence.newSequenceName

    override fun getXmlTag(): XmlTag? = renameSequence.xmlTag

    override fun getXmlElement(): XmlElement? = renameSequence.xmlElement

    /**
     * The parent is the wrapped element's parent, returned as is without wrapping.
     */
    override fun getParent(): DomElement? = renameSequence.parent

    override fun ensureTagExists(): XmlTag? = renameSequence.ensureTagExists()

    override fun ensureXmlElementExists(): XmlElement? = renameSequence.ensureXmlElementExists()

    /**
     * Undefining acts on the wrapped element's XML, so the wrapper and that element both see the
     * removal.
     */
    override fun undefine() = renameSequence.undefine()

    override fun isValid(): Boolean = renameSequence.isValid

    override fun exists(): Boolean = renameSequence.exists()

    override fun getGenericInfo(): DomGenericInfo = renameSequence.genericInfo

    override fun getXmlElementName(): String = renameSequence.xmlElementName

    override fun getXmlElementNamespace(): String = renameSequence.xmlElementNamespace

    override fun getXmlElementNamespaceKey(): String? = renameSequence.xmlElementNamespaceKey

    /**
     * The visitor runs against the wrapped element and receives the library RenameSequence, not
     * this wrapper.
     */
    override fun accept(visitor: DomElementVisitor?) = renameSequence.accept(visitor)

    override fun acceptChildren(visitor: DomElementVisitor?) = renameSequence.acceptChildren(visitor)

    override fun getManager(): DomManager = renameSequence.manager

    override fun getDomElementType(): Type = renameSequence.domElementType

    override fun getChildDescription(): AbstractDomChildrenDescription? = renameSequence.childDescription

    override fun getNameStrategy(): DomNameStrategy = renameSequence.nameStrategy

    override fun getPresentation(): ElementPresentation = renameSequence.presentation

    override fun getResolveScope(): GlobalSearchScope? = renameSequence.resolveScope

    /**
     * The search starts from the wrapped element, so a non-strict call may return that element
     * instead of this wrapper.
     */
    override fun <T : DomElement?> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? = renameSequence.getParentOfType(requiredClass, strict)

    override fun getModule(): Module? = renameSequence.module

    override fun copyFrom(other: DomElement?) = renameSequence.copyFrom(other)

    /**
     * The copy is made from the wrapped element and is not wrapped again.
     */
    override fun <T : DomElement?> createMockCopy(reflectionCopy: Boolean): T = renameSequence.createMockCopy(reflectionCopy)

    override fun <T : DomElement?> createStableCopy(): T = renameSequence.createStableCopy()

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>?): T? = renameSequence.getAnnotation(annotationClass)

    override fun <T : Any> getUserData(key: Key<T>): T? = renameSequence.getUserData(key)

    /**
     * The value is stored on the wrapped element, where the element itself and every wrapper
     * around it can read it.
     */
    override fun <T : Any?> putUserData(key: Key<T>, value: T?) = renameSequence.putUserData(key, value)
}

/**
 * Each call allocates a new wrapper, and equality is not overridden, so two wrappers of one
 * element differ under equals.
 */
fun com.intellij.liquibase.common.dom.RenameSequence.wrap(): RenameSequence = JpabRenameSequenceWrapper(this)
