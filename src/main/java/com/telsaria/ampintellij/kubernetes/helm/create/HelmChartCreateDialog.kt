/*
 * Declares the Helm chart creation wizard as an AbstractDeploymentWizard titled from the bundle,
 * passing the project and steps straight through.
 */
package com.telsaria.ampintellij.kubernetes.helm.create

import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizard
import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizardStep
import com.telsaria.ampintellij.kubernetes.KubernetesBundle
import com.intellij.openapi.project.Project

class HelmChartCreateDialog(
    project: Project,
    steps: List<AbstractDeploymentWizardStep>
) : AbstractDeploymentWizard(KubernetesBundle.message("helm.chart.create.dialog.title"), project, steps)
