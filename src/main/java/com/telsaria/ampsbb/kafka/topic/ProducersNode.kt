/*
 * A navigator section that lists Kafka producers. It searches the project within the node scope's
 * navigator search scope and shows one SendExpressionNode per send call it finds, or a single gray
 * placeholder when it finds none.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.kafka.producer.KafkaProducer
import com.telsaria.ampsbb.kafka.producer.KafkaProducersSearch
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class ProducersNode(project: Project, viewSettings: ViewSettings, override val nodeScope: NodeScope) :
        NavigatorSectionBase(
                project,
                "Producers",
                AllIcons.ToolbarDecorator.Export,
                viewSettings) {

    override fun getChildrenImpl(): List<AbstractTreeNode<*>> {
        val producersNodes = createProducersNodes()
        return if (producersNodes.isEmpty()) {
            createGrayTextNode("No producers found")
        } else {
            producersNodes
        }
    }

    private fun createProducersNodes(): List<SendExpressionNode> {
        return KafkaProducersSearch.getInstance(project)
                .findProducers(nodeScope.navigatorGlobalSearchScope)
                .map {
                    // This when is used as an expression, so it must be exhaustive; a new
                    // KafkaProducer subtype will not compile until it gets a branch here.
                    when (it) {
                        is KafkaProducer.SendExpression -> SendExpressionNode(project, settings, it.sendExpression)
                    }
                }
                .toList()
    }
}
