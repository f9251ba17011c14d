/*
 * Builds a CRUD operation view model for a controller class and fills in defaults before it is
 * shown. The base path comes from the controller's request mapping. The repository, service proxy
 * and DTO come from saved project-level state, and the repository falls back to the controller's
 * first injected Spring Data repository. Model updates are joined between steps, so the selections
 * are applied in a fixed order.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclaration
import com.telsaria.ampsbb.bean.navigation.injection.InjectionsContainer
import com.telsaria.ampsbb.bean.navigation.injection.containingClass
import com.telsaria.ampsbb.delegate.crud.CrudControllerMethodType
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object RAOperationViewModelFactory {
    suspend fun createRAControllerViewModel(
        project: Project,
        controller: PsiClass,
        type: CrudControllerMethodType,
        modalityStateProvider: ModalityStateProvider,
    ): CrudOperationViewModel {
        // The model runs its work on a new scope that uses the EDT dispatcher.
        val model = CrudOperationViewModel(
            project, CoroutineScope(Dispatchers.EDT), modalityStateProvider, controller
        )
        model.joinModelUpdates()
        model.controllerBasePath.set(getJoinedControllerPaths(project, controller))

        // The repository is chosen, and its updates joined, before the service proxy and DTO are
        // preselected.
        preselectRepo(model, controller)
        model.joinModelUpdates()
        preselectServiceProxy(model)
        preselectDto(model)

        model.joinModelUpdates()

        // The resource path is set only for operation types that have a default path.
        type.defaultPath?.let {
            model.operationResourcePath.set(it)
        }

        return model
    }

    private fun getJoinedControllerPaths(project: Project, controller: PsiClass): String {
        // Several mapped paths are joined, so ["/a", "/b"] gives "/a, /b". A missing mapping or
        // missing path gives "/".
        return project.service<ControllerParser>().getRequestMapping(controller)?.path?.joinToString(", ") ?: "/"
    }

    private fun preselectRepo(viewModel: BaseCrudViewModel, controller: PsiClass) {
        val crudOperationsStateConfig = CrudOperationsStateConfig.getInstance(viewModel.project)
        val previousRepositoryFqn = crudOperationsStateConfig.repositoryFqn
        // A saved repository name takes precedence. Otherwise the controller's injections are
        // searched, and if none of them matches, no repository is selected.
        if (previousRepositoryFqn != null) {
            viewModel.selectRepo(previousRepositoryFqn)
        } else {
            preselectInjectedRepo(viewModel, controller)
        }
    }

    private fun preselectInjectedRepo(
        viewModel: BaseCrudViewModel, controller: PsiClass
    ) {
        val injectedRepo = getFirstInjectedRepository(viewModel.project, controller)
        if (injectedRepo != null) {
            viewModel.selectRepo(injectedRepo)
        }
    }

    private fun getFirstInjectedRepository(
        project: Project, controller: PsiClass
    ): PsiClass? {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        // Injections are checked lazily in the container's order. Unresolvable ones are skipped,
        // and the search stops at the first Spring Data repository.
        return InjectionsContainer(controller).injections.asSequence()
            .mapNotNull { findInjectedClass(it, javaPsiFacade) }
            .firstOrNull { InjectionUtils.isSpringDataRepository(it) }
    }

    private fun findInjectedClass(
        injectionDeclaration: InjectionDeclaration, javaPsiFacade: JavaPsiFacade
    ): PsiClass? =
        injectionDeclaration.containingClass()?.resolveScope?.let {
            javaPsiFacade.findClass(
                injectionDeclaration.type.canonicalText, it
            )
        }

    private fun preselectDto(viewModel: BaseCrudViewModel) {
        val crudOperationsStateConfig = CrudOperationsStateConfig.getInstance(viewModel.project)
        // No DTO is selected when no DTO name was saved.
        crudOperationsStateConfig.dtoFqn?.let { viewModel.selectDto(it) }
    }

    private fun preselectServiceProxy(viewModel: BaseCrudViewModel) {
        val crudOperationsStateConfig = CrudOperationsStateConfig.getInstance(viewModel.project)
        crudOperationsStateConfig.serviceProxyFqn?.let { viewModel.selectServiceProxy(it) }
    }
}
