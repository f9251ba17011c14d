/*
 * Resolves directories and files for the IDE and locates executables on disk. getOrCreateDir turns
 * a path into a PSI directory and creates it in a write action when none exists;
 * getFileInDirectory builds on it together with the extension helpers. findExecutables combines
 * PATH entries and extra directories with candidate extensions and keeps the paths that pass a
 * test.
 */
package com.telsaria.ampjpb.util

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.ide.util.DirectoryUtil
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.nio.file.Path
import kotlin.io.path.isExecutable
import kotlin.sequences.Sequence

class FileUtils {
    companion object {
        fun getOrCreateDir(path: String, project: Project): PsiDirectory? {
            // Refreshes before the lookup so that a directory created outside the IDE is seen.
            val changelogDirVf = LocalFileSystem.getInstance().refreshAndFindFileByPath(path)
            val psiManager = PsiManager.getInstance(project)
            if (changelogDirVf == null) {
                // Creating directories changes the model, so this must run inside a write action.
                return WriteAction.compute<PsiDirectory, RuntimeException> { DirectoryUtil.mkdirs(psiManager, path) }
            }
            return psiManager.findDirectory(changelogDirVf)
        }

        fun getFileInDirectory(directory: String, fileName: String, extension: String, project: Project): PsiFile? {
            // A missing directory is created as a side effect of this lookup.
            val changeLogDir = getOrCreateDir(directory, project) ?: return null
            return changeLogDir.findFile(getFileNameWithExt(fileName, extension))
        }

        fun getFileNameWithExt(fileName: String, vararg extensions: String): String {
            assert(extensions.isNotEmpty())
            // Keeps the name if it already ends in any listed extension; otherwise the first
            // extension is appended. For example, log with xml and yaml gives log.xml.
            if (extensions.any { StringUtil.endsWith(fileName, ".$it") })
                return fileName
            return fileName + "." + extensions.first()
        }

        fun getFileNameWithoutExt(fileName: String, vararg extensions: String): String {
            assert(extensions.isNotEmpty())
            val extension = extensions.firstOrNull { StringUtil.endsWith(fileName, ".$it") }
            if (extension != null)
                // Cuts at the first occurrence of the dotted extension, not the last, so
                // a.xml.bak.xml with xml gives a.
                return fileName.substringBefore(".$extension")
            return fileName
        }

        fun findExecutables(
            nameWithoutExtension: String,
            extensions: Collection<String> = if (SystemInfo.isWindows) PathEnvironmentVariableUtil.getWindowsExecutableFileExtensions() else listOf(""),
            defaultDirs: Iterable<String> = emptyList(),
            predicate: (Path) -> Boolean = Path::isExecutable,
        ): Sequence<Path> {
            // An empty collection would produce no candidates. Off Windows, the default single
            // empty extension means the bare name is tried.
            if (extensions.isEmpty()) throw IllegalArgumentException("Extensions is empty")
            // PATH directories come before defaultDirs, and the sequence is lazy, so callers can
            // stop at the first hit. Each extension is tried in order, with a dot added if it is
            // missing, so tool with exe gives tool.exe.
            return (getPathValues() + defaultDirs.asSequence().map(Path::of))
                .flatMap { pathDir ->
                    extensions.map { ext ->
                        val fileName = if (ext.isEmpty()) nameWithoutExtension else nameWithoutExtension + (if (ext.startsWith('.')) ext else ".$ext")
                        pathDir.resolve(fileName)
                    } }
                .filter(predicate)
        }

        /**
         * An unset PATH gives an empty sequence.
         */
        private fun getPathValues(): Sequence<Path> =
            PathEnvironmentVariableUtil.getPathVariableValue()
                ?.let { PathEnvironmentVariableUtil.getPathDirs(it) }
                ?.asSequence()
                ?.map(Path::of)
            ?: emptySequence()
    }
}
