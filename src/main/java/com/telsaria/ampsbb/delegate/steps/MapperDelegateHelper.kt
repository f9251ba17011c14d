/*
 * Finds or generates a MapStruct mapper class for a DTO and entity pair, and makes sure it has a
 * method converting between them in the requested direction. getOrCreateMapperClass is the entry
 * point. When the wrapper holds a NewMapperInfo, it looks for the class by fully qualified name or
 * generates it, then swaps in an ExistingMapperInfo. It then looks for a matching method and asks
 * MapperCreator to add one if there is none. For MapStruct DTO wrappers, new classes also trigger
 * adding the mapstruct build dependency, and references are shortened once indexing is done.
 */
package com.telsaria.ampsbb.delegate.steps

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapStructComponentModel
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.MapperDefaultMethod
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.ExistingBeanAndDtoLinkedAttributes
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.util.getWrapType
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.delegate.model.psi.MapStructDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.welcome.configure.SpringDependenciesConfigurer
import com.telsaria.ampsbb.welcome.ui.BuildDependency
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.createSmartPointer
import com.intellij.psi.search.GlobalSearchScope

/**
 * Project-level service, so each project gets one instance and every call resolves classes against
 * that project.
 */
@Service(Service.Level.PROJECT)
class MapperDelegateHelper(val project: Project) {

    companion object {

        fun getInstance(project: Project) = project.service<MapperDelegateHelper>()

    }

    /**
     * Returns the mapper class, or null if creation fails or the wrapper's info is neither
     * NewMapperInfo nor ExistingMapperInfo. As a side effect it overwrites typeWrapper.mapperInfo.
     */
    fun getOrCreateMapperClass(
        module: Module,
        targetClass: PsiClass,
        typeWrapper: MappingPsiTypeWrapper,
        isToEntity: Boolean
    ): PsiClass? {
        var mapperInfo = typeWrapper.mapperInfo
        if (mapperInfo is NewMapperInfo) {
            val defaultMethod = if (isToEntity) {
                MapperDefaultMethod.TO_ENTITY
            } else {
                MapperDefaultMethod.TO_DTO
            }
            val mapperModel = createMapperModel(typeWrapper, defaultMethod)
            // A lookup by package plus class name comes first, so an existing class with that name
            // is reused instead of being generated a second time.
            val mapperClass = JavaPsiFacade.getInstance(project).findClass(
                mapperModel.packageName + "." + mapperModel.className,
                GlobalSearchScope.projectScope(project)
            ) ?: createNewMapperClass(
                typeWrapper,
                targetClass,
                mapperInfo,
                mapperModel,
                module,
                isToEntity
            ) ?: return null

            // Writing the ExistingMapperInfo back to the wrapper means a later call with the same
            // wrapper skips creation and goes straight to the method lookup below.
            mapperModel.mapperInfo = ExistingMapperInfo(mapperClass, mapperInfo.mappingType)
            mapperInfo = mapperModel.mapperInfo
            typeWrapper.mapperInfo = mapperInfo
        }

        if (mapperInfo is ExistingMapperInfo) {
            // With isToEntity true, the DTO type is the source and the entity type is the target;
            // otherwise the two are swapped.
            val (from, to) = if (isToEntity) {
                typeWrapper.dtoType to typeWrapper.entityType
            } else {
                typeWrapper.entityType to typeWrapper.dtoType
            }

            // The created method is discarded; this call only ensures that a matching method
            // exists in the class.
            findMapperMethod(
                mapperInfo,
                mapperInfo.psiClass!!,
                from,
                to,
                typeWrapper.isCollectionMapping
            ) ?: createMapperMethod(targetClass, typeWrapper, from, to, isToEntity)
        }
        return (mapperInfo as? ExistingMapperInfo)?.psiClass
    }

    private fun createMapperMethod(
        context: PsiElement,
        typeModel: MappingPsiTypeWrapper,
        from: PsiType,
        to: PsiType,
        isToEntity: Boolean
    ): PsiMethod? {
        // Works only after the wrapper already points to an existing class, which
        // getOrCreateMapperClass arranges beforehand; otherwise it yields null.
        val mapperInfo = typeModel.mapperInfo as? ExistingMapperInfo ?: return null

        val defaultMethod = if (isToEntity) {
            MapperDefaultMethod.TO_ENTITY
        } else {
            MapperDefaultMethod.TO_DTO
        }
        val mapperModel = createMapperModel(
            typeModel,
            defaultMethod
        )

        val fromClass = from.toPsiClass(project)
        val toClass = to.toPsiClass(project)
        // When both types resolve to classes, the source bean's attributes are linked to the
        // target class. Otherwise it falls back to a bare DTO model named after the model's DTO
        // class and package.
        val dtoAttributes: AttributesOwner = if (fromClass != null && toClass != null) {
            ExistingBeanAndDtoLinkedAttributes(
                PojoBeanFactory.getBean(fromClass),
                toClass,
                true
            )
        } else {
            DTOModel(context.project).apply {
                className = mapperModel.dtoClassName
                packageName = Fqn.ofFullName(mapperModel.dtoClassFqn).packageName!!
            }
        }

        // The updated class is searched again so the newly added method is returned. The result is
        // null if no creator exists for the element or the update yields nothing.
        return MapperCreator.getInstance(context)
            ?.updateExistsClass(mapperInfo.psiClass!!, mapperModel, dtoAttributes)?.let {
                findMapperMethod(
                        mapperInfo,
                        it,
                        from,
                        to,
                        typeModel.isCollectionMapping
                    )

            }
    }

    /**
     * Adds a partial-update method that ignores null values by default, or one that copies nulls
     * when isIgnoreNullValues is false. It silently does nothing if no MapperCreator is available
     * for the class.
     */
    fun createUpdateMethodIfNeed(
        mapperClass: PsiClass,
        mapStructDtoPsiWrapper: MappingPsiTypeWrapper,
        isIgnoreNullValues: Boolean = true
    ) {
        val updateMethodType = if (isIgnoreNullValues) {
            MapperDefaultMethod.PARTIAL_UPDATE
        } else {
            MapperDefaultMethod.UPDATE_WITH_NULL_VALUES
        }
        val mapperModel = createMapperModel(
            mapStructDtoPsiWrapper,
            updateMethodType
        )

        val mapperCreator = MapperCreator.getInstance(mapperClass) ?: return
        val model = DTOModel(mapperClass.project).apply {
            className = mapperModel.dtoClassName
            packageName = Fqn.ofFullName(mapperModel.dtoClassFqn).packageName!!
        }

        mapperCreator.updateExistsClass(mapperClass, mapperModel, model) ?: return
    }

    /**
     * Checks mapperInfo's own recorded method first, then scans the class. Returns null when
     * nothing matches.
     */
    fun findMapperMethod(
        mapperInfo: MapperInfo,
        mapperClass: PsiClass,
        from: PsiType,
        to: PsiType,
        isCollectionMapping: Boolean
    ): PsiMethod? {
        // A method recorded in mapperInfo is accepted on its return type alone; its parameters are
        // not compared with from.
        val method = (mapperInfo as? MapperMethodInfo)?.psiMethod
        if (method != null && method.returnType == to) {
            return method
        }

        return mapperClass.methods.find { mapperMethod ->
            // MapStruct @Context parameters are not part of the mapped source
            val mapperMethodParams = mapperMethod.parameterList.parameters.filter {
                !it.hasAnnotation("org.mapstruct.Context")
            }

            // For example, mapping List<UserDto> requires a single non-Context parameter of the
            // source type and a return type equal to the target, whose collection-ness must match
            // isCollectionMapping.
            mapperMethodParams.size == 1 &&
                    mapperMethod.returnType == to &&
                    (mapperMethod.returnType?.isCollection() == isCollectionMapping) &&
                    mapperMethodParams.any { it.type == from }
        }
    }

    /**
     * Builds a model with exactly one default method. A wrap type is set only for collection
     * mappings, taken from resultType. The wrapper's mapperInfo must be non-null.
     */
    private fun createMapperModel(
        typeWrapper: MappingPsiTypeWrapper,
        defaultMethod: MapperDefaultMethod
    ): MapperModel {
        val dtoFqn = Fqn.ofType(typeWrapper.dtoType)
        val entityFqn = Fqn.ofType(typeWrapper.entityType)
        return MapperModel(
            mapperInfo = typeWrapper.mapperInfo!!,
            dtoClassFqn = dtoFqn.getName(true),
            dtoClassName = dtoFqn.className,
            entityClassFqn = entityFqn.getName(true),
            entityClassName = entityFqn.className,
            wrapType = if (typeWrapper.isCollectionMapping) typeWrapper.resultType?.getWrapType() else null,
            defaultMethods = arrayOf(defaultMethod)
        ).apply { mapStructComponentModel = MapStructComponentModel.SPRING }
    }

    private fun createNewMapperClass(
        typeWrapper: MappingPsiTypeWrapper,
        targetClass: PsiClass,
        mapperInfo: NewMapperInfo,
        mapperModel: MapperModel,
        module: Module,
        isToEntity: Boolean
    ): PsiClass? {
        // Shadows the service's project with the module's own project.
        val project = module.project
        val (from, to) = if (isToEntity) {
            typeWrapper.dtoType to typeWrapper.entityType
        } else {
            typeWrapper.entityType to typeWrapper.dtoType
        }

        val fromClass = from.toPsiClass(project)
        val toClass = to.toPsiClass(project)
        val dtoAttributes: AttributesOwner = if (fromClass != null && toClass != null) {
            ExistingBeanAndDtoLinkedAttributes(
                PojoBeanFactory.getBean(fromClass),
                toClass,
                true
            )
        } else {
            val fqn = Fqn.ofType(typeWrapper.dtoType)
            DTOModel(project).apply {
                className = fqn.className
                packageName = fqn.packageName!!
            }
        }

        return MapperCreator.getInstance(project, targetClass.language)
            ?.create(mapperInfo, mapperModel, dtoAttributes)?.let { mapperClass ->
                val newClassPointer = mapperClass.createSmartPointer()

                if (typeWrapper is MapStructDtoPsiTypeWrapper) {
                    // shorten references once the MapStruct dependency is added and indexing is done
                    addMapStructDependencyIfRequired(module) {
                        // Resolving short names needs indexes, hence runWhenSmart.
                        // shortenReferences edits PSI, so it must run inside a write command.
                        DumbService.getInstance(project).runWhenSmart {
                            newClassPointer.element?.let {
                                WriteCommandAction.runWriteCommandAction(project) {
                                    it.shortenReferences()
                                }
                            }
                        }
                    }
                }

                mapperClass
            }
    }

    /**
     * If the module has no build-system module, it returns without calling onComplete, so
     * references in the new class are left unshortened.
     */
    private fun addMapStructDependencyIfRequired(module: Module, onComplete: () -> Unit) {
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(module) ?: return

        // Adds the mapstruct dependency to the build file and registers onComplete to run after
        // the refresh that picks up the versionless Maven coordinates.
        SpringDependenciesConfigurer(
            project,
            listOf(BuildDependency(buildSystemModule, CandidateDependencies.Misc.mapstruct))
        )
        .afterRefreshAction(
            listOf(CandidateDependencies.Misc.mapstruct.withoutVersion().toMavenCoordinates()), onComplete
        )
        .configure()
    }

    /**
     * Reuses the name of any field, including inherited ones, whose type resolves to the mapper
     * class. Otherwise it decapitalizes the class name, for example UserMapper becomes userMapper.
     */
    fun findMapperFieldName(targetClass: PsiClass, mapperClass: PsiClass): String {
        val existField = targetClass.allFields.find {
            it.type.toPsiClass() == mapperClass
        }
        return existField?.name ?: StringUtil.decapitalize(mapperClass.name!!)
    }

}
