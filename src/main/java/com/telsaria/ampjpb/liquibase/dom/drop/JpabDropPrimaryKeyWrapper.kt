/*
 * Presents an IntelliJ Liquibase DOM element that drops a primary key as this package's
 * DropPrimaryKey type, delegating each member to the wrapped instance. The wrap() extension at the
 * end is the entry point: it turns the IDE element into the local type. All later calls on the
 * result pass through to the delegate unchanged. Nothing is cached, so XML, attribute values and
 * user data are always read from the delegate, and no call order is needed.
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
 * The only attribute accessor in this class is tableName. The remaining members come from
 * DomElement and also go straight to the delegate.
 */
open class JpabDropPrimaryKeyWrapper(private val dropPrimaryKey: com.intellij.liquibase.common.dom.drop.DropPrimaryKey): DropPrimaryKey, DomElement {
    override fun getTableName(): GenericAttributeValue<String> {
        return dropPrimaryKey.tableName
    }

    override fun getXmlTag(): XmlTag? {
        return dropPrimaryKey.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return dropPrimaryKey.xmlElement
    }

    override fun getParent(): DomElement? {
        return dropPrimaryKey.parent
    }

    /**
     * Delegated, so any tag created here becomes part of the delegate's XML, and getXmlTag() then
     * returns it through this wrapper too.
     */
    override fun ensureTagExists(): XmlTag? {
        return dropPrimaryKey.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return dropPrimaryKey.ensureXmlElementExists()
    }

    override fun undefine() {
        dropPrimaryKey.undefine()
    }

    override fun isValid(): Boolean {
        return dropPrimaryKey.isValid
    }

    override fun exists(): Boolean {
        return dropPrimaryKey.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return dropPrimaryKey.getGenericInfo()
    }

    override fun getXmlElementName(): @NlsSafe String {
        return dropPrimaryKey.xmlElementName
    }

    override fun getXmlElementNamespace(): @NlsSafe String {
        return dropPrimaryKey.xmlElementNamespace
    }

    override fun getXmlElementNamespaceKey(): @NonNls String? {
        return dropPrimaryKey.xmlElementNamespaceKey
    }

    /**
     * Visiting goes through the delegate, so visitor callbacks see the IDE element type rather
     * than this wrapper.
     */
    override fun accept(visitor: DomElementVisitor?) {
        dropPrimaryKey.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor?) {
        dropPrimaryKey.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return dropPrimaryKey.manager
    }

    override fun getDomElementType(): Type {
        return dropPrimaryKey.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return dropPrimaryKey.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return dropPrimaryKey.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return dropPrimaryKey.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return dropPrimaryKey.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(requiredClass: Class<T>?, strict: Boolean): T? {
        return dropPrimaryKey.getParentOfType(requiredClass, strict)
    }

    override fun getModule(): Module? {
        return dropPrimaryKey.module
    }

    /**
     * other is passed on as is, so if it is itself a wrapper, the delegate receives the wrapper
     * object.
     */
    override fun copyFrom(other: DomElement?) {
        dropPrimaryKey.copyFrom(other)
    }

    override fun <T : DomElement?> createMockCopy(physical: Boolean): T {
        return dropPrimaryKey.createMockCopy(physical)
    }

    /**
     * Returns the delegate's stable copy directly, not wrapped in a new JpabDropPrimaryKeyWrapper.
     */
    override fun <T : DomElement?> createStableCopy(): T {
        return dropPrimaryKey.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>?): T? {
        return dropPrimaryKey.getAnnotation(annotationClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return dropPrimaryKey.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        return dropPrimaryKey.putUserData(key, value)
    }
}

/**
 * Each call allocates a fresh wrapper. Keep one reference if identity matters, since equals is not
 * overridden.
 */
fun com.intellij.liquibase.common.dom.drop.DropPrimaryKey.wrap(): DropPrimaryKey = JpabDropPrimaryKeyWrapper(this)
