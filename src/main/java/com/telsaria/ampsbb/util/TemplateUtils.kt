/*
 * Merges a file template's content with its attributes. An IOException is reported to the user
 * through the project's notification manager and the method returns null; any other exception is
 * rethrown wrapped in RuntimeException, so callers see null only for IO failures.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.project.Project
import java.io.IOException

object TemplateUtils {

    fun mergeTemplate(
        attributes: Map<*, *>,
        content: String, project: Project, exceptionMsg: String? = null
    ): String? {
        val text: String?
        try {
            text = FileTemplateUtil.mergeTemplate(attributes, content, true)
        } catch (e: Exception) {
            if (e is IOException) {
                HNotificationManager.getInstance(project).error(exceptionMsg, e)
                return null
            } else {
                throw RuntimeException(e)
            }
        }
        return text
    }
}
