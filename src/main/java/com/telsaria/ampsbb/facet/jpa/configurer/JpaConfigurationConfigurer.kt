/*
 * Creates or reuses a Spring configuration class for one data source and records a matching
 * persistence unit, all inside a project write action. doConfigure resolves the module from the
 * directory chosen in the model and calls createJpaConfigurationClass. Only if that returns a
 * class does it create the entity and repository package directories and save the persistence
 * unit. createJpaConfigurationClass picks or creates the class and commits its pending document.
 * It then hands the class to a language-specific JpaConfigurationWriter for the repository
 * annotation and two bean methods, and finally shortens references.
 */
package com.telsaria.ampsbb.facet.jpa.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.jpa.wizard.steps.NewJpaConfigurationModel
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.service.ConfigurationCreator
import com.telsaria.ampsbb.service.SpringBootVersionService
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.openapi.module.Module
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager

class JpaConfigurationConfigurer(
    val model: NewJpaConfigurationModel,
    val dataSource: SpringDataSource,
    hModule: HModule,
    val parent: SpringModuleConfigurer? = null
) : SpringModuleConfigurer(hModule, parent) {

    /**
     * Lazy, so the facade is looked up from the base configurer's project only on first use.
     */
    private val javaPsiFacade: JavaPsiFacade by lazy {
        JavaPsiFacade.getInstance(project)
    }
    private val persistenceLoader: PersistenceUnitLoader by lazy {
        PersistenceUnitLoader.getInstance(project)
    }

    /**
     * Returning from the write lambda early skips the directory and persistence-unit steps when no
     * configuration class could be produced.
     */
    override fun doConfigure() = project.write<Unit> {
        // If the model has no class info, directory or resolvable module, nothing is written at
        // all.
        model.jpaClassInfo?.psiDirectory?.module()?.let { module ->
            createJpaConfigurationClass(module) ?: return@write

            // A null source root skips directory creation but not the persistence-unit step.
            model.sourceRoot?.run {
                DirectoryUtil.findOrCreatePackageDirectory(this, model.entityPackageScan)
                DirectoryUtil.findOrCreatePackageDirectory(this, model.repositoryPackageScan)
            }

            val singleModuleProject = ModuleProvider.getInstance(project).isSingleModuleProject()
            // In a single-module project the unit carries no module name; otherwise it is tied to
            // this module.
            val moduleName = if (singleModuleProject) null else module.name

            val pUnit = PersistenceUnit().also {
                it.name = model.persistentUnitName
                it.packages = mutableListOf(model.entityPackageScan)
                it.moduleName = moduleName
            }

            // A unit named exactly "Default" is not saved; any other name is saved under this
            // module's name.
            if (model.persistentUnitName != "Default") {
                persistenceLoader.savePersistenceUnit(pUnit.name, pUnit, module.name)
            }
        }
    }

    /**
     * Returns null when the class info, source root, qualified name, configuration class or writer
     * is missing; otherwise the result of shortenReferences on the class.
     */
    private fun createJpaConfigurationClass(module: Module): PsiClass? {
        val classInfo = model.jpaClassInfo ?: return null
        val sourceRoot = classInfo.psiDirectory?.let { it.sourceRoot } ?: return null
        val jpaClassNameFqn = model.jpaClassNameFqn ?: return null

        val configurationClass = when (classInfo) {
            is ExistingClassInfo -> classInfo.psiClass
            is NewClassInfo -> {
                // A class with the same qualified name already in the module scope is reused, so
                // running twice does not create a duplicate.
                val existingClass = javaPsiFacade.findClass(jpaClassNameFqn, module.moduleScope)
                if (existingClass == null)
                    // Yields null when no creator exists for the chosen language, which ends the
                    // method.
                    ConfigurationCreator.getInstance(project, classInfo.sourceLanguage.language)
                        ?.createConfigurationClass(sourceRoot, jpaClassNameFqn)
                else existingClass
            }
            else -> null
        } ?: return null

        // The data source must have a name; `!!` throws otherwise.
        val dsBeanName = dataSource.name!!
        // For example "ordersDatasource" gives "orders". The match is case-sensitive, so
        // "ordersDataSource" is left whole.
        val domainName = dsBeanName.removeSuffix("Datasource")

        val writer = JpaConfigurationWriter.getInstance(configurationClass) ?: return null

        // Make sure document is committed before PSI operations
        configurationClass.containingFile.viewProvider.document.let { document ->
            PsiDocumentManager.getInstance(project).also { documentManager ->
                if (documentManager.isUncommited(document)) {
                    // Postponed operations must be finished before the document can be committed,
                    // so these two calls stay in this order.
                    documentManager.doPostponedOperationsAndUnblockDocument(document)
                    documentManager.commitDocument(document)
                }
            }
        }

        // write main changes
        writer.configureEnableRepoAnnotation(configurationClass, model, domainName)
        // The Boot 4 flag lets the writer choose the generated factory code for that version.
        writer.createEntityManagerFactoryMethod(configurationClass, model, dsBeanName, domainName, SpringBootVersionService.getInstance(project).isBoot4())
        writer.createTransactionManagerMethod(configurationClass, domainName)

        return TemplateHelper.getInstance(configurationClass)?.shortenReferences(configurationClass)
    }
}
