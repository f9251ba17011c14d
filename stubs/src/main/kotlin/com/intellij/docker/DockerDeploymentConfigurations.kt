// Stand-in for the IntelliJ Platform's Docker plug-in Kotlin helpers on deployment configurations (several compose files).
package com.intellij.docker

import com.intellij.openapi.project.Project
import java.io.File

/** Sets the compose files, relative to the project's base dir where they lie under it. */
fun DockerDeploymentConfiguration.setManySourceFiles(project: Project, files: List<File>) {
    val base = project.basePath?.let { File(it).toPath() }
    sourceFilePaths = files.map { file ->
        val path = file.toPath()
        (if (base != null && path.startsWith(base)) base.relativize(path) else path).toString().replace('\\', '/')
    }
}
