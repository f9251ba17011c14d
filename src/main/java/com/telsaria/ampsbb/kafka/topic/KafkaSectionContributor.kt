/*
 * Adds the Kafka topics section to the structure panel only when Kafka is available in the given
 * node scope.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.kafka.util.isKafkaAvailable
import com.telsaria.ampsbb.structure.StructurePanelContributorBase
import com.telsaria.ampsbb.structure.util.NodeScope
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

class KafkaSectionContributor(
    override val project: Project
) : StructurePanelContributorBase.SingleSectioned() {

    override fun getSection(
        settings: ViewSettings,
        nodeScope: NodeScope
    ): ProjectViewNode<*>? {
        // Returning null leaves the Kafka section out of the panel entirely.
        if (!nodeScope.isKafkaAvailable()) return null
        return KafkaTopicsSection(project, settings, nodeScope)
    }
}
