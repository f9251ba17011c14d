package com.telsaria.ampintellij.docker.compose.psi

import com.telsaria.ampintellij.docker.index.DockerComposeFileIndex
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.asSafely
import org.jetbrains.yaml.psi.YAMLFile

/**
 * Cached per YAML file and dropped whenever that file changes, so the ComposeFile is rebuilt once
 * per edit rather than per call.
 */
fun YAMLFile.asComposeFile(): ComposeFile = CachedValuesManager.getManager(project).getCachedValue(this) {
    // Built under a read action so PSI can be read from any thread.
    val composeFile = runReadAction {
        ComposeFile(this)
    }
    CachedValueProvider.Result.create(composeFile, this)
}

/**
 * Null when the file has no PSI or is not YAML; the compose check is not applied here.
 */
fun VirtualFile.asComposeFile(project: Project): ComposeFile? {
    return PsiManager.getInstance(project).findFile(this)
        ?.asSafely<YAMLFile>()
        ?.asComposeFile()
}

fun YAMLFile.isDockerCompose(): Boolean {
    return DockerComposeFileIndex.isDockerComposeFile(this)
}

fun PsiFile.isDockerCompose(): Boolean {
    return DockerComposeFileIndex.isDockerComposeFile(this)
}

/**
 * Null unless the file is YAML and the index marks it as docker compose.
 */
fun PsiFile.asComposeFile(): ComposeFile? {
    return this.asSafely<YAMLFile>()
        ?.takeIf { it.isDockerCompose() }
        ?.asComposeFile()
}
