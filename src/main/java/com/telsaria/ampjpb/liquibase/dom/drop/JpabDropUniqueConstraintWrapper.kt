/*
 * Presents a drop-unique-constraint element from the common Liquibase DOM model as this package's
 * DropUniqueConstraint type. It stores the element and forwards each call to it unchanged,
 * covering the table name, the sequence name and the generic DomElement operations. The extension
 * function at the bottom creates the wrapper, after which all navigation, edits, visitors and user
 * data act on the wrapped element.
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

import com.intellij.liquibase.common.dom.drop.DropUniqueConstraint as CommonDropUniqueConstraint

/**
 * Kotlin's by clause supplies the DomElement members not overridden below. Equality and hashing
 * stay the wrapper's own, so wrapper and wrapped element are never equal.
 */
class JpabDropUniqueConstraintWrapper(private val dropUniqueConstraint: CommonDropUniqueConstraint) : DropUniqueConstraint, DomElement by dropUniqueConstraint {
    override fun getTableName(): GenericAttributeValue<String?> {
        // The attribute is the wrapped element's own, so setting the table name here writes to the
        // underlying XML.
        return dropUniqueConstraint.tableName
    }

    override fun getSequenceName(): GenericAttributeValue<String?> {
        // Forwards to the wrapped element's sequence-name attribute. Like the table name above, it
        // reads and writes that element's XML.
        return dropUniqueConstraint.sequenceName
    }

    override fun getXmlTag(): XmlTag? {
        return dropUniqueConstraint.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropUniqueConstraint.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropUniqueConstraint.parent
    }

    override fun ensureTagExists(): XmlTag {
        return dropUniqueConstraint.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement {
        return dropUniqueConstraint.ensureXmlElementExists()
    }

    override fun undefine() {
        dropUniqueConstraint.undefine()
    }

    override fun isValid(): Boolean {
        return dropUniqueConstraint.isValid
    }

    override fun exists(): Boolean {
        return dropUniqueConstraint.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropUniqueConstraint.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return dropUniqueConstraint.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return dropUniqueConstraint.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return dropUniqueConstraint.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor) {
        // Visiting is handled entirely by the wrapped element, and the wrapper adds no dispatch of
        // its own.
        dropUniqueConstraint.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        dropUniqueConstraint.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropUniqueConstraint.manager
    }

    override fun getDomElementType(): Type {
        return dropUniqueConstraint.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropUniqueConstraint.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropUniqueConstraint.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropUniqueConstraint.presentation
    }

    override fun getResolveScope(): GlobalSearchScope {
        return dropUniqueConstraint.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(parentClass: Class<T>, strict: Boolean): T? {
        // The search for an ancestor of the requested class runs from the wrapped element's
        // position in the tree, with the strict flag passed through unchanged.
        return dropUniqueConstraint.getParentOfType(parentClass, strict)
    }

    override fun getModule(): Module? {
        return dropUniqueConstraint.module
    }

    override fun copyFrom(element: DomElement) {
        dropUniqueConstraint.copyFrom(element)
    }

    override fun <T : DomElement?> createMockCopy(includeParent: Boolean): T {
        return dropUniqueConstraint.createMockCopy(includeParent)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        // The stable copy is made by the wrapped element and returned without a new wrapper around
        // it.
        return dropUniqueConstraint.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? {
        return dropUniqueConstraint.getAnnotation(annotationClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return dropUniqueConstraint.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        // Stores the value on the wrapped element, so it can be read back through the original
        // element or any wrapper of it.
        dropUniqueConstraint.putUserData(key, value)
    }
}

/**
 * Builds a new wrapper on each call. Wrappers created this way share every bit of state through
 * the one element they wrap.
 */
fun CommonDropUniqueConstraint.wrap(): DropUniqueConstraint {
    return JpabDropUniqueConstraintWrapper(this)
}
