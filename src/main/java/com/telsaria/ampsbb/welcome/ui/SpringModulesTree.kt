/*
 * Builds a tree with one row per build-system module, each holding fixed data access, API and
 * admin UI children, and records which Spring Data, database versioning and mapper dependencies
 * each module already resolves. The init block only configures selection, rendering and speed
 * search; initModel must be called to fill the model. Callers reach module rows through
 * getModuleNodes, and the children implementing HasDependenciesNode report the dependencies still
 * to add for the types set on them. The nested renderer shows module rows in bold with an icon
 * that depends on whether a Spring Boot class was found.
 */
package com.telsaria.ampsbb.welcome.ui

import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.treeStructure.Tree
import java.util.Collections
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeSelectionModel

class SpringModulesTree(private val project: Project, private val buildSystemModules: List<BuildSystemModule>) : Tree() {

    /**
     * The root starts as null, so the tree shows nothing until initModel sets a root.
     */
    val myTreeModel = DefaultTreeModel(null)

    init {
        setModel(myTreeModel)
        // Discontiguous mode lets several unrelated rows be selected at once.
        selectionModel.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
        cellRenderer = MyTreeCellRender()

        // Hiding the root makes module nodes the top-level rows, and the root handles keep them
        // expandable.
        setRootVisible(false)
        showsRootHandles = true

        TreeSpeedSearch.installOn(this)
    }

    /**
     * Each call builds a fresh root and replaces the old one, so any types set on earlier nodes
     * are discarded.
     */
    fun initModel() {
        val rootNode = DefaultMutableTreeNode()
        val moduleProvider = ModuleProvider.getInstance(project)
        for (module in buildSystemModules) {
            // True only when the provider finds a Spring Boot module for this module and that
            // module has a non-null Spring Boot class.
            val hasSpringBootClass = moduleProvider.findSpringBootModule(module.module)?.springBootClass != null
            val moduleNode = ModuleNode(module.module.name, module, hasSpringBootClass)
            rootNode.add(moduleNode)

            val relativeBuildPath = getRelativeBuildPath(module)

            val springDataType = findSpringData(module)
            val dbVersioningType = findDbVersioning(module)
            val dataAccessNode = DataAccessNode(relativeBuildPath, springDataType != null, dbVersioningType != null, project)
            dataAccessNode.springDataType = springDataType
            // A detected versioning type is kept; when none is detected the node defaults to
            // Later.
            dataAccessNode.dbVersionType = dbVersioningType ?: DbVersioningType.Later
            moduleNode.add(dataAccessNode)

            val mapperType = findMapperType(module)
            val apiNode = ApiNode(relativeBuildPath, mapperType != null)
            apiNode.mapperType = mapperType ?: MapperType.Later
            moduleNode.add(apiNode)

            val adminNode = AdminUiNode()
            moduleNode.add(adminNode)
        }
        myTreeModel.setRoot(rootNode)
    }

    private fun getRelativeBuildPath(module: BuildSystemModule): String {
        val root = ProjectUtil.guessProjectDir(project)
        // Without a project dir, fall back to "<module name> <build file name>"
        val path = if (root == null) module.module.name + " " + module.config.name
        else VfsUtil.getRelativePath(module.config.virtualFile, root)

        // If the build file does not lie under the project dir, the relative path is null and an
        // empty string is returned.
        return path ?: ""
    }

    fun getModuleNodes(): List<ModuleNode> {
        // Before initModel runs the root is null, so this returns an empty list.
        val root = myTreeModel.root as? DefaultMutableTreeNode ?: return emptyList()
        return Collections.list(root.children()).filterIsInstance(ModuleNode::class.java)
    }

    private fun findSpringData(buildSystemModule: BuildSystemModule): SpringDataType? {
        // find returns the first enum constant, in declaration order, whose dependency is
        // resolved, so if a module resolves two, the earlier one wins.
        return SpringDataType.values().find { buildSystemModule.hasResolvedDependency(it.dependency) }
    }

    private fun findDbVersioning(buildSystemModule: BuildSystemModule): DbVersioningType? {
        return DbVersioningType.values().find {
            // The dependency can be null for this project; such constants never match.
            val dependency = it.dependency(buildSystemModule.project)
            dependency != null && buildSystemModule.hasResolvedDependency(dependency)
        }
    }

    private fun findMapperType(buildSystemModule: BuildSystemModule): MapperType? {
        return MapperType.values().find {
            val dependency = it.dependency
            dependency != null && buildSystemModule.hasResolvedDependency(dependency)
        }
    }

    class ModuleNode(val name: String, val buildSystemModule: BuildSystemModule, val hasSpringBootClass: Boolean) : DefaultMutableTreeNode(name, true)

    class DataAccessNode(
            val buildFilePath: String, val isSpringDataDetected: Boolean, val isDbVersionDetected: Boolean,
            val project: Project
    )
        : DefaultMutableTreeNode("Data Access", false), HasDependenciesNode {
        /**
         * Null means no Spring Data type is set, so getNewDependencies adds nothing for it.
         */
        var springDataType: SpringDataType? = null
        var dbVersionType: DbVersioningType = DbVersioningType.Later

        /**
         * Only parts not already detected contribute; for example, with Spring Data detected and
         * versioning not detected, the list holds at most the versioning dependency.
         */
        override fun getNewDependencies(): List<CandidateDependency> {
            val dependencies = mutableListOf<CandidateDependency>()
            if (!isSpringDataDetected) {
                springDataType?.run { dependencies.add(dependency) }
            }
            if (!isDbVersionDetected) {
                dbVersionType.dependency(project)?.run { dependencies.add(this) }
            }
            return dependencies
        }
    }

    class ApiNode(val buildFilePath: String, val isMapperDetected: Boolean) : DefaultMutableTreeNode("API", false), HasDependenciesNode {
        var mapperType: MapperType = MapperType.Later

        /**
         * Returns an empty list when a mapper was detected or the chosen type has no dependency.
         */
        override fun getNewDependencies(): List<CandidateDependency> {
            val dependencies = mutableListOf<CandidateDependency>()
            if (!isMapperDetected) {
                mapperType.dependency?.run { dependencies.add(this) }
            }
            return dependencies
        }
    }

    class AdminUiNode : DefaultMutableTreeNode("Admin UI", false)

    class MyTreeCellRender : ColoredTreeCellRenderer() {

        override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
            // Values that are not tree nodes get no text or icon.
            if (value !is DefaultMutableTreeNode) return
            if (value is ModuleNode) {
                append(value.name, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
                icon = if (value.hasSpringBootClass)
                    SpringIcons.Configurations.springBootModuleIcon
                else
                    AllIcons.Nodes.Module
            } else {
                // Non-module nodes show their fixed label, or nothing if it is null.
                append(value.userObject?.toString() ?: "")
            }
        }
    }

    /**
     * DataAccessNode and ApiNode implement this; AdminUiNode does not.
     */
    interface HasDependenciesNode {
        fun getNewDependencies(): List<CandidateDependency>
    }
}
