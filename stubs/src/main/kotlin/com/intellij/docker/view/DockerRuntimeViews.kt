// Stand-in for the IntelliJ Platform's Docker view helpers: which details tab of a container is shown.
package com.intellij.docker.view

import com.intellij.docker.runtimes.DockerApplicationRuntime

/** Selects the container's details tab of that title. */
fun DockerApplicationRuntime.selectDetailsTab(title: String) {
    selectedDetailsTab = title
}
