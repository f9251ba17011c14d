/*
 * Adapts an addColumn element of the IntelliJ Liquibase DOM so it can be used through this
 * package's AddColumn interface while still acting as a DomElement. Every call is forwarded to the
 * wrapped element held in the constructor property, and the wrapper keeps no state of its own.
 * Column lists and newly added columns pass through wrap() on the way out. Attribute values, XML
 * handles and DOM metadata come back unchanged from the underlying model. Instances are built with
 * the wrap() extension at the end of the file.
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
import org.jetbrains.annotations.NonNls
import java.lang.reflect.Type

/**
 * Equality is by object identity because equals and hashCode are not overridden, so two wrappers
 * around the same element compare unequal.
 */
class JpabAddColumnWrapper(private val addColumn: com.intellij.liquibase.common.dom.AddColumn) : AddColumn, DomElement {
    override fun getColumns(): List<Column> {
        // A new list is built on every call by mapping each underlying column through wrap(); an
        // element with no column children yields an empty list.
        return addColumn.columns.map {it.wrap()}
    }

    override fun addColumn(): Column {
        // The child element returned by the underlying addColumn() call is wrapped before it is
        // returned, so the caller gets it as this package's Column type.
        return addColumn.addColumn().wrap()
    }

    override fun getTableName(): GenericAttributeValue<String> {
        // This is the underlying attribute value, so writing to it edits the XML directly.
        return addColumn.tableName
    }

    override fun getXmlTag(): XmlTag? {
        return addColumn.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return addColumn.xmlElement
    }

    override fun getParent(): DomElement? {
        return addColumn.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return addColumn.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return addColumn.ensureXmlElementExists()
    }

    override fun undefine() {
        return addColumn.undefine()
    }

    override fun isValid(): Boolean {
        return addColumn.isValid
    }

    override fun exists(): Boolean {
        return addColumn.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return addColumn.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return addColumn.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return addColumn.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return addColumn.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor?) {
        addColumn.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor?) {
        addColumn.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return addColumn.manager
    }

    override fun getDomElementType(): Type {
        // Reflection-based code sees the wrapped element's type here, not this wrapper's class.
        return addColumn.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return addColumn.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return addColumn.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return addColumn.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return addColumn.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>?, b: Boolean): T? {
        // The search starts from the wrapped element, so any parent found is an unwrapped DOM
        // element.
        return addColumn.getParentOfType(aClass, b)
    }

    override fun getModule(): Module? {
        return addColumn.module
    }

    override fun copyFrom(other: DomElement?) {
        return addColumn.copyFrom(other)
    }

    override fun <T : DomElement?> createMockCopy(b: Boolean): T {
        return addColumn.createMockCopy(b)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return addColumn.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(aClass: Class<T>?): T? {
        return addColumn.getAnnotation(aClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        // User data lives on the wrapped element, so values stored through one wrapper are visible
        // through any other wrapper of the same element and through the element itself.
        return addColumn.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, t: T?) {
        return addColumn.putUserData(key,t)
    }
}

fun com.intellij.liquibase.common.dom.AddColumn.wrap(): AddColumn {
    // There is no caching, so each call allocates a fresh wrapper.
    return JpabAddColumnWrapper(this)
}
