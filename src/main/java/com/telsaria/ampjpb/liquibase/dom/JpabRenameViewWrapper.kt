/*
 * Adapts the bundled Liquibase RenameView DOM element to this package's RenameView type,
 * forwarding every member to the wrapped element and keeping no state of its own. The wrap
 * extension is the entry point: it turns a bundled element into the package type. Reads and writes
 * of the old and new view names, the XML tag and user data all act on the bundled element, so both
 * views of it stay in step.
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
 * These suppressions cover the unstable-API, deprecation and removal warnings that come from
 * referring to the bundled RenameView and its members.
 */
@Suppress("UnstableApiUsage", "DEPRECATION", "removal")
open class JpabRenameViewWrapper(
    private val renameView: com.intellij.liquibase.common.dom.RenameView
) : RenameView {
    /**
     * The attribute value object is the wrapped element's own, so setting the old view name
     * through it changes the bundled element's XML attribute.
     */
    override fun getOldViewName(): GenericAttributeValue<String> = renameView.oldViewName
    override fun getNewViewName(): GenericAttributeValue<String> = renameView.newViewName

    /**
     * Each remaining DomElement member delegates unchanged; null from the wrapped element, for
     * example when no tag exists yet, is passed on to the caller as null.
     */
    override fun getXmlTag(): XmlTag? = renameView.xmlTag
    override fun getXmlElement(): XmlElement? = renameView.xmlElement
    override fun getParent(): DomElement? = renameView.getParent()
    override fun ensureTagExists(): XmlTag? = renameView.ensureTagExists()
    override fun ensureXmlElementExists(): XmlElement? = renameView.ensureXmlElementExists()
    override fun undefine() = renameView.undefine()
    override fun isValid(): Boolean = renameView.isValid
    override fun exists(): Boolean = renameView.exists()
    override fun getGenericInfo(): DomGenericInfo = renameView.genericInfo
    override fun getXmlElementName(): @NlsSafe String = renameView.xmlElementName
    override fun getXmlElementNamespace(): @NlsSafe String = renameView.xmlElementNamespace
    override fun getXmlElementNamespaceKey(): @NonNls String? = renameView.xmlElementNamespaceKey
    override fun accept(visitor: DomElementVisitor) = renameView.accept(visitor)
    override fun acceptChildren(visitor: DomElementVisitor) = renameView.acceptChildren(visitor)
    override fun getManager(): DomManager = renameView.manager
    override fun getDomElementType(): Type = renameView.domElementType
    override fun getChildDescription(): AbstractDomChildrenDescription? = renameView.childDescription
    override fun getNameStrategy(): DomNameStrategy = renameView.nameStrategy
    override fun getPresentation(): ElementPresentation = renameView.presentation
    override fun getResolveScope(): GlobalSearchScope = renameView.resolveScope
    /**
     * Type arguments pass straight through, so whatever T the caller asks for is produced by the
     * wrapped element's own implementation.
     */
    override fun <T : DomElement?> getParentOfType(clazz: Class<T>, strict: Boolean): T? = renameView.getParentOfType(clazz, strict)
    override fun getModule(): Module? = renameView.getModule()
    override fun copyFrom(other: DomElement) = renameView.copyFrom(other)
    override fun <T : DomElement?> createMockCopy(copyChildren: Boolean): T = renameView.createMockCopy(copyChildren)
    override fun <T : DomElement?> createStableCopy(): T = renameView.createStableCopy()
    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? = renameView.getAnnotation(annotationClass)
    /**
     * User data is read from and written to the wrapped element, so a value stored through this
     * wrapper is visible to the bundled element and to every other wrapper of it.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? = renameView.getUserData(key)
    override fun <T : Any?> putUserData(key: Key<T>, value: T?) = renameView.putUserData(key, value)
}

/**
 * A new wrapper is created on every call; wrappers of one element share everything through that
 * element.
 */
@Suppress("DEPRECATION")
fun com.intellij.liquibase.common.dom.RenameView.wrap(): RenameView = JpabRenameViewWrapper(this)
