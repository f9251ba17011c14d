/*
 * Turns prefixed help topic IDs into web page URLs, returning null when the derived URL is empty.
 */
package com.telsaria.ampsbb.help

import com.intellij.openapi.help.WebHelpProvider

class SpringHelpProvider : WebHelpProvider() {
    override fun getHelpTopicPrefix(): String {
        return SpringHelpConstants.HELP_TOPIC_PREFIX
    }

    override fun getHelpPageUrl(helpTopicId: String): String? {
        val helpUrl = helpTopicId.helpUrlWithoutPrefix()
        return if (helpUrl.isEmpty()) null else helpUrl
    }
}
