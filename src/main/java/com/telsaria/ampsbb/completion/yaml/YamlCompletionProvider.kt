/*
 * Suggests configuration property keys while a YAML file is being edited. addCompletions climbs
 * from the caret element to its YAML document and collects the keys already written there. It then
 * keeps the available properties that are not yet present and that lie under the current key path.
 * createLookupElement turns each kept property into an item that shows only the part after that
 * path.
 */
package com.telsaria.ampsbb.completion.yaml

import com.telsaria.ampintellij.properties.impl.YamlPropertiesFileSource
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.completion.PropertyRenderer
import com.telsaria.ampsbb.properties.codeInsight.ApplicationConfigFileCompletionUtils
import com.telsaria.ampsbb.properties.configuration.ConfigurationProperty
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.PsiComment
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLSequence

class YamlCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(
    parameters: CompletionParameters,
    context: ProcessingContext,
    result: CompletionResultSet
  ) {
    val positionElement = parameters.position
    // No suggestions are offered inside comments.
    if (positionElement is PsiComment) return
    val element = positionElement.parent as? YAMLPsiElement ?: return
    val parentElement = element
    val elementContext = positionElement.context ?: return

    // A caret context inside a YAMLSequence is a list entry, and no key suggestions are offered
    // there.
    if (elementContext.parent is YAMLSequence) return

    // Completion stops when the file is not marked as a configuration property file and
    // hasUltimateSubscription returns true.
    if (!SpringUtil.isMarkedAsConfigurationPropertyFile(parameters.originalFile)
      && HProjectUtils.hasUltimateSubscription()
    ) return

    val document = PsiTreeUtil.getParentOfType(parentElement, YAMLDocument::class.java, true) ?: return

    // Keys already present in this document are collected so that they are not offered again.
    val existingProperties: Set<String> = YamlPropertiesFileSource.getKeyPropertiesFromDocument(document)

    val cursor = parameters.offset
    val keyStart = positionElement.textOffset
    val text = positionElement.text
    // The prefix is the key text from its start up to the caret, so a key at offset 40 with the
    // caret at 43 gives its first three characters.
    val positionText = text.substring(0, cursor - keyStart)
    val configFullName = YAMLUtil.getConfigFullName(parentElement)

    val sequence = ApplicationConfigFileCompletionUtils.findAvailableProperties(parameters)
      .asSequence()
      .filter { prop ->
        val propertyName = prop.name

        // A non-empty path keeps only properties nested below it: with the path server,
        // server.port passes, but spring.port and server itself do not.
        !existingProperties.contains(propertyName)
            && (configFullName.isEmpty() || propertyName.startsWith("$configFullName."))
      }
      .map { prop -> createLookupElement(prop, configFullName) }

    // The default prefix is replaced so that matching runs against positionText.
    val set = result.withPrefixMatcher(positionText)
    sequence.forEach { set.addElement(it) }
  }

  private fun createLookupElement(
    configurationProperty: ConfigurationProperty,
    configFullName: String
  ): LookupElementBuilder {
    val propertyName = configurationProperty.name

    return LookupElementBuilder
      .create(
        configurationProperty,
        if (configFullName.isEmpty()) propertyName else propertyName.substringAfter("$configFullName.")
      )
      .withInsertHandler(YamlKeyInsertHandler())
      .withRenderer(PropertyRenderer())
      .withAnalyticsEvent(CompletionId("spring_property_key"))
  }
}
