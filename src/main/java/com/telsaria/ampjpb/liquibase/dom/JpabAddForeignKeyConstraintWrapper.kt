/*
 * Lets an addForeignKeyConstraint element of the IntelliJ Liquibase DOM be used as this package's
 * AddForeignKeyConstraint while remaining a DomElement. The five constraint getters return the
 * wrapped element's attribute objects unchanged. They cover the base table and columns, the
 * referenced table and columns, and the constraint name. All DomElement methods forward one-to-one
 * to the same wrapped instance, so validity, existence, XML access, copying and user data reflect
 * the underlying element at the moment of the call. The wrapper adds no caching or state, and
 * instances come from the wrap() extension.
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
 * Equality is identity-based because equals and hashCode are not overridden, so two wrappers of
 * one element never compare equal.
 */
class JpabAddForeignKeyConstraintWrapper(
        private val addForeignKeyConstraint: com.intellij.liquibase.common.dom.AddForeignKeyConstraint
) : AddForeignKeyConstraint, DomElement {

    override fun getBaseTableName(): GenericAttributeValue<String> {
        return addForeignKeyConstraint.baseTableName
    }

    override fun getBaseColumnNames(): GenericAttributeValue<String> {
        // The column names come back as one string attribute, so any splitting of several names is
        // left to the caller.
        return addForeignKeyConstraint.baseColumnNames
    }

    override fun getConstraintName(): GenericAttributeValue<String> {
        return addForeignKeyConstraint.constraintName
    }

    override fun getReferencedTableName(): GenericAttributeValue<String> {
        return addForeignKeyConstraint.referencedTableName
    }

    override fun getReferencedColumnNames(): GenericAttributeValue<String> {
        // As with the base columns, the referenced side is a single string attribute.
        return addForeignKeyConstraint.referencedColumnNames
    }

    override fun getXmlTag(): XmlTag? {
        return addForeignKeyConstraint.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return addForeignKeyConstraint.xmlElement
    }

    override fun getParent(): DomElement? {
        return addForeignKeyConstraint.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return addForeignKeyConstraint.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return addForeignKeyConstraint.ensureXmlElementExists()
    }

    override fun undefine() {
        return addForeignKeyConstraint.undefine()
    }

    override fun isValid(): Boolean {
        // Validity and existence are those of the wrapped element, and the wrapper has no separate
        // lifecycle, so once the underlying element is invalid this wrapper is too.
        return addForeignKeyConstraint.isValid
    }

    override fun exists(): Boolean {
        return addForeignKeyConstraint.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return addForeignKeyConstraint.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return addForeignKeyConstraint.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return addForeignKeyConstraint.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return addForeignKeyConstraint.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor?) {
        addForeignKeyConstraint.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor?) {
        addForeignKeyConstraint.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return addForeignKeyConstraint.manager
    }

    override fun getDomElementType(): Type {
        return addForeignKeyConstraint.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return addForeignKeyConstraint.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return addForeignKeyConstraint.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return addForeignKeyConstraint.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return addForeignKeyConstraint.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>?, b: Boolean): T? {
        // Parent lookup runs from the wrapped element, and any parent found is the raw DOM type,
        // not a wrapper.
        return addForeignKeyConstraint.getParentOfType(aClass, b)
    }

    override fun getModule(): Module? {
        return addForeignKeyConstraint.module
    }

    override fun copyFrom(other: DomElement?) {
        return addForeignKeyConstraint.copyFrom(other)
    }

    override fun <T : DomElement?> createMockCopy(b: Boolean): T {
        return addForeignKeyConstraint.createMockCopy(b)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return addForeignKeyConstraint.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(aClass: Class<T>?): T? {
        return addForeignKeyConstraint.getAnnotation(aClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        // User data is stored on the wrapped element, so it is shared with every other wrapper of
        // that element.
        return addForeignKeyConstraint.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, t: T?) {
        return addForeignKeyConstraint.putUserData(key, t)
    }
}

fun com.intellij.liquibase.common.dom.AddForeignKeyConstraint.wrap() : AddForeignKeyConstraint {
    // A fresh wrapper is allocated on every call, with no lookup of an existing one.
    return JpabAddForeignKeyConstraintWrapper(this)
}
