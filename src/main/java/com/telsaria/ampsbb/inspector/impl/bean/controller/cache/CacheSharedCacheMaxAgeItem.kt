/*
 * Edits sharedCacheMaxAge of the method's caching settings as text; the stored number is shown as
 * a string, or null when unset.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.cache

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.msg.SpringBundle

/**
 * A caching long-type property item contributed to a bean model.
 *
 * @see CacheEnableItem
 */
class CacheSharedCacheMaxAgeItem(model: SpringAnnotationHolderInspectorModel
) : CacheStringItem(model) {

    override fun getName(): String = SpringBundle.message("sharedCacheMaxAge")

    override fun doGetValue(): String? = caching?.sharedCacheMaxAge?.toString()

    /**
     * Null or blank text clears the field, e.g. "  " gives null and "120" gives 120L. Text that is
     * not a number makes toLong throw NumberFormatException.
     */
    override fun getUpdatedCaching(value: String?): Caching?
            = caching?.copy(sharedCacheMaxAge = if (value.isNullOrBlank()) null else value.toLong())
}
