/*
 * Sets up Spring Security for a module by first adding the security dependency and the
 * dependencies of each configured provider. It then writes the configuration bean through
 * SecurityConfigurationClassConfigurer and runs each provider's configurer with this instance as
 * parent. Once the build system has refreshed, it saves the generated configuration class to disk
 * inside a write action and refreshes the project view tree.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.util.commitDocument
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope

class SecurityConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        private val targetPropertySource: PropertySource? = null
) : SecurityConfigurationConfigurer(model, hModule, parent = null) {

    /**
     * Uses the property source passed to the constructor, and falls back to the inherited one when
     * none was given.
     */
    override val propertySource: PropertySource? get() {
        return targetPropertySource ?: super.propertySource
    }

    override fun doConfigure() {
        addDependencies()
        configureConfigurationBean()

        // A provider whose configurer returns null is skipped. distinctBy on the runtime class
        // keeps only the first configurer of each concrete type, so providers that yield the same
        // configurer class run it once.
        configuredProviders()
                .mapNotNull { it.configurer(model, hModule, this) }
                .distinctBy { it.javaClass }
                .forEach { it.configure() }

        // The class is saved only after the build system refresh, and the project view tree is
        // updated after that save.
        doAfterBuildSystemRefresh {
            write(project) {
                saveConfigurationClass()
            }
            SbbProjectViewPane.updateTree(project)
        }
    }

    /**
     * Finds the generated class by package and name within the context module's scope, commits
     * pending PSI changes to its document, then saves that document. If any step finds nothing
     * (class info, directory, package, name, class or file), the method returns without doing
     * anything.
     */
    private fun saveConfigurationClass() {
        val classInfo = model.configurationContext.classInfo ?: return
        val directory = classInfo.psiDirectory ?: return
        val classPackage = directory.getPackage() ?: return
        val className = classInfo.className ?: return

        val target = model.configurationContext.module
        val clazz = JavaPsiFacade.getInstance(project)
            .findClass("$classPackage.$className", GlobalSearchScope.moduleScope(target))
            ?: return

        val file = clazz.containingFile ?: return
        commitDocument(file)
        val docManager = FileDocumentManager.getInstance()
        val doc = docManager.getDocument(file.virtualFile)
        if (doc != null) {
            docManager.saveDocument(doc)
        }
    }

    private fun addDependencies() {
        // The base Spring Security dependency is always added, even when no providers are
        // configured.
        addDependency(CandidateDependencies.Spring.security)

        // distinct stops a dependency that several providers share from being added more than
        // once.
        configuredProviders()
                .flatMap { it.dependencies() }
                .distinct()
                .forEach { addDependency(it) }
    }

    private fun configureConfigurationBean() {
        SecurityConfigurationClassConfigurer(model, hModule, this)
                .configure()
    }
}
