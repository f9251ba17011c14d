/*
 * Project-level service that decides whether a project uses Flyway, finds the directory where new
 * migration scripts belong and builds the next versioned migration file name. The directory is the
 * first resource root, or else the first source root, joined with the first classpath entry of the
 * Flyway locations property found in the Spring property sources, defaulting to "db/migration".
 * The file name is prefix, version pattern, separator and description taken from
 * DatabaseMigrationConfig state. FlywayFormatterTemplate renders that name and raises its
 * increment placeholder to follow the highest matching version among project migrations and
 * caller-supplied names.
 */
package com.telsaria.ampjpb.flyway

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.backend.props.SpringPropertiesConfiguration
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.DatabaseMigrationState
import com.telsaria.ampjpb.es.BuildVersion
import com.telsaria.ampjpb.es.ExternalSystemInfo
import com.telsaria.ampjpb.flyway.ext.ResourceNameParser
import com.telsaria.ampjpb.flyway.ext.MigrationVersion
import com.telsaria.ampjpb.util.FormatterTemplate
import com.telsaria.ampjpb.util.JpbVfsUtil
import com.intellij.java.library.JavaLibraryUtil
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.util.io.FileUtilRt
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

@Service(Service.Level.PROJECT)
class FlywayHelper(val project: Project) {

    companion object {
        const val FLYWAY_FQN = "org.flywaydb.core.Flyway"
        const val FLYWAY_MAVEN_PLUGIN = "flyway-maven-plugin"
        const val FLYWAY_CORE_MAVEN_COORDS = "org.flywaydb:flyway-core"


        /**
         * Throws serviceNotFoundError instead of returning null when the service cannot be
         * obtained for the project.
         */
        fun getInstance(project: Project): FlywayHelper = project.getService(FlywayHelper::class.java)
            ?: throw serviceNotFoundError(
                project,
                FlywayHelper::class.java
            )

        const val SEMANTIC_VERSION_VAR_NAME = "semVer"

        /**
         * Checks in order and stops at the first hit: the forced flag in settings, a flyway-core
         * jar on the project libraries, then a flyway-maven-plugin among the external build
         * plugins.
         */
        fun isFlywaySupported(project: Project): Boolean {
            val dbMigrationState = DatabaseMigrationConfig
                .getInstance(project).state
            return if (
                dbMigrationState.useFlywayForce
            ) {
                true
            } else {
                if (getInstance(project).hasFlywayLibrary()) {
                    true
                } else {
                    ExternalSystemInfo.getPlugins(project)
                        .any { plugin -> FLYWAY_MAVEN_PLUGIN == plugin.artifact }
                }
            }
        }

        /**
         * The extension check is case-sensitive, so "X.SQL" gives false, and a PsiFile without a
         * virtual file also gives false.
         */
        @JvmStatic
        fun isSqlFile(file: PsiFile): Boolean {
            val vf = file.virtualFile
            return vf != null && "sql" == vf.extension
        }
    }

    /**
     * Taken once when the service is created, and generateVersionedName reads its fields again on
     * every call.
     */
    private val dbMigrationState = DatabaseMigrationConfig.getInstance(project).state

    val psiManager: PsiManager = PsiManager.getInstance(project)

    /**
     * The library lookup reads the project model, so it runs inside a read action.
     */
    fun hasFlywayLibrary(): Boolean = runReadAction {
        val isFlywayExists = JavaLibraryUtil.hasLibraryJar(
            project,
            FLYWAY_CORE_MAVEN_COORDS
        )

        isFlywayExists
    }

    fun generateVersionedName(existScriptNames: Collection<String>): String {
        // With no configured pattern the version part is the literal "1".
        val versionPattern = dbMigrationState.flywayVersionPattern ?: "1"

        // The semVer attribute is supplied only when the pattern references it. A project without
        // a detectable build version falls back to 0.0.1.
        val attributes = if (versionPattern.contains("\${$SEMANTIC_VERSION_VAR_NAME")) {
            val version = ExternalSystemInfo.findBuildVersion(project)
                ?: BuildVersion("0.0.1", 0, 0, 1)
            mapOf(SEMANTIC_VERSION_VAR_NAME to version)
        } else {
            emptyMap()
        }

        val prefix = dbMigrationState.getFlywayMigrationPrefixNN()
        val separator = dbMigrationState.getFlywayMigrationSeparatorNN()
        val description = dbMigrationState.flywayMigrationDescription ?: ""

        // For example, prefix "V", pattern "1", separator "__" and description "init" give
        // "V1__init" before the template is applied.
        val migrationNamePattern = prefix + versionPattern + separator + description

        // The template receives existScriptNames so its increment step can skip past versions that
        // are already taken.
        return FlywayFormatterTemplate(migrationNamePattern, attributes, existScriptNames).run()
    }

    /**
     * Uses the module's own roots and properties when the action context carries a module,
     * otherwise project-wide ones.
     */
    fun generateChangelogDirPath(event: AnActionEvent): String {
        val module = event.getData(PlatformDataKeys.MODULE)
        return if (module == null) {
            generateFlywayDir()
        } else {
            generateFlywayDir(module)
        }
    }


    /**
     * A project with no resource or source roots gets the bare relative location. Otherwise, root
     * "/p/src/main/resources" with location "db/migration" gives
     * "/p/src/main/resources/db/migration".
     */
    fun generateFlywayDir(): String {
        var sourceRoots = JpbVfsUtil.getProjectSourceRoots(project, setOf(JavaResourceRootType.RESOURCE))
        if (sourceRoots.isEmpty()) {
            sourceRoots = JpbVfsUtil.getProjectSourceRoots(project, JavaModuleSourceRootTypes.SOURCES.toSet())
        }

        val flywayLocation = getFirstFlywayLocation()

        return if (sourceRoots.isEmpty()) {
            flywayLocation
        } else {
            sourceRoots[0].path + "/" + flywayLocation
        }
    }

    /**
     * Same shape as the project-wide variant, but the roots and property sources come only from
     * this module.
     */
    fun generateFlywayDir(module: Module): String {
        val sourceRoots: List<VirtualFile> = findSourceRootsForChangelog(module)

        return if (sourceRoots.isEmpty()) {
            getFirstFlywayLocation(module)
        } else {
            sourceRoots.first().path + "/" + getFirstFlywayLocation(module)
        }
    }

    private fun findSourceRootsForChangelog(module: Module): List<VirtualFile> {
        val rootManager = ModuleRootManager.getInstance(module)
        // takeIf turns an empty resource-root list into null, so the elvis below falls back to the
        // module's source roots.
        val migrationsSourceRoots: List<VirtualFile>? = rootManager
            .getSourceRoots(JavaResourceRootType.RESOURCE)
            .takeIf { sourceRoots -> sourceRoots.isNotEmpty() }
        val sourceRoots: List<VirtualFile> = migrationsSourceRoots
            ?: rootManager.getSourceRoots(JavaModuleSourceRootTypes.SOURCES)
        return sourceRoots
    }

    fun getFirstFlywayLocation(): String {
        return SpringPropertiesConfiguration.getInstance(project).loadAllPropertySources().let { propertySources ->
            findFlywayLocationInPropertySources(propertySources) ?: "db/migration"
        }
    }

    private fun getFirstFlywayLocation(module: Module): String {
        return SpringPropertiesConfiguration.getInstance(project).loadPropertySourcesFromModule(module)
            .let { propertySources -> findFlywayLocationInPropertySources(propertySources) ?: "db/migration" }
    }

    /**
     * Sources are tried in list order, and within one source "flyway.locations" wins over
     * "spring.flyway.locations". Only entries with a "classpath:" prefix count, so a value holding
     * only filesystem entries moves on to the next source.
     */
    private fun findFlywayLocationInPropertySources(allPropertySources: List<PropertySource>): String? {
        for (propertySource in allPropertySources) {
            val flywayLocationProp = propertySource.findProperty("flyway.locations")
                ?: propertySource.findProperty("spring.flyway.locations")

            val flywayLocation: String = flywayLocationProp?.value
                ?.split(",")
                ?.mapNotNull { partValue ->
                    val trimmedValue = partValue.trim()
                    if (trimmedValue.startsWith("classpath:")) {
                        trimmedValue.substringAfter("classpath:")
                    } else {
                        null
                    }
                }
                ?.firstOrNull()
                ?: continue

            // One leading slash is stripped, so "classpath:/db/mig" yields "db/mig", keeping the
            // result relative for joining to a root.
            return if (flywayLocation.startsWith("/")) {
                flywayLocation.substring(1)
            } else {
                flywayLocation
            }
        }

        return null
    }

    /**
     * Declared inner so the increment step can reach the project's services and migration
     * settings.
     */
    inner class FlywayFormatterTemplate(
        content: String,
        attributes: Map<String, Any>,
        private val existScriptNames: Collection<String>
    ) : FormatterTemplate(content, attributes) {

        override fun processIncrementPattern(
            completeName: String,
            templateFormatter: FormatterTemplate.TemplateFormatter
        ): String {
            // Names without the increment placeholder are returned untouched, with no lookup of
            // existing migrations.
            if (!completeName.contains("\$INCREMENT_LOCATION\$")) {
                return completeName
            }

            // The first candidate uses the configured start value; it is replaced below only if a
            // matching existing migration is at least as high.
            val incrementStart = templateFormatter.incrementStart.toDouble()
            val incrementResult = replaceIncrementValue(
                completeName,
                incrementStart,
                templateFormatter.incrementPattern
            )
            var processedFileName = incrementResult

            val iterable = FlywaySearchHelper.getInstance(project).findAllVersionedMigrationNames()
            val names = existScriptNames
                .map { path ->
                    val extension = FileUtilRt.getExtension(path)
                    // names without extension get a suffix so the parser treats them as SQL migrations
                    if (extension.isBlank()) {
                        "${path}d.sql"
                    } else {
                        path
                    }
                }
                .mapNotNull {
                    ResourceNameParser.parse(project, it)
                }
            // Project migrations and caller-supplied names are merged without duplicates and
            // ordered highest version first. Versionless entries are compared as
            // MigrationVersion.EMPTY.
            val sortedMigrations = iterable.union(names)
                .sortedByDescending { resourceNameWithVersion -> resourceNameWithVersion.version ?: MigrationVersion.EMPTY }

            // The same "d.sql" suffix used for extensionless names above is appended here, so the
            // candidate is parsed the same way as they are.
            val processedResourceName = ResourceNameParser.parse(project, "${processedFileName}d.sql")
            if (processedResourceName != null) {
                val processedVersion = processedResourceName.version
                if (processedVersion != null) {
                    val pattern = completePatternIncrementVersion(completeName)

                    // The walk runs from the highest version down and stops at the first entry
                    // that has no version or is below the candidate. For example, with candidate
                    // V1, start 1, existing V3__x and incrementBy 1, the captured 3 becomes 4.0
                    // for replaceIncrementValue.
                    for (existMigration in sortedMigrations) {
                        val maxVersion = existMigration.version ?: break

                        if (maxVersion < processedVersion) {
                            break
                        }

                        // The pattern is anchored at the start, so only names sharing the text
                        // before the placeholder can supply a number. Non-matching entries are
                        // skipped.
                        val matcher = pattern.matcher(existMigration.rawResourceName)
                        if (matcher.find()) {
                            if (1 <= matcher.groupCount()) {
                                val version = matcher.group(1)
                                val existVersion = version.toDoubleOrNull()
                                if (existVersion != null) {
                                    val increment = templateFormatter.incrementBy.toDouble()
                                    val incrementResult = replaceIncrementValue(
                                        completeName,
                                        existVersion + increment,
                                        templateFormatter.incrementPattern
                                    )
                                    processedFileName = incrementResult
                                    break
                                }
                            }
                        }
                    }
                }
            }

            return processedFileName
        }

        /**
         * Cuts the name after its first separator, escapes it for regex and swaps the escaped
         * placeholder for a numeric capture group. "V$INCREMENT_LOCATION$__init" with separator
         * "__" becomes ^V([0-9]+\.?[0-9]*?)__. Without a separator the whole trimmed name is used.
         */
        private fun completePatternIncrementVersion(name: String): Pattern {
            var processedName = name.trim()
            val separator = DatabaseMigrationConfig.getInstance(project).state.getFlywayMigrationSeparatorNN()
            val separatorIdx = processedName.indexOf(separator)
            if (separatorIdx != -1) {
                processedName = processedName.substring(0, separatorIdx) + separator
            }

            val escapedPrefix = StringUtil.escapeToRegexp(processedName)
            val escapedIncrementPattern = StringUtil.escapeToRegexp("\$INCREMENT_LOCATION\$")
            return Pattern.compile("^" + escapedPrefix.replace(escapedIncrementPattern, "([0-9]+\\.?[0-9]*?)"))
        }
    }

}
