/*
 * Gives a Deployment node its view descriptor. The descriptor captures the ready and desired
 * replica counts once and uses them for both the status text and the badge on the icon.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.DeploymentWrapper
import com.telsaria.ampintellij.kubernetes.withBadge
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import io.fabric8.kubernetes.api.model.apps.Deployment
import javax.swing.Icon

/**
 * A Deployment: ready replicas over desired ones, with a badge that tells whether all are ready.
 */
class HelmDeploymentNode(val deploymentWrapper: DeploymentWrapper) : HelmWorkloadNode<Deployment, DeploymentWrapper>(deploymentWrapper) {

    override fun getViewDescriptor(project: Project): HelmResourceNodeViewDescriptor<Deployment> {
        // The counts are read when the descriptor is built, so a later change to the resource
        // shows only in a new descriptor.
        return object : HelmResourceNodeViewDescriptor<Deployment>(this@HelmDeploymentNode, resource) {

            /**
             * Missing counts are read as 0, so the text never shows null.
             */
            private val myReady: Int = resource.status?.readyReplicas ?: 0
            /**
             * A missing spec or replica count is read as 0.
             */
            private val myDesired: Int = resource.spec?.replicas ?: 0

            override fun getIcon(baseIcon: Icon): Icon {
                // With no desired replicas the icon gets no badge. For example, a Deployment
                // scaled to 0 shows "0/0" with the plain icon.
                return if (myDesired > 0) {
                    // For example, 3 ready of 3 gives the success badge and 2 of 3 the warning
                    // badge. More ready than desired also counts as success.
                    if (myReady >= myDesired) {
                        baseIcon.withBadge(JBUI.CurrentTheme.IconBadge.SUCCESS)
                    } else {
                        baseIcon.withBadge(JBUI.CurrentTheme.IconBadge.WARNING)
                    }
                } else {
                    baseIcon
                }
            }

            override fun getStatusText(): String {
                // For example, 2 ready of 3 desired reads "2/3".
                return "$myReady/$myDesired"
            }
        }
    }
}
