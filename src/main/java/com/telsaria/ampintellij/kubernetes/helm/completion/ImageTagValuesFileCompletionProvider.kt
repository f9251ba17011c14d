/*
 * Offers image tags as completions in a Helm values file, for the mapping the caret sits in. It
 * first finds the image repository: a sibling "repository" key in that same mapping wins, and the
 * chart's main values file default at the matching path is the fallback. It then asks
 * LocalImageProvider for images under that repository prefix and turns their names into tags.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.telsaria.ampintellij.docker.images.LocalImageProvider
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.telsaria.ampintellij.kubernetes.helm.psi.fullPath
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping

class ImageTagValuesFileCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet
    ) {
        // If neither lookup yields a repository, the method returns without adding anything, so
        // the completion list gets no tag entries.
        val imageRepository = findImageRepositorySameFile(parameters)
            ?: findImageRepositoryDefaultValuesFile(parameters)
            ?: return

        val tags = LocalImageProvider.withPrefix(imageRepository)
            .loadImages()
            .map { it.substringAfterLast(':') }
            .distinct()

        result.addAllElements(tags.map { LookupElementBuilder.create(it, it) })
    }

    private fun findImageRepositorySameFile(parameters: CompletionParameters): String? {
        // Passing true for strict skips the caret element itself; the nearest YAMLKeyValue is the
        // key being typed, and its parent mapping holds its siblings.
        val imageKeyValue = PsiTreeUtil.getParentOfType(parameters.position, YAMLKeyValue::class.java, true)
            ?: return null
        val imageMapping = PsiTreeUtil.getParentOfType(imageKeyValue, YAMLMapping::class.java, true)
            ?: return null

        val repositoryKeyValue = imageMapping.getKeyValueByKey("repository")
        return repositoryKeyValue?.valueText
    }

    private fun findImageRepositoryDefaultValuesFile(parameters: CompletionParameters): String? {
        val helmChart = HelmChartPsi.containingFile(parameters.originalFile)
            ?: return null
        val imageKeyValue = PsiTreeUtil.getParentOfType(parameters.position, YAMLKeyValue::class.java, true)
            ?: return null
        val imageMapping = PsiTreeUtil.getParentOfType(imageKeyValue, YAMLMapping::class.java, true)
            ?: return null
        // Going one level further up reaches the key that owns the mapping; with the caret under
        // app.image.tag, imagePath is "app.image" and the default looked up is
        // "app.image.repository".
        val imageProperty = PsiTreeUtil.getParentOfType(imageMapping, YAMLKeyValue::class.java, true)
            ?: return null
        val imagePath = imageProperty.fullPath()
            ?: return null

        val defaultProperties = helmChart.mainValuesFilePsi?.declaredProperties
            ?: return null
        return defaultProperties["$imagePath.repository"]?.defaultValue
    }
}
