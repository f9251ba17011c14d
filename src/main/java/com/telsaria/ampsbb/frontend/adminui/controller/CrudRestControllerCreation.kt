/*
 * Builds Spring CRUD REST controllers, or single CRUD operations in an existing controller, from
 * admin UI view models. The public entry points run the work under a modal progress dialog. Inside
 * it, a named write command builds a CrudControllerContext and passes it to
 * CrudControllerGenerator. Once the command ends, the editor navigates to the new controller or to
 * the first generated non-constructor method. createCrudControllerContext turns each user choice
 * (repository, DTO and mapper, filter, proxy service) into an existing class or a newly created
 * one, and the private helpers find existing mappers in the search scope or create repository and
 * filter classes, throwing when nothing is found or created.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.mapping.MapperDefaultMethod
import com.telsaria.ampjpb.action.creation.mapping.ModelMapper
import com.telsaria.ampjpb.action.creation.mapping.custom.CustomMapperSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.projection.createDtoAndMapper
import com.telsaria.ampjpb.action.creation.repository.DtoCreator
import com.telsaria.ampjpb.action.creation.repository.RepositoryCreator
import com.telsaria.ampjpb.util.HEditorUtil
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampjpb.util.TemplateLanguageBuilder
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.action.bean.component.SpringComponentCreator
import com.telsaria.ampsbb.delegate.crud.CrudControllerContext
import com.telsaria.ampsbb.delegate.crud.CrudControllerGenerator
import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodContext
import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.delegate.model.psi.CustomMappingTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MapStructDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.ModelMapperDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.filter.jpa.SpecificationFilterCreator
import com.telsaria.ampsbb.frontend.adminui.controller.operation.BaseCrudViewModel
import com.telsaria.ampsbb.frontend.adminui.controller.operation.CrudOperationViewModel
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withModalProgress
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.toUElement

/**
 * Generates a complete new controller, using this view model as the source of every choice.
 */
suspend fun CrudRestControllerViewModel.runControllerCreationTask() {
    runCreationTask { createController(this) }
}

/**
 * Adds one operation of the given type to psiClass, optionally placed at the caret of the selected
 * text editor.
 */
suspend fun CrudOperationViewModel.runOperationControllerCreationTask(
    psiClass: PsiClass,
    type: CrudControllerMethodType,
    insertToCaretPosition: Boolean
) {
    runCreationTask { createCrudOperationInController(this, psiClass, type, insertToCaretPosition) }
}

/**
 * Runs task synchronously inside a modal progress dialog; task is a plain lambda, so each caller's
 * task opens its own write command for PSI changes.
 */
suspend fun BaseCrudViewModel.runCreationTask(task: () -> Unit) {
    withModalProgress(project, "Building CRUD operations") {
        task.invoke()
    }
}

private fun createController(viewModel: CrudRestControllerViewModel) {
    val project = viewModel.project

    // Creating the supporting classes, the controller and its methods happens in one named write
    // command; the context is returned out so navigation can run after the write lock is released.
    val controllerContext = WriteCommandAction.writeCommandAction(project)
        .withName("Create CRUD REST Controller")
        .compute<CrudControllerContext, Throwable> {
            // Method types come from getMethodsForNewController for the module, and the controller
            // class is only created from the template when createCrudControllerContext invokes the
            // supplier, after the repository, DTO, filter and proxy service are resolved.
            val controllerContext = viewModel.createCrudControllerContext(
                CrudControllerMethodType.Companion::getMethodsForNewController,
                { createSpringRestController(viewModel) }
            )
            CrudControllerGenerator.getInstance(project).generate(controllerContext, false)
            controllerContext
        }

    // Navigation runs outside the write command and requests focus.
    PsiNavigateUtil.navigate(controllerContext.controllerClass, true)
}

/**
 * Creates the controller file from the "SpringRestController" template in the selected source
 * root; a null language or a file without a class throws a NullPointerException.
 */
private fun createSpringRestController(viewModel: CrudRestControllerViewModel): PsiClass {
    val directory = viewModel.selectedSourceRootDir
    val fqn = Fqn(viewModel.controllerName.get(), viewModel.controllerPackage.get())
    // REQUEST_PATH joins base and resource path with no separator added, so "/api" and "/owners"
    // give "/api/owners".
    val psiClassFile = TemplateLanguageBuilder("SpringRestController")
        .addClassProperties(fqn)
        .addProperties("REQUEST_PATH" to "${viewModel.controllerBasePath.get()}${viewModel.controllerResourcePath.get()}")
        .createClassFile(directory, fqn, viewModel.language!!)
    return psiClassFile.firstClass!!
}

private fun createCrudOperationInController(
    viewModel: CrudOperationViewModel,
    psiClass: PsiClass,
    type: CrudControllerMethodType,
    insertToCaretPosition: Boolean
) {
    // The command returns whatever generate returns, typed as List<*>, so the generated elements
    // can be inspected below.
    val stepPreviews = WriteCommandAction.writeCommandAction(viewModel.project)
        .withName("Create CRUD Operation")
        .compute<List<*>, Throwable> {
            val controllerContext = viewModel.createCrudControllerContext(
                { _ ->
                    val anchorElement: SmartPsiElementPointer<PsiElement>? = if (insertToCaretPosition) {
                        getInsertAnchor(viewModel.project)
                    } else null
                    arrayOf(CrudControllerMethodContext(type, viewModel.operationResourcePath.get(), anchorElement))
                },
                { psiClass }
            )
            CrudControllerGenerator.getInstance(viewModel.project).generate(controllerContext, false)
        }

    // Navigates to the first generated preview element that converts to a non-constructor UAST
    // method; if there is none, nothing happens, and a null result from generate throws.
    stepPreviews!!.asSequence()
        .filterIsInstance<PsiElementPreview>()
        .map { it.psiElement }
        .mapNotNull { it.toUElement() }
        .filterIsInstance<UMethod>()
        .firstOrNull { !it.isConstructor }
        ?.let { PsiNavigateUtil.navigate(it) }
}

/**
 * Returns null when the selected editor is not a text editor or no element sits at the caret; the
 * smart pointer keeps the reference usable across the PSI edits made before generation.
 */
private fun getInsertAnchor(project: Project): SmartPsiElementPointer<PsiElement>? {
    val fileEditorManager = FileEditorManager.getInstance(project)
    val textEditor = fileEditorManager.selectedEditor as? TextEditor
    val editor = textEditor?.editor
    return editor?.let { HEditorUtil.getElementAtCaret(it) }?.createSmartPointer()
}

/**
 * Needs the write lock because it may create repository, DTO, mapper, filter and service classes.
 * The method list is computed first, since its types decide which mapper methods a new mapper
 * gets, and the controller supplier is invoked last.
 */
@RequiresWriteLock
fun BaseCrudViewModel.createCrudControllerContext(
    methodsSupplier: (Module) -> Array<CrudControllerMethodContext>,
    controllerSupplier: () -> PsiClass
): CrudControllerContext {
    val module = selectedSourceRootModule
    val controllerMethods = methodsSupplier.invoke(module)
    val methodTypes = controllerMethods.map { it.type }.toSet()

    // A null selection throws IllegalStateException; a new repository is created before anything
    // else.
    val repositoryClass = when (val repoItem = selectedRepository.get()) {
        is RepoItem.Existing -> repoItem.psiClass
        is RepoItem.New -> createRepo(repoItem)
        null -> throw IllegalStateException("Repository class must be selected")
    }
    val entityPsiClass = entity
        ?: throw IllegalArgumentException("Internal error: entity must be selected")

    val dtoItem = requireNotNull(selectedDto.get()) { "DTO type must not be null" }
    // DomainEntity yields no wrapper, and neither does a ModelMapper DTO whose creator returns
    // null.
    val dtoTypeWrapper = when (dtoItem) {
        is DtoItem.DomainEntity -> null
        is DtoItem.ModelMapper -> {
            val dtoModel = dtoItem.model
            val dto = DtoCreator.getInstanceOrThrow(project, dtoModel.language)
                .create(dtoModel.dtoModel, dtoModel.directory)
            PftService.getInstance().update(PremPlace.DTO)
            if (dto != null) {
                val dtoPsiType = dto.toPsiType()
                val entityPsiType = entityPsiClass.toPsiType()
                // The DTO type is passed both as the first and third argument, with the entity
                // type between them and a fresh ModelMapper.
                ModelMapperDtoPsiTypeWrapper(dtoPsiType, entityPsiType, dtoPsiType, ModelMapper())
            } else null
        }

        is DtoItem.MapStruct -> getMapStructDtoPsiTypeWrapper(dtoItem, entityPsiClass, searchScope)
        is DtoItem.CustomMapper -> getCustomMapperDtoPsiTypeWrapper(dtoItem, entityPsiClass, searchScope)
        is DtoItem.NewMapper -> {
            val mapperModel = dtoItem.model.mapperModel
            if (mapperModel != null) {
                // Only the mapper methods required by the selected operations are generated
                val defaultMethods = buildList {
                    add(MapperDefaultMethod.TO_DTO)
                    // For example, selected types {CREATE, PATCH} give [TO_DTO, TO_ENTITY,
                    // UPDATE_WITH_NULL_VALUES], while a set with no create, patch or update type
                    // gives only [TO_DTO].
                    if (methodTypes.any {
                            it == CrudControllerMethodType.CREATE || it == CrudControllerMethodType.CREATE_MANY
                        }) {
                        add(MapperDefaultMethod.TO_ENTITY)
                    }
                    if (methodTypes.any {
                            it == CrudControllerMethodType.PATCH ||
                                    it == CrudControllerMethodType.PATCH_MANY ||
                                    it == CrudControllerMethodType.UPDATE
                        }) {
                        add(MapperDefaultMethod.UPDATE_WITH_NULL_VALUES)
                    }
                }
                // Assigned before createDtoAndMapper is called on the same model; without a mapper
                // model the defaults are left as they are.
                mapperModel.defaultMethods = defaultMethods.toTypedArray()
            }
            val (dtoClasses, mapperClass) = dtoItem.model.createDtoAndMapper(project)
            // Only the first created DTO class is used; no DTO or no mapper throws
            // IllegalArgumentException.
            val dtoClass = dtoClasses.firstOrNull()
                ?: throw IllegalArgumentException("Could not create DTO class")
            val createdMapperClass = mapperClass
                ?: throw IllegalArgumentException("Could not create Mapper class")

            // NewMapStruct items get a MapStruct wrapper; every other new mapper is wrapped as a
            // custom mapping.
            if (dtoItem is DtoItem.NewMapStruct) {
                MapStructDtoPsiTypeWrapper.existingMapperDto(entityPsiClass, dtoClass, createdMapperClass)
            } else {
                CustomMappingTypeWrapper.existingMapperDto(entityPsiClass, dtoClass, createdMapperClass)
            }
        }
    }

    // The filter is optional: None gives null, New creates a specification filter class.
    val filterPsiClass = when (val item = selectedFilter.get()) {
        is FilterItem.Cls -> item.psiClass
        is FilterItem.New-> createFilter(item)
        is FilterItem.None -> null
    }

    // The proxy service is optional as well; New creates a Spring component from its model.
    val proxyServiceClass = when (val proxyServiceItem = selectedProxyServiceClass.get()) {
        is ProxyServiceClassItem.Cls -> proxyServiceItem.psiClass
        is ProxyServiceClassItem.New -> SpringComponentCreator.createClass(project, proxyServiceItem.model)
        is ProxyServiceClassItem.None -> null
    }

    // controllerSupplier is invoked here, after every dependency class exists.
    return CrudControllerContext(
        module,
        repositoryClass,
        controllerSupplier.invoke(),
        dtoTypeWrapper,
        filterPsiClass,
        isPagination.get(),
        paginationType,
        proxyServiceClass,
        controllerMethods
    )
}

/**
 * Picks the first MapStruct mapper in scope that has a mapping whose DTO and entity pointers
 * resolve to exactly these two classes; no match throws IllegalStateException.
 */
private fun getMapStructDtoPsiTypeWrapper(
    dtoItem: DtoItem.MapStruct,
    entityPsiClass: PsiClass,
    searchScope: GlobalSearchScope
): MappingPsiTypeWrapper {
    val dtoClass = dtoItem.psiClass
    val project = dtoItem.psiClass.project
    val mapStructMappers = MapStructSearch.getInstance(project).queryMapStructMappers(searchScope)
    val mapperPsiClass = mapStructMappers
        .filter { mapperClass ->
            MapStructUtil.getMappingsForClass(mapperClass).any {
                it.dtoPointer.element == dtoClass
                        && it.entityPointer.element == entityPsiClass
            }
        }
        .toList()
        .firstOrNull()
        ?: throw IllegalStateException(
            "Selected DTO '${dtoClass.qualifiedName}' have no MapStruct mappers in selected source roots"
        )

    return MapStructDtoPsiTypeWrapper.existingMapperDto(entityPsiClass, dtoClass, mapperPsiClass)
}

/**
 * The mapper is the class containing the first custom mapping method found for the entity and the
 * DTO's qualified name; no method, or a method without a containing class, throws.
 */
private fun getCustomMapperDtoPsiTypeWrapper(
    dtoItem: DtoItem.CustomMapper,
    entityPsiClass: PsiClass,
    searchScope: GlobalSearchScope
): MappingPsiTypeWrapper {
    val dtoClass = dtoItem.psiClass
    val mapperPsiClass = CustomMapperSearch.findCustomMethods(entityPsiClass, dtoClass.qualifiedName, searchScope)
        .firstOrNull()?.let { it.getContainingUClass()?.javaPsi } ?: throw IllegalStateException(
        "Selected DTO '${dtoClass.qualifiedName}' have no mappers in selected source roots"
    )

    return CustomMappingTypeWrapper.existingMapperDto(entityPsiClass, dtoClass, mapperPsiClass)
}

/**
 * Casts the created file to PsiClassOwner and takes its first class; a file without classes throws
 * NoSuchElementException.
 */
private fun createRepo(repoItem: RepoItem.New): PsiClass {
    val repoPsiFile = RepositoryCreator.getInstance(repoItem.targetDirectory.project)
        .create(repoItem.model, repoItem.targetDirectory, repoItem.language)
    return (repoPsiFile as PsiClassOwner).classes.first()
}

/**
 * The creator is chosen by the item's language and throws if none exists; a null class from it
 * throws IllegalArgumentException.
 */
private fun createFilter(filterItem: FilterItem.New): PsiClass {
    return SpecificationFilterCreator.getInstanceOrThrow(filterItem.targetDirectory.project, filterItem.lang.language)
        .createFilterClass(filterItem.model, filterItem.targetDirectory)
        ?: throw IllegalArgumentException("Could not create filter")
}
