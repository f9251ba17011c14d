/*
 * Holds Cache-Control directives for an endpoint; ControllerWriter.generateCachingParamsString
 * skips null numeric fields and emits each Boolean flag only when it is true.
 */
package com.telsaria.ampsbb.model.spring.controller

data class Caching(
    val maxAge: Long? = null,
    val staleWhileRevalidate: Long? = null,
    val staleIfError: Long? = null,
    val sharedCacheMaxAge: Long? = null,
    val noCache: Boolean = false,
    val noStore: Boolean = false,
    val mustRevalidate: Boolean = false,
    val noTransform: Boolean = false,
    val cachePublic: Boolean = false,
    val cachePrivate: Boolean = false,
    val proxyRevalidate: Boolean = false,
    val immutable: Boolean = false
)
