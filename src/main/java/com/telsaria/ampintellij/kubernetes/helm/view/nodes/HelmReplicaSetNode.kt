/*
 * Presents a ReplicaSet node whose icon badge and status text reflect replica availability.
 * Desired and available counts are captured from the resource status when the descriptor is
 * created. Both the badge and the "available/desired" text are derived from those captured counts.
 * The status text also gains a current marker when the wrapper reports this ReplicaSet as the
 * latest one.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.ReplicaSetWrapper
import com.telsaria.ampintellij.kubernetes.withBadge
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import io.fabric8.kubernetes.api.model.apps.ReplicaSet
import javax.swing.Icon

class HelmReplicaSetNode(val replicaSetHolder: ReplicaSetWrapper)
    : HelmWorkloadNode<ReplicaSet, ReplicaSetWrapper>(replicaSetHolder) {
    override fun getViewDescriptor(project: Project): HelmResourceNodeViewDescriptor<ReplicaSet> {
        val resource = resource
        return object : HelmResourceNodeViewDescriptor<ReplicaSet>(this@HelmReplicaSetNode, resource) {
            /**
             * The desired replica count is taken from the status, not the spec, and is fixed for
             * this descriptor's lifetime.
             */
            private val myReplicas = resource.status.replicas
            private val myAvailableReplicas: Int
            override fun getIcon(baseIcon: Icon): Icon? {
                // With zero desired replicas no badge is added; for example, 3 desired and 2
                // available gives WARNING, while 3 and 3 gives SUCCESS.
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
                var status = myAvailableReplicas.toString() + "/" + myReplicas
                // For the latest ReplicaSet the text becomes, for example, "3/3, current".
                if (replicaSetHolder.isLatest) {
                    status += ", current"
                }
                return status
            }

            init {
                // A missing available count is treated as 0, so a fresh ReplicaSet with 2 desired
                // shows "0/2" and a WARNING badge.
                myAvailableReplicas = resource.status.availableReplicas ?: 0
            }
        }
    }
}
