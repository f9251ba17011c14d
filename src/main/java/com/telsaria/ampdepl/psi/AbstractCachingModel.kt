/*
 * Caches per-element computations in IntelliJ's cached-value store, with the element itself as the
 * only dependency. A subclass passes an element, an id and a lambda. The lambda's class plus the
 * id form a name, which maps to one process-wide Key. The private helper then reads or computes
 * the value inside a read action. Plain and parameterized caches use separate key maps.
 */
package com.telsaria.ampdepl.psi

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.ParameterizedCachedValue
import com.intellij.util.ConcurrencyUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicReference

abstract class AbstractCachingModel {

    companion object {

        /**
         * Registry shared by all subclasses for the whole process; entries are added once per name
         * and never removed, so a name always yields the same Key.
         */
        private val globalKeyForProvider = ConcurrentHashMap<String, Key<CachedValue<*>>>()
        private val globalParametrizedKeyForProvider = ConcurrentHashMap<String, Key<ParameterizedCachedValue<*, *>>>()

        /**
         * Runs computation only when no up-to-date value is stored for key on psiElement. The
         * AtomicReference wrapper gives the cache a non-null object even when computation returns
         * null, and get() unwraps it after the read action ends.
         */
        private fun <T, E : PsiElement> readActionCached(psiElement: E, key: Key<CachedValue<AtomicReference<T>>>, computation: (E) -> T): T {
            return runReadAction {
                val value = CachedValuesManager.getManager(psiElement.project).getCachedValue(psiElement, key, {
                    CachedValueProvider.Result.create(AtomicReference(computation(psiElement)), psiElement)
                }, false)
                value
            }.get()
        }

        private fun <T, P, E : PsiElement> readActionCached(psiElement: E, parameter: P,
                                                            key: Key<ParameterizedCachedValue<AtomicReference<T>, P>>,
                                                            computation: (E, P) -> T): T {
            return runReadAction {
                // The key carries no parameter, so one value is stored per element and key; param
                // only feeds the computation when it runs.
                val value = CachedValuesManager.getManager(psiElement.project).getParameterizedCachedValue(psiElement, key, { param: P ->
                    CachedValueProvider.Result.create(AtomicReference(computation(psiElement, param)), psiElement)
                }, false, parameter)
                value
            }.get()
        }

        private fun <T> getCacheKeyForName(name: String, keyForProvider: ConcurrentMap<String, Key<CachedValue<*>>>): Key<CachedValue<T>> {
            // Plain lookup first; on a miss, cacheOrGet makes concurrent callers for one name all
            // receive the Key stored first. The cast holds only if every user of a name expects
            // the same value type.
            return (keyForProvider[name]
                    ?: ConcurrencyUtil.cacheOrGet(keyForProvider, name, Key.create(name))) as Key<CachedValue<T>>
        }

        private fun <T, P> getParametrizedCacheKeyForName(name: String, keyForProvider: ConcurrentMap<String, Key<ParameterizedCachedValue<*, *>>>): Key<ParameterizedCachedValue<T, P>> {
            return (keyForProvider[name]
                    ?: ConcurrencyUtil.cacheOrGet(keyForProvider, name, Key.create(name))) as Key<ParameterizedCachedValue<T, P>>
        }
    }

    /**
     * A null element returns null without computing. Keying on the lambda's class means two
     * different lambdas sharing an id get separate caches.
     */
    protected fun <T, E : PsiElement> readActionCached(psiElement: E?, id: String, computation: (E) -> T): T? {
        return if (psiElement != null)
            readActionCached(psiElement, getKeyForClassWithId(computation.javaClass, id), computation)
        else
            null
    }

    /**
     * The same cache, called on the element itself with the element as the computation's receiver.
     */
    @JvmName("readActionCachedOn")
    protected fun <T, E : PsiElement> E?.readActionCached(id: String, computation: E.() -> T): T? =
        readActionCached(this, id, computation)

    /**
     * Parameterized keys live in their own map, so an id reused here never collides with a plain
     * cache.
     */
    protected fun <T, P, E : PsiElement> readActionCached(psiElement: E?, id: String, param: P,
                                                          computation: (E, P) -> T): T? {
        return if (psiElement != null)
            readActionCached(psiElement, param, getParametrizedCacheKeyForClassWithId(computation.javaClass, id), computation)
        else
            null
    }

    // Cache keys are shared per computation class and id
    private fun getCacheName(providerClass: Class<*>, id: String): String {
        // For example, lambda class Foo$bar$1 with id "deps" gives the name Foo$bar$1_deps.
        return (providerClass.name ?: this::class.java.name) + "_" + id
    }

    private fun <T> getKeyForClassWithId(providerClass: Class<*>, id: String): Key<CachedValue<AtomicReference<T>>> {
        val name = getCacheName(providerClass, id)

        return getCacheKeyForName(name, globalKeyForProvider)
    }

    private fun <T, P> getParametrizedCacheKeyForClassWithId(providerClass: Class<*>, id: String): Key<ParameterizedCachedValue<AtomicReference<T>, P>> {
        val name = getCacheName(providerClass, id)

        return getParametrizedCacheKeyForName(name, globalParametrizedKeyForProvider)
    }
}
