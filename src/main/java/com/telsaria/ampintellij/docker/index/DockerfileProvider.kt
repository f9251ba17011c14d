package com.telsaria.ampintellij.docker.index

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.Processor

/**
 * Dockerfile identification provider.
 */
interface DockerfileProvider {
  fun getDockerfiles(filter: GlobalSearchScope): MutableList<VirtualFile>

  fun isDockerfile(file: VirtualFile, project: Project): Boolean

  /**
   * Checks if BuildKit should be enabled for the given Dockerfile.
   *
   * @param file 'Dockerfile' VirtualFile
   * @param project project
   * @return true if BuildKit should be turned on, else false
   */
  fun isBuildKitRequired(file: VirtualFile, project: Project): Boolean {
    return false
  }

  /**
   * Provides environment variables specifically for the given Dockerfile.
   *
   * @param project the project context for which the environment variables are retrieved
   * @param virtualFile 'Dockerfile' VirtualFile
   * @return a map of environment variable names to their values
   */
  fun getEnvironmentVariables(project: Project, virtualFile: VirtualFile): Map<String, String?> {
    return emptyMap()
  }

  class Default private constructor() : DockerfileProvider {
    companion object {
      val INSTANCE: Default = Default()
    }

    /**
     * Names are gathered first and files resolved afterwards; the linked set keeps discovery order
     * and drops duplicate names.
     */
    override fun getDockerfiles(filter: GlobalSearchScope): MutableList<VirtualFile> {
      val names = LinkedHashSet<String>()
      FilenameIndex.processAllFileNames(Processor { name: String? ->
        if (name!!.contains("Dockerfile")) {
          names.add(name)
        }
        // Returning true keeps the scan going over all names.
        true
      }, filter, null)

      val files = ArrayList<VirtualFile>()
      // The false flag makes name matching case-sensitive, consistent with the "contains" test
      // above.
      FilenameIndex.processFilesByNames(names, false, filter, null) { file: VirtualFile ->
        files.add(file)
      }
      return files
    }

    override fun isDockerfile(file: VirtualFile, project: Project): Boolean {
        // Matching is by name alone, so the project argument is unused here.
        return file.getName().contains("Dockerfile")
    }
  }

  companion object {
    private val EP_NAME: ExtensionPointName<DockerfileProvider> = ExtensionPointName<DockerfileProvider>("com.telsaria.ampintellij.docker.dockerfileProvider")

    fun getDockerfiles(filter: GlobalSearchScope): MutableList<VirtualFile> {
        return extension.getDockerfiles(filter)
    }

    fun isDockerfile(file: VirtualFile, project: Project): Boolean {
        return extension.isDockerfile(file, project)
    }

    fun isBuildKitRequired(file: VirtualFile, project: Project): Boolean {
        return extension.isBuildKitRequired(file, project)
    }

    fun getEnvironmentVariables(project: Project, file: VirtualFile): Map<String, String?> {
        return extension.getEnvironmentVariables(project, file)
    }

    /**
     * Only the first registered extension is used; later ones are ignored, and the default is used
     * when none are registered. The list is read on every access, so extensions loaded later are
     * picked up.
     */
    private val extension: DockerfileProvider
      get() = EP_NAME.extensionList.firstOrNull() ?: Default.INSTANCE
  }
}
