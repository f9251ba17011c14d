/*
 * Adapts an IntelliJ Liquibase dropDefaultValue DOM node to the plugin's DropDefaultValue type, so
 * plugin code can handle the IDE's node without depending on its class. The wrapper keeps no state
 * of its own. Every read, XML edit, visit and user-data access reaches the one wrapped node, so
 * several wrappers around the same node see the same values. Objects handed back, such as parents,
 * copies and attribute values, come from the wrapped node and are not wrapped again. Instances are
 * made with the wrap extension at the end, which builds a new one on each call.
 */
package com.telsaria.ampjpb.liquibase.dom.drop

import com.intellij.liquibase.common.dom.drop.DropDefaultValue as IdeaDropDefaultValue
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
 * Exposes the IntelliJ Liquibase dropDefaultValue DOM element through the plugin's own interface,
 * forwarding every call to the wrapped element.
 */
open class JpabDropDefaultValueWrapper(private val dropDefaultValue: IdeaDropDefaultValue) : DropDefaultValue, DomElement {
    /**
     * Returns the wrapped node's own attribute object, so setting a value through it edits the
     * tableName attribute of the underlying XML tag; columnName below behaves the same way.
     */
    override fun getTableName(): GenericAttributeValue<String> {
        return dropDefaultValue.tableName
    }

    override fun getColumnName(): GenericAttributeValue<String> {
        return dropDefaultValue.columnName
    }

    override fun getXmlTag(): XmlTag? {
        return dropDefaultValue.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropDefaultValue.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropDefaultValue.parent
    }

    /**
     * Any tag created here belongs to the wrapped node, and the wrapper keeps pointing at that
     * same node afterwards.
     */
    override fun ensureTagExists(): XmlTag? {
        return dropDefaultValue.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return dropDefaultValue.ensureXmlElementExists()
    }

    override fun undefine() {
        dropDefaultValue.undefine()
    }

    override fun isValid(): Boolean {
        return dropDefaultValue.isValid
    }

    override fun exists(): Boolean {
        return dropDefaultValue.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropDefaultValue.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return dropDefaultValue.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return dropDefaultValue.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return dropDefaultValue.xmlElementNamespaceKey
    }

    /**
     * The visitor is passed on unchanged, so what it is called with is decided by the wrapped
     * node, not by this wrapper.
     */
    override fun accept(visitor: DomElementVisitor) {
        dropDefaultValue.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        dropDefaultValue.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropDefaultValue.manager
    }

    override fun getDomElementType(): Type {
        return dropDefaultValue.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropDefaultValue.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropDefaultValue.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropDefaultValue.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return dropDefaultValue.resolveScope
    }

    /**
     * The search starts at the wrapped node, so with strict set to false a match on the node
     * itself yields the IDE's node rather than this wrapper.
     */
    override fun <T : DomElement?> getParentOfType(parentClass: Class<T>, strict: Boolean): T? {
        return dropDefaultValue.getParentOfType(parentClass, strict)
    }

    override fun getModule(): Module? {
        return dropDefaultValue.module
    }

    override fun copyFrom(source: DomElement) {
        dropDefaultValue.copyFrom(source)
    }

    override fun <T : DomElement?> createMockCopy(useMock: Boolean): T {
        return dropDefaultValue.createMockCopy(useMock)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return dropDefaultValue.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? {
        return dropDefaultValue.getAnnotation(annotationClass)
    }

    /**
     * User data lives on the wrapped node, so a value put through one wrapper can be read through
     * another wrapper of the same node, or from the node directly.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return dropDefaultValue.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        dropDefaultValue.putUserData(key, value)
    }
}

/**
 * Builds a new wrapper on every call, with no caching. The class does not override equals, so two
 * wraps of one node compare unequal.
 */
fun IdeaDropDefaultValue.wrap(): DropDefaultValue = JpabDropDefaultValueWrapper(this)
