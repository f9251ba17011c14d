/*
 * Builds the nodes of a bean navigation tree, where each class node expands into either its
 * autowiring candidates or the classes it injects. Each child is made by a new ClassNodeBuilder
 * whose parentObjects holds the ancestor values plus the current one; this is how a class already
 * on the path is detected. Revisiting a class on a non-lazy path yields a CyclicRefNode. If any
 * injection on the path is lazy, the class is shown as an ordinary node with a warning mark. The
 * inner nodes read the builder's tooltip and grayText each time they render, so one builder serves
 * one node.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.BeanNavigationMessages
import com.telsaria.ampsbb.bean.navigation.injection.AutowiringCandidate
import com.telsaria.ampsbb.bean.navigation.injection.AutowiringCandidatesSearch
import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclaration
import com.telsaria.ampsbb.bean.navigation.injection.InjectionsContainer
import com.telsaria.ampsbb.bean.navigation.injection.containingClass
import com.telsaria.ampsbb.bean.navigation.injection.unwrapInjectedClassType
import com.telsaria.ampsbb.bean.navigation.ui.BeanNavigationIcons
import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon
import kotlin.properties.Delegates

internal class ClassNodeBuilder(
    private val settings: ViewSettings,
    private val parentObjects: Set<Any>,
    private val wasLazy: Boolean,
    private val extraIcon: Icon? = null,
    private var tooltip: String? = null
) {

    /**
     * Set only by createInjectionDeclarationNode to the injection's name, and displayed only by
     * ClassWithAutowiringCandidatesNode, grayed after the class name.
     */
    private var grayText: String? = null

    fun createInjectionDeclarationNode(injection: InjectionDeclaration): AbstractTreeNode<*>? {
        // Returns null when the unwrapped type or its class cannot be resolved, for example a
        // primitive type; callers using mapNotNull simply drop such injections.
        val injectedType = injection.unwrapInjectedClassType() ?: return null
        val psiClass = PsiTypesUtil.getPsiClass(injectedType) ?: return null

        val containingClass = injection.containingClass()
        // Overwrites the constructor tooltip; the created node reads this field and grayText at
        // every render, so the builder must not be reused for another node.
        tooltip = "Autowired in ${containingClass?.name}"
        grayText = injection.name()

        return createClassNode(psiClass, injection)
    }

    private fun createClassNode(psiClass: PsiClass, injection: InjectionDeclaration? = null): AbstractTreeNode<*> {
        val openFileDescriptorProvider = OpenFileDescriptorProvider.createOpenClassDescriptorProvider(psiClass, injection)
        // Example: with parentObjects {A, B}, reaching A again through non-lazy injections gives a
        // CyclicRefNode. If this injection or any earlier one is lazy, A is built as a normal node
        // with isCycle set.
        val isCyclicReference =  parentObjects.contains(psiClass)
        // Laziness is inherited: once true, it is passed to every descendant builder, and it never
        // resets to false further down.
        val wasLazyInit = wasLazy || injection?.isLazyInit() == true
        return if (isCyclicReference && !wasLazyInit) {
            CyclicRefNode(psiClass, settings, openFileDescriptorProvider, extraIcon)
        } else if (psiClass.isAbstract()) {
            ClassWithAutowiringCandidatesNode(
                    psiClass,
                    openFileDescriptorProvider,
                    wasLazyInit,
                    isCyclicReference
            )
        } else {
            ClassWithContainingInjectionsNode(
                psiClass,
                openFileDescriptorProvider,
                wasLazyInit,
                isCyclicReference
            )
        }
    }

    fun createAutowiringCandidateNode(autowiringCandidate: AutowiringCandidate): AbstractTreeNode<*> {
        return when (autowiringCandidate) {
            is AutowiringCandidate.Class -> createClassNode(autowiringCandidate.psiClass)
            is AutowiringCandidate.Method -> MethodTreeNode(autowiringCandidate.psiMethod, settings)
        }
    }

    inner class ClassWithAutowiringCandidatesNode(
        psiClass: PsiClass,
        openFileDescriptorProvider: OpenFileDescriptorProvider,
        private val wasLazy: Boolean,
        private val isCycle: Boolean = false
    ) : AbstractClassTreeNode(psiClass, settings, openFileDescriptorProvider) {

        /**
         * Every assignment, even of the same value, calls update(), so the presentation is
         * recomputed each time children are counted.
         */
        private var childrenSize: Int? by Delegates.observable<Int?>(null) { _, _, _ ->
            this.update()
        }

        override fun updateImpl(data: PresentationData) {
            super.updateImpl(data)
            data.addText(value.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
            if (grayText != null) {
                data.addText(" $grayText", SimpleTextAttributes.GRAYED_BOLD_ATTRIBUTES)
            }
            // Runs after super.updateImpl, so getIcon(false) returns the base icon. The warning
            // mark is layered onto that icon before MyRowIcon adds extraIcon.
            if (isCycle) {
                data.setIcon(
                        LayeredIcon.create(data.getIcon(false), AllIcons.Nodes.WarningMark)
                )
                val message = BeanNavigationMessages.message("cyclic.lazy.ref")
                data.addText(" <${message}>", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
            data.setIcon(MyRowIcon(data.getIcon(false), extraIcon))
            data.tooltip = tooltip
        }

        override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
            val children = computeChildren()
            childrenSize = children.size
            return children
        }

        private fun computeChildren(): List<AbstractTreeNode<*>> {
            // Each candidate gets its own builder with this node's value added to the ancestors,
            // the inherited icon, and a tooltip naming this class.
            return AutowiringCandidatesSearch.find(psiClass)
                .map { autowiringCandidate ->
                    ClassNodeBuilder(
                            settings,
                            parentObjects + value,
                            wasLazy,
                            BeanNavigationIcons.inherited,
                            "Autowiring candidate for ${psiClass.name}"
                    )
                    .createAutowiringCandidateNode(autowiringCandidate)
                }
                .toList()
        }
    }

    inner class ClassWithContainingInjectionsNode(
        psiClass: PsiClass,
        openFileDescriptorProvider: OpenFileDescriptorProvider,
        private val wasLazy: Boolean,
        private val isCycle: Boolean
    ) : AbstractClassTreeNode(psiClass, settings, openFileDescriptorProvider) {

        override fun updateImpl(data: PresentationData) {
            super.updateImpl(data)
            data.addText(value.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
            if (isCycle) {
                data.setIcon(
                        LayeredIcon.create(data.getIcon(false), AllIcons.Nodes.WarningMark)
                )
                data.addText(" <${BeanNavigationMessages.message("cyclic.lazy.ref")}>", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
            data.setIcon(MyRowIcon(data.getIcon(false), extraIcon))
            data.tooltip = tooltip
        }

        override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
            // A lazy cycle is shown as a leaf, so the same class is not expanded again below
            // itself.
            return if (isCycle) emptyList() else computeChildren()
        }

        private fun computeChildren(): List<AbstractTreeNode<*>> {
            return InjectionsContainer(psiClass).injections
                    .mapNotNull {
                        // The tooltip is passed as null because createInjectionDeclarationNode
                        // sets its own.
                        ClassNodeBuilder(settings, parentObjects+value, wasLazy, BeanNavigationIcons.injected, null)
                            .createInjectionDeclarationNode(it)
                    }
        }
    }
}
