/*
 * Makes sure the entity's module declares the chosen mapping library, then hands off to the base
 * mapping creation. The build system module and the dependency helper are both resolved lazily.
 * Neither is looked up unless a dependency is actually missing. With no module or no build system,
 * nothing is added.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.modelmapper.ModelMapperUtil
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.bean.injection.MappingCreatorServiceImpl
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.util.DependencyUtils
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class SpringBuddyMappingCreatorService : MappingCreatorServiceImpl() {
  override fun createMapping(model: EntityToDtoMapperDialog.MapperModel, dtoPsiClass: PsiClass?, entityClass: PsiClass, wrapType: ExpressionCompletionProvider.WrapType?, context: InsertionContext) {
    // A null mapping type skips the dependency step, but the mapping is still created.
    model.mappingType?.let {
      addDependencyIfNecessary(it, entityClass.project, entityClass.module())
    }
    super.createMapping(model, dtoPsiClass, entityClass, wrapType, context)
  }

  companion object {
    fun addDependencyIfNecessary(model: DtoMappingType, project: Project, module: Module?) {
      val buildSystem by lazy {
        module?.let { BuildSystemModuleProvider.getBuildSystemModule(it) }
      }
      val dependencyUtils by lazy {
        // The helper works on the build system's mutate() result with withCommit enabled.
        buildSystem?.let { DependencyUtils(it.mutate()).also { it.withCommit = true } }
      }
      // Only MapStruct and ModelMapper are handled, and any other mapping type adds no dependency.
      if (model == DtoMappingType.MapStruct && !MapStructUtil.isMapStructProject(project, module)) {
        dependencyUtils?.addMapStructDependency()
      } else if (model == DtoMappingType.ModelMapper && !ModelMapperUtil.isModelMapperProject(project, module)) {
        dependencyUtils?.addModelMapperDependency()
      }
    }
  }
}
