/*
 * Adapts Liquibase helper behavior to the project: changelog templates get a build version when
 * they use one, and support is also detected through the Maven plugin.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.es.BuildVersion
import com.telsaria.ampjpb.es.ExternalSystemInfo
import com.telsaria.ampjpb.util.FormatterTemplate
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class JpaLiquibaseHelper(project: Project) : LiquibaseHelper(project) {

    override fun createFormatterTemplate(content: String, dirPath: String?, existFileNames: Collection<String>) =
            FormatterTemplate(content,
                    if (content.contains("\${semVer")) {
                        val buildVersion = ExternalSystemInfo.findBuildVersion(project) ?: BuildVersion("0.0.1", 0, 0, 1)
                        mapOf("semVer" to buildVersion)
                    } else emptyMap(),
                    dirPath,
                    existFileNames
            )

    override fun isLiquibaseSupported(project: Project, module: Module?): Boolean {
        if (super.isLiquibaseSupported(project, module)) {
            return true
        }

        // When the base check fails, any external-system plugin with the Liquibase Maven artifact
        // id counts as support.
        return ExternalSystemInfo.getPlugins(project).any {
            it.artifact == LIQUIBASE_MAVEN_PLUGIN_ARTIFACT
        }
    }

    companion object {
        const val LIQUIBASE_MAVEN_PLUGIN_ARTIFACT = "liquibase-maven-plugin"
    }
}
