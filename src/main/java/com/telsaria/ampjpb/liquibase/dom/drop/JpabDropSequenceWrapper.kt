/*
 * Adapts a drop-sequence element from the common Liquibase DOM model to this package's
 * DropSequence type, so code written against the local type can run on elements the common model
 * built. The wrapper's only state is the wrapped element, and each member declared here passes
 * calls and results straight through to it. The wrap extension at the end is the entry point: it
 * puts a new wrapper around the receiver, and every read, edit, visit and user-data call then
 * reaches that same element.
 */
package com.telsaria.ampjpb.liquibase.dom.drop

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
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

import org.jetbrains.annotations.NonNls

import com.intellij.liquibase.common.dom.drop.DropSequence as CommonDropSequence

/**
 * Kotlin's by clause supplies any DomElement member not overridden below. The by clause never
 * forwards equals, hashCode or toString, so a wrapper is compared by its own identity and never
 * equals the element it wraps.
 */
class JpabDropSequenceWrapper(private val dropSequence: CommonDropSequence) : DropSequence, DomElement by dropSequence {
    override fun getSequenceName(): GenericAttributeValue<String?> {
        // The attribute object belongs to the wrapped element, so reading or setting the sequence
        // name through it works on the underlying XML directly.
        return dropSequence.sequenceName
    }

    override fun getXmlTag(): XmlTag? {
        return dropSequence.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropSequence.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropSequence.parent
    }

    override fun ensureTagExists(): XmlTag {
        return dropSequence.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement {
        return dropSequence.ensureXmlElementExists()
    }

    override fun undefine() {
        dropSequence.undefine()
    }

    /**
     * The wrapper keeps no state apart from the wrapped element, so it stays valid exactly as long
     * as that element does.
     */
    override fun isValid(): Boolean {
        return dropSequence.isValid
    }

    override fun exists(): Boolean {
        return dropSequence.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropSequence.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return dropSequence.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return dropSequence.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return dropSequence.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor) {
        dropSequence.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        dropSequence.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropSequence.manager
    }

    override fun getDomElementType(): Type {
        return dropSequence.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropSequence.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropSequence.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropSequence.presentation
    }

    override fun getResolveScope(): GlobalSearchScope {
        return dropSequence.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(parentClass: Class<T>, strict: Boolean): T? {
        return dropSequence.getParentOfType(parentClass, strict)
    }

    override fun getModule(): Module? {
        return dropSequence.module
    }

    override fun copyFrom(element: DomElement) {
        dropSequence.copyFrom(element)
    }

    override fun <T : DomElement?> createMockCopy(includeParent: Boolean): T {
        // The copy comes from the wrapped element and is returned unwrapped, so callers get
        // whatever that element creates, not a JpabDropSequenceWrapper.
        return dropSequence.createMockCopy(includeParent)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return dropSequence.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? {
        return dropSequence.getAnnotation(annotationClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        // User data lives on the wrapped element, so a value put through one wrapper is visible
        // through the original element and through any other wrapper of it.
        return dropSequence.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        dropSequence.putUserData(key, value)
    }
}

/**
 * Each call builds a fresh wrapper, so wrapping one element twice gives two distinct objects that
 * share all underlying state.
 */
fun CommonDropSequence.wrap(): DropSequence {
    return JpabDropSequenceWrapper(this)
}
