/*
 * Renders a template into a name, adding date and increment macros that call a TemplateFormatter.
 * run merges the template. If the increment macro left its marker in the output,
 * processIncrementPattern replaces it with the first formatted number whose result is not taken in
 * existFileNames or among the files of dirPath. The formatter carries state between these two
 * steps: the increment macro records start, step and pattern during the merge, and the search
 * reads them back afterwards.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.vfs.VfsUtil
import java.nio.file.Paths
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private const val INCREMENT_LOCATION_PATTERN = "\$INCREMENT_LOCATION\$"

open class FormatterTemplate(val content: String, val attributes: Map<String, Any> = mapOf(),
                        val dirPath: String? = null, val existFileNames: Collection<String> = listOf()) : PgKeepClassMembers {

    fun run(): String {
        // Both macros delegate to the object bound under the key formatter in params.
        val templateWithMacros = "#macro( date \$dateFormat)\n\$formatter.date(\$dateFormat)#end\n" +
                "#macro( increment \$start \$step \$pattern)\n\$formatter.increment(\$start, \$step, \$pattern)#end\n" +
                content
        val params = mutableMapOf<String, Any>()
        val templateFormatter = TemplateFormatter()
        params["formatter"] = templateFormatter
        // Attributes are added after the formatter, so an attribute keyed formatter replaces it.
        params.putAll(attributes)
        val completeName = FileTemplateUtil.mergeTemplate(params, templateWithMacros, true).trim()

        return processIncrementPattern(completeName, templateFormatter)
    }

    // Picks the first increment value whose name is neither in existFileNames nor a file in dirPath
    open fun processIncrementPattern(completeName: String, templateFormatter: TemplateFormatter): String {
        if (!completeName.contains(INCREMENT_LOCATION_PATTERN)) {
            return completeName
        }
        // The search runs on doubles: with start 1.0, step 0.1 and pattern "#.0" the name gets
        // "1.0", then "1.1" if that name is taken.
        val incrementBy = templateFormatter.incrementBy.toDouble()
        var incrementValue = templateFormatter.incrementStart.toDouble()
        var processedFileName = replaceIncrementValue(completeName, incrementValue, templateFormatter.incrementPattern)
        while (existFileNames.contains(processedFileName)) {
            incrementValue += incrementBy
            processedFileName = replaceIncrementValue(completeName, incrementValue, templateFormatter.incrementPattern)
        }
        if (dirPath == null) return processedFileName

        val changeLogDir = VfsUtil.findFile(Paths.get(dirPath), true) ?: return processedFileName

        // Children are compared by name without extension, so an existing file 1.1.xml blocks the
        // name 1.1.
        while (VfsUtil.getChildren(changeLogDir).any { it.nameWithoutExtension == processedFileName }) {
            incrementValue += incrementBy
            processedFileName = replaceIncrementValue(completeName, incrementValue, templateFormatter.incrementPattern)
        }
        return processedFileName
    }

    protected fun replaceIncrementValue(changeLogName: String, value: Number, pattern: String): String {
        // Locale.US keeps a dot as the decimal separator whatever the default locale is, and every
        // marker in the name gets the same value.
        val decimalFormat = DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US))
        return changeLogName.replace(INCREMENT_LOCATION_PATTERN, decimalFormat.format(value), false)
    }

    class TemplateFormatter(val date: Date = Date()) : PgKeepClassMembers {
        /**
         * These defaults apply when the template never calls increment, and a later increment call
         * overwrites an earlier one.
         */
        var incrementStart: Number = 1.0
        var incrementBy: Number = 0.1
        var incrementPattern: String = "#.0"

        /**
         * The date is fixed when the formatter is built, so every date call in one run formats the
         * same instant in the default locale.
         */
        fun date(dateFormat: String = "yyyy-MM-dd"): String {
            return SimpleDateFormat(dateFormat).format(date)
        }

        fun increment(start: Number, step: Number, pattern: String): String {
            incrementStart = start
            incrementBy = step
            incrementPattern = pattern
            return INCREMENT_LOCATION_PATTERN
        }
    }
}
