/*
 * Locates Liquibase changelogs for a project and walks their include trees. The main changelog
 * comes from the change-log Spring property: the classpath prefix is stripped, and the remaining
 * path is resolved against resource and source roots. That file can then be made relative to the
 * guessed project directory. Included changelogs are gathered recursively under a read action,
 * with a guard against cycles, and each root is mapped to the logs it includes that hold change
 * sets. It also pulls unknown__ type names out of changelog text and supplies a default change set
 * author.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.util.JpbVfsUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.RecursionManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.jps.model.module.JpsModuleSourceRootType
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType
import java.util.regex.Pattern

abstract class LiquibaseManager(val project: Project) {

    open fun getChangeSetAuthor(): String = System.getProperty("user.name")

    /**
     * Runs inside a read action because it reads DOM include values. Each root maps to itself plus
     * every nested include that has change sets, sorted by path. A log reached along two include
     * paths is not deduplicated and appears twice.
     */
    fun collectAllChangeLogs(rootChangeLogs: Collection<DatabaseChangeLog>): Map<DatabaseChangeLog, List<DatabaseChangeLog>> {
        return runReadAction {
            rootChangeLogs.associateWith { changeLog ->
                collectIncludedChangeLogsRecursive(changeLog)
                    .filter { it.hasChangeSets() }
                    .sortedBy { it.path }
            }
        }
    }

    fun findMainChangeLogFileBySpringProperty(): VirtualFile? {
        val propertiesConfiguration = SpringPropertiesConfiguration.getInstance(project)
        val allPropertySources = propertiesConfiguration.loadAllPropertySources()
        for (propertySource in allPropertySources) {
            // Within one property source the spring-prefixed key wins. Sources with neither key
            // are skipped, and the first source whose path resolves to a file ends the search.
            val liquibaseChangeLogProp = propertySource.findProperty("spring.liquibase.change-log")
                ?: propertySource.findProperty("liquibase.change-log")
                ?: continue
            // For example, classpath:db/master.xml becomes db/master.xml, while a value without
            // the prefix is used unchanged.
            val liquibaseChangeLogPath = liquibaseChangeLogProp.value.substringAfter("classpath:")
            val springChangeLogFile = getSpringChangeLogFile(liquibaseChangeLogPath)
            if(springChangeLogFile != null) {
                return springChangeLogFile
            }
        }
        return null
    }

    fun findMainChangeLogSpringPropertyPath(): String? {
        val changeLogFile = findMainChangeLogFileBySpringProperty()
        if(changeLogFile != null) {
            val guessProjectDir = ProjectUtil.guessProjectDir(project)
            if(guessProjectDir != null) {
                return VfsUtil.getRelativePath(changeLogFile, guessProjectDir)
            }
        }
        return null
    }

    fun findUnknownTypes(changeLogSource: String?): Set<String> {
        if (changeLogSource != null && changeLogSource.contains("unknown__")) {
            val unknownTypes = LinkedHashSet<String>()
            // Captures word characters, dots and backslashes between unknown__ and the closing
            // quote, so "unknown__my.Type" yields my.Type. The linked set drops repeats and keeps
            // first-seen order.
            val matcher = Pattern.compile("\"unknown__([\\w\\\\.]+?)\"").matcher(changeLogSource)
            while (matcher.find()) {
                unknownTypes.add(matcher.group(1))
            }
            return unknownTypes
        }
        return emptySet()
    }

    fun getSpringChangeLogPath(springChangeLogPath: String): String? {
        val springChangeLogFile = getSpringChangeLogFile(springChangeLogPath)
        return when {
            springChangeLogFile != null -> {
                // Returns null when no project directory can be guessed. getRelativePath also
                // gives null if the file lies outside that directory.
                val guessProjectDir = ProjectUtil.guessProjectDir(project) ?: return null
                VfsUtil.getRelativePath(springChangeLogFile, guessProjectDir)
            }
            else -> null
        }
    }

    fun getSpringChangeLogFile(springChangeLogPath: String): VirtualFile? {
        // Both resource roots and Java source roots are searched, and the first root that holds
        // the relative path wins.
        val types = setOf<JpsModuleSourceRootType<*>>(JavaResourceRootType.RESOURCE, *JavaModuleSourceRootTypes.SOURCES.toTypedArray())
        JpbVfsUtil.getProjectSourceRoots(project, types).forEach { sourceRoot ->
            val file = sourceRoot.findFileByRelativePath(springChangeLogPath)
            if (file != null) {
                return file
            }
        }
        return null
    }

    private fun collectIncludedChangeLogs(changeLog: DatabaseChangeLog): List<DatabaseChangeLog> {
        return changeLog.includedDirectories
            .flatMap { dir ->
                dir.includedChangeLogs.value ?: listOf()
            } +
                changeLog.includedFiles
                    .mapNotNull { includedChangeLog -> includedChangeLog.includedChangeLog.value }
    }

    private fun collectIncludedChangeLogsRecursive(changeLog: DatabaseChangeLog): List<DatabaseChangeLog> {
        // If this changelog is already on the recursion stack, as in a cyclic include, the call
        // returns null and that branch contributes an empty list.
        return RecursionManager.doPreventingRecursion(changeLog, false) {
            listOf(changeLog) + collectIncludedChangeLogs(changeLog)
                .flatMap { collectIncludedChangeLogsRecursive(it) }
        } ?: emptyList()
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LiquibaseManager {
            // Resolves whichever project-level service is registered for this abstract class.
            return project.getService(LiquibaseManager::class.java)
        }
    }
}
