/*
 * Caches a computed value per PSI element under a read action, keyed by an explicit key or by the
 * provider's class, and invalidated when the element's dependency changes.
 */
package com.telsaria.ampintellij

import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

fun <T> PsiElement.cachedValue(key: Any? = null, provider: () -> T): T = runReadAction {
    // Without an explicit key, the provider's class becomes the key, so providers of different
    // classes get separate cache entries.
    val cacheKey = CacheKeyStore.getInstance(project).getKey<CachedValue<T>>(key ?: provider::class.java)
    CachedValuesManager.getCachedValue(this, cacheKey) {
        CachedValueProvider.Result.create(provider(), this.asPsiCacheDependency())
    }
}

/**
 * The plain form of the extension above, for callers outside a PsiElement receiver.
 */
@JvmName("cachedValueOf")
fun <T> cachedValue(element: PsiElement, key: Any? = null, provider: () -> T): T = element.cachedValue(key, provider)

fun PsiElement.asPsiCacheDependency(): PsiElement? {
    try {
        // Kotlin light elements depend on their navigation element; if this class cannot be
        // loaded, the element itself is used.
        if (Class.forName("org.jetbrains.kotlin.asJava.elements.KtLightElement").isAssignableFrom(this::class.java)) {
            return this.navigationElement
        }
    } catch (e: ClassNotFoundException) {
    }
    return this
}
