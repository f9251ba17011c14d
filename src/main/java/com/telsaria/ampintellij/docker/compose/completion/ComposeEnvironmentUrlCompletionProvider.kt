/*
 * Offers host:port completions inside Docker Compose environment entries whose variable name
 * contains URL, SERVER or HOST, or whose value already holds "://". It reads the entry either as a
 * YAML key/value pair or as one "NAME=value" string. It then rebuilds the text that must stay in
 * front of the service name. Finally it lists each merged service of the compose file, joined with
 * its image's known ports and with its declared port targets, all matched against the text typed
 * so far in the element.
 */
package com.telsaria.ampintellij.docker.compose.completion

import com.telsaria.ampintellij.docker.compose.psi.ComposeFile
import com.telsaria.ampintellij.docker.container.ComposeServiceDescriptor
import com.telsaria.ampintellij.docker.container.PortInfo
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

class ComposeEnvironmentUrlCompletionProvider : CompletionProvider<CompletionParameters>() {
    /**
     * Matched case-insensitively as substrings of the variable name, so "db_host" or "API_URL"
     * both qualify.
     */
    private val ENV_KEYS = setOf("URL", "SERVER", "HOST")

    override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val envName: String
        val envValue: String
        val isCombinedKV: Boolean
        val position = parameters.position
        // The grandparent is a key/value when the variable is written in mapping form (KEY:
        // value); otherwise the caret leaf's parent must be a scalar holding the whole
        // "NAME=value" item.
        val grandParent = position.parent.parent
        if (grandParent is YAMLKeyValue) {
            val scalar = grandParent.value as? YAMLScalar ?: return
            envName = grandParent.name ?: return
            envValue = scalar.text ?: return
            isCombinedKV = false
        } else {
            val scalar = position.parent as? YAMLScalar ?: return // === string
            // Only the first two parts are used, so "A=b=c" gives value "b"; an item without "="
            // has no value and gets no completions.
            val env = scalar.text.split("=")
            envName = env.getOrNull(0) ?: return
            envValue = env.getOrNull(1) ?: return
            isCombinedKV = true // string === env_name=env_value
        }
        if (ENV_KEYS.any { envName.contains(it, true) } || envValue.contains("://")) {
            // The prefix covers the whole typed value, including ":" and "/", so every change to
            // it reruns this provider instead of filtering the old list.
            result.restartCompletionOnAnyPrefixChange()
            // Text from the element's start up to the caret; anything in position.text after the
            // caret is not typed text.
            val typedText = position.text.substring(0, parameters.offset - position.textRange.startOffset)
            val urlResult = result.withPrefixMatcher(typedText)
            val composeFile = ComposeFile.forDocument(parameters.originalFile.project, parameters.editor.document) ?: return
            val prefix = definePrefix(envName, envValue, isCombinedKV)

            for ((name, dockerService) in composeFile.mergedServices) {
                val serviceName = prefix + name + ":"

                getKnownPorts(dockerService)?.forEach {
                    urlResult.addElement(createLookupElement(serviceName + it.value))
                }
                dockerService.composeService.ports.forEach {
                    urlResult.addElement(createLookupElement(serviceName + it.target))
                }
            }

            // Reached only for matching entries, and keeps later contributors from adding
            // unrelated items here.
            result.stopHere()
        }
    }

    private fun createLookupElement(serviceName: String): LookupElement {
        return LookupElementBuilder.create(serviceName)
                .withAnalyticsEvent(CompletionId("docker_compose.env_url"))
    }

    /**
     * Null when the service has no image support, so only its declared port targets are offered.
     */
    private fun getKnownPorts(descriptor: ComposeServiceDescriptor): List<PortInfo>? {
        val imageSupport = descriptor.imageSupport
        return imageSupport?.knownPorts(descriptor)
    }

    private fun definePrefix(envName: String, envValue: String, isCombinedKV: Boolean): String {
        val envNamePrefix = if (isCombinedKV) "$envName=" else ""
        val envValuePrefix = if (envValue.contains("://")) envValue.substringBefore("://") + "://" else ""

        return envNamePrefix + envValuePrefix
    }
}
