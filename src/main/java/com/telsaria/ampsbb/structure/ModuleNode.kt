/*
 * Tree node for one module in the structure view, labelled by its Spring Boot application class
 * name when one is known. Its children are gathered from every registered
 * StructurePanelContributor. Its data snapshot, virtual file and navigation target all point at
 * that application class. When the class is absent, these give an empty array or null.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampintellij.ui.structure.StructurePanelContributor
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.telsaria.ampsbb.util.simpleName
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleTextAttributes

class ModuleNode(
    private val springBootModule: ModuleProvider.SpringBootModule,
    settings: ViewSettings
) : HSection<Module>(springBootModule.module.project, springBootModule.module, settings), ScopedNode, UiDataProvider {

    val module: Module
        get() = value
    override val nodeScope = NodeScope.module(springBootModule.module)

    private val springBootApplicationClass: PsiClass?
        get() = springBootModule.springBootClass
    private val springBootClassName: String?
        get() = springBootModule.springBootClassName

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = createChildren()

    override fun uiDataSnapshot(sink: DataSink) {
        // Evaluated lazily when the key is requested; with no application class an empty array is
        // supplied instead of null.
        sink.lazy(LangDataKeys.PSI_ELEMENT_ARRAY) {
            springBootApplicationClass?.let { arrayOf<PsiElement>(it) } ?: PsiElement.EMPTY_ARRAY
        }
    }

    private fun createChildren(): Collection<AbstractTreeNode<*>> {
        val destination = mutableListOf<AbstractTreeNode<*>>()
        // Sections are appended contributor by contributor, so child order follows the order of
        // the extensions, and nothing is filtered or deduplicated.
        StructurePanelContributor.getExtensions(project).forEach {
            destination.addAll(it.getSections(module, settings))
        }
        return destination
    }

    override fun update(presentation: PresentationData) {
        val className = springBootClassName
        // With a class name the node shows it in bold, plus the module's simple name in gray if
        // the settings ask for it; without one it falls back to the full module name in bold.
        if (className != null) {
            presentation.addText(className, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)

            val settings = settings.asSpringBuddySettings()
            // A null from asSpringBuddySettings fails the == true check, so the module name is
            // then left out.
            if (settings?.showElementModule() == true) {
                presentation.addText(" ${module.simpleName()}", SimpleTextAttributes.GRAY_ATTRIBUTES)
            }
        } else {
            presentation.addText(module.name, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }

        presentation.setIcon(SpringIcons.Configurations.springBootModuleIcon)
    }

    /**
     * Null when there is no application class, or its containing file or virtual file is missing.
     */
    override fun getVirtualFile(): VirtualFile? = springBootApplicationClass?.containingFile?.virtualFile

    override val navigatable: PsiClass? get() = springBootApplicationClass
}
