/*
 * Backs a dialog that generates a CRUD REST controller by holding observable properties for the
 * controller name, source roots, the chosen root and the validation state. Picking a source root
 * loads data in the background. It sets the search scope, the Spring Web flag, the default
 * package, the repositories, the proxy services and the endpoint completions. Any change to the
 * name, package or root starts a new class-name check. Choosing an entity fills in a default
 * controller name.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampintellij.util.PackageSuggestionUtils
import com.telsaria.ampjpb.backend.util.PackageUtil
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.NamingUtil
import com.telsaria.ampsbb.frontend.adminui.controller.operation.BaseCrudViewModel
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ModalityStateProvider
import com.telsaria.ampsbb.frontend.adminui.controller.operation.lateinitListProperty
import com.telsaria.ampsbb.frontend.adminui.controller.operation.nullProperty
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.util.DirectoryChooser.ItemWrapper
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiNameHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext

/**
 * The SupervisorJob means one failed background child does not cancel the others in the default
 * scope.
 */
class CrudRestControllerViewModel(
    project: Project,
    modalityStateProvider: ModalityStateProvider,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.EDT + SupervisorJob()),
    pg: PropertyGraph = PropertyGraph("RAControllerViewModel"),
) : BaseCrudViewModel(project, modalityStateProvider, coroutineScope, pg) {
    val controllerName: GraphProperty<String> = pg.property("")
    @RequiresInitialization
    val controllerSourceRootItems: GraphProperty<List<ItemWrapper>> = pg.lateinitListProperty()
    val selectedSourceRoot: GraphProperty<ItemWrapper> = pg.lateinitProperty()
    val isNotSpringWebProject: GraphProperty<Boolean> = pg.property(false)
    val classNameValidationInfo: GraphProperty<ValidationInfo?> = pg.nullProperty()

    var language: SourceLanguage? = null

    val endpointCompletionItems: GraphProperty<List<EndpointInfo>> = pg.lateinitListProperty()

    private var classNameValidationJob: Job? = null

    init {
        // Setting the root list always selects its first item, and an empty list fails the
        // require.
        controllerSourceRootItems.afterChange {
            require(it.isNotEmpty())
            selectedSourceRoot.set(it.first())
        }

        // Every root change, including the automatic one above, reloads everything that depends on
        // the root.
        selectedSourceRoot.afterChange { onSourceRootChange(it) }

        // Re-validate the target class name whenever any part of it changes
        sequenceOf(controllerName, controllerPackage, selectedSourceRoot).forEach {
            it.afterChange { startClassNameValidation() }
        }
    }

    private fun startClassNameValidation() {
        // The earlier check is cancelled so its result cannot land after a newer one.
        classNameValidationJob?.cancel()
        classNameValidationJob = launchMutationInBackground(false) {
            val classQName = NamingUtil.concatPackageWithClass(controllerPackage.get(), controllerName.get())
            val isClassAlreadyExists = readAction {
                JavaPsiFacade.getInstance(project).findClass(classQName, _searchScopeWithLibs) != null
            }

            // The existence check wins over the syntax check, so an existing class never reports
            // as invalid.
            val validationInfo = when {
                isClassAlreadyExists -> ValidationInfo("Class '$classQName' already exists")
                !PsiNameHelper.getInstance(project).isQualifiedName(classQName) -> ValidationInfo("Invalid class name '$classQName'")
                else -> null
            }

            // The result is written on the EDT context held by the base class.
            withContext(edtContext) {
                classNameValidationInfo.set(validationInfo)
            }
        }
    }

    private fun onSourceRootChange(sourceRoot: ItemWrapper) = launchMutationInBackground {
        // The scope falls back to the project scope when the item has no directory. Later reads
        // and validation use the scope assigned here.
        _searchScopeWithLibs = readAction { sourceRoot.directory?.resolveScope ?: projectSearchScope }
        val isSpringWeb = readAction { SpringUtil.isSpringWeb(project, _searchScopeWithLibs) }
        isNotSpringWebProject.set(!isSpringWeb)
        
        val defaultPackage = readAction {
            // Unlike the scope lookup above, a missing directory here throws.
            val selectedSrcRoot = requireNotNull(sourceRoot.directory)
            // If no base package is found, the package becomes the empty string.
            PackageSuggestionUtils.findBasePackage(selectedSrcRoot) ?: ""
        }
        // Setting the package also triggers class-name validation through the listener in init.
        controllerPackage.set(defaultPackage)

        val repos = readAction {
            // Repositories and proxy services are searched in searchScope, while endpoints use the
            // library-inclusive scope.
            crudRestHelper.collectRepos(searchScope)
        }
        repositoryItems.set(repos)

        val proxyServices = readAction {
            crudRestHelper.collectProxyServices(searchScope)
        }
        proxyServiceClassItems.set(proxyServices)

        val endpoints = readAction {
            EndpointsService.getInstance(project).collectEndpoints(_searchScopeWithLibs)
        }
        endpointCompletionItems.set(endpoints)
    }

    override suspend fun onEntityChanged(entityClass: PsiClass) {
        // On the EDT, an entity named "Owner" gives "OwnerResource", and an unnamed one gives
        // "Resource". This also triggers validation.
        withContext(Dispatchers.EDT) {
            super.onEntityChanged(entityClass)
            val entityName = entityClass.name ?: ""
            controllerName.set("${entityName}Resource")
        }
    }

    /**
     * Throws if the selected item has no directory.
     */
    override val selectedSourceRootDir: PsiDirectory get() {
        return selectedSourceRoot.get().directory
            ?: throw IllegalArgumentException("Source root directory must be selected")
    }

    private fun getSelectedPackageDir(): PsiDirectory? {
        return PackageUtil.findPossiblePackageDirectoryInModule(selectedSourceRootModule, controllerPackage.get())
    }

    /**
     * Uses the package directory if it exists in the module, otherwise the source root itself.
     */
    override val dirForElementCreation: PsiDirectory get() {
        return getSelectedPackageDir()
            ?: selectedSourceRootDir
    }

    /**
     * Throws if the selected item has no module, and the message includes the root's path when
     * known.
     */
    override val selectedSourceRootModule: Module get() {
        return selectedSourceRoot.get().module
            ?: throw IllegalArgumentException("No module found for source root directory ${selectedSourceRoot.get().directory?.virtualFile?.path}")
    }

    /**
     * Selects the item whose directory matches. If none matches, the current selection stays.
     */
    fun setSelectedSourceRoot(srcDir: PsiDirectory) {
        controllerSourceRootItems.get().firstOrNull { it.directory == srcDir }
            ?.let { selectedSourceRoot.set(it) }
    }
}


