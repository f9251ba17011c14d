/*
 * Builds a tree node for a Liquibase changelog XML file. Its children are include nodes first,
 * then one node per other top-level tag, with each changeSet replaced by its own child tags.
 * Include nodes are resolved through the DOM model of the root changelog. Each child gets the
 * inherited alreadyUsedFiles plus this file, and included files already in the inherited list are
 * not expanded. Subclasses reuse the children logic but override update and order.
 */
package com.telsaria.ampjpb.liquibase.node

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.ValidateableNode
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomManager

open class DbChangeLogSection constructor(
    project: Project,
    dbChangeLogFile: XmlFile,
    val alreadyUsedFiles: List<XmlFile>,
    settings: ViewSettings = ViewSettings.DEFAULT
) : HSection<XmlFile>(project, dbChangeLogFile, settings), OrderSection, ValidateableNode {

    /**
     * Captured once at construction from the node's virtual file; null when there is none.
     */
    var modificationCount: Long? = null
    /**
     * Chooses the main-changelog icon in update; stays false unless the creator sets it.
     */
    var isMain: Boolean = false

    init {
        val virtualFile = virtualFile
        modificationCount = virtualFile?.modificationCount
    }

    /**
     * Include nodes always come before the others, whatever their XML position. idx counts only
     * the nodes added in this loop. For example, a changeSet with two child tags followed by a
     * property tag yields orders 0, 1 and 2.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val xmlFile = value ?: return emptyList()
        val dbChangeLogTag = xmlFile.rootTag ?: return emptyList()
        val result = mutableListOf<AbstractTreeNode<*>>()

        result.addAll(createIncludeSections(xmlFile, dbChangeLogTag))

        // include tags are handled above; change sets are flattened into their child tags
        var idx = 0
        for (subTag in dbChangeLogTag.subTags) {
            val tagName = subTag.localName
            if (!arrayOf("includeAll", "include").contains(tagName)) {
                if (tagName == "changeSet") {
                    for (changeSetChildTag in subTag.subTags) {
                        result.add(LiquibaseTagSection(myProject, changeSetChildTag, idx++))
                    }
                } else {
                    result.add(LiquibaseTagSection(myProject, subTag, idx++))
                }
            }

        }
        return result
    }

    /**
     * Uses each tag's index among all root sub-tags as the child's order, so an include that is
     * the third tag gets order 2. The DOM root changelog is looked up on the first include tag and
     * reused for later ones.
     */
    private fun createIncludeSections(xmlFile: XmlFile, dbChangeLogTag: XmlTag): Collection<AbstractTreeNode<*>> {
        val changeLogService = DatabaseChangeLogService.getInstance()
        val domManager = DomManager.getDomManager(project)
        var databaseChangeLog: DatabaseChangeLog? = null
        val result = mutableListOf<AbstractTreeNode<*>>()
        dbChangeLogTag.subTags.forEachIndexed { index, subTag ->
            val tagName = subTag.localName
            // Passed to every child so that its descendants see the whole chain of files above
            // them.
            val usedFilesList = alreadyUsedFiles + xmlFile
            if (tagName == "includeAll") {
                result.add(IncludeAllSection(project!!, subTag, index, usedFilesList))
            } else if (tagName == "include") {
                databaseChangeLog = databaseChangeLog ?: changeLogService?.getRootChangeLog(xmlFile, domManager)
                databaseChangeLog?.let { changeLog ->
                    changeLog.includedFiles.find { it.xmlTag == subTag }
                        ?.includedChangeLog?.value?.xmlTag?.containingFile
                        ?.let { it as? XmlFile }?.let { includeDbChangeLogFile ->
                            if (!alreadyUsedFiles.contains(includeDbChangeLogFile)) {
                                // Only the inherited list is checked before adding. An include
                                // that resolves to no XML file adds no node.
                                result.add(IncludeSection(project!!, includeDbChangeLogFile, index, usedFilesList))
                            }
                        }
                }
            }
        }

        return result
    }

    /**
     * Label is the file name, or empty when the PSI value is gone.
     */
    override fun update(presentation: PresentationData) {
        val dbChangeLogFile = value
        presentation.presentableText = dbChangeLogFile?.name ?: ""
        presentation.setIcon(if (isMain) JpaIcons.Liquibase.MainChangelog else JpaIcons.Liquibase.Changelog)
    }

    /**
     * Fixed at 20 here; IncludeSection and IncludeDbChangeLogSection replace it with their
     * position index.
     */
    override val order: Int
        get() {
        return 20
    }
}
