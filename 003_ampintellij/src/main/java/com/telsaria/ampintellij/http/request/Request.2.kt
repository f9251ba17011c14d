package com.telsaria.ampintellij.http.request

/**
 * Runs this request with whatever executor the factory creates.
 */
fun <R> Request<R>.execute(): R {
    return ApiExecutorFactory.create().execute(this)
}
