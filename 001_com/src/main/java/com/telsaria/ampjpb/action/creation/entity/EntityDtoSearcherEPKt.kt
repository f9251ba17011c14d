@file:JvmName("EntityDtoSearcherEPKt")

package com.telsaria.ampjpb.action.creation.entity

import com.intellij.psi.util.CachedValueProvider

fun <T> wrapToCacheResult(item: T, vararg dependencies: Any): CachedValueProvider.Result<T> =
        CachedValueProvider.Result.create(item, *dependencies)
