/*
 * Declares the extension point through which changelog DOM lookups go, so a plugin can replace how
 * DatabaseChangeLog roots and elements are found. The companion helpers get the DOM manager from
 * the file's or tag's project and pass it to whichever implementation getInstance selects. Both
 * helpers return null when no implementation is registered.
 */
package com.telsaria.ampjpb.liquibase.dom.jpab

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomFileElement
import com.intellij.util.xml.DomManager
import com.intellij.util.xml.DomService

import kotlin.jvm.JvmStatic

interface DatabaseChangeLogService {
    fun getRootChangeLog(changeLogFile: XmlFile, domManager: DomManager): DatabaseChangeLog?
    fun getFileElements(domService: DomService, project: Project, scope: GlobalSearchScope): List<DomFileElement<DatabaseChangeLog>>
    fun getDomElement(xmlTag: XmlTag, domManager: DomManager): DomElement?
    fun getDomFileCandidates(domService: DomService, project: Project, scope: GlobalSearchScope): Collection<VirtualFile>

    companion object {
        // Implementations register under this id, and their registration order decides which
        // non-Amplicode one is picked.
        val EP_NAME: ExtensionPointName<DatabaseChangeLogService> = ExtensionPointName.create("com.telsaria.ampjpb.databaseChangeLogService")

        // Prefers any other registered implementation over the bundled Amplicode one.
        @JvmStatic
        fun getInstance(): DatabaseChangeLogService? = EP_NAME.extensions.firstOrNull { it !is AmplicodeDatabaseChangeLogService } ?: EP_NAME.extensions.firstOrNull()

        fun getRootChangeLog(xmlFile: XmlFile): DatabaseChangeLog? {
            val domManager = DomManager.getDomManager(xmlFile.project)
            return getInstance()?.getRootChangeLog(xmlFile, domManager!!)
        }

        fun getDomElement(xmlTag: XmlTag): DatabaseChangeLog? {
            val domManager = DomManager.getDomManager(xmlTag.project)
            // A tag whose DOM element is any type other than DatabaseChangeLog yields null through
            // the safe cast, not an exception.
            return getInstance()
                ?.getDomElement(xmlTag, domManager!!) as? DatabaseChangeLog
        }
    }
}
