/*
 * Highlights in bold green the first occurrence of the localized Liquibase success message in each
 * console line, searching the lowercased line.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.JpbColor
import com.intellij.execution.filters.Filter
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Font

class LiquibaseUpdateSuccessfulFilter : Filter {
    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        val msg = MainResourceBundle.message("liquibase.successful.message")
        val idx = line.lowercase().indexOf(msg)
        if (idx == -1) {
            return null
        } else {
            // The line starts at entireLength minus its length, so 120 and a 40-character line
            // give 80, and a 10-character match at index 5 spans 85 to 95.
            val startLine = entireLength - line.length
            return Filter.Result(startLine + idx, startLine + idx + msg.length, null, TextAttributes(JpbColor.GREEN, null, null, null, Font.BOLD))
        }
    }
}
