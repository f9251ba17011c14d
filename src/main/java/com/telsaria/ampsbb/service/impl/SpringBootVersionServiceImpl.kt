/*
 * Works out which Spring Boot version the project uses by reading the spring-boot library's
 * manifest implementation version from production modules, and answers whether it is at least 3 or
 * 4. Each module's version is cached and recomputed when project roots change. Both boolean checks
 * go through bootVersion, so they share the same lookup and cache.
 */
package com.telsaria.ampsbb.service.impl

import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.service.SpringBootVersionService
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.java.library.JavaLibraryUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import java.util.jar.Attributes

class SpringBootVersionServiceImpl(private val project: Project) : SpringBootVersionService {

    override fun isBoot3(): Boolean {
        val springVersion = bootVersion()
        // A null version means no module resolved the library, so the check is false.
        return springVersion != null && springVersion >= SpringVersion("3.0.0")
    }

    override fun isBoot4(): Boolean {
        val springVersion = bootVersion()
        return springVersion != null && springVersion >= SpringVersion("4.0.0")
    }

    override fun bootVersion(): SpringVersion? {
        val productionModules = ModuleProvider.getInstance(project).productionModules
        // The first production module that resolves a Spring Boot version wins
        return productionModules
            .firstNotNullOfOrNull { getCachedSpringVersion(it) }
    }

    companion object {
        /**
         * Maven coordinates as group:artifact, with no version part.
         */
        private const val SPRING_MAVEN = "org.springframework.boot:spring-boot"

        /**
         * The jar manifest attribute whose value is taken as the version string.
         */
        private val SPRING_VERSION = Attributes.Name.IMPLEMENTATION_VERSION

        private fun getCachedSpringVersion(module: Module): SpringVersion? {
            // Disposed modules and the default project are skipped before any cache is touched.
            if (module.isDisposed || module.project.isDefault) {
                return null
            }

            return CachedValuesManager.getManager(module.project).getCachedValue(module) {
                val libraryVersion = runReadAction {
                    JavaLibraryUtil.getLibraryVersion(module, SPRING_MAVEN, SPRING_VERSION)
                } ?: return@getCachedValue null
                SpringVersion(libraryVersion).let {
                    CachedValueProvider.Result.create(it, ProjectRootManager.getInstance(module.project))
                }
            }
        }
    }
}
