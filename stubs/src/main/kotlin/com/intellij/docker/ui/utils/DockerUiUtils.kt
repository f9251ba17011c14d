// Stand-in for the IntelliJ Platform's Docker UI helpers: shows a container in the Services view.
package com.intellij.docker.ui.utils

import com.intellij.docker.runtimes.DockerApplicationRuntime
import com.intellij.execution.services.ServiceViewContributor
import com.intellij.execution.services.ServiceViewManager

/** Selects the container in the project's Services view. */
fun DockerApplicationRuntime.select() {
    ServiceViewManager.getInstance(runtimesManager.serverRuntime.project).select(this, ServiceViewContributor::class.java, true, true)
}
