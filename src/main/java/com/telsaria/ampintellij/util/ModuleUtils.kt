/*
 * Resolves a module's directory, preferring the external system project path when it is set and
 * maps to an existing virtual file, and otherwise falling back to the guessed module directory,
 * which may be null.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile

import java.nio.file.Path

val Module.dir: VirtualFile?
    get() {
        val externalProjectDirPath = ExternalSystemApiUtil.getExternalProjectPath(this)
        if (externalProjectDirPath != null) {
            val externalProjectDir = VfsUtil.findFile(Path.of(externalProjectDirPath), true)
            if (externalProjectDir != null) {
                return externalProjectDir
            }
        }
        return ProjectUtil.guessModuleDir(this)
    }
