/*
 * Offers one compose service alias per Spring Boot application module, keyed by that module's root
 * module name. Each alias points at the registered SpringBootApplicationImageSupport extension
 * and, when its configuration dialog opens, preselects the module of the same name. The whole map
 * is cached on the project and rebuilt when the module structure changes.
 */
package com.telsaria.ampsbb.docker.container

import com.telsaria.ampintellij.docker.compose.completion.ComposeServiceAlias
import com.telsaria.ampintellij.docker.compose.completion.ComposeServiceAliasContributor
import com.telsaria.ampintellij.docker.container.DockerImageSupport
import com.telsaria.ampsbb.docker.util.rootModuleName
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

class SpringBootAliasContributor : ComposeServiceAliasContributor {

    override fun aliases(project: Project): Map<String, ComposeServiceAlias<*>> =
        CachedValuesManager.getManager(project).getCachedValue(project) {
            val names = ModuleProvider.getInstance(project).applicationModules.map { it.rootModuleName() }

            // Two modules with the same root module name collapse into one entry, and the later
            // one wins.
            names.associateWithTo(mutableMapOf()) { alias ->
                ComposeServiceAlias(
                    DockerImageSupport.EP_NAME.findExtensionOrFail(SpringBootApplicationImageSupport::class.java),
                    // Preselects the module the alias was created for
                    { (it as? SpringBootDockerConfigurationDialog)?.selectModuleByName(alias) }
                )
            }.let { CachedValueProvider.Result.create(it, ModuleManager.getInstance(project)) }
        }
}
