/*
 * Switches caching on or off for a controller method. It reads whether the parser finds the
 * caching call on the annotation holder. It writes either default settings or null through the
 * controller writer inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.cache

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiMethod

/**
 * A caching enable boolean-type properties item contributed to a bean model.
 */
class CacheEnableItem(model: SpringAnnotationHolderInspectorModel
) : BooleanPTableItem<SpringAnnotationHolderInspectorModel>(model) {

    /**
     * Looked up once when the item is built, so the shown value reflects the method at that time.
     */
    private val cachingHeaderAdding = model.annotationHolder
            ?.let { ControllerParser.getInstance(project).getCachingAddingMethodCall(it) }

    override fun getName(): String = SpringBundle.message("enabled")

    override fun doGetValue(): Boolean = cachingHeaderAdding != null

    override fun setValue_(value: Boolean) {
        // Holders that are not methods leave the write step out entirely.
        val method = (model as SpringAnnotationHolderInspectorModel).annotationHolder as? PsiMethod ?: return
        WriteCommandAction.runWriteCommandAction(project) {
            ControllerWriter.getInstance(method)?.setCaching(
                    method,
                    if (value) Caching(maxAge = 60L, mustRevalidate = true, noTransform = true) else null
            )
        }
    }

}
