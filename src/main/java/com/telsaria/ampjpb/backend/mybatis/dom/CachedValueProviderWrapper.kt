/*
 * Adapts a Kotlin lambda to CachedValueProvider; compute() runs the lambda and returns its result
 * unchanged.
 */
package com.telsaria.ampjpb.backend.mybatis.dom

import com.intellij.psi.util.CachedValueProvider

class CachedValueProviderWrapper<T>(
        private val function: () -> CachedValueProvider.Result<T>?
) : CachedValueProvider<T> {

    override fun compute(): CachedValueProvider.Result<T>? = function()
}
