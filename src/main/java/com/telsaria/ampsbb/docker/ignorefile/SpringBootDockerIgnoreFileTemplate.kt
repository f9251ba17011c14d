/*
 * Produces the text of a Docker ignore file for a build context folder: everything is excluded,
 * and then the paths the build tool needs are listed again with "!" in front of each. getContent
 * finds the module that owns the context folder and reads the id of its external build system. It
 * hands off to a Gradle or Maven helper. Each helper first checks that the folder's direct
 * children include a matching build file, and only then writes the text. The result is null when
 * there is no module, the build system is some other one, or no build file is found.
 */
package com.telsaria.ampsbb.docker.ignorefile

import com.telsaria.ampintellij.docker.ignorefile.DockerIgnoreFileTemplate
import com.intellij.openapi.externalSystem.ExternalSystemModulePropertyManager
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class SpringBootDockerIgnoreFileTemplate : DockerIgnoreFileTemplate {
    /**
     * Gradle paths to include again: sources at any depth, the wrapper folder and script, build
     * scripts in Groovy or Kotlin, and properties files at any depth.
     */
    private val GRADLE_INCLUDE_PATHS = listOf(
        "**/src",
        "gradle",
        "**/*.gradle",
        "**/*.gradle.kts",
        "**/gradle.properties",
        "gradlew"
    )

    private val MVN_INCLUDE_PATHS = listOf(
        "**/src",
        ".mvn",
        "**/pom.xml",
        "mvnw"
    )

    override fun getContent(project: Project, context: VirtualFile): String? {
        val module = ModuleUtil.findModuleForFile(context, project) ?: return null
        val extSystemId = ExternalSystemModulePropertyManager.getInstance(module).externalSystemId

        // The ids are compared exactly as written, "GRADLE" and "Maven", so any other value, null
        // included, returns null.
        return when (extSystemId) {
            "GRADLE" -> getGradleIgnoreFile(context)
            "Maven" -> getMavenIgnoreFile(context)
            else -> null
        }
    }

    private fun getGradleIgnoreFile(context: VirtualFile): String? {
        // Only the direct children of context are searched, and the match is thrown away, so this
        // is only a presence check; a build.gradle that exists only in a subfolder gives null, as
        // do null children.
        context.children?.firstOrNull {
            it.extension == "gradle" || it.name.endsWith(".gradle.kts")
        } ?: return null
        return generateIgnoreFileContent(GRADLE_INCLUDE_PATHS)
    }

    private fun getMavenIgnoreFile(context: VirtualFile): String? {
        context.children?.firstOrNull {
            it.name == "pom.xml"
        } ?: return null
        return generateIgnoreFileContent(MVN_INCLUDE_PATHS)
    }

    fun generateIgnoreFileContent(includePaths: List<String>): String {
        return buildString {
            append("# Ignore everything by default").appendLine()
            append("*").appendLine()
            appendLine()
            append("# Include what we need").appendLine()
            for (path in includePaths) {
                append("!$path").appendLine()
            }
        }
    }
}
