/*
 * Exposes a drop-table element from the common Liquibase DOM model as this package's DropTable
 * type by holding it and forwarding every call to it. The table-name accessor and the DOM
 * plumbing, such as tag access, validity, visiting, copying and user data, all read from or act on
 * that one element without changing arguments or results. Callers get a wrapper through the wrap
 * extension below and can then treat common-model elements as local ones.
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

import com.intellij.liquibase.common.dom.drop.DropTable as CommonDropTable

/**
 * Members not overridden here are filled in by Kotlin delegation to the same element. Identity
 * methods are not delegated, so two wrappers of one element are not equal to each other or to the
 * element.
 */
class JpabDropTableWrapper(private val dropTable: CommonDropTable) : DropTable, DomElement by dropTable {
    override fun getTableName(): GenericAttributeValue<String?> {
        // Edits made through this attribute change the wrapped element's XML, which any other view
        // of that element also sees.
        return dropTable.tableName
    }

    override fun getXmlTag(): XmlTag? {
        return dropTable.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropTable.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropTable.parent
    }

    /**
     * Creates the tag on the wrapped element if it is missing, so a later getXmlTag call on the
     * wrapper returns it instead of null.
     */
    override fun ensureTagExists(): XmlTag {
        return dropTable.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement {
        return dropTable.ensureXmlElementExists()
    }

    /**
     * Removes the wrapped element's XML. Because the wrapper reads everything through that
     * element, exists then reports what the element reports after removal.
     */
    override fun undefine() {
        dropTable.undefine()
    }

    override fun isValid(): Boolean {
        return dropTable.isValid
    }

    override fun exists(): Boolean {
        return dropTable.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropTable.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return dropTable.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return dropTable.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return dropTable.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor) {
        dropTable.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        dropTable.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropTable.manager
    }

    override fun getDomElementType(): Type {
        return dropTable.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropTable.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropTable.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropTable.presentation
    }

    override fun getResolveScope(): GlobalSearchScope {
        return dropTable.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(parentClass: Class<T>, strict: Boolean): T? {
        return dropTable.getParentOfType(parentClass, strict)
    }

    override fun getModule(): Module? {
        return dropTable.module
    }

    override fun copyFrom(element: DomElement) {
        // Copies into the wrapped element, so the copied values land in the underlying XML, not in
        // the wrapper.
        dropTable.copyFrom(element)
    }

    override fun <T : DomElement?> createMockCopy(includeParent: Boolean): T {
        return dropTable.createMockCopy(includeParent)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return dropTable.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? {
        return dropTable.getAnnotation(annotationClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return dropTable.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        dropTable.putUserData(key, value)
    }
}

/**
 * Allocates a new wrapper on every call. Nothing caches or reuses wrappers, so wrapper identity
 * carries no meaning across calls.
 */
fun CommonDropTable.wrap(): DropTable {
    return JpabDropTableWrapper(this)
}
