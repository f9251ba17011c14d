/*
 * Exposes an IntelliJ Liquibase DOM element that drops a stored procedure through this package's
 * DropProcedure type, passing every member through to the wrapped instance. Code that holds the
 * IDE element calls wrap() to get the local type. Every method then forwards with the same
 * arguments and returns the delegate's result unchanged. The wrapper holds one immutable reference
 * and no other state, so its validity and stored data follow the delegate.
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
 * Declared open so that a subclass can override one forward, for instance getProcedureName, while
 * inheriting the rest.
 */
open class JpabDropProcedureWrapper(private val dropProcedure: com.intellij.liquibase.common.dom.drop.DropProcedure): DropProcedure, DomElement {
    /**
     * The same object the delegate holds is returned, so reads and writes through it change the
     * delegate's procedureName attribute.
     */
    override fun getProcedureName(): GenericAttributeValue<String> {
        return dropProcedure.procedureName
    }

    override fun getXmlTag(): XmlTag? {
        return dropProcedure.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropProcedure.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropProcedure.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return dropProcedure.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return dropProcedure.ensureXmlElementExists()
    }

    /**
     * Works on the delegate's XML. The wrapper remains usable as an object, but its later reads
     * reflect the undefined delegate.
     */
    override fun undefine() {
        dropProcedure.undefine()
    }

    override fun isValid(): Boolean {
        return dropProcedure.isValid
    }

    override fun exists(): Boolean {
        return dropProcedure.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropProcedure.getGenericInfo()
    }

    override fun getXmlElementName(): @NlsSafe String {
        return dropProcedure.xmlElementName
    }

    override fun getXmlElementNamespace(): @NlsSafe String {
        return dropProcedure.xmlElementNamespace
    }

    override fun getXmlElementNamespaceKey(): @NonNls String? {
        return dropProcedure.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor?) {
        dropProcedure.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor?) {
        dropProcedure.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropProcedure.manager
    }

    override fun getDomElementType(): Type {
        return dropProcedure.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropProcedure.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropProcedure.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropProcedure.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return dropProcedure.resolveScope
    }

    /**
     * Walks up from the delegate, so any match, including the element itself when strict is false,
     * is the raw IDE element and not this wrapper.
     */
    override fun <T : DomElement?> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? {
        return dropProcedure.getParentOfType(requiredClass, strict)
    }

    override fun getModule(): Module? {
        return dropProcedure.module
    }

    override fun copyFrom(other: DomElement?) {
        dropProcedure.copyFrom(other)
    }

    /**
     * The mock copy is the delegate's own, so it has the IDE type and is not wrapped.
     */
    override fun <T : DomElement?> createMockCopy(physical: Boolean): T {
        return dropProcedure.createMockCopy(physical)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return dropProcedure.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>?): T? {
        return dropProcedure.getAnnotation(annotationClass)
    }

    /**
     * User data is shared with the delegate, so a value put on either one is read back from both.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return dropProcedure.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        return dropProcedure.putUserData(key, value)
    }
}

/**
 * Wrapping is not cached, so repeated calls yield distinct wrapper objects over the same element.
 */
fun com.intellij.liquibase.common.dom.drop.DropProcedure.wrap(): DropProcedure = JpabDropProcedureWrapper(this)
