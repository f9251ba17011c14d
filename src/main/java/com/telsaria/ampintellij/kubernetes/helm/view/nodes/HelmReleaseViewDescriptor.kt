/*
 * Defines how a Helm release node appears in the service view. The node shows the release name,
 * its namespace in brackets and the Helm icon. It also has one release-notes tab and can navigate
 * to the chart directory. The chart directory is read once when the descriptor is created, so
 * later changes to the wrapper's chart directory are not seen by this descriptor.
 */
package com.telsaria.ampintellij.kubernetes.helm.view.nodes

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmNodeTabManager
import com.telsaria.ampintellij.kubernetes.helm.view.tabs.HelmReleaseNotesTab
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiDirectory
import com.intellij.util.PsiNavigateUtil

class HelmReleaseViewDescriptor(project: Project, node: HelmReleaseNode) :
    HelmNodeViewDescriptorBase<HelmReleaseNode>(project, node) {
    private val myChartDir: PsiDirectory? = node.releaseWrapper.chartDir

    override fun getTabs(tabManager: HelmNodeTabManager): List<HelmReleaseNotesTab> {
        return listOf(HelmReleaseNotesTab(tabManager, node))
    }

    override fun updatePresentation(presentation: PresentationData) {
        presentation.presentableText = node.release.name
        // For example, a release in namespace "default" shows the location "[default]".
        presentation.locationString = "[" + node.release.namespace + "]"
        presentation.icon = KubernetesIcons.Helm.helm
    }

    override fun getNavigatable(): Navigatable {
        return object : Navigatable {
            override fun navigate(requestFocus: Boolean) {
                // The view is expected to call navigate only after canNavigate returns true, which
                // happens only when a chart directory was found.
                PsiNavigateUtil.navigate(myChartDir, requestFocus)
            }

            override fun canNavigate(): Boolean {
                return myChartDir != null
            }

            override fun canNavigateToSource(): Boolean {
                // Source navigation follows the same rule as plain navigation, so both are
                // available only when a chart directory exists.
                return canNavigate()
            }
        }
    }

}
