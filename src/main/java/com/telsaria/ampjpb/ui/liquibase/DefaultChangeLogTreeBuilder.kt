/*
 * Builds the Liquibase change log tree: a main and a secondary change log node under the root,
 * whose change sets hold changes sorted by the location configured for each tag, plus an ignored
 * node. doInit fills the tree from the first parsed change log. createChangeLogModel names and
 * places each change log file and, for the main one only, picks the include path. File names and
 * new change set ids are derived from nodes already attached under rootNode, so the order in which
 * nodes are added matters.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.config.PersistenceUnitConfig
import com.telsaria.ampjpb.liquibase.LiquibaseHelper
import com.telsaria.ampjpb.liquibase.LiquibaseManager
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.model.DataStore
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.xml.XmlTag
import com.jetbrains.rd.util.firstOrNull
import org.apache.commons.lang3.StringUtils
import java.io.File
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode

open class DefaultChangeLogTreeBuilder(
        project: Project,
        protected val persistenceUnitName: String? = null,
        protected val initChangeLogDir: String? = null,
        protected val initChangeLogName: String? = null,
        private val shouldBeIncluded: Boolean = true,
        private val includeChangeLogPath: String? = null
) : AbstractChangeLogTreeBuilder(project) {

    override fun doInit(changeLogs: Map<DataStore?, XmlTag>, treeModel: DefaultTreeModel) {
        // create main nodes
        val mainChangeLogNode = DefaultMutableTreeNode(createChangeLogModel(0))
        // The main node is attached before the secondary model is created, so the secondary file
        // name is generated with the main one's name among the existing names.
        rootNode.add(mainChangeLogNode)

        val secondaryChangeLogNode = DefaultMutableTreeNode(createChangeLogModel(1))
        rootNode.add(secondaryChangeLogNode)

        // Only the first map entry is used; with no change log, both change log nodes stay empty
        // and the ignored node is not added.
        val changeLog = changeLogs.firstOrNull()
        if (changeLog?.value != null) { // the changeLog existed
            val changeSets = changeLog.value!!.findSubTags("changeSet")
            for (changeSet in changeSets) {
                val mainChangeSetNode = DefaultMutableTreeNode(ChangeSetModel(changeSet))
                // The secondary copy gets a fresh id from getChangeSetId, which counts change sets
                // attached so far, while the main copy is built from the changeSet tag alone.
                val secondaryChangeSetNode = DefaultMutableTreeNode(ChangeSetModel(changeSet, getChangeSetId()))

                for (change in changeSet.subTags) {
                    val changeConfig = liquibaseChangesConfig.findChangeByTagName(change.localName)
                    // Changes whose tag has no config, or a location other than
                    // SECONDARY_CHANGE_LOG, go to the main change set.
                    val changeSetNode = if (changeConfig?.location == LiquibaseChange.Location.SECONDARY_CHANGE_LOG) {
                        secondaryChangeSetNode
                    } else {
                        mainChangeSetNode
                    }
                    addChange(changeSetNode, change)
                }

                // A change set is attached only to the sides that received changes, so one
                // changeSet tag can appear in one or both change logs.
                if (mainChangeSetNode.childCount > 0) {
                    initContextAndLabelsValue(mainChangeSetNode)
                    mainChangeLogNode.add(mainChangeSetNode)
                }
                if (secondaryChangeSetNode.childCount > 0) {
                    initContextAndLabelsValue(secondaryChangeSetNode)
                    secondaryChangeLogNode.add(secondaryChangeSetNode)
                }
            }
            if (mainChangeLogNode.childCount == 0) {
                treeModel.removeNodeFromParent(mainChangeLogNode)
            }
            if (secondaryChangeLogNode.childCount == 0) {
                treeModel.removeNodeFromParent(secondaryChangeLogNode)
            }
            rootNode.add(ignoredNode)
        }
    }

    /**
     * Index 0 is the main change log, any other index a secondary one. With initChangeLogName
     * "db.changelog.xml", the main model keeps that name and takes its type from it; a secondary
     * model gets a generated name and the project's configured Liquibase file type.
     */
    override fun createChangeLogModel(changeLogIdx: Int): ChangeLogModel {
        val isMainChangeLogTemplate = changeLogIdx == 0
        val liquibaseHelper = LiquibaseHelper.getInstance(project)
        val changeLogFileName = if (isMainChangeLogTemplate) initChangeLogName else null

        val changeLogModel = ChangeLogModel(changeLogFileName ?: "")
        if (changeLogFileName != null) {
            changeLogModel.fileType = LiquibaseFileType.fromFileName(changeLogFileName)
        }

        if (changeLogModel.fileType == null) {
            changeLogModel.fileType = DatabaseMigrationConfig.getInstance(project).state.liquibaseFileType
        }
        changeLogModel.directory = getChangeLogDirectory(liquibaseHelper, isMainChangeLogTemplate)

        if (changeLogFileName == null) {
            changeLogModel.fileName = liquibaseHelper.generateChangeLogName(
                    changeLogModel.getDirectoryAbsolutePath(project),
                    getExistChangeLogNames(),
                    changeLogIdx == 0
            )
        }

        if (isMainChangeLogTemplate && persistenceUnitName != null && shouldBeIncluded) {
            val persistenceUnit = PersistenceUnitConfig.getInstance(project).findByName(persistenceUnitName)

            // A configured default that ChangeLogField cannot find is dropped, so the lookup falls
            // through to the Spring property path.
            var defaultIncludeChangeLogFile = persistenceUnit?.defaultIncludeChangeLogFile
            if (!defaultIncludeChangeLogFile.isNullOrBlank()) {
                val foundIncludeChangeLogFile = ChangeLogField.getChangeLogFile(project, defaultIncludeChangeLogFile)
                if (foundIncludeChangeLogFile == null) {
                    defaultIncludeChangeLogFile = null
                }
            }

            // Precedence: the constructor's include path, then the persistence unit's resolvable
            // default, then the Spring property path.
            val includeChangeLogPath = this.includeChangeLogPath ?: defaultIncludeChangeLogFile ?:
                LiquibaseManager.getInstance(project).findMainChangeLogSpringPropertyPath()

            changeLogModel.includeChangeLogPath = includeChangeLogPath
        }

        return changeLogModel
    }

    override fun newChangeSetModel(): ChangeSetModel {
        return ChangeSetModel(getChangeSetId(), changeSetAuthor)
    }

    /**
     * Example: /work/app/src/main/resources/db with project base /work/app yields
     * src/main/resources/db; when no base dir can be guessed, the path is returned unchanged.
     */
    private fun getChangeLogDirectory(liquibaseHelper: LiquibaseHelper, isMainChangeLogTemplate: Boolean): String {
        val absolutePath = if (initChangeLogDir.isNullOrBlank())
            liquibaseHelper.generateChangeLogDir(isMainChangeLogTemplate)
        else
            initChangeLogDir

        val baseDir = ProjectUtil.guessProjectDir(project) ?: return absolutePath

        return File(absolutePath).toRelativeString(VfsUtil.virtualToIoFile(baseDir))
    }

    /**
     * Children of rootNode that do not hold a ChangeLogModel are skipped.
     */
    private fun getExistChangeLogNames(): Set<String> {
        return rootNode.children().iterator().asSequence()
                .filterIsInstance<TreeNode>()
                .mapNotNull { treeNode -> getUserObject(treeNode) as? ChangeLogModel }
                .mapNotNull { it.fileName }
                .toSet()
    }

    protected fun getUserObject(node: TreeNode?): Any? {
        return (node as? DefaultMutableTreeNode)?.userObject
    }

    /**
     * Merges into the change set model the context and labels configured for each of its changes'
     * tags; changes without a config add nothing.
     */
    private fun initContextAndLabelsValue(changeSetNode: DefaultMutableTreeNode) {
        val changeSetModel = changeSetNode.userObject as? ChangeSetModel ?: return
        val changeNodes = changeSetNode.getChildrenNodeByUserObjectType(ChangeModel::class.java)
        for (changeNode in changeNodes) {
            val changeModel = changeNode.userObject as? ChangeModel ?: continue
            val changeConfig = liquibaseChangesConfig.findChangeByTagName(changeModel.tagName) ?: continue
            changeConfig.context?.let { changeSetModel.addContext(it) }
            changeConfig.labels?.let { changeSetModel.addLabel(it) }
        }
    }

    // Continues the "<root>-<number>" numbering of existing change set ids, or starts from the current time
    private fun getChangeSetId(): String {
        val existsIds = mutableListOf<String>()
        for (i in 0 until rootNode.childCount) {
            val changeLogNode = rootNode.getChildAt(i)
            for (changeSetIdx in 0 until changeLogNode.childCount) {
                val changeSetModel = getUserObject(changeLogNode.getChildAt(changeSetIdx)) as? ChangeSetModel
                changeSetModel?.let { existsIds.add(it.id) }
            }
        }

        var id = System.currentTimeMillis().toString()
        var number = 1
        // Only ids that split into exactly two parts count; the last one sets the root and the
        // number becomes one past the highest numeric suffix. Example: "abc-2" and "abc-x" give
        // "abc-3", "a-b-c" is ignored, and with no usable ids the result is "<current millis>-1".
        for (existChangeSetId in existsIds) {
            val root2Number = existChangeSetId.split("-")
            if (root2Number.size == 2) {
                id = root2Number[0]
                number = Integer.max(number, root2Number[1].toIntOrNull()?.let { it + 1 } ?: number)
            }
        }

        return "$id-$number"
    }

    /**
     * Example: user.name "dev" gives "dev (generated)"; a missing or blank property gives
     * "diff-generated".
     */
    private val changeSetAuthor: String
        get() {
            val author = System.getProperty("user.name")
            return if (StringUtils.trimToNull(author) == null) "diff-generated" else "$author (generated)"
        }
}
