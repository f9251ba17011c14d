package com.telsaria.ampsbb.inspector.impl.bean.controller.cache

import com.telsaria.ampsbb.inspector.impl.StringWithNumberValidationItem
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.model.spring.controller.Caching
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiMethod

/**
 * Base for cache-related inspector rows. Subclasses only say how one edited string changes the
 * parsed Caching, and this class writes the result back onto the method.
 */
abstract class CacheStringItem(model: SpringAnnotationHolderInspectorModel) :
    StringWithNumberValidationItem(model) {

    /**
     * Read from the method on each access, so an edit is applied against the current caching and
     * keeps the edits made through other rows since the item was built.
     */
    protected val caching: Caching? get() = model.annotationHolder?.let{
        ControllerParser.getInstance(project).getCaching(it)
    }

    abstract fun getUpdatedCaching(value: String?): Caching?

    override fun setValue_(value: String?) {
        // Caching is written only on methods, so for any other annotation holder, or none, an edit
        // is silently dropped.
        val element = (model as SpringAnnotationHolderInspectorModel).annotationHolder as? PsiMethod ?: return
        WriteCommandAction.runWriteCommandAction(project) {
            val controllerWriter = ControllerWriter.getInstance(element)
            controllerWriter?.setCaching(element, getUpdatedCaching(value))
        }
    }
}
