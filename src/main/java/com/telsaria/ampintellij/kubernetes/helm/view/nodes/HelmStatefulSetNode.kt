/*
 * Presents a StatefulSet node using the same replica-availability badge as ReplicaSet nodes.
 * Desired and available counts are captured from the status when the descriptor is created. These
 * counts drive both the icon badge and the "available/desired" status text. Unlike ReplicaSets,
 * there is no current marker.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.StatefulSetWrapper
import com.telsaria.ampintellij.kubernetes.withBadge
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import io.fabric8.kubernetes.api.model.apps.StatefulSet
import javax.swing.Icon

class HelmStatefulSetNode(resourceHolder: StatefulSetWrapper) :
        HelmWorkloadNode<StatefulSet, StatefulSetWrapper>(resourceHolder) {

    override fun getViewDescriptor(project: Project): HelmResourceNodeViewDescriptor<StatefulSet> {
        val resource = resource
        return object : HelmResourceNodeViewDescriptor<StatefulSet>(this@HelmStatefulSetNode, resource) {
            private val myReplicas = resource.status.replicas
            private val myAvailableReplicas: Int
            override fun getIcon(baseIcon: Icon): Icon? {
                // With 0 desired replicas the icon is plain; 3 desired and 3 available gives
                // SUCCESS, while 3 and 1 gives WARNING.
                return if (myReplicas > 0) {
                    if (myAvailableReplicas >= myReplicas) {
                        baseIcon.withBadge(JBUI.CurrentTheme.IconBadge.SUCCESS)
                    } else {
                        baseIcon.withBadge(JBUI.CurrentTheme.IconBadge.WARNING)
                    }
                } else {
                    baseIcon
                }
            }

            override fun getStatusText(): String? {
                // For example, 1 available out of 2 desired shows "1/2".
                return myAvailableReplicas.toString() + "/" + myReplicas
            }

            init {
                // A missing available count counts as 0, so the badge stays WARNING until pods
                // report as available.
                myAvailableReplicas = resource.status.availableReplicas ?: 0
            }
        }
    }
}
