@file:JvmName("CacheUtilsKt")

package com.telsaria.ampsbb.service.cache

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.intellij.openapi.util.Computable

/**
 * Wraps the lambda as a Computable for slowOrNonBlocking; crossinline forbids non-local returns
 * from runnable.
 */
inline fun <T> runReadNonBlocking(crossinline runnable: () -> T): T = slowOrNonBlocking(Computable { runnable() })
