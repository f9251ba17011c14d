/*
 * Presents the platform's Liquibase DOM element for dropAllForeignKeyConstraints through this
 * plugin's DropAllForeignKeyConstraints interface. The wrapper keeps no state besides the wrapped
 * element: every member forwards to it, so reads, edits, validity checks and user data all act on
 * the same underlying XML tag. Callers obtain instances through the wrap extension at the end of
 * the file.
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

open class JpabDropAllForeignKeyConstraintsWrapper(
    private val dropAllForeignKeyConstraints: com.intellij.liquibase.common.dom.drop.DropAllForeignKeyConstraints
) : DropAllForeignKeyConstraints, DomElement {

    /**
     * Returns the wrapped element's own attribute object, so a value set through it is written to
     * the underlying tag.
     */
    override fun getBaseTableName(): GenericAttributeValue<String> = dropAllForeignKeyConstraints.baseTableName
    override fun getXmlTag(): XmlTag? = dropAllForeignKeyConstraints.xmlTag
    override fun getXmlElement(): XmlElement? = dropAllForeignKeyConstraints.xmlElement
    override fun getParent(): DomElement? = dropAllForeignKeyConstraints.parent

    override fun ensureTagExists(): XmlTag? = dropAllForeignKeyConstraints.ensureTagExists()

    override fun ensureXmlElementExists(): XmlElement? = dropAllForeignKeyConstraints.ensureXmlElementExists()

    override fun undefine() = dropAllForeignKeyConstraints.undefine()

    /**
     * Validity is that of the wrapped element; the wrapper can outlive it, so check this before
     * using other members after the file changes.
     */
    override fun isValid(): Boolean = dropAllForeignKeyConstraints.isValid

    override fun exists(): Boolean = dropAllForeignKeyConstraints.exists()

    override fun getGenericInfo(): DomGenericInfo = dropAllForeignKeyConstraints.genericInfo

    override fun getXmlElementName(): @NlsSafe String = dropAllForeignKeyConstraints.xmlElementName

    override fun getXmlElementNamespace(): @NlsSafe String = dropAllForeignKeyConstraints.xmlElementNamespace

    override fun getXmlElementNamespaceKey(): @NonNls String? = dropAllForeignKeyConstraints.xmlElementNamespaceKey

    /**
     * Visitors are handed the wrapped element, not this wrapper, so code that walks the tree sees
     * the platform type rather than this plugin's interface.
     */
    override fun accept(visitor: DomElementVisitor?) = dropAllForeignKeyConstraints.accept(visitor)

    override fun acceptChildren(visitor: DomElementVisitor?) = dropAllForeignKeyConstraints.acceptChildren(visitor)

    override fun getManager(): DomManager = dropAllForeignKeyConstraints.manager

    /**
     * Reports the platform element's type rather than this plugin's interface, so type-based
     * lookups treat the wrapper as the platform class.
     */
    override fun getDomElementType(): Type = dropAllForeignKeyConstraints.domElementType

    override fun getChildDescription(): AbstractDomChildrenDescription? = dropAllForeignKeyConstraints.childDescription

    override fun getNameStrategy(): DomNameStrategy = dropAllForeignKeyConstraints.nameStrategy

    override fun getPresentation(): ElementPresentation = dropAllForeignKeyConstraints.presentation

    override fun getResolveScope(): GlobalSearchScope? = dropAllForeignKeyConstraints.resolveScope

    /**
     * The search starts from the wrapped element and returns platform elements, never a wrapper.
     */
    override fun <T : DomElement?> getParentOfType(clazz: Class<T>, strict: Boolean): T? =
        dropAllForeignKeyConstraints.getParentOfType(clazz, strict)

    override fun getModule(): Module? = dropAllForeignKeyConstraints.module

    override fun copyFrom(other: DomElement) = dropAllForeignKeyConstraints.copyFrom(other)

    /**
     * Copies are made of the wrapped element, so they are platform elements, not wrappers.
     */
    override fun <T : DomElement?> createMockCopy(reattach: Boolean): T =
        dropAllForeignKeyConstraints.createMockCopy(reattach)

    override fun <T : DomElement?> createStableCopy(): T = dropAllForeignKeyConstraints.createStableCopy()

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? =
        dropAllForeignKeyConstraints.getAnnotation(annotationClass)

    override fun <T> getUserData(key: Key<T>): T? = dropAllForeignKeyConstraints.getUserData(key)

    override fun <T> putUserData(key: Key<T>, value: T?) = dropAllForeignKeyConstraints.putUserData(key, value)
}

/**
 * Every call builds a new wrapper; since equals and hashCode are not overridden, two wraps of the
 * same element compare unequal under ==.
 */
fun com.intellij.liquibase.common.dom.drop.DropAllForeignKeyConstraints.wrap(): com.telsaria.ampjpb.liquibase.dom.drop.DropAllForeignKeyConstraints {
    return JpabDropAllForeignKeyConstraintsWrapper(this)
}
