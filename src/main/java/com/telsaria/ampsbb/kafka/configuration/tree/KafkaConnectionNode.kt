/*
 * Shows one bootstrap-servers property as a tree node. The label is a role prefix taken from the
 * property key, followed by the property's value. Children come only from the constructor and
 * default to an empty list, which makes the node a leaf.
 */
package com.telsaria.ampsbb.kafka.configuration.tree

import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleTextAttributes

class KafkaConnectionNode(project: Project, property: SpringProperty, viewSettings: ViewSettings, childrenImpl: Collection<AbstractTreeNode<*>> = listOf()) :
        HSection<SpringProperty>(project, property, viewSettings) {

    private val childrenImpl = childrenImpl

    override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = childrenImpl

    override fun update(presentation: PresentationData) {
        presentation.setIcon(AllIcons.Nodes.Plugin)

        val key = value.key
        // For example, key `spring.kafka.consumer.bootstrap-servers` with value `host:9092`
        // renders as "Consumer host:9092". The general key gets an empty prefix, so only the value
        // shows.
        val prefix = when (key) {
            "spring.kafka.consumer.bootstrap-servers" -> "Consumer "
            "spring.kafka.producer.bootstrap-servers" -> "Producer "
            else -> ""
        }

        presentation.addText(prefix, SimpleTextAttributes.GRAYED_BOLD_ATTRIBUTES)
        presentation.addText(value.value, SimpleTextAttributes.REGULAR_ATTRIBUTES)
    }
}
