/*
 * Builds the "Consumers" tree section, which lists Kafka listener methods found in the navigator's
 * search scope. KafkaConsumersSearch supplies listener models. Each model yields one method node
 * per distinct, non-blank topic, labelled "Class.method()" with the topic in gray. When no node is
 * produced, a single gray placeholder line is shown instead.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.kafka.consumer.KafkaConsumersSearch
import com.telsaria.ampsbb.kafka.consumer.KafkaListenerMethodModel
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiMethodNode
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.util.parentOfType
import com.intellij.ui.SimpleTextAttributes

class ConsumersNode(
    project: Project,
    viewSettings: ViewSettings,
    override val nodeScope: NodeScope
) : NavigatorSectionBase(
    project,
    "Consumers",
    AllIcons.ToolbarDecorator.Import,
    viewSettings
) {

    override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
            val children = collectChildren()
            // The placeholder also appears when consumers exist but none produced a node, for
            // example because their methods are gone or their topics are blank.
            return children.ifEmpty { createGrayTextNode("No consumers found") }
        }

    private fun collectChildren(): List<AbstractTreeNode<*>> {
        return KafkaConsumersSearch.getInstance(project)
            .findConsumers(project, nodeScope.navigatorGlobalSearchScope)
            .flatMap { createConsumerNode(it) }
    }

    private fun createConsumerNode(listenerMethodModel: KafkaListenerMethodModel): List<AbstractTreeNode<*>> {
        // The pointer gives null when the method no longer exists; such a listener adds no nodes.
        val consumerMethod = listenerMethodModel.methodPointer.element ?: return emptyList()
        // Example: topics ["orders", "orders", ""] give exactly one node, for "orders".
        return listenerMethodModel.topics.distinct().filter { it.isNotBlank() }.map { topic ->
            object : PsiMethodNode(project, consumerMethod, settings) {
                override fun update(data: PresentationData) {
                    super.update(data)
                    val parentClass = consumerMethod.parentOfType<PsiClass>()
                    if (parentClass != null) {
                        // An anonymous class has a null name, so a fixed label is shown instead.
                        val parentClassName = parentClass.name ?: "<Anonymous>"
                        data.addText(
                            parentClassName, SimpleTextAttributes.REGULAR_ATTRIBUTES
                        )
                        data.addText(
                            "." + consumerMethod.name + "()", SimpleTextAttributes.REGULAR_ATTRIBUTES
                        )
                    } else {
                        data.addText(
                            consumerMethod.name + "()", SimpleTextAttributes.REGULAR_ATTRIBUTES
                        )
                    }
                    // The gray topic suffix tells apart the nodes that one method gets for several
                    // topics.
                    data.addText(" " + topic, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }
    }
}
