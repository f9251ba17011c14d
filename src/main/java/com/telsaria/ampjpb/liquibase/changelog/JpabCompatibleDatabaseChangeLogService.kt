/*
 * Answers changelog DOM lookups by trying the plugin's own DatabaseChangeLog model first and
 * falling back to the platform Liquibase model. Fallback results are wrapped in
 * JpabDatabaseChangeLogWrapper or JpabDomFileElementWrapper, so callers always receive the
 * plugin's types.
 */
package com.telsaria.ampjpb.liquibase.changelog

import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.dom.JpabDatabaseChangeLogWrapper
import com.telsaria.ampjpb.liquibase.dom.JpabDomFileElementWrapper
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomFileElement
import com.intellij.util.xml.DomManager
import com.intellij.util.xml.DomService

class JpabCompatibleDatabaseChangeLogService : DatabaseChangeLogService {
    override fun getRootChangeLog(changeLogFile: XmlFile, domManager: DomManager): DatabaseChangeLog? {
        val amplClass = DatabaseChangeLog::class.java
        val jpabClass = com.intellij.liquibase.common.dom.DatabaseChangeLog::class.java
        // The plugin model wins when the file maps to it, and the platform model is tried only
        // otherwise. The result is null if neither applies.
        domManager.getFileElement(changeLogFile, amplClass)?.rootElement?.let { return it }
        domManager.getFileElement(changeLogFile, jpabClass)?.rootElement?.let { return JpabDatabaseChangeLogWrapper(it) }
        return null
    }

    override fun getFileElements(domService: DomService, project: Project, scope: GlobalSearchScope): List<DomFileElement<DatabaseChangeLog>> {
        val amplClass = DatabaseChangeLog::class.java
        val jpabClass = com.intellij.liquibase.common.dom.DatabaseChangeLog::class.java
        val fileElements = domService.getFileElements(amplClass, project, scope)
        // The fallback is all-or-nothing: if any file in scope matches the plugin model,
        // platform-model files are left out entirely.
        if (fileElements.isEmpty()) {
            return domService.getFileElements(jpabClass, project, scope).map { JpabDomFileElementWrapper(it) }
        } else {
            return fileElements
        }
    }

    override fun getDomElement(xmlTag: XmlTag, domManager: DomManager): DomElement? {
        val domElement = domManager.getDomElement(xmlTag)
        // Only platform changelog roots are wrapped, and any other element, or null, is returned
        // unchanged.
        if (domElement is com.intellij.liquibase.common.dom.DatabaseChangeLog) {
            return JpabDatabaseChangeLogWrapper(domElement)
        }
        return domElement
    }

    override fun getDomFileCandidates(domService: DomService, project: Project, scope: GlobalSearchScope): Collection<VirtualFile> {
        val amplClass = DatabaseChangeLog::class.java
        val jpabClass = com.intellij.liquibase.common.dom.DatabaseChangeLog::class.java
        val domFileCandidates = domService.getDomFileCandidates(amplClass, project, scope)
        // Candidates are plain VirtualFiles, so the fallback result needs no wrapping.
        return if (domFileCandidates.isEmpty()) {
            domService.getDomFileCandidates(jpabClass, project, scope)
        } else domFileCandidates
    }
}
