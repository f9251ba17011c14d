/*
 * Shows the noCache flag of the method's caching settings as a boolean row, reading false when no
 * settings exist.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.cache

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.msg.SpringBundle

class CacheNoCacheItem(model: SpringAnnotationHolderInspectorModel) : CacheBooleanItem(model) {

    override fun getName(): String = SpringBundle.message("cache.noCache")

    override fun doGetValue(): Boolean = caching?.noCache ?: false

    /**
     * Only noCache differs in the copy handed back.
     */
    override fun getUpdatedCaching(value: Boolean): Caching? = caching?.copy(noCache = value)
}
