package com.telsaria.mcp.server

import io.ktor.server.application.PipelineCall
import io.ktor.util.pipeline.PipelineContext

/**
 * Interceptor body that continues the intercepted pipeline with the current call.
 */
suspend fun PipelineContext<Unit, PipelineCall>.proceedWithHttpRequestPropagation() {
    // Without proceed() the rest of the pipeline would not run and the call would get no handler
    // response.
    proceed()
}
