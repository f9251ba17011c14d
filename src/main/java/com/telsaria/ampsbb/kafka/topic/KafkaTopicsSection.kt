/*
 * Builds the Kafka section of the navigator tree. Its children are always one consumers node and
 * one producers node, and both get this section's project, view settings and node scope, so they
 * search the same scope.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.kafka.util.KafkaBundle
import com.telsaria.ampsbb.structure.NavigatorSectionBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project

class KafkaTopicsSection(project: Project, viewSettings: ViewSettings, override val nodeScope: NodeScope) :
  NavigatorSectionBase(project, KafkaBundle.message("kafka"), SpringIcons.MessageQueues.kafka, viewSettings) {

  override fun getChildrenImpl(): Collection<AbstractTreeNode<*>> = createTopicNodes()

  private fun createTopicNodes(): List<NavigatorSectionBase> {
    return listOf(
      ConsumersNode(project, settings, nodeScope),
      ProducersNode(project, settings, nodeScope)
    )
  }
}
