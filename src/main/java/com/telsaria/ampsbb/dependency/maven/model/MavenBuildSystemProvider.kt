/*
 * Supplies the Maven view of an IDE module, keeping one MavenBuildSystemModule per module in the
 * module's user data and building a new one when the cached one is no longer valid.
 */
package com.telsaria.ampsbb.dependency.maven.model

import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import org.jetbrains.idea.maven.project.MavenProjectsManager

class MavenBuildSystemProvider : BuildSystemModuleProvider {

    override fun getBuildSystem(module: Module): MavenBuildSystemModule? {
        // Locking on the provider keeps concurrent callers from each building and storing their
        // own wrapper for the same module.
        synchronized(this) {
            return when {
                // A disposed module gets null, and its user data is left untouched.
                module.isDisposed -> null
                else -> {
                    val moduleUserData = module.getUserData(MAVEN_MODULE)
                    // Reuse the cached module while it is still valid, otherwise rebuild and cache it
                    moduleUserData?.takeIf { it.isValid }
                            ?:let { _ ->
                                val project = MavenProjectsManager.getInstance(module.project).findProject(module) ?: return null
                                MavenBuildSystemModule(module, project).also {
                                    module.putUserData(MAVEN_MODULE, it)
                                }
                            }
                }
            }
        }
    }

    companion object {

        private val MAVEN_MODULE: Key<MavenBuildSystemModule> = Key.create("MavenBuildSystemModule")
    }
}
