/*
 * Adapts an IntelliJ Liquibase DOM element that drops a not-null constraint to this package's
 * DropNotNullConstraint type by forwarding every member to the wrapped instance. Callers get a
 * wrapper through the wrap() extension at the end of the file. From then on, every read and write
 * travels unchanged to the delegate, which owns the XML tag, validity and user data. The wrapper
 * keeps no state beyond that one reference, so it needs no setup or call order, and its results
 * follow the delegate's.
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
import org.jetbrains.annotations.NonNls
import java.lang.reflect.Type

/**
 * Open so a subclass can replace single forwards. Equality is not overridden, so two wrappers over
 * the same delegate compare unequal even though they share its XML and attribute values.
 */
open class JpabDropNotNullConstraintWrapper(private val dropNotNullConstraint: com.intellij.liquibase.common.dom.drop.DropNotNullConstraint): DropNotNullConstraint, DomElement {

    /**
     * The returned attribute value belongs to the delegate, so writing through it edits the
     * underlying tableName attribute directly.
     */
    override fun getTableName(): GenericAttributeValue<String> {
        return dropNotNullConstraint.tableName
    }

    override fun getColumnName(): GenericAttributeValue<String> {
        return dropNotNullConstraint.columnName
    }

    override fun getXmlTag(): XmlTag? {
        return dropNotNullConstraint.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropNotNullConstraint.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropNotNullConstraint.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return dropNotNullConstraint.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return dropNotNullConstraint.ensureXmlElementExists()
    }

    /**
     * Acts on the delegate's XML, so afterwards exists() and isValid() here report whatever the
     * delegate now reports.
     */
    override fun undefine() {
        dropNotNullConstraint.undefine()
    }

    override fun isValid(): Boolean {
        return dropNotNullConstraint.isValid
    }

    override fun exists(): Boolean {
        return dropNotNullConstraint.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropNotNullConstraint.getGenericInfo()
    }

    override fun getXmlElementName(): @NlsSafe String {
        return dropNotNullConstraint.xmlElementName
    }

    override fun getXmlElementNamespace(): @NlsSafe String {
        return dropNotNullConstraint.xmlElementNamespace
    }

    override fun getXmlElementNamespaceKey(): @NonNls String? {
        return dropNotNullConstraint.xmlElementNamespaceKey
    }

    /**
     * The delegate dispatches itself, so a visitor receives the wrapped IDE element, never this
     * wrapper.
     */
    override fun accept(visitor: DomElementVisitor?) {
        dropNotNullConstraint.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor?) {
        dropNotNullConstraint.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropNotNullConstraint.manager
    }

    override fun getDomElementType(): Type {
        return dropNotNullConstraint.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropNotNullConstraint.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropNotNullConstraint.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropNotNullConstraint.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return dropNotNullConstraint.resolveScope
    }

    /**
     * Resolved from the delegate's position in the tree, so the result is never this wrapper, even
     * when strict is false.
     */
    override fun <T : DomElement?> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? {
        return dropNotNullConstraint.getParentOfType(requiredClass, strict)
    }

    override fun getModule(): Module? {
        return dropNotNullConstraint.module
    }

    override fun copyFrom(other: DomElement?) {
        dropNotNullConstraint.copyFrom(other)
    }

    /**
     * The copy comes straight from the delegate and is returned without a new wrapper around it.
     */
    override fun <T : DomElement?> createMockCopy(physical: Boolean): T {
        return dropNotNullConstraint.createMockCopy(physical)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return dropNotNullConstraint.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>?): T? {
        return dropNotNullConstraint.getAnnotation(annotationClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return dropNotNullConstraint.getUserData(key)
    }

    /**
     * Values are stored on the delegate, so they can be read back both here and on the raw
     * element.
     */
    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        return dropNotNullConstraint.putUserData(key, value)
    }
}

/**
 * Builds a new wrapper on each call rather than caching one per element.
 */
fun com.intellij.liquibase.common.dom.drop.DropNotNullConstraint.wrap(): DropNotNullConstraint = JpabDropNotNullConstraintWrapper(this)
