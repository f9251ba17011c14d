/*
 * Builds the tree of schema changes for a new Flyway migration from a Liquibase changelog.
 * `doInit` copies and reshapes the first changelog tag so that column changes have one column
 * each, then generates SQL for it. It adds each change that has SQL under a single changelog node,
 * and a later node `ignoredNode` is appended. The changelog node's file name and directory are
 * derived from constructor inputs, project settings and names already in the tree.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.config.LiquibaseChangeIdentifier
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.flyway.LiquibaseSqlGenerator
import com.telsaria.ampjpb.liquibase.LiquibaseChangeIdentifierManager
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.DefaultChangeLogTreeBuilder
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.xml.XmlTag
import com.jetbrains.rd.util.firstOrNull
import java.io.File
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode

open class FlywayChangeLogTreeBuilder(
    project: Project,
    persistenceUnitName: String? = null,
    initChangeLogDir: PsiDirectory? = null,
    initChangeLogName: String? = null,
    val dbProperties: DbProperties,
    val rememberLastDirectory: Boolean = true
) : DefaultChangeLogTreeBuilder(project, persistenceUnitName, initChangeLogDir?.virtualFile?.path, initChangeLogName) {

    /**
     * The name is `initChangeLogName` or empty. When no name was given, a versioned name is
     * generated that avoids the names already under the root.
     */
    public override fun createChangeLogModel(changeLogIdx: Int): ChangeLogModel {
        val changeLogModel = ChangeLogModel(initChangeLogName ?: "")
        changeLogModel.directory = getFlywayLogDirectory()

        if (initChangeLogName == null) {
            changeLogModel.fileName = generateVersionedName()
        }

        return changeLogModel
    }

    /**
     * This method is open so subclasses can change the naming, and it passes the existing file
     * names to the helper.
     */
    protected open fun generateVersionedName(): String {
        return FlywayHelper.getInstance(project).generateVersionedName(getExistFlywayNames())
    }

    /**
     * The result is normally relative to the project directory, for example
     * "/proj/src/main/resources/db/migration" becomes "src/main/resources/db/migration".
     */
    private fun getFlywayLogDirectory(): String {
        val flywayHelper = FlywayHelper.getInstance(project)

        val absolutePath = this.initChangeLogDir ?: flywayHelper.generateFlywayDir()
        // When the project directory cannot be found, the absolute path is returned even if a
        // last-selected directory is stored.
        val projectDir = ProjectUtil.guessProjectDir(project) ?: return absolutePath

        val lastSelectedDirectory = DatabaseMigrationConfig.getInstance(project).state.lastSelectedDirectory
        // A stored directory takes priority only when `rememberLastDirectory` is true.
        if (!lastSelectedDirectory.isNullOrEmpty() && rememberLastDirectory) {
            return lastSelectedDirectory
        }

        val file = File(absolutePath)
        return file.toRelativeString(VfsUtil.virtualToIoFile(projectDir))
    }

    /**
     * Children whose user object is not a `ChangeLogModel`, and models without a file name, are
     * skipped. The set removes duplicate names.
     */
    private fun getExistFlywayNames(): Collection<String> {
        return rootNode.children().asSequence()
            .filterIsInstance<TreeNode>()
            .mapNotNull { getUserObject(it) as? ChangeLogModel }
            .mapNotNull { it.fileName }
            .toSet()
    }

    override fun doInit(changeLogs: Map<DataStore?, XmlTag>, treeModel: DefaultTreeModel) {
        // Only the first changelog entry is used, and an empty map leaves the tree unchanged.
        val changeLogTag = changeLogs.firstOrNull() ?: return
        val changeLogNode = DefaultMutableTreeNode(createChangeLogModel(0))
        rootNode.add(changeLogNode)
        val changeLogTagProcessed = processChangeLogTag(changeLogTag.value)
        // SQL is generated from the processed copy, so its keys match the split, one-column
        // changes.
        val sqlMap = LiquibaseSqlGenerator.getInstance(project).run(changeLogTagProcessed, dbProperties)
        for (changeSetTag in changeLogTagProcessed.findSubTags("changeSet")) {
            for (changeTag in changeSetTag.subTags) {
                addChangeOrIgnore(changeLogNode, changeTag, sqlMap)
            }
        }
        // A changelog node that received no changes is removed, but the ignored node is still
        // appended.
        if (changeLogNode.childCount == 0) {
            treeModel.removeNodeFromParent(changeLogNode)
        }
        rootNode.add(ignoredNode)
    }

    private fun addChangeOrIgnore(changeSetNode: DefaultMutableTreeNode, changeTag: XmlTag, sqlMap: Map<LiquibaseChangeIdentifier, String>) {
        val changeIdentifierManager = LiquibaseChangeIdentifierManager.getInstance(project)
        // A change is dropped silently when it has no identifier or no generated SQL.
        val changeId = changeIdentifierManager.createIdentifier(changeTag) ?: return
        val sql = sqlMap[changeId] ?: return
        val tagName = changeTag.localName
        val change = liquibaseChangesConfig.findChangeByTagName(tagName)
        // Tags with no configured change default to SAFE.
        val dangerLevel = change?.dangerLevel ?: LiquibaseChange.DangerLevel.SAFE
        val changeModel = FlywayChangeModel(changeTag, dangerLevel, sql)
        addChangeOrIgnore(changeSetNode, changeModel)
    }

    /**
     * All edits happen on a copy of the tag inside a write action, because PSI changes need write
     * access.
     */
    fun processChangeLogTag(tag: XmlTag): XmlTag {
        val changeLogTagCopy = tag.copy() as XmlTag
        WriteAction.run<Throwable> {
            for (changeSetTag in changeLogTagCopy.findSubTags("changeSet")) {
                // `subTags` is read once as an array, so tags inserted in this loop are not
                // visited by it.
                for (currTag in changeSetTag.subTags) {
                    val tagName = currTag.localName
                    if ("dropColumn" == tagName) {
                        val dropColumnName = currTag.getAttributeValue("columnName")
                        // A `dropColumn` that has both a `columnName` attribute and child tags
                        // gets an extra childless copy, so the attribute-based drop stands alone.
                        // The child columns are then split below.
                        if (!dropColumnName.isNullOrBlank() && currTag.subTags.isNotEmpty()) {
                            val copyDropTag = currTag.copy() as XmlTag
                            for (subTag in copyDropTag.subTags) {
                                subTag.delete()
                            }
                            currTag.parent.addAfter(copyDropTag, null)
                        }
                    }
                    if ("addColumn" == tagName || "dropColumn" == tagName) {
                        addChildrenColumnTags(currTag)
                    }
                }
            }
        }
        return changeLogTagCopy
    }

    // Splits a change with several column tags into one change per column
    private fun addChildrenColumnTags(tag: XmlTag) {
        val columnTags = tag.findSubTags("column")
        // A tag with zero or one column is left unchanged.
        if (columnTags.size <= 1) {
            return
        }

        val copyTagWithoutChildren = tag.copy() as XmlTag
        // This removes every child of the template, not only the column tags.
        for (column in copyTagWithoutChildren.subTags) {
            column.delete()
        }

        // For example, `addColumn` with columns a and b becomes two `addColumn` tags, one with a
        // and one with b. They are inserted before the original, in order, and then the original
        // is deleted.
        for (column in columnTags) {
            val clonedTag = copyTagWithoutChildren.copy() as XmlTag
            clonedTag.addSubTag(column.copy() as XmlTag, false)
            tag.parent.addBefore(clonedTag, tag)
        }

        tag.delete()
    }
}
