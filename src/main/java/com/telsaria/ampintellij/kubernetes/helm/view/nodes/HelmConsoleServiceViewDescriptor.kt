/*
 * Presents an IDE console as a service-view entry with a fixed "Helm Console" label and Helm icon,
 * and embeds the console's component in a panel.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.intellij.execution.services.ServiceViewDescriptor
import com.intellij.execution.ui.ConsoleView
import com.intellij.ide.projectView.PresentationData
import java.awt.BorderLayout
import javax.swing.JPanel

class HelmConsoleServiceViewDescriptor(private val console: ConsoleView) : ServiceViewDescriptor {

    companion object {

        /**
         * A single PresentationData is shared by every instance, so any change to it shows on all
         * console entries.
         */
        private val itemPresentation = PresentationData().apply {
            presentableText = "Helm Console"
            setIcon(KubernetesIcons.Helm.helm)
        }

    }

    override fun getPresentation(): PresentationData {
        return itemPresentation
    }

    override fun getContentComponent(): JPanel {
        val panel = JPanel(BorderLayout())

        // With no constraint, BorderLayout places the component in the center, so it fills the
        // panel.
        panel.add(console.component)

        return panel
    }

}
