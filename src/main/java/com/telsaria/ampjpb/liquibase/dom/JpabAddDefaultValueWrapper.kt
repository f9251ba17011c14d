/*
 * Exposes an addDefaultValue element of the IntelliJ Liquibase DOM through this package's
 * AddDefaultValue interface while still satisfying DomElement. Each method forwards to the wrapped
 * element passed to the constructor, so reads and edits go straight to the underlying XML model.
 * The wrapper holds nothing beyond that reference. Unlike the column wrapper, no value is wrapped
 * again: the column and table name attributes come back as the underlying GenericAttributeValue
 * objects. The wrap() extension at the bottom builds an instance.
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
 * Because equals and hashCode are inherited from Any, wrappers are compared by identity, not by
 * the element they wrap.
 */
class JpabAddDefaultValueWrapper(private val addDefaultValue: com.intellij.liquibase.common.dom.AddDefaultValue) : AddDefaultValue, DomElement{
    override fun getColumnName(): GenericAttributeValue<String> {
        // Both name getters hand back the underlying attribute objects, so a value set through
        // either one lands in the XML tag of the wrapped element.
        return addDefaultValue.columnName
    }

    override fun getTableName(): GenericAttributeValue<String> {
        return addDefaultValue.tableName
    }

    override fun getXmlTag(): XmlTag? {
        return addDefaultValue.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return addDefaultValue.xmlElement
    }

    override fun getParent(): DomElement? {
        return addDefaultValue.parent
    }

    override fun ensureTagExists(): XmlTag? {
        return addDefaultValue.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement? {
        return addDefaultValue.ensureXmlElementExists()
    }

    override fun undefine() {
        return addDefaultValue.undefine()
    }

    override fun isValid(): Boolean {
        return addDefaultValue.isValid
    }

    override fun exists(): Boolean {
        return addDefaultValue.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return addDefaultValue.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return addDefaultValue.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return addDefaultValue.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return addDefaultValue.xmlElementNamespaceKey
    }

    override fun accept(visitor: DomElementVisitor?) {
        // The visitor is handed to the wrapped element, so any element it is given comes from the
        // underlying model rather than from this wrapper.
        addDefaultValue.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor?) {
        addDefaultValue.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return addDefaultValue.manager
    }

    override fun getDomElementType(): Type {
        return addDefaultValue.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return addDefaultValue.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return addDefaultValue.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return addDefaultValue.presentation
    }

    override fun getResolveScope(): GlobalSearchScope? {
        return addDefaultValue.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>?, b: Boolean): T? {
        return addDefaultValue.getParentOfType(aClass,b)
    }

    override fun getModule(): Module? {
        return addDefaultValue.module
    }

    override fun copyFrom(other: DomElement?) {
        // The wrapped element does the copying; the wrapper itself has no fields to update.
        return addDefaultValue.copyFrom(other)
    }

    override fun <T : DomElement?> createMockCopy(b: Boolean): T {
        return addDefaultValue.createMockCopy(b)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        // The copy comes from the wrapped element and is not wrapped again, so it is not an
        // instance of this wrapper's class.
        return addDefaultValue.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(aClass: Class<T>?): T? {
        return addDefaultValue.getAnnotation(aClass)
    }

    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return addDefaultValue.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, t: T?) {
        return addDefaultValue.putUserData(key,t)
    }

}

fun com.intellij.liquibase.common.dom.AddDefaultValue.wrap() : AddDefaultValue {
    // Every call creates a separate wrapper, so repeated calls on one element give distinct,
    // unequal objects.
    return JpabAddDefaultValueWrapper(this)
}
