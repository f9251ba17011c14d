/*
 * A text field that auto-completes endpoint URLs. It starts with the endpoints passed in.
 * setModule reloads them from EndpointsService off the UI thread and applies them back on the UI
 * thread through setItems. The Row extensions place the field in a Kotlin UI DSL row.
 */
package com.telsaria.ampsbb.ui

import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.ui.dsl.builder.Row

class EndpointUrlField(project: Project, endpoints: Iterable<EndpointInfo> = emptyList()) :
    TextFieldWithAutoCompletion<String>(project, EndpointUrlCompletionProvider(endpoints), false, null) {
    private val endpointsService = EndpointsService.getInstance(project)

    fun setModule(module: Module?) {
        if (module != null) {
            // A non-blocking read action lets endpoint collection run in the background without
            // holding up writes.
            val task = ReadAction.nonBlocking(java.util.concurrent.Callable {
                endpointsService.collectEndpoints(module)
            })
                .finishOnUiThread(ModalityState.any()) {
                    setItems(it)
                }
            // A non-null submit result means the items arrive later, so the method returns. A null
            // module, or a null submit result, clears the variants instead.
            if (task.submit(AppExecutorUtil.getAppExecutorService()) != null) {
                return
            }
        }
        setItems(emptyList())
    }

    fun setItems(endpoints: Iterable<EndpointInfo>) {
        // The whole variant list is replaced with each endpoint's fullUrl().
        setVariants(endpoints.map { it.fullUrl() })
    }
}

fun Row.endpointUrlField(project: Project, endpoints: Iterable<EndpointInfo> = emptyList()) =
    cell(EndpointUrlField(project, endpoints))

fun Row.endpointUrlField(module: Module) = endpointUrlField(module.project).applyToComponent {
    setModule(module)
}
