/*
 * Extends the DTO creation dialog so that the build file gains the libraries the chosen mapper
 * needs, plus a validation library when some attribute has an enabled constraint. addDependencies
 * decides whether anything must be added. If so, it edits and commits the build system module in a
 * background task, then refreshes it and waits for the new artifacts. Next it waits until marker
 * classes resolve in the main module and the IDE leaves dumb mode, and only then calls onComplete
 * and shortens references in the classes held in result. The build system module is looked up
 * lazily from the target directory and shared by these steps.
 */
package com.telsaria.ampsbb.projection

import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.generateRecursiveSequence
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.action.creation.projection.AttributeNodeModel
import com.telsaria.ampjpb.action.creation.projection.DtoCreateDialog
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationHelper
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.waitUntilClassAvailable
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.facet.mapstruct.MapstructConfigurer
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.util.DependencyUtils
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.module.ModuleUtil
import com.intellij.openapi.progress.runBackgroundableTask
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiDirectory
import com.intellij.psi.createSmartPointer
import com.intellij.psi.search.GlobalSearchScope

open class SpringBuddyDtoCreateDialog(
        project: Project,
        directory: PsiDirectory,
        requireMapperClass: Boolean = false,
) : DtoCreateDialog(project, directory, requireMapperClass) {

    /**
     * Resolved on first access from the module that holds the target directory. It is null when no
     * module is found or the provider returns no build system module for it.
     */
    private val buildSystem: BuildSystemModule? by lazy {
        ModuleUtil.findModuleForPsiElement(directory)?.let { module ->
            BuildSystemModuleProvider.getBuildSystemModule(module)
        }
    }

    override fun createAttributeNodeModel(attribute: EntityAttribute): AttributeNodeModel {
        // Annotations are collected from the project again on every call, and each attribute node
        // gets the full collection.
        val allAnnotations = AnnotationHelper.collectAnnotations(project)
        return AttributeNodeModel(attribute, allAnnotations)
    }

    override fun hideMapperFields() {
        // The add-mapper action is hidden together with the mapper fields that the base dialog
        // hides.
        setVisible(ADD_MAPPER_ACTION, false)
        super.hideMapperFields()
    }

    override fun addDependencies(onComplete: () -> Unit) {
        // Validation is added only when the module lacks Hibernate or Jakarta validator support
        // and some attribute, at any nesting depth, has an enabled constraint.
        val needAddValidators = if (HProjectUtils.isHibernateOrJakartaValidatorSupport(project, buildSystem?.module)) false
        else anyAttributeHasConstraint()

        val mapperType = mapperComboBox.getSelectedItemTyped()?.item?.mappingType
        // Fast path: when no validators are needed and no mapper or the Custom mapper is selected,
        // nothing is added and onComplete runs synchronously.
        if (!needAddValidators && (mapperType == null || mapperType == DtoMappingType.Custom)) {
            onComplete()
        } else {
            runBackgroundableTask("Configure project", project) {
                // Without a build system module nothing is added and onComplete runs at once on the
                // EDT.
                val buildSystem = buildSystem?.mutate() ?: return@runBackgroundableTask invokeLater(ModalityState.nonModal(), onComplete)
                when (mapperType) {
                    // The MapStruct configurer is chosen by the build config. When none is found,
                    // the mapper step is skipped without error.
                    DtoMappingType.MapStruct -> MapstructConfigurer.getInstance(buildSystem.config)?.run(buildSystem)
                    DtoMappingType.ModelMapper -> DependencyUtils.getInstance(buildSystem).addModelMapperDependency()
                    else -> {}
                }
                if (needAddValidators) DependencyUtils.getInstance(buildSystem).addValidationDependency()
                // Edits are committed before the refresh that waits for the newly added artifacts.
                buildSystem.commit()
                val newArtifacts = buildList {
                    when (mapperType) {
                        DtoMappingType.MapStruct -> add(CandidateDependencies.Misc.mapstruct)
                        DtoMappingType.ModelMapper -> add(CandidateDependencies.Misc.modelMapper)
                        else -> {}
                    }
                    if (needAddValidators) {
                        add(CandidateDependencies.Spring.validation)
                    }
                }.map {
                    // Artifacts are passed to the refresh as Maven coordinates without a version.
                    it.withoutVersion().toMavenCoordinates()
                }
                buildSystem.refresh(needToAvailableArtifacts = newArtifacts) {
                    invokeLater(ModalityState.nonModal()) {
                        result?.let { result ->
                            val mainModule = buildSystem.mainModule ?: buildSystem.module
                            // classes that must be resolvable before the created classes are post-processed
                            val checkClasses = when (mapperType) {
                                // These class names serve as markers that the added libraries
                                // resolve in the main module. For example, MapStruct plus an
                                // enabled constraint checks both org.mapstruct.Mapper and
                                // org.hibernate.validator.HibernateValidator.
                                DtoMappingType.MapStruct -> mutableListOf("org.mapstruct.Mapper")
                                DtoMappingType.ModelMapper -> mutableListOf("org.modelmapper.ModelMapper")
                                else -> mutableListOf<String>()
                            }
                            if (needAddValidators) checkClasses.add("org.hibernate.validator.HibernateValidator")
                            val psiClassesForUpdate =
                                    waitUntilClassAvailable(
                                            mainModule,
                                            checkClasses.toTypedArray(),
                                    )
                            psiClassesForUpdate.onProcessed {
                                // onComplete and the reference shortening wait until indexing
                                // ends, because findClass depends on the indexes.
                                DumbService.getInstance(project).runWhenSmart {
                                    onComplete()
                                    // Each created class is looked up again by qualified name in
                                    // project scope. It is skipped if it no longer resolves or its
                                    // navigation element is not writable, and shortening runs
                                    // inside a write action.
                                    result.map {
                                        it.createSmartPointer()
                                    }.mapNotNull {
                                        it.element
                                    }.forEach { psiClass ->
                                        project.write {
                                            JavaPsiFacade.getInstance(project)
                                                    .findClass(
                                                            psiClass.qualifiedName!!,
                                                            GlobalSearchScope.projectScope(project)
                                                    )
                                                    ?.takeIf { it.isNavigationElementWritable() }
                                                    ?.shortenReferences()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun anyAttributeHasConstraint(): Boolean {
        // Walks the DTO's attributes together with their nested attributes and stops at the first
        // one that has an enabled constraint.
        return generateRecursiveSequence(dtoModel.attributes.asSequence()) {
            it.attributes.asSequence()
        }.any { attr ->
            attr.constraints.any { it.isEnabled }
        }
    }

    companion object {
        /**
         * Identifier of the add-mapper action, which is hidden whenever the mapper fields are
         * hidden.
         */
        const val ADD_MAPPER_ACTION = "SpringBuddyDtoCreateDialog.addMapStruct"
    }
}
