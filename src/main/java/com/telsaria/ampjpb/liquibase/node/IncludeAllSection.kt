/*
 * Builds the tree node for a Liquibase includeAll tag, listing the changelog files that the DOM
 * model resolves for that directory. Each file becomes a nested changelog node. Files already in
 * the inherited list are left out. Children are ordered by directory and then by name. The label
 * is the shortened path attribute. The node's virtual file is the first directory of the package
 * that the path names.
 */
package com.telsaria.ampjpb.liquibase.node

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.OrderSection
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.telsaria.ampjpb.util.JpbVfsUtil
import com.telsaria.ampjpb.util.LiquibaseConstant
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag

class IncludeAllSection(
    project: Project,
    xmlTag: XmlTag,
    override val order: Int,
    val alreadyUsedFiles: List<XmlFile>
) : HSection<XmlTag>(project, xmlTag), OrderSection {

    /**
     * The includedDirectories entry is found by comparing its XML tag with this node's tag. If
     * nothing matches or nothing is resolved, the result is an empty list.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        val xmlTag = value ?: return emptyList()
        val file = xmlTag.containingFile as? XmlFile ?: return emptyList()
        val includePath = xmlTag.getAttributeValue("path")
        // sortedBy is stable, so the second sort groups children by parent path and keeps name
        // order within each directory. For example, b/x.xml, a/z.xml and a/y.xml become a/y.xml,
        // a/z.xml, b/x.xml. The index after sorting is the child's order, and its used list adds
        // that child's file.
        return DatabaseChangeLogService.getRootChangeLog(file)?.includedDirectories?.find { it.xmlTag == xmlTag }?.includedChangeLogs?.value
            ?.asSequence()
            ?.mapNotNull { changeLog -> changeLog.xmlTag?.containingFile?.let { it as? XmlFile } }
            ?.filter { !alreadyUsedFiles.contains(it) }
            ?.sortedBy { it.name }
            ?.sortedBy { changeLogXmlFile -> changeLogXmlFile.virtualFile?.parent?.path }
            ?.mapIndexed { index, changeLogXmlFile ->
                IncludeDbChangeLogSection(
                    project!!, changeLogXmlFile, includePath, index,
                    alreadyUsedFiles + changeLogXmlFile
                )
            }?.toList() ?: emptyList()
    }

    override fun update(presentation: PresentationData) {
        presentation.presentableText = getPathFromValue()?.let {
            // Long paths are cut to about 25 characters with an ellipsis in the middle.
            StringUtil.shortenPathWithEllipsis(it, 25)
        } ?: ""
        presentation.setIcon(LiquibaseConstant.getIconByTag("includeAll"))
        presentation.locationString = " includeAll"
    }

    private fun getPathFromValue(): String? {
        return value?.getAttributeValue("path")
    }

    /**
     * Reads the path attribute as a Java package name, so db/changelog is looked up as
     * db.changelog. Returns null when the attribute or the package is missing.
     */
    override fun getVirtualFile(): VirtualFile? {
        val pathFromValue = getPathFromValue() ?: return null
        val path = pathFromValue.replace("/", ".")
        val pp = JavaPsiFacade.getInstance(project).findPackage(path) ?: return null
        return pp.directories.getOrNull(0)?.virtualFile
    }

    /**
     * Changelog node for one file found by includeAll. It keeps the declared include path so the
     * label can show where the file sits relative to it.
     */
    class IncludeDbChangeLogSection(
        project: Project,
        dbChangeLogFile: XmlFile,
        private val includePath: String?,
        override val order: Int,
        alreadyUsedFiles: List<XmlFile>
    ) : DbChangeLogSection(project, dbChangeLogFile, alreadyUsedFiles) {

        /**
         * A location is added only when the directory's path relative to its source root differs
         * from the include path. For example, include path db and directory db/v1 give location
         * v1. If either path is missing or they are equal, no location is set.
         */
        override fun update(presentation: PresentationData) {
            super.update(presentation)
            value?.containingDirectory?.let { changeLogDir ->
                val relativePathToSourceRoot = JpbVfsUtil.getRelativePathToSourceRoot(project!!, changeLogDir.virtualFile, null)
                val locationStr =
                    if (relativePathToSourceRoot != null && includePath != null && !FileUtil.pathsEqual(relativePathToSourceRoot, includePath)) {
                        FileUtil.getRelativePath(includePath, relativePathToSourceRoot, '/')
                    } else null
                if (locationStr != null) {
                    presentation.locationString = " $locationStr"
                }
            }
        }
    }
}
