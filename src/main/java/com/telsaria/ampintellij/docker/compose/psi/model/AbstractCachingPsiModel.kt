/*
 * Caches a computation's result on a PSI element through CachedValuesManager, inside a read
 * action. The key comes from the lambda's class plus an id string and is shared process-wide.
 * Results are wrapped in AtomicReference, so the stored value is never null even when the
 * computation returns null. The cache entry is invalidated through the element itself, or through
 * the navigation element for Kotlin light elements.
 */
package com.telsaria.ampintellij.docker.compose.psi.model

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.ConcurrencyUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicReference

abstract class AbstractCachingPsiModel {

    /**
     * A null element yields null and the computation never runs.
     */
    protected fun <T, E : PsiElement> readActionCached(psiElement: E?, id: String, computation: E.() -> T): T? {
        return psiElement
            ?.let { readActionCached(it, getKeyForClassWithId(computation::class.java, id), computation) }
    }

    /**
     * For a lambda class named Foo$bar$1 and id "ports", the name is "Foo$bar$1_ports".
     */
    private fun getCacheName(providerClass: Class<*>, id: String): String {
        return (providerClass.getName() ?: javaClass.getName()) + "_" + id
    }


    private fun <T> getKeyForClassWithId(providerClass: Class<*>, id: String): Key<CachedValue<AtomicReference<T>>> {
        val name = getCacheName(providerClass, id)
        return getKeyForName(name, globalKeyForProvider)
    }

    companion object {

        private val globalKeyForProvider: ConcurrentHashMap<String, Key<CachedValue<*>>> = ConcurrentHashMap()

        private fun <T> getKeyForName(name: String, keyForProvider: ConcurrentMap<String, Key<CachedValue<*>>>): Key<CachedValue<T>> {
            var key = keyForProvider[name]
            if (key == null) {
                // cacheOrGet keeps whichever Key was stored first for a name, so threads racing on
                // the same name all end up with one shared Key.
                key = ConcurrencyUtil.cacheOrGet(keyForProvider, name, Key.create(name))
            }
            // The cast is unchecked because the map stores keys untyped.
            return key as Key<CachedValue<T>>
        }

        private fun <T, E : PsiElement> readActionCached(psiElement: E, key: Key<CachedValue<AtomicReference<T>>>, computation: E.() -> T): T {
            return runReadAction {
                val cachedValueProvider = CachedValueProvider<AtomicReference<T>> {
                    val result = computation(psiElement)
                    CachedValueProvider.Result.create(
                        AtomicReference(result),
                        getCacheDependency(psiElement)
                    )
                }
                // The provider runs only when no valid value is cached under this key on the
                // element.
                CachedValuesManager.getCachedValue(psiElement, key, cachedValueProvider)
            }.get()
        }

        // Kotlin light elements are tracked through their navigation (source) element
        fun getCacheDependency(psiElement: PsiElement): PsiElement {
            return try {
                // The class is looked up by name, so a missing Kotlin plugin only falls back to
                // the element itself.
                val ktLightClazz = Class.forName("org.jetbrains.kotlin.asJava.elements.KtLightElement")
                if (ktLightClazz.isAssignableFrom(psiElement.javaClass)) {
                    psiElement.navigationElement
                } else {
                    psiElement
                }
            } catch (e: ClassNotFoundException) {
                psiElement
            }
        }

    }

}
