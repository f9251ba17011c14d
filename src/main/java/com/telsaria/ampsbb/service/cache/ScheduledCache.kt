/*
 * Keeps one value per key, produced by registered loaders and refreshed on a fixed-delay schedule
 * on the application's shared scheduled executor. Loaders must be added with addCacheLoader before
 * start, because start schedules only the loaders present at that moment. A per-key AtomicBoolean
 * stops two invalidateValue runs for the same key from overlapping; a run that finds the flag
 * taken returns instead of waiting. A non-null load result is stored in a Guava cache and then
 * reported to cacheInvalidatedAction along with whether the key had no entry before. getValue only
 * reads unless asked to reload, and returns null for a key that has no stored value.
 */
package com.telsaria.ampsbb.service.cache

import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.psi.util.CachedValue
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class ScheduledCache(
        private val initialDelay: Long = 0,
        private val period: Long = 10000,
        private val timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
        val cacheInvalidatedAction: (ScheduledCache, Key<CachedValue<*>>, Boolean) -> Unit
) : Disposable {

    /**
     * One future per registered loader, replaced wholesale by each start call and cancelled in
     * dispose.
     */
    private var scheduledTasks: List<ScheduledFuture<*>> = arrayListOf()

    private var cacheInvalidated: Boolean = false

    private val cacheLoaders = ConcurrentHashMap<Key<CachedValue<*>>, CacheLoader<*>>()
    private val mutexMap = ConcurrentHashMap<Key<CachedValue<*>>, AtomicBoolean>()
    /**
     * Built with no size or expiry limits, so an entry stays until it is overwritten; a key counts
     * as a cold start while it has no entry here.
     */
    private val cachedValues: Cache<Key<CachedValue<*>>, Any> = CacheBuilder.newBuilder().build()

    companion object {
        private const val CACHE_QUERY_THRESHOLD_MS = 2000L
        private val LOG = Logger.getInstance(ScheduledCache::class.java)

        // Uses 1 thread for up to 4 processors, otherwise a quarter of them rounded down, e.g. 12
        // processors gives 3; the result is only logged.
        private fun cacheThreadsSize(): Int {
            val availableProcessors = Runtime.getRuntime().availableProcessors()
            return if (availableProcessors <= 4) {
                1
            } else {
                Runtime.getRuntime().availableProcessors() / 4
            }
        }
    }

    init {
        LOG.info("Cache threads pool size: ${cacheThreadsSize()}")
    }

    fun start() {
        // Fixed delay means each run starts one period after the previous run finishes; with the
        // defaults the first run is immediate and later runs follow 10000 ms after each
        // completion.
        scheduledTasks = cacheLoaders.map { (key, loader) ->
            AppExecutorUtil.getAppScheduledExecutorService().scheduleWithFixedDelay(
                { invalidateValue(key, loader) },
                initialDelay,
                period,
                timeUnit
            )
        }
    }

    /**
     * The unchecked cast erases T so loaders of different value types share one map; the flag is
     * created here so that invalidateValue finds one for every registered key, and re-adding a key
     * replaces both.
     */
    fun <T> addCacheLoader(cacheKey: Key<CachedValue<T>>, loader: CacheLoader<T?>) {
        cacheLoaders[cacheKey as Key<CachedValue<*>>] = loader
        mutexMap[cacheKey] = AtomicBoolean()
    }

    fun <T> getValue(cacheKey: Key<CachedValue<T>>, invalidateCache: Boolean = false): T? {
        val isColdStart = cachedValues.getIfPresent(cacheKey) == null

        // The reload runs synchronously on the calling thread; a null result or an unregistered
        // key leaves the stored entry as it was, and cacheInvalidatedAction is not called on this
        // path.
        if (invalidateCache) {
            LOG.debug("$cacheKey cache manually invalidated")
            val loader = cacheLoaders[cacheKey as Key<CachedValue<*>>]
            loader?.loadCache(isColdStart)?.let {
                cachedValues.put(cacheKey, it)
            }
        }

        if (isColdStart) {
            LOG.debug("$cacheKey cache is not ready")
            return null
        } else {
            LOG.debug("$cacheKey return cached value")
            return cachedValues.getIfPresent(cacheKey) as T?
        }

    }

    /**
     * Loads every key synchronously on the calling thread; a key whose scheduled refresh is
     * running at that moment is skipped, not waited for.
     */
    fun invalidateCache() {
        cacheLoaders.forEach { (key, loader) ->
            invalidateValue(key, loader)
        }
        cacheInvalidated = true
    }

    private fun invalidateValue(key: Key<CachedValue<*>>, loader: CacheLoader<*>) {
        // The lookup cannot fail for keys taken from cacheLoaders, since addCacheLoader fills both
        // maps together.
        val lock = mutexMap[key]!!
        // Only the thread that flips the flag from false to true loads; the finally below clears
        // it even when loading throws, otherwise the key would never refresh again.
        if (lock.compareAndSet(false, true)) {
            try {
                val isColdStart = cachedValues.getIfPresent(key) == null
                try {
                    val startTime = Date().time
                    LOG.debug("$key start cache loading. Is cold start: $isColdStart")

                    // A null result keeps the previous value and skips the callback.
                    loader.loadCache(isColdStart)?.let {
                        cachedValues.put(key, it)
                        cacheInvalidatedAction.invoke(this, key, isColdStart)
                    }

                    val executionTime = Date().time - startTime
                    // Warns only when the registry flag is on and the load took longer than 2000
                    // ms, e.g. 2500 ms logs a warning while 1500 ms logs at debug.
                    if (
                        SpringBuddyRegistryKeys.isTraceLongRunningScheduleCacheQueries
                        && executionTime > CACHE_QUERY_THRESHOLD_MS
                    ) {
                        LOG.warn("$key cache loaded. Time: $executionTime ms. Is cold start: $isColdStart")
                    } else {
                        LOG.debug("$key cache loaded. Time: $executionTime ms. Is cold start: $isColdStart")
                    }

                } catch (ignored: ProcessCanceledException) {
                    // Cancellation and indexes that are not ready are logged only at debug; the
                    // next scheduled run tries again.
                    LOG.debug("$key cache load failed. ProcessCanceledException. Is cold start: $isColdStart")
                } catch (e: IndexNotReadyException) {
                    LOG.debug("$key cache load failed. IndexNotReadyException. Is cold start: $isColdStart")
                } catch (e: Exception) {
                    // Any other failure is logged as an error, and the stored value stays
                    // unchanged until a later run succeeds.
                    LOG.error("$key cache load failed.", e)
                }
            } finally {
                lock.set(false)
            }
        }
    }

    override fun dispose() {
        // Passing true interrupts a load that is running at that moment.
        scheduledTasks.forEach {
            it.cancel(true)
        }
        Disposer.dispose(this)
    }
}
