/*
 * Builds the view model for adding CRUD operations to an existing controller class. The
 * source-root module, source-root directory and creation directory are all fixed to the
 * controller's own module and directory. On construction it launches background work that resolves
 * the search scope and then fills the repository and proxy-service choices, each collected inside
 * a read action.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.frontend.adminui.controller.ProxyServiceClassItem
import com.telsaria.ampsbb.frontend.adminui.controller.RepoItem
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import kotlinx.coroutines.CoroutineScope

class CrudOperationViewModel(
    project: Project,
    coroutineScope: CoroutineScope,
    modalityStateProvider: ModalityStateProvider,
    controller: PsiClass,
    pg: PropertyGraph = PropertyGraph("RAControllerViewModel"),
) : BaseCrudViewModel(
    project = project,
    modalityStateProvider = modalityStateProvider,
    coroutineScope = coroutineScope,
    pg = pg,
) {
    private val psiDirectory: PsiDirectory = controller.containingFile.containingDirectory
    /**
     * The !! makes construction throw when the controller's file belongs to no module, so this
     * view model can only be built for classes inside a module.
     */
    val module: Module = controller.module()!!

    override val selectedSourceRootModule: Module
        get() = module
    override val selectedSourceRootDir: PsiDirectory
        get() = psiDirectory

    override val dirForElementCreation: PsiDirectory
        get() = psiDirectory

    val operationResourcePath: GraphProperty<String> = pg.property("")

    /**
     * Both collectors run their PSI searches inside readAction, which suspends until read access
     * is available, so they can be called from the background coroutine.
     */
    private suspend fun collectProxyServices(): List<ProxyServiceClassItem> = readAction {
        crudRestHelper.collectProxyServices(searchScope)
    }

    private suspend fun collectRepos(): List<RepoItem> = readAction {
        crudRestHelper.collectRepos(searchScope)
    }

    init {
        launchMutationInBackground {
            // The directory's resolve scope is set before either collector runs, then the
            // repository list is set, then the proxy-service list.
            _searchScopeWithLibs = readAction { psiDirectory.resolveScope }
            repositoryItems.set(collectRepos())
            proxyServiceClassItems.set(collectProxyServices())
        }
    }
}
