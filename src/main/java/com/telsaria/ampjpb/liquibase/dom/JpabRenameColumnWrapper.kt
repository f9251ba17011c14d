/*
 * Adapts the library's Liquibase RenameColumn DOM element to this package's RenameColumn type.
 * Table name, old column name and new column name come straight from the wrapped element, as does
 * every DomElement member. The wrapper holds nothing but the wrapped reference, so all reads,
 * edits, user data and visits act on that element. Values handed back, such as the parent or
 * copies, are library objects, not wrappers.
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
 * The `by renameColumn` clause delegates to the same object. Kotlin prefers an explicit override
 * to the generated delegate, so the hand-written members below are the ones that run. The clause
 * only supplies DomElement members not written here.
 */
class JpabRenameColumnWrapper(
    private val renameColumn: com.intellij.liquibase.common.dom.RenameColumn
) : RenameColumn, DomElement by renameColumn {
    /**
     * Each getter returns the wrapped element's attribute object, so setting a value through it
     * rewrites the attribute in the wrapped XML tag.
     */
    override fun getTableName(): GenericAttributeValue<String> = renameColumn.tableName

    override fun getOldColumnName(): GenericAttributeValue<String> = renameColumn.oldColumnName

    override fun getNewColumnName(): GenericAttributeValue<String> = renameColumn.newColumnName

    override fun getXmlTag(): XmlTag? = renameColumn.xmlTag

    override fun getXmlElement(): XmlElement? = renameColumn.xmlElement

    /**
     * The parent comes from the wrapped element and is not wrapped.
     */
    override fun getParent(): DomElement? = renameColumn.parent

    /**
     * Any tag this creates is created for the wrapped element, in its place in the document.
     */
    override fun ensureTagExists(): XmlTag? = renameColumn.ensureTagExists()

    override fun ensureXmlElementExists(): XmlElement? = renameColumn.ensureXmlElementExists()

    override fun undefine() = renameColumn.undefine()

    override fun isValid(): Boolean = renameColumn.isValid

    override fun exists(): Boolean = renameColumn.exists()

    override fun getGenericInfo(): DomGenericInfo = renameColumn.genericInfo

    override fun getXmlElementName(): String = renameColumn.xmlElementName

    override fun getXmlElementNamespace(): String = renameColumn.xmlElementNamespace

    override fun getXmlElementNamespaceKey(): String? = renameColumn.xmlElementNamespaceKey

    /**
     * The visitor is dispatched on the wrapped element, so it sees the library RenameColumn rather
     * than this wrapper.
     */
    override fun accept(visitor: DomElementVisitor?) = renameColumn.accept(visitor)

    override fun acceptChildren(visitor: DomElementVisitor?) = renameColumn.acceptChildren(visitor)

    override fun getManager(): DomManager = renameColumn.manager

    override fun getDomElementType(): Type = renameColumn.domElementType

    override fun getChildDescription(): AbstractDomChildrenDescription? = renameColumn.childDescription

    override fun getNameStrategy(): DomNameStrategy = renameColumn.nameStrategy

    override fun getPresentation(): ElementPresentation = renameColumn.presentation

    override fun getResolveScope(): GlobalSearchScope? = renameColumn.resolveScope

    /**
     * The search begins at the wrapped element, so with strict false that element can be the
     * result instead of this wrapper.
     */
    override fun <T : DomElement> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? = renameColumn.getParentOfType(requiredClass, strict)

    override fun getModule(): Module? = renameColumn.module

    override fun copyFrom(other: DomElement?) = renameColumn.copyFrom(other)

    /**
     * The copy is taken from the wrapped element and is returned unwrapped.
     */
    override fun <T : DomElement> createMockCopy(reflectionCopy: Boolean): T = renameColumn.createMockCopy(reflectionCopy)

    override fun <T : DomElement> createStableCopy(): T = renameColumn.createStableCopy()

    override fun <T : Annotation> getAnnotation(annotationClass: Class<T>?): T? = renameColumn.getAnnotation(annotationClass)

    /**
     * User data is read from the wrapped element, so data stored on it directly or through another
     * wrapper is visible here.
     */
    override fun <T : Any> getUserData(key: Key<T>): T? = renameColumn.getUserData(key)

    override fun <T : Any> putUserData(key: Key<T>, value: T?) = renameColumn.putUserData(key, value)
}

/**
 * Builds a new wrapper on every call; without an equals override, two wrappers of one element are
 * not equal.
 */
fun com.intellij.liquibase.common.dom.RenameColumn.wrap(): RenameColumn = JpabRenameColumnWrapper(this)
