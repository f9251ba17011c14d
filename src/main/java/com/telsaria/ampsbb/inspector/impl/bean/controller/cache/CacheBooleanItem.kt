package com.telsaria.ampsbb.inspector.impl.bean.controller.cache

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.BooleanPTableItem
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiMethod

/**
 * An abstract superclass for caching boolean-type properties items contributed to a bean
 * model.
 */
abstract class CacheBooleanItem(
        model: SpringAnnotationHolderInspectorModel
) : BooleanPTableItem<SpringAnnotationHolderInspectorModel>(model) {

    /**
     * Parsed from the method on each access, so edits made through other rows are kept; null
     * when there is no annotation holder or no caching settings.
     */
    protected val caching get() = model.annotationHolder
            ?.let { ControllerParser.getInstance(project).getCaching(it) }

    override fun setValue_(value: Boolean) {
        // Only methods can carry caching settings; any other annotation holder makes this a no-op.
        val method = (model as SpringAnnotationHolderInspectorModel).annotationHolder as? PsiMethod ?: return
        // Editing the method's source must run inside a write command so it can be undone.
        WriteCommandAction.runWriteCommandAction(project) {
            ControllerWriter.getInstance(method)
                    ?.setCaching(method, getUpdatedCaching(value))
        }
    }

    /**
     * Returns a copy of the current caching settings with the property corresponding to
     * this item set to [value], or `null` if there are no caching settings.
     */
    abstract fun getUpdatedCaching(value: Boolean): Caching?
}
