/*
 * Edits maxAge of the method's caching settings as text; the stored number is shown as a string,
 * or null when unset.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.cache

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.msg.SpringBundle

/**
 * A caching maxAge long-type property item contributed to a bean model.
 *
 * @see CacheEnableItem
 */
class CacheMaxAgeItem(model: SpringAnnotationHolderInspectorModel) : CacheStringItem(model) {

    override fun getName(): String = SpringBundle.message("maxAge")

    override fun doGetValue(): String? = caching?.maxAge?.toString()

    /**
     * Null or blank text clears maxAge; "3600" becomes 3600L. Non-numeric text makes toLong throw
     * NumberFormatException.
     */
    override fun getUpdatedCaching(value: String?): Caching?
            = caching?.copy(maxAge = if (value.isNullOrBlank()) null else value.toLong())
}
