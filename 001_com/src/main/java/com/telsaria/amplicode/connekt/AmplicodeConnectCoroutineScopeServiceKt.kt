@file:JvmName("AmplicodeConnectCoroutineScopeServiceKt")

package com.telsaria.amplicode.connekt

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Shorthand for the project's shared coroutine scope used by the Connekt integration.
 */
val Project.connektCoroutineScope: CoroutineScope
    get() = AmplicodeConnectCoroutineScopeService.getCoroutineScope(this)
