/*
 * Builds the "autowired in" subtree for a class. Each child is a place where the class or one of
 * its injectable supertypes is injected, and expanding that child repeats the search for the class
 * holding the injection. The recursion carries smart pointers to the classes already on the path
 * and a flag that records whether any earlier edge was lazy. A repeat with no lazy edge becomes a
 * CyclicRefNode, and a repeat reached through a lazy edge becomes a warning-marked leaf. Every
 * level reuses the one searcher created here.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampjpb.util.getInjectableSuperTypes
import com.telsaria.ampsbb.bean.navigation.BeanNavigationMessages
import com.telsaria.ampsbb.bean.navigation.injection.AutowiredInSearch
import com.telsaria.ampsbb.bean.navigation.injection.AutowiredInSearchImpl
import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclaration
import com.telsaria.ampsbb.bean.navigation.injection.containingClass
import com.telsaria.ampsbb.bean.navigation.ui.InitiallyExpandedNode
import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class AutowiredInNode(
        private val psiClass: PsiClass,
        project: Project,
        viewSettings: ViewSettings,
        name: String = BeanNavigationMessages.message("autowired.in"),
        private val icon: Icon? = null
) : ProjectViewNode<String>(project, name, viewSettings), InitiallyExpandedNode {

    private val injectionsCollector: AutowiredInSearchImpl = AutowiredInSearch.create(project)

    override fun update(presentation: PresentationData) {
        presentation.addText(value, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        presentation.setIcon(icon)
    }

    override fun getChildren(): List<AbstractTreeNode<*>> {
        // The root search starts with no visited classes and no lazy edge. An empty result is
        // replaced by a single NoRefsNode message.
        return createInjectionNodesForClass(psiClass, settings, emptySet(), false)
                .takeIf { it.isNotEmpty() }
                ?: listOf(NoRefsNode(project, settings, "The class ${psiClass.name} is not autowired anywhere"))
    }

    /**
     * The node maps to no file, so file-based lookups never match it.
     */
    override fun contains(file: VirtualFile): Boolean {
        return false
    }

    override fun isAlwaysExpand(): Boolean {
        return true
    }

    private fun findClassInjectedPlaces(psiClass: PsiClass): List<InjectionDeclaration> {
        // The results for the supertypes and for the class itself are concatenated without
        // removing duplicates.
        return (psiClass.getInjectableSuperTypes() + psiClass).flatMap {
            injectionsCollector.findAutowiredIn(it)
        }
    }

    private fun getPresentationClassForInjection(injection: InjectionDeclaration): PsiClass? {
        val clazz = injection.containingClass()

        return clazz
    }

    fun createInjectionNodesForClass(
            psiClass: PsiClass,
            settings: ViewSettings,
            parents: Set<SmartPsiElementPointer<PsiClass>>,
            wasLazy: Boolean
    ): List<AbstractTreeNode<*>> {
        // groupBy keeps the order in which keys are first seen, so flattening only places
        // injections from the same containing class next to each other. Classes without a
        // qualified name share the null group.
        return findClassInjectedPlaces(psiClass)
                .groupBy { it.containingClass()?.qualifiedName }
                .values
                .flatten()
                .mapNotNull { injection ->
                    createInjectionNode(injection, settings, parents + psiClass.createSmartPointer(), wasLazy)
                }
    }

    private fun createInjectionNode(
            injection: InjectionDeclaration,
            settings: ViewSettings,
            parents: Set<SmartPsiElementPointer<PsiClass>>,
            wasLazy: Boolean
    ): AbstractTreeNode<*>? {
        // An injection with no containing class produces no node.
        val psiClass = getPresentationClassForInjection(injection) ?: return null
        // Pointers whose element is no longer valid are skipped in the visited check.
        val wasVisited = parents.mapNotNull { it.element }.contains(psiClass)
        val isLazyInit = injection.isLazyInit()

        // Example: A is injected into B, and B is injected into A. Root A yields node B with
        // parents {A}. Expanding B searches B with parents {A, B} and finds A already visited, so
        // it returns a CyclicRefNode unless this injection or an earlier one is lazy.
        if (!wasLazy && wasVisited && !isLazyInit) {
            return CyclicRefNode(psiClass, settings, OpenFileDescriptorProvider.createOpenClassDescriptorProvider(psiClass, injection))
        }

        // the child node takes this node's own view settings
        return object : AbstractInjectionNode(psiClass, this.settings, injection) {
            override fun updateImpl(data: PresentationData) {
                super.updateImpl(data)
                if (wasVisited) {
                    val icon = LayeredIcon(2)
                    icon.setIcon(data.getIcon(false), 0)
                    icon.setIcon(AllIcons.Nodes.WarningMark, 1, -icon.iconWidth / 2, 0)
                    data.setIcon(icon)
                    data.addText(" <${BeanNavigationMessages.message("cyclic.lazy.ref")}>", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }

            override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
                // A visited class reached through a lazy edge stays a leaf, so the recursion stops
                // there.
                return if (wasVisited) {
                    emptyList()
                } else {
                    // Once any edge on the path is lazy, the flag stays set for all deeper levels.
                    createInjectionNodesForClass(psiClass, this.settings, parents, wasLazy || isLazyInit)
                }
            }
        }
    }
}
