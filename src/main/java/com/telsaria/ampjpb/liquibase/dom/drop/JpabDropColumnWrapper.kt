/*
 * Exposes the platform's Liquibase dropColumn DOM element as this plugin's DropColumn. All members
 * forward to the one wrapped element, which is the only state, so table and column names, tag
 * creation, undefine and user data read and change that element's XML directly. New instances come
 * from the wrap extension below.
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

open class JpabDropColumnWrapper(
    private val dropColumn: com.intellij.liquibase.common.dom.drop.DropColumn
) : com.telsaria.ampjpb.liquibase.dom.drop.DropColumn, DomElement {

    /**
     * Table and column name attributes are the wrapped element's own objects; setting a value on
     * either writes to the underlying tag.
     */
    override fun getTableName(): GenericAttributeValue<String> = dropColumn.tableName
    override fun getColumnName(): GenericAttributeValue<String> = dropColumn.columnName
    override fun getXmlTag(): XmlTag? = dropColumn.xmlTag
    override fun getXmlElement(): XmlElement? = dropColumn.xmlElement
    override fun getParent(): DomElement? = dropColumn.parent

    override fun ensureTagExists(): XmlTag? = dropColumn.ensureTagExists()

    override fun ensureXmlElementExists(): XmlElement? = dropColumn.ensureXmlElementExists()

    /**
     * Removes the wrapped element's XML; the wrapper remains but then stands for an element that
     * no longer exists, which exists() reports.
     */
    override fun undefine() = dropColumn.undefine()

    override fun isValid(): Boolean = dropColumn.isValid

    override fun exists(): Boolean = dropColumn.exists()

    override fun getGenericInfo(): DomGenericInfo = dropColumn.genericInfo

    override fun getXmlElementName(): @NlsSafe String = dropColumn.xmlElementName

    override fun getXmlElementNamespace(): @NlsSafe String = dropColumn.xmlElementNamespace

    override fun getXmlElementNamespaceKey(): @NonNls String? = dropColumn.xmlElementNamespaceKey

    /**
     * The visitor receives the wrapped platform element, so visiting code never sees this wrapper.
     */
    override fun accept(visitor: DomElementVisitor?) = dropColumn.accept(visitor)

    override fun acceptChildren(visitor: DomElementVisitor?) = dropColumn.acceptChildren(visitor)

    override fun getManager(): DomManager = dropColumn.manager

    override fun getDomElementType(): Type = dropColumn.domElementType

    override fun getChildDescription(): AbstractDomChildrenDescription? = dropColumn.childDescription

    override fun getNameStrategy(): DomNameStrategy = dropColumn.nameStrategy

    override fun getPresentation(): ElementPresentation = dropColumn.presentation

    override fun getResolveScope(): GlobalSearchScope? = dropColumn.resolveScope

    override fun <T : DomElement?> getParentOfType(clazz: Class<T>, strict: Boolean): T? =
        dropColumn.getParentOfType(clazz, strict)

    override fun getModule(): Module? = dropColumn.module

    /**
     * Copies the other element's content into the wrapped element, replacing what it held.
     */
    override fun copyFrom(other: DomElement) = dropColumn.copyFrom(other)

    override fun <T : DomElement?> createMockCopy(reattach: Boolean): T =
        dropColumn.createMockCopy(reattach)

    override fun <T : DomElement?> createStableCopy(): T = dropColumn.createStableCopy()

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? =
        dropColumn.getAnnotation(annotationClass)

    /**
     * User data lives on the wrapped element, so data put through a wrapper is visible through the
     * platform element and through any other wrapper of it.
     */
    override fun <T> getUserData(key: Key<T>): T? = dropColumn.getUserData(key)

    override fun <T> putUserData(key: Key<T>, value: T?) = dropColumn.putUserData(key, value)
}

/**
 * Each call returns a fresh wrapper with identity equality, so wrapping the same element twice
 * gives two unequal objects.
 */
fun com.intellij.liquibase.common.dom.drop.DropColumn.wrap(): com.telsaria.ampjpb.liquibase.dom.drop.DropColumn {
    return JpabDropColumnWrapper(this)
}
