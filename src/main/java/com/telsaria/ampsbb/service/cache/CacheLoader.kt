package com.telsaria.ampsbb.service.cache

/**
 * Produces the cache content of type T; coldStart lets the loader do a reduced first load.
 */
fun interface CacheLoader<T> {
    /**
     * Load cache task.
     * @param coldStart true if this task is a new cache.
     */
    fun loadCache(coldStart: Boolean): T
}
