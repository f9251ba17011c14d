/*
 * Finds every changelog whose file lies at or under the path given to an includeAll tag, with all
 * paths measured from a source root. fromString resolves the path through resolvePath, narrows the
 * search scope, takes all changelog elements from LiquibaseSearchHelper and keeps those whose
 * source-root-relative path equals or descends from the resolved one. getSourceRoot supplies that
 * root for local and library files alike.
 */
package com.telsaria.ampjpb.liquibase.dom.converter

import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.util.sourceRoot
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopes
import com.intellij.psi.xml.XmlFile
import com.intellij.util.xml.ConvertContext
import com.intellij.util.xml.Converter

class IncludeAllChangeLogConverter : Converter<List<DatabaseChangeLog>>() {

    override fun fromString(path: String?, context: ConvertContext): List<DatabaseChangeLog> {

        if (path.isNullOrBlank()) return emptyList()

        // The leading slash is dropped so the resolved path lines up with the slash-free relative
        // paths built in the filter below.
        val resolvedPath = resolvePath(path, context).removePrefix("/")

        var searchScope = context.searchScope ?: return emptyList()

        val project = context.project

        // When the including file belongs to no module, project production sources are excluded,
        // so an includeAll read from outside the modules does not pick up the project's own
        // changelogs.
        if (ModuleUtilCore.findModuleForFile(context.file) == null) {
            searchScope = searchScope.intersectWith(GlobalSearchScope.notScope(GlobalSearchScopes.projectProductionScope(project)))
        }

        val liquibaseSearchHelper = LiquibaseSearchHelper.getInstance(project)
        val domElements = liquibaseSearchHelper.findAllDbChangeLogElements(searchScope)

        return domElements.filter { psiElement ->
            val file = psiElement.file
            val sourceRoot = file.getSourceRoot(project) ?: return@filter false

            val relativePath = VfsUtilCore.findRelativePath(
                    sourceRoot.virtualFile, file.virtualFile, '/'
            ) ?: return@filter false

            val pathInClassPath = relativePath.removePrefix("/")

            VfsUtil.isEqualOrAncestor(resolvedPath, pathInClassPath)
        }.map { it.rootElement as DatabaseChangeLog }

    }


    /**
     * Example: for a changelog at db/master.xml under its source root, path changes/ and
     * relativeToChangelogFile="true", the parent directory is db and the result is db/changes/.
     * With no tag, without the attribute, or when any lookup fails, the path comes back unchanged.
     */
    private fun resolvePath(path: String, context: ConvertContext): String {
        val tag = context.tag ?: return path

        val isRelativeToChangelogFile = tag.getAttributeValue("relativeToChangelogFile")?.toBoolean() ?: false
        if (!isRelativeToChangelogFile) return path

        val project = context.project
        val file = context.file
        val sourceRoot = file.getSourceRoot(project) ?: return path

        val parentDirVf = file.parent?.virtualFile ?: return path
        val relativePath = VfsUtilCore.findRelativePath(
                sourceRoot.virtualFile, parentDirVf, '/'
        ) ?: return path

        val pathInClassPath = relativePath.removePrefix("/")
        return pathInClassPath + (if (pathInClassPath.endsWith("/")) "" else "/") + path.removePrefix("/")
    }

    private fun XmlFile.getSourceRoot(project: Project): PsiDirectory? {
        // Local files use the sourceRoot extension; any other file, such as one inside an archive,
        // is measured from the root of its own file system.
        return if (virtualFile.isInLocalFileSystem) {
            this.sourceRoot
        } else {
            // for libraries
            PsiManager.getInstance(project).findDirectory(VfsUtil.getRootFile(this.virtualFile))
        }
    }

    override fun toString(t: List<DatabaseChangeLog>?, context: ConvertContext): String? {
        throw UnsupportedOperationException("Not implemented")
    }
}
