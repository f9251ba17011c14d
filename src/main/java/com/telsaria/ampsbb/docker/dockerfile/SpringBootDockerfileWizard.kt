/*
 * Wizard that runs three steps in order (general settings, JVM memory and JVM troubleshooting)
 * against one shared SpringBootDockerfileModel. Each step edits that model in place. Callers can
 * pass their own model, or the wizard creates a fresh default instance.
 */
package com.telsaria.ampsbb.docker.dockerfile

import com.telsaria.ampdepl.ui.components.AbstractDeploymentWizard
import com.telsaria.ampsbb.docker.DockerSpringBundle
import com.intellij.openapi.project.Project

class SpringBootDockerfileWizard(
        project: Project,
        val model: SpringBootDockerfileModel = SpringBootDockerfileModel()
) : AbstractDeploymentWizard(
        title = DockerSpringBundle.message("dockerfile.title"),
        project = project,
        steps = listOf(
                SpringBootDockerfileGeneralStep(project, model),
                SpringBootDockerfileJvmMemoryStep(project, model),
                SpringBootDockerfileJvmOptionsStep(project, model)
        )
)
