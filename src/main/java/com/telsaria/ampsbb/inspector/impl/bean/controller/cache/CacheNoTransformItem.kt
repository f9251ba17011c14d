/*
 * Shows the noTransform flag of the method's caching settings as a boolean row, defaulting to
 * false without settings.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.cache

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.msg.SpringBundle

class CacheNoTransformItem(model: SpringAnnotationHolderInspectorModel) : CacheBooleanItem(model) {

    override fun getName(): String = SpringBundle.message("cache.noTransform")

    override fun doGetValue(): Boolean = caching?.noTransform ?: false

    /**
     * The copy changes noTransform only; other fields stay.
     */
    override fun getUpdatedCaching(value: Boolean): Caching? = caching?.copy(noTransform = value)
}
