/*
 * Builds the tree node for one event class, which splits into a listeners branch and a producers
 * branch, plus the leaf node types those branches are filled with. EventsSection creates an
 * EventNode per event and keeps it only if isVisible is true. getChildrenImpl then passes the same
 * class and scope to ListenerEventNode and ProducerEventNode, whose searches produce the
 * EventMethodNode and EventClassNode entries.
 */
package com.telsaria.ampsbb.structure.events

import com.telsaria.ampsbb.structure.PsiClassSection
import com.telsaria.ampsbb.structure.ScopedNode
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.BasePsiNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.ClassUtil
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType

class EventNode(
    eventClass: PsiClass,
    settings: ViewSettings,
    override val nodeScope: NodeScope
) : PsiClassSection(eventClass.project, eventClass, settings), ScopedNode {

    override fun update(presentation: PresentationData) {
        super.update(presentation)
        presentation.setIcon(SpringIcons.Events.eventIcon)
    }

    /**
     * New branch nodes are created on every call, listeners before producers, and both wrap the
     * same event class and scope.
     */
    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> {
        return listOf(
            ListenerEventNode(value as PsiClass, settings, nodeScope),
            ProducerEventNode(value as PsiClass, settings, nodeScope),
        )
    }

    class EventMethodNode(project: Project, value: PsiElement, viewSettings: ViewSettings)
        : BasePsiNode<PsiElement>(project, value, viewSettings) {
        override fun getChildrenImpl(): MutableCollection<AbstractTreeNode<*>> = mutableListOf()

        /**
         * The text is the short class name, then the method name if the element is a method. A
         * method handle in com.example.OrderCreated shows OrderCreated.handle(), while a
         * non-method element inside that class shows only OrderCreated. An element with no
         * qualified enclosing class gets empty text.
         */
        override fun updateImpl(data: PresentationData) {
            data.setIcon(AllIcons.Nodes.Class)
            val b = StringBuilder()
            val uClass = value.getUastParentOfType<UClass>(false)
            val className = uClass?.qualifiedName?.let { ClassUtil.extractClassName(it) }
            if (className != null) {
                b.append(className)
                (value as? PsiMethod)?.name?.also {
                    b.append(".").append(it).append("()")
                }
            }
            data.setPresentableText(b.toString())
        }
    }

    class EventClassNode(project: Project, value: PsiClass, viewSettings: ViewSettings)
        : PsiClassSection(project, value, viewSettings)

    // Visible only if at least one listener or producer exists
    fun isVisible(): Boolean {
        /**
         * This rebuilds both branches, so their searches run again on every call.
         */
        return this.getChildrenImpl().any { !it.children.isEmpty() }
    }
}
