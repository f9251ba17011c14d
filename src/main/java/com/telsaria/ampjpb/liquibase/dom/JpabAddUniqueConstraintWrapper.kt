/*
 * Adapts an IntelliJ Liquibase AddUniqueConstraint DOM element to the package's own
 * AddUniqueConstraint interface, so code written against that interface can work on elements the
 * IDE's Liquibase support produces. Every override forwards straight to the wrapped element, so
 * reads, writes and user data all land on the same XML tag. The wrapper keeps no state beyond that
 * reference, and the wrap extension at the end is what builds it.
 */
package com.telsaria.ampjpb.liquibase.dom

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

/**
 * The wrapped element is fixed at construction, and nothing read from it is cached, so each call
 * sees the current XML.
 */
class JpabAddUniqueConstraintWrapper(private val addUniqueConstraint: com.intellij.liquibase.common.dom.AddUniqueConstraint) : AddUniqueConstraint {
    /**
     * The column, constraint and table names come back as the wrapped element's own attribute
     * objects, so setting a value on one of them edits the underlying XML directly.
     */
    override fun getColumnNames(): GenericAttributeValue<String> {
        return addUniqueConstraint.columnNames
    }

    override fun getConstraintName(): GenericAttributeValue<String> {
        return addUniqueConstraint.constraintName
    }

    override fun getTableName(): GenericAttributeValue<String> {
        return addUniqueConstraint.tableName
    }

    override fun getXmlTag(): XmlTag? {
        return addUniqueConstraint.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return addUniqueConstraint.xmlElement
    }

    /**
     * The parent is returned as the IDE's element rather than wrapped, so a caller walking upward
     * leaves the package's interface types.
     */
    override fun getParent(): DomElement? {
        return addUniqueConstraint.parent
    }

    override fun ensureTagExists(): XmlTag {
        return addUniqueConstraint.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement {
        return addUniqueConstraint.ensureXmlElementExists()
    }

    override fun undefine() {
        addUniqueConstraint.undefine()
    }

    override fun isValid(): Boolean {
        return addUniqueConstraint.isValid
    }

    override fun exists(): Boolean {
        return addUniqueConstraint.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return addUniqueConstraint.genericInfo
    }

    override fun getXmlElementName(): @NlsSafe String {
        return addUniqueConstraint.xmlElementName
    }

    override fun getXmlElementNamespace(): @NlsSafe String {
        return addUniqueConstraint.xmlElementNamespace
    }

    override fun getXmlElementNamespaceKey(): @NonNls String? {
        return addUniqueConstraint.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor) {
        addUniqueConstraint.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        addUniqueConstraint.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return addUniqueConstraint.manager
    }

    override fun getDomElementType(): Type {
        return addUniqueConstraint.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return addUniqueConstraint.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return addUniqueConstraint.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return addUniqueConstraint.presentation
    }

    override fun getResolveScope(): GlobalSearchScope {
        return addUniqueConstraint.resolveScope
    }

    /**
     * The search runs on the wrapped element, so T is matched against the IDE's DOM types, and the
     * flag is passed through unchanged.
     */
    override fun <T : DomElement?> getParentOfType(aClass: Class<T>, b: Boolean): T? {
        return addUniqueConstraint.getParentOfType(aClass, b)
    }

    override fun getModule(): Module? {
        return addUniqueConstraint.module
    }

    override fun copyFrom(other: DomElement) {
        addUniqueConstraint.copyFrom(other)
    }

    /**
     * Both copy methods delegate, so each result is a copy of the wrapped element itself and not a
     * new wrapper.
     */
    override fun <T : DomElement> createMockCopy(validate: Boolean): T {
        return addUniqueConstraint.createMockCopy(validate)
    }

    override fun <T : DomElement> createStableCopy(): T {
        return addUniqueConstraint.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotation: Class<T>): T? {
        return addUniqueConstraint.getAnnotation(annotation)
    }

    /**
     * User data is stored on the wrapped element, so a value put through the wrapper is visible to
     * code holding the element directly, and the reverse.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return addUniqueConstraint.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        addUniqueConstraint.putUserData(key, value)
    }

}

/**
 * Each call allocates a fresh wrapper, and two wrappers of one element share all of their state
 * through it.
 */
fun com.intellij.liquibase.common.dom.AddUniqueConstraint.wrap(): AddUniqueConstraint {
    return JpabAddUniqueConstraintWrapper(this)
}
