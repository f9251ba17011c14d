/*
 * Presents the IDE's Liquibase dropIndex DOM node through the plugin's DropIndex type. Besides the
 * DomElement members, it exposes tableName and indexName. Each call goes straight to the wrapped
 * node, with no caching or extra checks. Because the wrapper keeps no state, edits, validity and
 * user data seen through it are those of the wrapped node. Returned DOM objects are the IDE's own,
 * not wrapped.
 */
package com.telsaria.ampjpb.liquibase.dom.drop

import com.intellij.liquibase.common.dom.drop.DropIndex as IdeaDropIndex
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
 * Exposes the IntelliJ Liquibase dropIndex DOM element through the plugin's own interface,
 * forwarding every call to the wrapped element.
 */
open class JpabDropIndexWrapper(private val dropIndex: IdeaDropIndex) : DropIndex, DomElement {
    /**
     * Hands out the wrapped node's attribute object, so reading or setting it acts on the
     * tableName attribute of the XML tag; indexName below works the same way.
     */
    override fun getTableName(): GenericAttributeValue<String> {
        return dropIndex.tableName
    }

    override fun getIndexName(): GenericAttributeValue<String> {
        return dropIndex.indexName
    }

    override fun getXmlTag(): XmlTag? {
        return dropIndex.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropIndex.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropIndex.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return dropIndex.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return dropIndex.ensureXmlElementExists()
    }

    /**
     * Deletes the wrapped node's XML. The wrapper is not cleared and still refers to that node.
     */
    override fun undefine() {
        dropIndex.undefine()
    }

    override fun isValid(): Boolean {
        return dropIndex.isValid
    }

    override fun exists(): Boolean {
        return dropIndex.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropIndex.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return dropIndex.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return dropIndex.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return dropIndex.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor) {
        dropIndex.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        dropIndex.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropIndex.manager
    }

    override fun getDomElementType(): Type {
        return dropIndex.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropIndex.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropIndex.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropIndex.presentation
    }

    /**
     * The scope comes from the wrapped node and may be null; the wrapper adds no default.
     */
    override fun getResolveScope(): GlobalSearchScope? {
        return dropIndex.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(parentClass: Class<T>, strict: Boolean): T? {
        return dropIndex.getParentOfType(parentClass, strict)
    }

    override fun getModule(): Module? {
        return dropIndex.module
    }

    override fun copyFrom(source: DomElement) {
        dropIndex.copyFrom(source)
    }

    /**
     * The copy is created by the wrapped node and returned as is, so it is not a
     * JpabDropIndexWrapper.
     */
    override fun <T : DomElement?> createMockCopy(useMock: Boolean): T {
        return dropIndex.createMockCopy(useMock)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return dropIndex.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? {
        return dropIndex.getAnnotation(annotationClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return dropIndex.getUserData(key)
    }

    /**
     * Writes to the wrapped node's user data, so the value is visible through any other wrapper of
     * the same node.
     */
    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        dropIndex.putUserData(key, value)
    }
}

/**
 * Allocates a new wrapper per call. Equality is by identity, so two wraps of one node are unequal
 * objects.
 */
fun IdeaDropIndex.wrap(): DropIndex = JpabDropIndexWrapper(this)
