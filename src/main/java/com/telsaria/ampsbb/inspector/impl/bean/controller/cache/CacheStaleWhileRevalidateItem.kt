/*
 * Edits staleWhileRevalidate of the method's caching settings as text, showing the stored number
 * as a string or null when unset.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.cache

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.msg.SpringBundle

class CacheStaleWhileRevalidateItem(model: SpringAnnotationHolderInspectorModel) : CacheStringItem(model) {

    override fun getName(): String = SpringBundle.message("cache.staleWhileRevalidate")

    override fun doGetValue(): String? = caching?.staleWhileRevalidate?.toString()

    /**
     * Null or blank input clears the field; "15" becomes 15L. Input that is not numeric throws
     * NumberFormatException from toLong. Yields null when there are no settings.
     */
    override fun getUpdatedCaching(value: String?): Caching?
            = caching?.copy(staleWhileRevalidate = if (value.isNullOrBlank()) null else value.toLong())
}
