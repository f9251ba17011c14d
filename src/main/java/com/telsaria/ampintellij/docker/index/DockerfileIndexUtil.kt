/*
 * Forwards Dockerfile lookups to DockerfileProvider, which uses the first registered extension or
 * its own name-based default.
 */
package com.telsaria.ampintellij.docker.index

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope

object DockerfileIndexUtil {
  fun getDockerfiles(filter: GlobalSearchScope): MutableList<VirtualFile> {
    return DockerfileProvider.getDockerfiles(filter)
  }

  fun isDockerfile(file: VirtualFile, project: Project): Boolean {
    return DockerfileProvider.isDockerfile(file, project)
  }
}
