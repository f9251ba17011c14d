/*
 * Collects the Spring components that a module can see, as descriptors, inside a cancellable
 * progress task. getDescriptors hands the task to ProgressManager and returns the computed list.
 * compute runs the component search as a non-blocking read tied to the task's indicator and waits
 * for its result.
 */
package com.telsaria.ampsbb.intention.autowire

import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.service.SpringComponentService
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task

/**
 * The third superclass argument, true, lets the user cancel the loading.
 */
class SelectClassDescriptorTask(
    private val module: Module,
    private val includeTests: Boolean
) :
    Task.WithResult<List<SelectClassDescriptor>, Exception>(
        module.project,
        "Loading Autowire Beans...",
        true
    ) {

    override fun compute(indicator: ProgressIndicator): List<SelectClassDescriptor> =
        nonBlocking {
            // Covers the module, its dependencies and libraries. Test sources are included only
            // when includeTests is set.
            val searchScope = module.getModuleWithDependenciesAndLibrariesScope(includeTests)
            SpringComponentService.getInstance(project).availableComponents(module, searchScope)
        }
            .wrapProgress(indicator)
            .executeSynchronously()

    companion object {

        fun getDescriptors(module: Module, includeTests: Boolean): List<SelectClassDescriptor> =
            ProgressManager.getInstance().run(SelectClassDescriptorTask(module, includeTests))
    }

}
