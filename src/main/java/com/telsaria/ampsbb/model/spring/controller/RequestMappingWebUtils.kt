/*
 * Builds a concrete URL from a request mapping and opens it in the browser. The first path is
 * joined to the host, with template variables and query parameters filled in from a dialog when
 * either exists.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.ui.dialog.takeIfOk
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.project.Project

object RequestMappingWebUtils {

    /**
     * Matches a whole placeholder, braces included. Both {id} and {id:\d+} match as one token.
     */
    val pathPlaceholderRegex = Regex("""\{[^}]+}""")
    /**
     * Splits a {name:regex} placeholder into its parts. For {id:\d+}, paramName is id and regex is
     * \d+.
     */
    val pathRegexPlaceholderRegex = Regex("""\{\s*(?<paramName>\w+)\s*:\s*(?<regex>[^}]+)\s*}""")

    /**
     * Opens the endpoint of the given request mapping in the browser.
     *
     * If the path has template variables or the method has request params,
     * their values are asked for in a dialog first.
     */
    fun browse(host: String, requestMapping: RequestMapping, project: Project) {
        // Only the first path is opened. With no path, the URL is the host alone.
        val pathToOpen = requestMapping.path.firstOrNull() ?: ""

        // The pattern has no groups, so groupValues is just the full match, such as "{id}".
        // distinct keeps a repeated placeholder once.
        val urlTemplateVars = pathPlaceholderRegex.findAll(pathToOpen)
                .flatMap { it.groupValues }
                .distinct()
                .toList()

        val requestParams = requestMapping.methodSignatureRequestParams

        val fineUrl = if (urlTemplateVars.isEmpty() && requestParams.isEmpty()) {
            "$host$pathToOpen"

        } else {
            // Cancelling the dialog returns without opening anything.
            val dialog = OpenControllerUrlDialog(
                    templateVars = urlTemplateVars,
                    requestParams = requestParams,
                    project = project
            ).takeIfOk() ?: return

            // Every occurrence of each key is replaced across the joined host and path string, so
            // a key that also appears in the host is replaced there too.
            val hostAndPath = dialog.urlPathValues.entries
                    .fold("$host$pathToOpen") { url, (name, value) ->
                        url.replace(name, value)
                    }

            buildString {
                append(hostAndPath)

                // Parameters with blank values are left out. For example, a=1 with b blank gives
                // "a=1".
                val queryParams = dialog.requestParamValues
                        .mapNotNull { (param, value) ->
                            value.takeIf { it.isNotBlank() }?.let { "${param.name}=$it" }
                        }
                        .joinToString("&")

                // When every value is blank, no "?" is appended.
                if (queryParams.isNotEmpty()) {
                    append("?")
                    append(queryParams)
                }
            }
        }

        BrowserUtil.browse(fineUrl)
    }
}
