/*
 * Exposes the max-age attribute of a cross-origin annotation as an editable string property in the
 * inspector. Each read parses the annotation again through ControllerParser. A write copies the
 * parsed CrossOrigin with the new max age, or builds a fresh one when none is parsed, and hands it
 * to ControllerWriter inside a write command.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller.crossorigin

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.inspector.items.SpringInspectorModelItem
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.ControllerWriter
import com.telsaria.ampsbb.model.spring.controller.CrossOrigin
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil

class CrossOriginMaxAgeItem(
        model: SpringAnnotationHolderInspectorModel
) : SpringInspectorModelItem<SpringAnnotationHolderInspectorModel, String>(model) {

    /**
     * The parser is resolved from the project on first use and then reused for every later read.
     */
    private val controllerParser by lazy { ControllerParser.getInstance(project) }

    private val crossOrigin: CrossOrigin?
        get() = slowOrNonBlocking {
            model.annotationHolder?.let { controllerParser.getCrossOrigin(it) }
        }

    init {
        // A null result means the input is accepted and a string is the error to show. Null or
        // empty input passes and clears the value; "1800" passes; "0", "-5" and "abc" are
        // rejected.
        addValidator { value: Any? ->
            if (value == null) {
                return@addValidator null
            }

            val stringValue = value.toString()
            if (StringUtil.isEmpty(stringValue)) {
                return@addValidator null
            }

            try {
                // Digits beyond the Long range also throw NumberFormatException, so they get the
                // same message as non-numeric text.
                val longValue = stringValue.toLong()
                if (longValue > 0) null else {
                    "Incorrect length value: $stringValue"
                }
            } catch (e: NumberFormatException) {
                "Incorrect length value: $stringValue"
            }
        }
    }

    override fun getName() = SpringBundle.message("maxAge")

    override val inputPrompt: String? get() = "1800"

    /**
     * Yields null when there is no annotation holder, no parsed annotation or no max age set.
     */
    override fun doGetValue() = crossOrigin?.maxAge?.toString()

    override fun setValue_(value: String?) {
        WriteCommandAction.runWriteCommandAction(project) {
            // Null or empty input stores a null max age, and the other attributes are carried over
            // from the parsed annotation.
            val origin = crossOrigin?.copy(maxAge = if (value.isNullOrEmpty()) null
            else value.toLong()
            ) ?: CrossOrigin(maxAge = if (value.isNullOrEmpty()) null else value.toLong())
            // Nothing is written when the model has no annotation holder or no writer is returned
            // for it.
            model.annotationHolder?.let { ControllerWriter.getInstance(it)?.setCrossOrigin(it, origin) }
        }
    }
}
