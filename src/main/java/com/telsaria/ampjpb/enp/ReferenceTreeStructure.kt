/*
 * Feeds a tree of one entity's references. The EntityPsi itself is the root, its children are the
 * two section nodes, and deeper nodes get their children from the node above. Parents follow that
 * shape: the root has none, the sections point to the root, and deeper nodes use the parent set
 * when their parent's children were fetched. Nothing is ever committed.
 */
package com.telsaria.ampjpb.enp

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.ide.util.treeView.AbstractTreeStructure
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceToSection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferencedBySection

/**
 * The references of one entity as a tree: under the entity, the section of the entities it refers to
 * and the section of those that refer to it, each with their structure nodes below.
 */
class ReferenceTreeStructure(private val project: Project, private val entityPsi: EntityPsi) : AbstractTreeStructure() {

    /**
     * Lazy and cached, so the same two section objects come back each time, which the "in
     * sections" parent check relies on.
     */
    private val sections: List<AbstractTreeNode<*>> by lazy {
        listOf(ReferenceToSection(project, entityPsi), ReferencedBySection(project, entityPsi.psiClass))
    }

    override fun getRootElement(): Any = entityPsi

    override fun getChildElements(element: Any): Array<Any> = when (element) {
        entityPsi -> sections.toTypedArray()
        is AbstractTreeNode<*> -> element.children.onEach { it.setParent(element) }.toTypedArray()
        else -> emptyArray()
    }

    override fun getParentElement(element: Any): Any? = when (element) {
        entityPsi -> null
        in sections -> entityPsi
        is AbstractTreeNode<*> -> element.parent
        else -> null
    }

    override fun createDescriptor(element: Any, parentDescriptor: NodeDescriptor<*>?): NodeDescriptor<*> =
        element as? NodeDescriptor<*> ?: EntityNodeDescriptor(project, parentDescriptor, entityPsi)

    override fun commit() {}

    override fun hasSomethingToCommit(): Boolean = false

    /** The root row: the entity by its class name. */
    private class EntityNodeDescriptor(project: Project, parent: NodeDescriptor<*>?, private val entity: EntityPsi) :
        NodeDescriptor<EntityPsi>(project, parent) {
        init {
            myName = entity.className
        }

        override fun update(): Boolean = false

        override fun getElement(): EntityPsi = entity
    }
}
