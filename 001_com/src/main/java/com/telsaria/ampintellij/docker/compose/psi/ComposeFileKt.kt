@file:JvmName("ComposeFileKt")

package com.telsaria.ampintellij.docker.compose.psi

import com.telsaria.ampintellij.docker.util.asComposeFile
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLFile

fun YAMLFile.asComposeFile(): ComposeFile {
  // The result is cached per PSI file and dropped whenever this file changes, so every edit
  // rebuilds the ComposeFile.
  return CachedValuesManager.getManager(this.project).getCachedValue(this) {
    // The computation may run outside a read action, so the constructor reads the PSI under one
    // explicitly.
    val file = runReadAction {
      ComposeFile(this)
    }
    CachedValueProvider.Result.create<ComposeFile>(file, this)
  }
}

fun VirtualFile.asComposeFile(project: Project): ComposeFile? {
  val psiFile = PsiManager.getInstance(project).findFile(this)

  // Returns null when the file has no PSI or is not YAML.
  return if (psiFile is YAMLFile) psiFile.asComposeFile() else null
}
