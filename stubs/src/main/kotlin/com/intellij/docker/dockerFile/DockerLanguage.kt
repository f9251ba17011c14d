// Stand-in for the IntelliJ Platform's DockerLanguage: the Dockerfile language.
package com.intellij.docker.dockerFile

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType

object DockerLanguage : Language("Dockerfile") {
    override fun getAssociatedFileType(): LanguageFileType = DockerFileType.INSTANCE
}
