/*
 * Adds an action tied to one Helm release that uninstalls it when run, labelled as name
 * (namespace@cluster), for example web (prod@main).
 */
package com.telsaria.ampintellij.kubernetes.helm.actions

import com.telsaria.ampintellij.kubernetes.KubernetesIcons
import com.telsaria.ampintellij.kubernetes.helm.view.resources.HelmReleaseWrapper
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class HelmUninstallAction(val releaseWrapper: HelmReleaseWrapper) : AnAction() {

    init {
        templatePresentation.apply {
            // The label is built once at construction, so later changes to the release are not
            // shown.
            text = releaseWrapper.helmRelease.name + " (" +
                    releaseWrapper.helmRelease.namespace + "@" +
                    releaseWrapper.cluster.name +
                    ")"
            icon = KubernetesIcons.Helm.helm
        }
    }

    override fun actionPerformed(e: AnActionEvent) {
        releaseWrapper.uninstall()
    }

}
