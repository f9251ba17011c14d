/*
 * Picks packages and source roots for new code. A base package comes first from
 * BasePackageSuggester extensions, and otherwise from walking down a source root's chain of single
 * folders. suggestPackageName places classes of one kind near a directory, and the destination
 * roots are the modules' production source roots outside generated sources.
 */
package com.telsaria.ampintellij.util

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import org.jetbrains.jps.model.java.JavaSourceRootType

/** Names the base package of a source root (say, that of the application's main class). */
interface BasePackageSuggester {
    fun suggestBasePackage(sourceRoot: PsiDirectory): String?

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName<BasePackageSuggester>("com.telsaria.ampintellij.basePackageSuggester")
    }
}

/** The directory and all below it, as a search scope. */
fun PsiDirectory.getDirectoryScope(): GlobalSearchScope = GlobalSearchScopesCore.directoryScope(this, true)

object PackageSuggestionUtils {

    /**
     * The base package of the source root: the first that a [BasePackageSuggester] names; else the package where the
     * root's chain of lone folders ends (the first folder that holds files or more than one folder); null when that
     * is the root itself.
     */
    @JvmStatic
    fun findBasePackage(sourceRoot: PsiDirectory): String? {
        // The first non-null answer wins, and later suggesters are not asked.
        BasePackageSuggester.EP_NAME.extensionList.firstNotNullOfOrNull { it.suggestBasePackage(sourceRoot) }?.let { return it }
        var directory = sourceRoot
        // Suppose src holds only com, com holds only acme, and acme holds files or two folders:
        // the walk stops at acme and gives "com.acme". It also stops at an empty folder.
        while (directory.files.isEmpty() && directory.subdirectories.size == 1) {
            directory = directory.subdirectories[0]
        }
        // A root that holds files at once is the default package, and its empty name gives null.
        return packageOf(directory)?.takeIf { it.isNotEmpty() }
    }

    /**
     * A package for new classes of one kind near the directory: a sub-package of the directory named one of the
     * names if there is one, the directory's package if it is named so itself, else a new sub-package with the
     * first name.
     */
    @JvmStatic
    fun suggestPackageName(directory: PsiDirectory?, vararg names: String): String {
        val base = directory?.let { packageOf(it) } ?: ""
        // Take a directory of package com.acme and the names ("dto", "model"). A directory itself
        // named model gives com.acme, and a subfolder named dto gives com.acme.dto. With neither,
        // the first name still gives com.acme.dto, and with no names at all the base is given as
        // it is.
        if (directory != null) {
            if (directory.name in names) return base
            directory.subdirectories.firstOrNull { it.name in names }?.let { return join(base, it.name) }
        }
        return join(base, names.firstOrNull() ?: return base)
    }

    @JvmStatic
    @JvmName("suggestPackageNameOf")
    fun suggestPackageName(directory: PsiDirectory?, names: Array<String>): String = suggestPackageName(directory, *names)

    private fun packageOf(directory: PsiDirectory): String? = JavaDirectoryService.getInstance().getPackage(directory)?.qualifiedName

    // This avoids a leading dot under the default package: join("", "dto") is "dto".
    private fun join(base: String, name: String) = if (base.isEmpty()) name else "$base.$name"
}

object SourcesUtils {
    /** The roots new sources may go to: the production source roots of the project's modules, generated ones left out. */
    @JvmStatic
    fun getSuitableDestinationSourceRoots(project: Project): List<VirtualFile> {
        val fileIndex = ProjectFileIndex.getInstance(project)
        // distinct drops a root that more than one module lists.
        return ModuleManager.getInstance(project).modules
            .flatMap { ModuleRootManager.getInstance(it).getSourceRoots(JavaSourceRootType.SOURCE) }
            .filter { !fileIndex.isInGeneratedSources(it) }
            .distinct()
    }
}
