/*
 * Holds the options of one naming template and converts them to and from a template string.
 * convertToString joins the prefix, a ${variable} expression with optional function calls, and the
 * postfix, and parse reads those options back. For example, prefix "t_" with underscore, Lower and
 * pluralize gives "t_${className.underscore().toLowerCase().pluralize()}".
 */
package com.telsaria.ampjpb.ui.settings

import com.telsaria.ampjpb.ui.settings.EntityNameTemplatesConstants.classNameVar
import com.telsaria.ampjpb.ui.settings.EntityNameTemplatesConstants.fieldNameVar
import com.telsaria.ampjpb.ui.settings.EntityNameTemplatesConstants.pluralizeFun
import com.telsaria.ampjpb.ui.settings.EntityNameTemplatesConstants.toLowerCaseFun
import com.telsaria.ampjpb.ui.settings.EntityNameTemplatesConstants.toUpperCaseFun
import com.telsaria.ampjpb.ui.settings.EntityNameTemplatesConstants.underscoreFun

class EntityNameTemplate(val name: String) {
    /**
     * These flags are nullable; convertToString treats null the same as false.
     */
    var isSelected: Boolean? = true
    var nameCase: NameCase? = NameCase.AsIs
    var prefix: String? = null
    var postfix: String? = null
    var isUnderscore: Boolean? = false
    var isPluralize: Boolean? = null

    /**
     * Returns a separate instance with the same name and option values.
     */
    fun copy() = EntityNameTemplate(name).also {
        it.isSelected = isSelected
        it.nameCase = nameCase
        it.prefix = prefix
        it.postfix = postfix
        it.isUnderscore = isUnderscore
        it.isPluralize = isPluralize
    }

    fun convertToString(): String? {
        return if (isSelected == false || isSelected == null) {
            null
        } else {
            var str = ""
            prefix.takeIf { !it.isNullOrBlank() }?.let { str += it }
            // Only the template named "Column" uses the field name variable; every other name uses
            // the class name.
            val varName = if (name == "Column") fieldNameVar else classNameVar
            str += "\${$varName"
            // Calls are written in a fixed order: underscore, then case, then pluralize.
            if (isUnderscore == true) str += ".$underscoreFun()"
            if (nameCase != null && nameCase != NameCase.AsIs) str += ".${nameCase!!.functionName}()"
            if (isPluralize == true) str += ".$pluralizeFun()"
            str += "}"
            postfix.takeIf { !it.isNullOrBlank() }?.let { str += it }
            str
        }
    }

    enum class NameCase(val functionName: String, val caption: String) {
        Lower(toLowerCaseFun, "Lower"), Upper(toUpperCaseFun, "Upper"), AsIs("", "As is");

        override fun toString(): String = caption
    }

    companion object {
        fun parse(name: String, value: String?) =
                EntityNameTemplate(name).apply {
                    // A null value, or one without '$', parses as unselected, and the other
                    // options keep their defaults.
                    isSelected = value != null && value.contains('$')
                    if (isSelected != false && value != null) {
                        nameCase = when {
                            // Matching ignores case; if both case calls appear, Lower wins.
                            value.contains(".${toLowerCaseFun}()", true) -> NameCase.Lower
                            value.contains(".${toUpperCaseFun}()", true) -> NameCase.Upper
                            else -> NameCase.AsIs
                        }
                        prefix = value.substringBefore('$', "")
                        // With nothing after the last '}', the postfix becomes an empty string,
                        // which convertToString writes as no postfix.
                        postfix = value.substringAfterLast('}', "")
                        isUnderscore = value.contains(".${underscoreFun}()", true)
                        // Pluralize is read only for the "Table" template; for any other name it
                        // stays null.
                        if (name == "Table") {
                            isPluralize = value.contains(".${pluralizeFun}()", true)
                        }
                    }
                }
    }
}
