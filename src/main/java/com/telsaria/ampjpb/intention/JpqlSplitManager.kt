/*
 * Project service that can break a generated JPQL string across lines. It acts only when the
 * project config flag is on and the query is longer than the Java right margin minus the query
 * start offset.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.intellij.application.options.CodeStyle
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class JpqlSplitManager(val project: Project) {

    companion object {
        fun getInstance(project: Project): JpqlSplitManager = project.service()
    }

    fun splitJpqlValue(jpqlValue: String): String {
        if (!JpaBuddyIdeaProjectConfig.getInstance(project).isSplitQueryAnnotation) {
            return jpqlValue
        }

        val javaLangSettings = CodeStyle.getSettings(project).getCommonSettings(JavaLanguage.INSTANCE)
        // Negative margins fall back to 120.
        val rightMargin = javaLangSettings.RIGHT_MARGIN.takeIf { it >= 0 }
            ?: ExtractJpqlQueryIntention.DEFAULT_JAVA_RIGHT_MARGIN

        // With a 120 margin the limit is 108, so a 110-character query gets " \nwhere " and "
        // \norder by " at their first occurrences only. Shorter queries, and queries without these
        // words, are returned unchanged.
        if (jpqlValue.length > rightMargin - ExtractJpqlQueryIntention.QUERY_VALUE_START_IDX) {
            return jpqlValue
                .replaceFirst(" where ", " \nwhere ")
                .replaceFirst(" order by ", " \norder by ")
        }

        return jpqlValue
    }
}
