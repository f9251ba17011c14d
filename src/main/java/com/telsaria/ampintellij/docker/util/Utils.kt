/*
 * Stateless helpers for the Docker Compose tooling: they read a leading number from a version
 * string, list compose service names with those matching the given image supports first, keep a
 * list-valued observable dependency binding in step with service choices, check an email's rough
 * shape, and turn files into paths relative to a build context or compose file. Each function
 * works only from its arguments and the platform or index calls it makes.
 */
package com.telsaria.ampintellij.docker.util

import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceAwareDockerImageSupport
import com.telsaria.ampintellij.docker.container.impl.datastore.DataSourceModel
import com.telsaria.ampintellij.docker.index.DockerfileProvider
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.util.regex.Pattern

object Utils {
    fun extractVersion(input: String): Double? {
        // The first match anywhere is used and group 1 allows a single dot, so "postgres
        // 14.2-alpine" gives 14.2 and "1.2.3" gives 1.2.
        val regex = Regex("(\\d+(\\.\\d+)?)(-.*)?")

        val matchResult = regex.find(input)
        if (matchResult != null) {
            try {
                // Extract the numeric part of the string and convert it to a Double
                val versionString = matchResult.groupValues[1]
                return versionString.toDouble()
            } catch (e: NumberFormatException) {
                return null
            }
        }

        return null
    }

    fun parseDatabaseService(composeFile: ComposeFile, serviceName: String, imageSupport: DataSourceAwareDockerImageSupport<*>): DataSourceModel? {
        // A name missing from the merged services yields null without consulting the image
        // support.
        val composeServiceDescriptor: ComposeServiceDescriptor = composeFile.mergedServices[serviceName] ?: return null
        return imageSupport.getModel(composeServiceDescriptor)
    }


    fun getSortedListOfDbServices(composeFile: ComposeFile,
                                  imageSupport: DataSourceAwareDockerImageSupport<*>?): List<String> {
        return getSortedListOfDbServices(composeFile, listOf(imageSupport))
    }
    fun getSortedListOfDbServices(composeFile: ComposeFile,
                                  imageSupports: List<DataSourceAwareDockerImageSupport<*>?>): List<String> {

        val services = mutableListOf("") //add placeholder

        // Only a truly empty list skips ranking; a list holding just null still ranks, but with no
        // aliases or images every score is 0, so merged order is kept.
        if (imageSupports.isEmpty()) {
            services.addAll(composeFile.getServiceNames())
        } else {
            // services whose name matches a known alias or whose image matches a known image come first
            services.addAll(composeFile.mergedServices.entries.sortedByDescending {
                val aliases = ArrayList<String>()
                val images = ArrayList<String>()
                imageSupports.forEach {
                    it?.info?.aliases?.let { supportAliases -> aliases.addAll(supportAliases) }
                    it?.imageNames?.let { supportImages -> images.addAll(supportImages) }
                }
                if (aliases.any { alias -> it.key.contains(alias) } ||
                        images.any { imageName -> it.value.composeService.image?.contains(imageName) == true }) {
                    1
                } else {
                    0
                }
            }.map { it.key })
        }

        // Blank names, including the leading placeholder, are dropped here.
        return services.filter { it.isNotBlank() }
    }


    fun dependsOnHandle(binding: ObservableMutableProperty<List<String>>, newService: Any, oldService: String) {
        // newService is cast to String, so any other type throws ClassCastException.
        return dependsOnHandle(binding, listOf(newService as String), listOf(oldService))
    }

    fun dependsOnHandle(binding: ObservableMutableProperty<List<String>>, newServices: List<String>, oldService: List<String>) {
        val depends = ArrayList<String>()
        depends.addAll(binding.get())
        // Additions run before removals, so a name in both lists ends up removed; e.g. binding [a,
        // b], new [c], old [b] gives [a, c]. Empty names and existing entries are skipped.
        newServices.forEach {
            if (it != "" && !depends.contains(it)) {
                depends.add(it)
            }
        }
        oldService.forEach {
            depends.remove(it)
        }
        binding.set(depends)
    }

    fun isEmailValid(email: String): Boolean {
        val emailRegex = "^[A-Za-z](.*)([@]{1})(.{1,})(\\.)(.{1,})"
        return Pattern.compile(emailRegex).matcher(email).matches()
    }

    fun getDockerFilePath(project: Project, file: VirtualFile?, context: VirtualFile?): String? {
        // Without a context the guessed project directory is used, and !! throws if none can be
        // guessed.
        val contextFile = context ?: ProjectUtil.guessProjectDir(project)!!
        if (file != null) {
            val relativePath = VfsUtilCore.findRelativePath(contextFile, file, '/')
            if (relativePath != null) {
                // A file named exactly "Dockerfile" at the context root returns null, as do a null
                // file and an unresolvable path.
                return if (relativePath != "Dockerfile") relativePath else null
            }
        }
        return null
    }

    fun getPathRelativeToDockerCompose(composeFile: ComposeFile, file: VirtualFile?): String {
        if (file != null) {
            val relativePath = VfsUtilCore.findRelativePath(composeFile.virtualFile, file, '/')
            if (relativePath != null) {
                // A null file, an unresolvable path or a blank relative path all become ".".
                return if (relativePath.isBlank()) "." else relativePath
            }
        }
        return ".";
    }

    fun isBuildKitRequired(project: Project, file: VirtualFile?): Boolean {
        if (file == null) {
            // With no file the index is not queried.
            return false;
        }
        return DockerfileProvider.isBuildKitRequired(file, project);
    }
}
