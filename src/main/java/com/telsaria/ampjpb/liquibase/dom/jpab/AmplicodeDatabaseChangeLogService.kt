/*
 * Default DatabaseChangeLogService that looks up Liquibase changelog DOM by passing
 * DatabaseChangeLog as the DOM class to IntelliJ's DomManager and DomService. Each method only
 * forwards to the manager or service the caller supplies and keeps no state of its own. The
 * companion getInstance picks it only when no other implementation is registered.
 */
package com.telsaria.ampjpb.liquibase.dom.jpab

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomFileElement
import com.intellij.util.xml.DomManager
import com.intellij.util.xml.DomService

class AmplicodeDatabaseChangeLogService : DatabaseChangeLogService {

    override fun getRootChangeLog(changeLogFile: XmlFile, domManager: DomManager): DatabaseChangeLog? {
        // Yields null when the file is not mapped to a DatabaseChangeLog DOM root.
        return domManager.getFileElement(changeLogFile, DatabaseChangeLog::class.java)?.rootElement
    }

    override fun getFileElements(domService: DomService, project: Project, scope: GlobalSearchScope): List<DomFileElement<DatabaseChangeLog>> {
        return domService.getFileElements(
            DatabaseChangeLog::class.java,
            project,
            scope
        )
    }

    override fun getDomElement(xmlTag: XmlTag, domManager: DomManager): DomElement? {
        // Unlike the other methods this does not filter by DatabaseChangeLog, so the result may be
        // any DOM element type.
        return domManager.getDomElement(xmlTag)
    }

    override fun getDomFileCandidates(
        domService: DomService,
        project: Project,
        scope: GlobalSearchScope,
    ): Collection<VirtualFile> {
        return domService.getDomFileCandidates(DatabaseChangeLog::class.java, project, scope)
    }
}
