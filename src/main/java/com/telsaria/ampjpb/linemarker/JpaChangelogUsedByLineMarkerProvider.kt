/*
 * Adds a gutter marker to a Liquibase changelog file that links back to the parent changelogs
 * including it. doCollectSlowLineMarkers picks at most one anchor element per batch: the first
 * child of the root tag. getInfo then scans every valid changelog in project scope. It gathers the
 * include and includeAll tags that resolve to the anchor's file, and the marker navigates to those
 * tags.
 */
package com.telsaria.ampjpb.linemarker

import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.dom.IncludeAll
import com.telsaria.ampjpb.liquibase.dom.IncludeFile
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag

class JpaChangelogUsedByLineMarkerProvider : JpaLineMarkerProvider() {

    /**
     * Candidates are filtered and de-duplicated before getInfo runs, and firstOrNull stops the
     * lazy sequence after the first non-null marker, so getInfo runs only until one succeeds and
     * at most one marker is added.
     */
    override fun doCollectSlowLineMarkers(elements: List<PsiElement>,
                                          result: MutableCollection<in LineMarkerInfo<*>>,
                                          project: Project) {
        // only the first child of the root tag of a changelog file gets the marker
        elements.asSequence()
                .filter {
                    (it.containingFile as? XmlFile)?.rootTag.let { root ->
                        it.parent == root && it == root?.firstChild
                    } && LiquibaseConstant.isLiquibaseChangeLog(it.containingFile)
                }
                .distinct()
                .mapNotNull { getInfo(project, it) }
                .firstOrNull()?.also { result.add(it) }
    }

    private fun getInfo(project: Project, el: PsiElement): LineMarkerInfo<*>? {
        val file: PsiFile = el.containingFile ?: return null
        // A set, so an includeAll tag that matches this file through several of its listed
        // changelogs is kept only once.
        val includes = mutableSetOf<XmlTag>()

        // Invalid changelog files are skipped before their DOM root is read.
        LiquibaseSearchHelper.getInstance(project).findAllDbChangeLogElements(GlobalSearchScope.projectScope(project))
                .mapNotNull { if (it.isValid) it.rootElement else null }
                .forEach {
                    // A single-file include counts when its resolved changelog lives in the same
                    // file as the anchor.
                    it.includedFiles.forEach { includeFile: IncludeFile ->
                        val changeLog = includeFile.includedChangeLog.value as DatabaseChangeLog?
                        if (file == changeLog?.xmlTag?.containingFile as? XmlFile) {
                            includeFile.includedChangeLog.xmlTag?.let { tag -> includes.add(tag) }
                        }
                    }
                    // A directory include counts when any changelog it resolves to is this file;
                    // the tag recorded is that of the includeAll element itself.
                    it.includedDirectories.forEach { directory: IncludeAll ->
                        directory.includedChangeLogs.value?.forEach { changeLog ->
                            if (file == changeLog.xmlTag?.containingFile as? XmlFile)
                                directory.includedChangeLogs.xmlTag?.let { tag -> includes.add(tag) }
                        }
                    }
                }

        // With no parents found, no marker is shown.
        if (includes.isEmpty()) return null

        return SimpleLineMarker.create(el,
                AllIcons.Gutter.OverridingMethod,
                LiquibaseResourceBundle.message("navigate.parent.changelog"),
                includes.sortedBy { it.containingFile.virtualFile.toNioPath().nameCount }
        )
    }

}
