/*
 * Turns one resource location string into at most one reference, whose range covers only the path
 * after any prefix. The soft flag is passed through unchanged. On resolve, the prefix chooses the
 * lookup: file: paths are searched on the local file system, and all others under source roots.
 * Either way, the virtual file found is turned into a PSI file or directory.
 */
package com.telsaria.ampintellij.reference

import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase

/** One Spring resource location in an element's text: the element, the location's text, and where it starts. */
data class SpringResourcesParams(val element: PsiElement, val text: String, val offset: Int)

/**
 * References to the files that Spring resource locations name: `classpath:` (and `classpath*:`) paths are looked up
 * in the source and resource roots (those of the element's module first), `file:` paths on disk or from the project's
 * folder, paths with no prefix like classpath ones. A location with another scheme (`http:`, ...) gets none.
 */
class ResourceFileReferenceProvider {

    fun getReferencesByElement(element: PsiElement, text: String, offset: Int, soft: Boolean): Array<PsiReference> {
        // Surrounding whitespace and one pair of double or single quotes are removed, so
        // "classpath:a.xml" with its quotes gives classpath:a.xml.
        val location = text.trim().removeSurrounding("\"").removeSurrounding("'")
        val prefix = PREFIXES.firstOrNull { location.startsWith(it) } ?: ""
        // The scheme pattern needs two or more characters before the colon. A drive-letter path
        // such as C:/x is therefore not taken for a scheme and is looked up like a classpath path.
        if (prefix.isEmpty() && SCHEME.containsMatchIn(location)) return PsiReference.EMPTY_ARRAY
        val path = location.removePrefix(prefix)
        // A bare prefix such as "classpath:" leaves nothing to point at.
        if (path.isEmpty()) return PsiReference.EMPTY_ARRAY
        // Example: for the text "classpath:a.xml" with its quotes at offset 10, the location
        // starts at index 1. The start is then 10 + 1 + 10 = 21, and the range 21..26 covers
        // a.xml.
        val start = offset + text.indexOf(location).coerceAtLeast(0) + prefix.length
        val range = TextRange(start, start + path.length)
        // Only file: locations search the disk. The classpath*: prefix, the classpath: prefix and
        // bare paths all search source roots.
        return arrayOf(ResourceFileReference(element, range, soft, path, prefix == FILE))
    }

    private class ResourceFileReference(
        element: PsiElement,
        range: TextRange,
        soft: Boolean,
        private val path: String,
        private val onDisk: Boolean,
    ) : PsiReferenceBase<PsiElement>(element, range, soft) {

        /**
         * The file is looked up again on every resolve. A null result leaves the reference
         * unresolved, which is reported only when the reference is not soft.
         */
        override fun resolve(): PsiElement? {
            val file = (if (onDisk) fileOnDisk() else fileInRoots()) ?: return null
            val psiManager = PsiManager.getInstance(element.project)
            return if (file.isDirectory) psiManager.findDirectory(file) else psiManager.findFile(file)
        }

        private fun fileInRoots(): VirtualFile? {
            // Roots take relative paths, so "/db/init.sql" becomes "db/init.sql".
            val relative = path.trimStart('/')
            val module = ModuleUtilCore.findModuleForPsiElement(element)
            // getSourceRoots(true) includes test roots. The element's own module is tried before
            // the rest of the project, and with no module only project roots are searched.
            val moduleRoots = module?.let { ModuleRootManager.getInstance(it).getSourceRoots(true).toList() }.orEmpty()
            val projectRoots = ProjectRootManager.getInstance(element.project).contentSourceRoots.toList()
            // The first root that holds the path wins, so a file in the element's module hides a
            // file with the same path elsewhere.
            return (moduleRoots + projectRoots).firstNotNullOfOrNull { it.findFileByRelativePath(relative) }
        }

        private fun fileOnDisk(): VirtualFile? {
            val local = LocalFileSystem.getInstance()
            // An absolute path is tried first, exactly as written.
            local.findFileByPath(path)?.let { return it }
            // Otherwise the path is taken from the project folder with a leading "./" dropped, so
            // file:./conf/a.yml gives <project>/conf/a.yml. The result is null when the project
            // has no base path.
            return element.project.basePath?.let { local.findFileByPath("$it/${path.removePrefix("./")}") }
        }
    }

    private companion object {
        const val FILE = "file:"
        val PREFIXES = listOf("classpath*:", "classpath:", FILE)
        val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]+:")
    }
}
