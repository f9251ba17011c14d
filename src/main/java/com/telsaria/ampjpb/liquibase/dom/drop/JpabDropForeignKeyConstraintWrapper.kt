/*
 * Lets plugin code treat the IDE's Liquibase dropForeignKeyConstraint node as the plugin's own
 * DropForeignKeyConstraint type. Besides the standard DomElement members, it exposes only
 * baseTableName. Nothing is stored beyond the reference to the wrapped node, so each answer is
 * computed fresh by that node at call time. Any XML change made through the wrapper, for example
 * by undefine, ensureTagExists or an attribute write, is applied to the wrapped node's tag.
 * Results that are themselves DOM elements come back as the IDE's types, not as wrappers.
 */
package com.telsaria.ampjpb.liquibase.dom.drop

import com.intellij.liquibase.common.dom.drop.DropForeignKeyConstraint as IdeaDropForeignKeyConstraint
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
 * Exposes the IntelliJ Liquibase dropForeignKeyConstraint DOM element through the plugin's own interface,
 * forwarding every call to the wrapped element.
 */
open class JpabDropForeignKeyConstraintWrapper(private val dropForeignKeyConstraint: IdeaDropForeignKeyConstraint) : DropForeignKeyConstraint, DomElement {
    /**
     * The attribute object comes straight from the wrapped node, so writing a value through it
     * changes the baseTableName attribute in the changelog XML.
     */
    override fun getBaseTableName(): GenericAttributeValue<String> {
        return dropForeignKeyConstraint.baseTableName
    }

    override fun getXmlTag(): XmlTag? {
        return dropForeignKeyConstraint.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropForeignKeyConstraint.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropForeignKeyConstraint.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return dropForeignKeyConstraint.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return dropForeignKeyConstraint.ensureXmlElementExists()
    }

    /**
     * Removal acts on the wrapped node. The wrapper keeps its reference, and later calls report
     * whatever that node now says.
     */
    override fun undefine() {
        dropForeignKeyConstraint.undefine()
    }

    /**
     * Not cached: each call asks the wrapped node, so the answer can change after the XML is
     * edited or undefined.
     */
    override fun isValid(): Boolean {
        return dropForeignKeyConstraint.isValid
    }

    override fun exists(): Boolean {
        return dropForeignKeyConstraint.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropForeignKeyConstraint.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return dropForeignKeyConstraint.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return dropForeignKeyConstraint.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return dropForeignKeyConstraint.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor) {
        dropForeignKeyConstraint.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        dropForeignKeyConstraint.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropForeignKeyConstraint.manager
    }

    override fun getDomElementType(): Type {
        return dropForeignKeyConstraint.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropForeignKeyConstraint.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropForeignKeyConstraint.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropForeignKeyConstraint.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return dropForeignKeyConstraint.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(parentClass: Class<T>, strict: Boolean): T? {
        return dropForeignKeyConstraint.getParentOfType(parentClass, strict)
    }

    override fun getModule(): Module? {
        return dropForeignKeyConstraint.module
    }

    /**
     * The source is handed over as given. If it is itself a wrapper, the wrapped node receives the
     * wrapper object, not the node inside it.
     */
    override fun copyFrom(source: DomElement) {
        dropForeignKeyConstraint.copyFrom(source)
    }

    override fun <T : DomElement?> createMockCopy(useMock: Boolean): T {
        return dropForeignKeyConstraint.createMockCopy(useMock)
    }

    /**
     * The copy is made by the wrapped node and returned unwrapped, so callers that need the plugin
     * type must wrap it again.
     */
    override fun <T : DomElement?> createStableCopy(): T {
        return dropForeignKeyConstraint.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? {
        return dropForeignKeyConstraint.getAnnotation(annotationClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return dropForeignKeyConstraint.getUserData(key)
    }

    /**
     * Stores the value on the wrapped node, so it is shared with every other wrapper of that node
     * and with direct users of the node.
     */
    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        dropForeignKeyConstraint.putUserData(key, value)
    }
}

/**
 * Each call creates a separate wrapper around the same node. Equality falls back to object
 * identity, so wrappers should not be compared to detect the same node.
 */
fun IdeaDropForeignKeyConstraint.wrap(): DropForeignKeyConstraint = JpabDropForeignKeyConstraintWrapper(this)
