package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPTableItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JList
import javax.swing.ListCellRenderer

/**
 * This is strict: only the blank option or a name from HttpCode is accepted.
 */
class ResponseStatusItem(model : SpringAnnotationHolderInspectorModel)
    : StringPTableItem<SpringAnnotationHolderInspectorModel>(model), OptionsTableItem<String>{

    override fun getName(): String {
        return JpaInspectorBundle.message("responseStatus")
    }

    /**
     * Maps each HttpCode name to its numeric code. It is built once, on first use, and keeps enum
     * declaration order.
     */
    private val httpCodes: Map<String, Int> by lazy {
        HttpCode.values().associate{ it.name to it.code}
    }

    /**
     * Reads the status through the ControllerParser. The result is null when there is no
     * annotation holder.
     */
    override fun doGetValue(): String? {
        return slowOrNonBlocking {
            model.annotationHolder?.let {
                ControllerParser.getInstance(project).getResponseStatus(it)
            }
        }
    }

    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project, {
            // A non-empty value that matches no HttpCode name ends the command without changing
            // anything.
            if(!value.isNullOrEmpty()
                    &&HttpCode.values().none{it.name == value}) return@runWriteCommandAction
            // For example, a name NAME becomes "org.springframework.http.HttpStatus.NAME". Null or
            // empty input gives null, which is passed to the writer as the status to set.
            val candidateAnnotationPtr = if(value.isNullOrEmpty()) null
            else "org.springframework.http.HttpStatus.${value}"
            model.annotationHolder?.let {
                val controllerWriter = ControllerWriter.getInstance(it)
                controllerWriter?.setResponseStatus(it, candidateAnnotationPtr)
            }
        })
    }

    override fun isStrict(): Boolean {
        return true
    }

    /**
     * The blank entry comes first so that the status can be cleared. The code names follow in enum
     * order, taken from the insertion-ordered map keys.
     */
    override fun getOptions(): LinkedHashSet<String> =
        LinkedHashSet<String>().apply {add("")}.apply{addAll(httpCodes.keys)}

    override fun isCustomizeProcessTableRender(): Boolean {
        return true
    }

    override fun customizeCellRenderer(coloredComponent: SimpleColoredComponent, value: String) {
        processResponseStatus(coloredComponent, value)
    }

    override fun getRenderer(): ListCellRenderer<*> {
        return ResponseStatusRendered()
    }

    /**
     * Shared by the table cell and the dropdown list. Null draws nothing, and a name missing from
     * httpCodes is drawn without its greyed code.
     */
    private fun processResponseStatus(component: SimpleColoredComponent, value : String?){
        if (value == null)
            return
        component.append(value)
        httpCodes.get(value)?.let {
            component.append(" ${it}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

    /**
     * This is an inner class so that it can reuse processResponseStatus and httpCodes from the
     * enclosing item.
     */
    inner class ResponseStatusRendered : ColoredListCellRenderer<String>() {

        protected override fun customizeCellRenderer(
                list: JList<out String?>,
                value: String?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean) {
            processResponseStatus(this,value)
        }
    }
}
