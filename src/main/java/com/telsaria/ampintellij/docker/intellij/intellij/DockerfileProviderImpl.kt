/*
 * Finds Dockerfiles through the file type index and inspects parsed Dockerfiles with visitors.
 * Index lookups compare against the file type tied to the Docker language, while the parsing
 * methods resolve a PsiFile, pass a visitor to its children and return what the visitor recorded.
 */
package com.telsaria.ampintellij.docker.intellij.intellij

import com.telsaria.ampintellij.docker.index.DockerfileProvider
import com.intellij.docker.dockerFile.DockerLanguage
import com.intellij.docker.dockerFile.parser.psi.DockerFileEnvCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileRunCommand
import com.intellij.docker.dockerFile.parser.psi.DockerFileVisitor
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.search.FileTypeIndex
import com.intellij.psi.search.GlobalSearchScope
import java.util.concurrent.atomic.AtomicBoolean

class DockerfileProviderImpl: DockerfileProvider {
    override fun getDockerfiles(filter: GlobalSearchScope): MutableList<VirtualFile> {
        // Without a registered Dockerfile type there is nothing to search, so an empty list is
        // returned.
        val dockerFileType = DockerLanguage.getAssociatedFileType() ?: return mutableListOf()
        val files = FileTypeIndex.getFiles(dockerFileType, filter)
        return files.toMutableList()
    }

    override fun isDockerfile(file: VirtualFile, project: Project): Boolean {
        val fileType: FileType? = FileTypeIndex.getIndexedFileType(file, project)
        return fileType == DockerLanguage.getAssociatedFileType()
    }

    override fun isBuildKitRequired(file: VirtualFile, project: Project): Boolean {
        val psiFile = VirtualFileUtil.findPsiFile(file, project) ?: return false
        val result = AtomicBoolean(false)

        psiFile.acceptChildren(object : DockerFileVisitor() {
            override fun visitRunCommand(runCommand: DockerFileRunCommand) {
                // skip the "RUN" keyword and look at the arguments
                val command = runCommand.text.trim().substring(3).trim()
                // Only a RUN whose arguments begin with --mount, in any case, counts, and one such
                // command is enough: RUN --mount=type=cache,target=/root becomes
                // --mount=type=cache,target=/root and makes the result true.
                if (command.startsWith("--mount", true)) {
                    result.getAndSet(true)
                }
            }
        })
        return result.get()
    }

    override fun getEnvironmentVariables(project: Project, virtualFile: VirtualFile): Map<String, String?> {
        val file = VirtualFileUtil.findPsiFile(virtualFile, project) ?: return emptyMap()
        val map = mutableMapOf<String, String?>()
        file.acceptChildren(object : DockerFileVisitor() {
            override fun visitEnvCommand(envCommand: DockerFileEnvCommand) {
                val variablesMap = envCommand.envRegularDeclarationList.associate {
                    // Quotes are stripped from both ends of a value, so FOO="bar" maps FOO to bar,
                    // and a declaration with no value maps to null.
                    it.declaredName.text to it.regularValue?.text?.trim('"')
                }
                // Later ENV commands overwrite earlier ones for the same name, so the map keeps
                // the last value.
                map.putAll(variablesMap)
            }
        })
        return map
    }
}
