/*
 * A tree node for a DaemonSet. Its descriptor adds a success or warning badge to the icon and
 * shows the scheduled pod count against the desired count.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.helm.view.resources.workload.DaemonSetWrapper
import com.telsaria.ampintellij.kubernetes.withBadge
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import io.fabric8.kubernetes.api.model.apps.DaemonSet
import javax.swing.Icon

class HelmDaemonSetNode(resourceHolder: DaemonSetWrapper) : HelmWorkloadNode<DaemonSet, DaemonSetWrapper>(resourceHolder) {

    override fun getViewDescriptor(project: Project): HelmResourceNodeViewDescriptor<DaemonSet> {
        return object : HelmResourceNodeViewDescriptor<DaemonSet>(this@HelmDaemonSetNode, resource) {

            /**
             * Both counts are read once, when the descriptor is created. A null count becomes 0.
             */
            private val myScheduled: Int = resource.status.currentNumberScheduled ?: 0
            private val myDesired: Int = resource.status.desiredNumberScheduled ?: 0

            /**
             * For example, 3 scheduled of 3 desired gets the success badge, 2 of 3 gets the
             * warning badge, and 0 desired leaves the base icon unbadged.
             */
            override fun getIcon(baseIcon: Icon): Icon {
                return if (myDesired > 0) {
                    if (myScheduled >= myDesired) {
                        baseIcon.withBadge(JBUI.CurrentTheme.IconBadge.SUCCESS)
                    } else {
                        baseIcon.withBadge(JBUI.CurrentTheme.IconBadge.WARNING)
                    }
                } else {
                    baseIcon
                }
            }

            override fun getStatusText(): String {
                // Renders the counts as scheduled/desired, for example "2/3".
                return "$myScheduled/$myDesired"
            }
        }
    }

}
