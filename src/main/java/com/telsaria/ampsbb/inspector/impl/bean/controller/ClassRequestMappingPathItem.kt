/*
 * Shows and edits the path list of an annotation holder's request mapping as a comma-joined
 * string, in the same way as the params item. Reads ask the ControllerParser for the first
 * mapping, inside slowOrNonBlocking. Writes split the text, copy or create a RequestMapping, and
 * hand it to the ControllerWriter inside a write command. Separately, pathValue precomputes the
 * value attribute of the class-level Spring RequestMapping annotation.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiMethod

class ClassRequestMappingPathItem(model: SpringAnnotationHolderInspectorModel)
    : SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {

    private val controllerParser : ControllerParser by lazy {
        ControllerParser.getInstance(project)
    }

    /**
     * This is non-null only when the holder is a PsiMethod whose containing class carries
     * org.springframework.web.bind.annotation.RequestMapping with a string "value" attribute.
     * Otherwise it is null.
     */
    val pathValue : String?  by precompute {
        ((model.annotationHolder as? PsiMethod)?.containingClass
                ?.getAnnotation("org.springframework.web.bind.annotation.RequestMapping")?.let { StudioAnnotationUtil.getStringAttributeValue(it, "value", null) })
    }

    /**
     * This is fetched again on each access, so reads and writes see the mapping as it is at that
     * moment.
     */
    private val requestMapping: RequestMapping?
            get() {
                return slowOrNonBlocking {
                    model.annotationHolder?.let {
                        controllerParser.getRequestMapping(it, returnFirst = true)
                    }
                }
            }

    override fun getName(): String {
        return "Path"
    }

    override val inputPrompt: String? get() {
        return ""
    }

    /**
     * For example, paths ["/a","/b"] give "/a,/b". An empty list gives null instead of "".
     */
    override fun doGetValue(): String? =
            requestMapping?.path?.joinToString(",")?.ifEmpty { null }

    override fun setValue_(value: String){
        WriteCommandAction.runWriteCommandAction(project, {
            // Empty input gives [""], which is replaced by an empty list so that no blank path is
            // written. Parts are not trimmed.
            val path = value.split(",").let { parts ->
                if (parts == listOf(""))
                    emptyList<String>()
                else
                    parts
            }
            // This keeps the existing mapping's other attributes. Without one, only the path is
            // set.
            var requestMappingNew = requestMapping?.copy(path = path)
                    ?: RequestMapping(path = path)
            model.annotationHolder?.let {
                ControllerWriter.getInstance(it)?.setRequestMapping(it, requestMappingNew)
            }
        })
    }
}
