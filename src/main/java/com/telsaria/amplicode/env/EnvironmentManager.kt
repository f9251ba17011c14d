/*
 * Finds the project's dotenv files and caches them as property sources for the whole project.
 * Discovery scans every indexed file name for the dotenv extension suffix, then resolves the
 * matching names to files in project scope. The result is wrapped as EnvFileSource objects and
 * cached until PSI changes in an env-like language.
 */
package com.telsaria.amplicode.env

import com.telsaria.ampjpb.action.creation.entity.wrapToCacheResult
import com.intellij.lang.Language
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import com.intellij.util.CommonProcessors
import com.intellij.util.containers.CollectionFactory

import ru.adelf.idea.dotenv.DotEnvFileType
import ru.adelf.idea.dotenv.DotEnvLanguage
import ru.adelf.idea.dotenv.psi.DotEnvFile

@Service(Service.Level.PROJECT)
class EnvironmentManager(val project: Project) {

    private val cacheManager = CachedValuesManager.getManager(project)

    private fun findEnvironmentFiles(): List<VirtualFile> {
        val name = ".${DotEnvFileType.defaultExtension}"

        val possibleFileNames = CollectionFactory.createSmallMemoryFootprintSet<String>()
        for (fileName in FilenameIndex.getAllFilenames(project)) {
            // Case is ignored here, while the lookup below is case-sensitive. This still works
            // because the names come straight from the index.
            if (fileName.endsWith(name, ignoreCase = true)) {
                possibleFileNames += fileName
            }
        }
        if (possibleFileNames.isEmpty()) {
            return emptyList()
        }
        val projectScope = GlobalSearchScope.projectScope(project)
        val vfProcessor = CommonProcessors.CollectProcessor<VirtualFile>()
        // Only project content is searched, so dotenv files inside libraries are not returned.
        FilenameIndex.processFilesByNames(possibleFileNames, true, projectScope, null, vfProcessor)
        return vfProcessor.results.toList()
    }

    fun availableEnvironments(): List<EnvFileSource> {
        // The list is stored on the project under AVAILABLE_ENVIRONMENTS_KEY, and false turns off
        // value tracking.
        return cacheManager.getCachedValue(
            project,
            AVAILABLE_ENVIRONMENTS_KEY,
            {
                val envFiles = findEnvironmentFiles()
                // Files whose PSI is missing or is not a DotEnvFile are silently dropped.
                val envSources = envFiles
                    .mapNotNull { psiManager.findFile(it) as? DotEnvFile }
                    .map { EnvFileSource(it) }

                // Invalidated on PSI changes in env-like languages only
                val tracker = PsiModificationTracker.getInstance(project)
                    .forLanguages { it.isEnvironmentLanguage() }
                wrapToCacheResult(envSources, tracker)
            },
            false
        )
    }

    companion object {

        private val AVAILABLE_ENVIRONMENTS_KEY: Key<CachedValue<List<EnvFileSource>>> =
            Key.create("EnvironmentManager.availableEnvironments")

        /**
         * Matches DotEnvLanguage or any language whose id contains env in any case, so edits in
         * such other languages also clear the cache.
         */
        private fun Language.isEnvironmentLanguage(): Boolean =
            this == DotEnvLanguage || this.id.contains("env", ignoreCase = true)
    }

    private val psiManager = PsiManager.getInstance(project)
}
