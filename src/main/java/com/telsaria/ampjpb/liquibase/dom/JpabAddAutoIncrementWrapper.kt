/*
 * Adapts the bundled Liquibase plugin's addAutoIncrement DOM element to this plugin's
 * AddAutoIncrement type by forwarding every call to the wrapped instance. The wrapper holds no
 * state besides that instance, so reads and edits act directly on the underlying XML tag. Values
 * that come back, such as attribute objects, parents and copies, are the bundled plugin's own
 * objects and are not wrapped again.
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

import java.lang.reflect.Type

import org.jetbrains.annotations.NonNls

/**
 * Exposes an `addAutoIncrement` element of the bundled Liquibase plugin DOM as this plugin's [AddAutoIncrement].
 */
class JpabAddAutoIncrementWrapper(private val addAutoIncrement: com.intellij.liquibase.common.dom.AddAutoIncrement) :
    AddAutoIncrement, DomElement {

    /**
     * Returns the wrapped element's attribute object itself, so setting its value edits the real
     * tag.
     */
    override fun getColumnName(): GenericAttributeValue<String> {
        return addAutoIncrement.columnName
    }

    override fun getTableName(): GenericAttributeValue<String> {
        return addAutoIncrement.tableName
    }

    override fun getXmlTag(): XmlTag? {
        return addAutoIncrement.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return addAutoIncrement.xmlElement
    }

    override fun getParent(): DomElement? {
        return addAutoIncrement.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return addAutoIncrement.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return addAutoIncrement.ensureXmlElementExists()
    }

    /**
     * Deletes the underlying tag through the wrapped element; exists() on this wrapper then
     * reflects that change.
     */
    override fun undefine() {
        addAutoIncrement.undefine()
    }

    override fun isValid(): Boolean {
        return addAutoIncrement.isValid
    }

    override fun exists(): Boolean {
        return addAutoIncrement.exists()
    }

    /**
     * Generic info, element type and annotations all describe the bundled interface, so DOM
     * reflection on this object sees that type rather than AddAutoIncrement.
     */
    override fun getGenericInfo(): DomGenericInfo {
        return addAutoIncrement.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return addAutoIncrement.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return addAutoIncrement.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return addAutoIncrement.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor?) {
        addAutoIncrement.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor?) {
        addAutoIncrement.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return addAutoIncrement.manager
    }

    override fun getDomElementType(): Type {
        return addAutoIncrement.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return addAutoIncrement.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return addAutoIncrement.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return addAutoIncrement.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return addAutoIncrement.resolveScope
    }

    /**
     * Searches upward from the wrapped element, so any ancestor found is one of the bundled
     * plugin's DOM types.
     */
    override fun <T : DomElement> getParentOfType(aClass: Class<T>?, strict: Boolean): T? {
        return addAutoIncrement.getParentOfType(aClass, strict)
    }

    override fun getModule(): Module? {
        return addAutoIncrement.module
    }

    override fun copyFrom(element: DomElement?) {
        addAutoIncrement.copyFrom(element)
    }

    /**
     * The copy comes from the wrapped element and is not wrapped again; T is checked only when the
     * caller uses the result.
     */
    override fun <T : DomElement> createMockCopy(physical: Boolean): T {
        return addAutoIncrement.createMockCopy(physical)
    }

    override fun <T : DomElement> createStableCopy(): T {
        return addAutoIncrement.createStableCopy()
    }

    override fun <T : Annotation> getAnnotation(annotationClass: Class<T>?): T? {
        return addAutoIncrement.getAnnotation(annotationClass)
    }

    /**
     * User data lives on the wrapped element, so every wrapper of the same element shares it.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return addAutoIncrement.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        addAutoIncrement.putUserData(key, value)
    }

}

/**
 * Each call builds a new wrapper, and the class does not override equals, so two wrappers of one
 * element compare unequal and should be compared by xmlTag instead.
 */
fun com.intellij.liquibase.common.dom.AddAutoIncrement.wrap(): AddAutoIncrement {
    return JpabAddAutoIncrementWrapper(this)
}
