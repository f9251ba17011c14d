/*
 * Locates Liquibase artifacts in the project: JSON snapshot files, identified by the database name
 * read from their JSON tree, and XML change logs found through the DOM index. Snapshot discovery
 * scans every .json file and keeps only those for which getDbShorName returns a name. Change log
 * lookups run while indexing is allowed to continue, limited to reliable data. Their results feed
 * the context and label collectors, which merge change set values with those in
 * LiquibaseChangesConfig, and root change log detection, which removes every included log from the
 * full set.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.LiquibaseChangesConfig
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import com.intellij.util.indexing.DumbModeAccessType
import com.intellij.util.xml.DomFileElement
import com.intellij.util.xml.DomService

@Service(Service.Level.PROJECT)
class LiquibaseSearchHelper(val project: Project) {

    val psiManager = PsiManager.getInstance(project)

    val changesConfig = LiquibaseChangesConfig.getInstance(project)

    companion object {

        // Returns the instance registered for this project.
        fun getInstance(project: Project): LiquibaseSearchHelper = project.service()

    }

    /**
     * Every JSON file in scope is parsed, and files that are not snapshots are skipped silently.
     * The default scope also covers libraries.
     */
    fun findAllSnapshotFiles(searchScope: GlobalSearchScope = GlobalSearchScope.allScope(project)): Collection<LiquibaseSnapshotWrapper> {
        val allJsonFiles = FilenameIndex.getAllFilesByExt(project, "json", searchScope)
        val result = mutableListOf<LiquibaseSnapshotWrapper>()
        for (jsonFile in allJsonFiles) {
            val dbShorName = getDbShorName(jsonFile) ?: continue
            result.add(LiquibaseSnapshotWrapper(dbShorName, jsonFile))
        }
        return result
    }

    /**
     * Follows snapshot.database.shortName. If that value is the literal "intellijPsiClass", the
     * name comes from snapshot.metadata.generationContext.dbmsType instead. A missing property or
     * a wrong value type anywhere on either path returns null. For example,
     * {"snapshot":{"database":{"shortName":"postgresql"}}} yields "postgresql".
     */
    fun getDbShorName(jsonFile: VirtualFile): String? {
        val jsonFile = psiManager.findFile(jsonFile) as? JsonFile ?: return null
        val snapshot = jsonFile.topLevelValue as? JsonObject ?: return null
        val dbInfo = (snapshot.findProperty("snapshot")?.value as? JsonObject)
            ?.findProperty("database")?.value as? JsonObject ?: return null
        val dbShortName = dbInfo.findProperty("shortName")?.value as? JsonStringLiteral ?: return null
        if ("intellijPsiClass" == dbShortName.value) {
            val snapshotObject = snapshot.findProperty("snapshot")?.value as? JsonObject
            val mainLiquibaseDbms = (snapshotObject?.findProperty("metadata")?.value as? JsonObject)
                ?.findProperty("generationContext")?.value as? JsonObject
            return (mainLiquibaseDbms?.findProperty("dbmsType")?.value as? JsonStringLiteral
                ?: return null).value
        }
        return dbShortName.value
    }

    fun createSnapshotWrapper(path: String): LiquibaseSnapshotWrapper? {
        // The path is converted to forward slashes before the local file system lookup, so
        // OS-specific separators are accepted.
        val jsonFile = LocalFileSystem.getInstance().findFileByPath(FileUtil.toSystemIndependentName(path))
            ?: return null
        val dbShorName = getDbShorName(jsonFile) ?: return null
        return LiquibaseSnapshotWrapper(dbShorName, jsonFile)
    }

    fun findAllDbChangeLogFiles(searchScope: GlobalSearchScope = GlobalSearchScope.allScope(project)): Collection<VirtualFile> {
        // Returns candidate files without building their DOM trees, and can run while indexing is
        // in progress.
        return DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<Collection<VirtualFile>, RuntimeException> {
            DomService.getInstance().getDomFileCandidates(DatabaseChangeLog::class.java, project, searchScope)
        }
    }

    fun findAllDbChangeLogElements(searchScope: GlobalSearchScope = GlobalSearchScope.allScope(project)): List<DomFileElement<DatabaseChangeLog>> {
        return DumbModeAccessType.RELIABLE_DATA_ONLY.ignoreDumbMode<List<DomFileElement<DatabaseChangeLog>>, RuntimeException> {
            val domService = DomService.getInstance()
            val changeLogService = DatabaseChangeLogService.getInstance()
            // A null service gives an empty list rather than a failure.
            changeLogService?.getFileElements(domService, project, searchScope) ?: emptyList()
        }
    }

    /**
     * Change set contexts skip invalid files and null or blank values, but configured contexts are
     * added unfiltered. The union collapses duplicates across both sources, keeping first-seen
     * order.
     */
    fun findAllContexts(): List<String> {
        val dbChangeLogFiles = findAllDbChangeLogElements()
        val settingsContexts = changesConfig.liquibaseChanges.mapNotNull { it.context }
        val contexts = dbChangeLogFiles.filter { it.isValid }
            .flatMap { it.rootElement.changeSets }
            .mapNotNull { it.context.value }
            .filter { it.isNotBlank() }
        return contexts.union(settingsContexts).distinct()
    }

    /**
     * Built the same way as findAllContexts, over the labels attribute.
     */
    fun findAllLabels(): List<String> {
        val dbChangeLogFiles = findAllDbChangeLogElements()
        val settingsLabels = changesConfig.liquibaseChanges.mapNotNull { it.labels }
        val labels = dbChangeLogFiles.filter { it.isValid }
            .flatMap { it.rootElement.changeSets }
            .mapNotNull { it.labels.value }
            .filter { it.isNotBlank() }
        return labels.union(settingsLabels).distinct()
    }

    /**
     * Unlike the other searches, the default scope here is project files only.
     */
    fun collectDbChangeLogs(scope: GlobalSearchScope = GlobalSearchScope.projectScope(project)): List<XmlFile> {
        val allDbChangeLogs = findAllDbChangeLogElements(scope)
            .filter { it.isValid }
            .map { it.rootElement }
        val includedChangeLogs = mutableListOf<DatabaseChangeLog>()
        for (dbChangeLog in allDbChangeLogs) {
            // Collects logs referenced by single-file includes and by directory includes, where
            // each directory include can contribute several logs.
            includedChangeLogs.addAll(dbChangeLog.includedFiles.mapNotNull { it.includedChangeLog.value })
            includedChangeLogs.addAll(dbChangeLog.includedDirectories.mapNotNull { it.includedChangeLogs.value }
                .flatten())
        }
        val result = mutableListOf<XmlFile>()
        // only root change logs, i.e. those not included by any other change log
        allDbChangeLogs.toMutableList().apply { removeAll(includedChangeLogs) }
            .forEach {
                // A log with no tag, or whose containing file is not XML, is dropped from the
                // result.
                val xmlFile = it.xmlTag?.containingFile
                if (xmlFile is XmlFile) {
                    result.add(xmlFile)
                }
            }
        return result
    }
}
