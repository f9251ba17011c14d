/*
 * Builds the configuration properties class from the view's model and registers it on the Spring
 * Boot application class according to the chosen declaration style. The caller's template factory
 * decides the class text. The application class is looked up only when a style needs it, and a
 * missing one raises NoSpringBootApplicationClass. Callers must hold the write lock. The optional
 * collector hears about the application class only when an editor reports that it changed it.
 */
package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.ProjectChangesCollector
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import kotlin.sequences.firstOrNull

internal class DeclareConfigurationPropertiesCommand(
    private val configurationPropertiesTemplateFactory: ConfigurationPropertiesTemplateFactory
) {
    /**
     * Creates configuration properties class and registers it on the Spring Boot application class
     * according to the selected declaration style
     * @return new [PsiClass] configuration properties class
     */
    @RequiresWriteLock
    fun declare(
        model: ConfigurationPropertiesView.Model,
        project: Project,
        changesCollector: ProjectChangesCollector?,
    ): PsiClass {
        // The qualified name is read before the class exists, because the
        // EnableConfigurationProperties editor needs it to build the class reference.
        val configurationClassQName = model.getClassQName()

        val classTemplate = configurationPropertiesTemplateFactory.createClassTemplate(model)
        val configurationPropertiesClass = model.createClass(classTemplate)

        // The lookup is lazy, so the ComponentAnnotation style never searches and succeeds even
        // without an application class.
        val springBootApplicationClass by lazy {
            findSpringBootApplicationClass(project, configurationPropertiesClass)
        }

        when (model.declarationStyle) {
            PropsDeclarationStyle.EnableConfigurationProperties -> {
                if (
                    EnableConfigurationPropertiesAnnotationEditor().addConfigurationClass(
                        springBootApplicationClass,
                        configurationClassQName
                    )
                ) {
                    changesCollector?.addModified(springBootApplicationClass)
                }
            }
            PropsDeclarationStyle.ConfigurationPropertiesScan -> {
                if (
                    ConfigurationPropertiesScanEditor.getInstance(project)
                        .addPackage(springBootApplicationClass, configurationPropertiesClass.getPackage().orEmpty())
                ) {
                    changesCollector?.addModified(springBootApplicationClass)
                }
            }
            // With this style the class registers itself, so no other file is edited.
            PropsDeclarationStyle.ComponentAnnotation -> {}
        }

        return configurationPropertiesClass
    }

    private fun findSpringBootApplicationClass(
        project: Project,
        configurationPropertiesPsiClass: PsiClass
    ): PsiClass {
        // When several application classes share the resolve scope, the first one returned is
        // used.
        return BeanSearch.getInstance(project)
            .querySpringBootApplications(configurationPropertiesPsiClass.resolveScope)
            .firstOrNull()
            ?: throw ConfigurationPropertiesCreatorException.NoSpringBootApplicationClass
    }
}
