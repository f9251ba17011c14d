/*
 * Adapts a file element from the Liquibase plugin's change log model so that code typed against
 * this plugin's DatabaseChangeLog gets a matching DomFileElement. Only three members are specific
 * to this plugin: the root element, converted with wrap(); the root element class; and the file
 * description, built as a JpbDatabaseChangeLogDomDescription. Every other member forwards to the
 * wrapped file element and returns its result unchanged. The wrapper keeps no state of its own.
 */
package com.telsaria.ampjpb.liquibase.dom

import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlElement
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomElementVisitor
import com.intellij.util.xml.DomFileDescription
import com.intellij.util.xml.DomFileElement
import com.intellij.util.xml.DomManager
import com.intellij.util.xml.DomNameStrategy
import com.intellij.util.xml.ElementPresentation
import com.intellij.util.xml.reflect.AbstractDomChildrenDescription
import com.intellij.util.xml.reflect.DomGenericInfo
import org.jetbrains.annotations.NonNls
import java.lang.reflect.Type

// Presents a Liquibase plugin change log file element with its root element wrapped as this plugin's DatabaseChangeLog.
class JpabDomFileElementWrapper(
    private val domFileElement: DomFileElement<com.intellij.liquibase.common.dom.DatabaseChangeLog>
) : DomFileElement<DatabaseChangeLog>, DomElement {
    /**
     * Forwarded as is, so anything that caches on this count follows the wrapped file element.
     */
    override fun getModificationCount(): Long {
        return domFileElement.modificationCount
    }

    override fun getFile(): XmlFile {
        return domFileElement.getFile()
    }

    override fun getOriginalFile(): XmlFile {
        return domFileElement.originalFile
    }

    override fun getRootTag(): XmlTag? {
        return domFileElement.rootTag
    }

    /**
     * Each call wraps the current root anew, so successive calls return different wrapper objects
     * over the same underlying change log.
     */
    override fun getRootElement(): DatabaseChangeLog {
        return (domFileElement.rootElement as com.intellij.liquibase.common.dom.DatabaseChangeLog).wrap()
    }

    /**
     * Reports this plugin's interface rather than the wrapped root's class, which agrees with the
     * type that getRootElement returns.
     */
    override fun getRootElementClass(): Class<DatabaseChangeLog> {
        return DatabaseChangeLog::class.java
    }

    /**
     * A new description object is built on every call, and none is kept between calls.
     */
    override fun getFileDescription(): DomFileDescription<DatabaseChangeLog> {
        return JpbDatabaseChangeLogDomDescription()
    }

    override fun getXmlTag(): XmlTag? {
        return domFileElement.xmlTag
    }

    override fun getXmlElement(): XmlElement? {
        return domFileElement.xmlElement
    }

    /**
     * The parent and the other DOM navigation results come from the wrapped file element and are
     * not converted.
     */
    override fun getParent(): DomElement? {
        return domFileElement.parent
    }

    override fun ensureTagExists(): XmlTag {
        return domFileElement.ensureTagExists()
    }

    override fun ensureXmlElementExists(): XmlElement {
        return domFileElement.ensureXmlElementExists()
    }

    override fun undefine() {
        domFileElement.undefine()
    }

    override fun isValid(): Boolean {
        return domFileElement.isValid
    }

    override fun exists(): Boolean {
        return domFileElement.exists()
    }

    override fun getGenericInfo(): DomGenericInfo {
        return domFileElement.genericInfo
    }

    @NlsSafe
    override fun getXmlElementName(): String {
        return domFileElement.xmlElementName
    }

    @NlsSafe
    override fun getXmlElementNamespace(): String {
        return domFileElement.xmlElementNamespace
    }

    @NonNls
    override fun getXmlElementNamespaceKey(): String? {
        return domFileElement.xmlElementNamespaceKey
    }

    /**
     * Visitors are dispatched by the wrapped file element, not by this wrapper.
     */
    override fun accept(visitor: DomElementVisitor) {
        domFileElement.accept(visitor)
    }

    override fun acceptChildren(visitor: DomElementVisitor) {
        domFileElement.acceptChildren(visitor)
    }

    override fun getManager(): DomManager {
        return domFileElement.manager
    }

    override fun getDomElementType(): Type {
        return domFileElement.domElementType
    }

    override fun getChildDescription(): AbstractDomChildrenDescription? {
        return domFileElement.childDescription
    }

    override fun getNameStrategy(): DomNameStrategy {
        return domFileElement.nameStrategy
    }

    override fun getPresentation(): ElementPresentation {
        return domFileElement.presentation
    }

    override fun getResolveScope(): GlobalSearchScope {
        return domFileElement.resolveScope
    }

    override fun <T : DomElement?> getParentOfType(aClass: Class<T>, strict: Boolean): T? {
        return domFileElement.getParentOfType(aClass, strict)
    }

    override fun getModule(): Module? {
        return domFileElement.getModule()
    }

    override fun copyFrom(other: DomElement) {
        domFileElement.copyFrom(other)
    }

    /**
     * The wrapped element produces the copy, and it is returned without conversion, typed by the
     * caller's T.
     */
    override fun <T : DomElement?> createMockCopy(explicitOnly: Boolean): T {
        return domFileElement.createMockCopy(explicitOnly)
    }

    override fun <T : DomElement?> createStableCopy(): T {
        return domFileElement.createStableCopy()
    }

    override fun <T : Annotation?> getAnnotation(annotationClass: Class<T>): T? {
        return domFileElement.getAnnotation(annotationClass)
    }

    /**
     * User data goes through the wrapped file element, so every wrapper around that file element
     * shares it.
     */
    override fun <T : Any?> getUserData(key: Key<T>): T? {
        return domFileElement.getUserData(key)
    }

    override fun <T : Any?> putUserData(key: Key<T>, value: T?) {
        domFileElement.putUserData(key, value)
    }
}
