/*
 * Adapts the platform's bundled Liquibase RenameTable DOM element to this package's RenameTable
 * type by holding the bundled element and forwarding every member call to it. The wrap extension
 * builds the adapter, so code that receives the bundled type can pass it on where the package type
 * is expected. The wrapper keeps no state of its own: attribute values, XML tags, user data and
 * validity all come from the wrapped element, so a change made through either object is seen
 * through the other.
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
 * The suppressions silence the unstable-API, deprecation and removal warnings raised by the
 * references to the bundled DOM type and its members.
 */
@Suppress("UnstableApiUsage", "DEPRECATION", "removal")
open class JpabRenameTableWrapper(
    private val renameTable: com.intellij.liquibase.common.dom.RenameTable
) : RenameTable {
    /**
     * Hands back the wrapped element's attribute value object as it is, so reading or setting the
     * old name works on the same XML attribute the bundled element uses.
     */
    override fun getOldTableName(): GenericAttributeValue<String> = renameTable.oldTableName
    override fun getNewTableName(): GenericAttributeValue<String> = renameTable.newTableName

    /**
     * From here on each DomElement member forwards straight to the wrapped element, so a tag that
     * does not exist yet comes back as null exactly as the wrapped element reports it.
     */
    override fun getXmlTag(): XmlTag? = renameTable.xmlTag
    override fun getXmlElement(): XmlElement? = renameTable.xmlElement
    override fun getParent(): DomElement? = renameTable.getParent()
    override fun ensureTagExists(): XmlTag? = renameTable.ensureTagExists()
    override fun ensureXmlElementExists(): XmlElement? = renameTable.ensureXmlElementExists()
    override fun undefine() = renameTable.undefine()
    override fun isValid(): Boolean = renameTable.isValid
    override fun exists(): Boolean = renameTable.exists()
    override fun getGenericInfo(): DomGenericInfo = renameTable.genericInfo
    override fun getXmlElementName(): @NlsSafe String = renameTable.xmlElementName
    override fun getXmlElementNamespace(): @NlsSafe String = renameTable.xmlElementNamespace
    override fun getXmlElementNamespaceKey(): @NonNls String? = renameTable.xmlElementNamespaceKey
    override fun accept(visitor: DomElementVisitor) = renameTable.accept(visitor)
    override fun acceptChildren(visitor: DomElementVisitor) = renameTable.acceptChildren(visitor)
    override fun getManager(): DomManager = renameTable.manager
    override fun getDomElementType(): Type = renameTable.domElementType
    override fun getChildDescription(): AbstractDomChildrenDescription? = renameTable.childDescription
    override fun getNameStrategy(): DomNameStrategy = renameTable.nameStrategy
    override fun getPresentation(): ElementPresentation = renameTable.presentation
    override fun getResolveScope(): GlobalSearchScope = renameTable.resolveScope
    /**
     * The generic members pass their type arguments straight through, so the result for T comes
     * from the wrapped element's own implementation.
     */
    override fun <T : DomElement?> getParentOfType(clazz: Class<T>, strict: Boolean): T? = renameTable.getParentOfType(clazz, strict)
    override fun getModule(): Module? = renameTable.getModule()
    override fun copyFrom(other: DomElement) = renameTable.copyFrom(other)
    override fun <T : DomElement?> createMockCopy(copyChildren: Boolean): T = renameTable.createMockCopy(copyChildren)
    override fun <T : DomElement?> createStableCopy(): T = renameTable.createStableCopy()
    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? = renameTable.getAnnotation(annotationClass)
    /**
     * User data lives on the wrapped element, so a value put through one wrapper is visible to the
     * bundled element, to any other wrapper of it, and to a wrapper created later.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? = renameTable.getUserData(key)
    override fun <T : Any?> putUserData(key: Key<T>, value: T?) = renameTable.putUserData(key, value)
}

/**
 * Each call allocates a new wrapper; two wrappers of the same element are distinct objects that
 * share all their state through it.
 */
@Suppress("DEPRECATION")
fun com.intellij.liquibase.common.dom.RenameTable.wrap(): RenameTable = JpabRenameTableWrapper(this)
