/*
 * Top-level helpers that reveal a file or class in the plugin's structure tree. File and class
 * overloads reduce to one routine that shows the structure tab or its separate tool window. That
 * routine then asks the project view pane to select the element.
 * ProjectStateManger.isSelectFileInTree stays true while that selection is in flight. A separate
 * helper walks the async tree model to find and select a class among entity or aggregate reference
 * nodes by qualified name.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure

import com.telsaria.ampintellij.ProjectStateManger
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AbstractEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceAttributeSection
import com.telsaria.ampjpb.util.firstClass
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiManager
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor
import com.intellij.util.ui.tree.TreeUtil

import javax.swing.tree.DefaultMutableTreeNode

fun selectFileInStructureTree(project: Project, file: VirtualFile) {
    val psiFile = PsiManager.getInstance(project).findFile(file) ?: return
    psiFile.selectInStructureTree()
}

fun PsiFile.selectInStructureTree() {
    // For a Java file the first class is targeted, falling back to the file itself when it has
    // none.
    val element = when (this) {
        is PsiJavaFile -> this.firstClass ?: this
        else -> this
    }
    selectInStructureTree(project, element, virtualFile)
}

fun PsiClass.selectInStructureTree() {
    selectInStructureTree(project, this, containingFile.virtualFile)
}

fun selectInStructureTree(
    project: Project,
    element: Any?,
    virtualFile: VirtualFile
) {
    val viewPane = PluginToolWindowManager.getInstance(project)
        .projectViewPane ?: return
    val toolWindow = PluginToolWindowManager.getToolWindow(project) ?: return
    val tab = toolWindow.structureContentAnywhere ?: return
    val state = JpaToolWindowStateManager.getInstance().currentState
    // The structure view lives either in its own tool window or as a content tab of the main one,
    // so the matching one is brought forward before selecting.
    if (state.isStructureSeparateToolWindow) {
        toolWindow.structureToolWindow?.show()
    } else {
        toolWindow.toolWindow.contentManager.setSelectedContent(tab.first)
        toolWindow.toolWindow.show()
    }
    val projectStateManger = ProjectStateManger.getInstance(project)
    // The flag is cleared in doWhenProcessed, so it resets whether the selection succeeds or
    // fails.
    projectStateManger.isSelectFileInTree = true
    viewPane.selectCB(element, virtualFile, false)
        .doWhenProcessed {
            projectStateManger.isSelectFileInTree = false
        }
}

fun PsiClass.selectInStructureAggregateTree() {
    val thisFqn = qualifiedName
    val viewPane = PluginToolWindowManager.getInstance(project).projectViewPane ?: return
    val model = viewPane.tree.model as? AsyncTreeModel ?: return
    // The walk stops at the first node that returns INTERRUPT, and the promise resolves with that
    // node's path.
    val promise = model.accept {
        val parentStr = it.parentPath?.lastPathComponent?.toString()
        when {
            // Direct children of the persistence section are matched by the entity's own fully
            // qualified name.
            parentStr == EntityResourceBundle.message("section.jdbcPersistence.title") -> {
                val section = TreeUtil.getLastUserObject(AbstractEntitySection::class.java, it)
                val fqn = section?.entity?.fqn
                if (fqn == thisFqn) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
            }
            // TreePath.toString lists every component, so any node anywhere below the aggregates
            // section reaches this branch and is matched by its reference attribute's type.
            it.toString().contains(EntityResourceBundle.message("section.aggregates.title")) -> {
                val section = TreeUtil.getLastUserObject(ReferenceAttributeSection::class.java, it)
                val entityFqn = section?.element?.let { JdbcAttributePsi.getInstance(it).type.fqn }
                if (thisFqn == entityFqn) TreeVisitor.Action.INTERRUPT else TreeVisitor.Action.CONTINUE
            }
            else -> TreeVisitor.Action.CONTINUE
        }
    }
    promise.onSuccess {
        TreeUtil.selectInTree(it?.lastPathComponent as? DefaultMutableTreeNode, true, viewPane.tree)
    }
}
