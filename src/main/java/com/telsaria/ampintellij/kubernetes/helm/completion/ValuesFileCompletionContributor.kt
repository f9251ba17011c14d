/*
 * Registers the completion providers for Helm values files, each behind a PSI pattern. Every
 * pattern first requires HelmChartPatterns.fromValuesFile() and then checks YAML key-values or
 * sequence items at fixed ancestor depths above the caret's leaf. The base CompletionContributor
 * runs every registered provider whose pattern matches, in registration order, so one position can
 * get suggestions from a specific provider and from the catch-all registered last. Depths count
 * from the leaf: its parent is level 1, so depth 2 is usually the key-value whose value holds the
 * caret.
 */
package com.telsaria.ampintellij.kubernetes.helm.completion

import com.telsaria.ampintellij.docker.compose.psi.YamlPatterns
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPatterns
import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.patterns.PlatformPatterns
import org.jetbrains.yaml.psi.YAMLSequenceItem

class ValuesFileCompletionContributor : CompletionContributor() {

    init {
        // For "image:" with a nested "repository: <caret>", the chain is leaf, scalar (1),
        // repository key-value (2), inner mapping (3), image key-value (4). The tag, secretKeyRef
        // and configMapKeyRef registrations below use the same four-level shape.
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(4, YamlPatterns.yamlKeyValue("image"))
                .withSuperParent(2, YamlPatterns.yamlKeyValue("repository")),
            ImageRepositoryValuesFileCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(4, YamlPatterns.yamlKeyValue("image"))
                .withSuperParent(2, YamlPatterns.yamlKeyValue("tag")),
            ImageTagValuesFileCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(4, YamlPatterns.yamlKeyValue("secretKeyRef"))
                .withSuperParent(2, YamlPatterns.yamlKeyValue("name")),
            SecretNameValuesFileCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(4, YamlPatterns.yamlKeyValue("secretKeyRef"))
                .withSuperParent(2, YamlPatterns.yamlKeyValue("key")),
            SecretKeyValuesFileCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(4, YamlPatterns.yamlKeyValue("configMapKeyRef"))
                .withSuperParent(2, YamlPatterns.yamlKeyValue("name")),
            ConfigMapNameValuesFileCompletionProvider()
        )

        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(4, YamlPatterns.yamlKeyValue("configMapKeyRef"))
                .withSuperParent(2, YamlPatterns.yamlKeyValue("key")),
            ConfigMapKeyValuesFileCompletionProvider()
        )

        // Matches any value directly under a valueFrom key, without checking what encloses it.
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(2, YamlPatterns.yamlKeyValue("valueFrom")),
            ValueFromValuesFileCompletionProvider()
        )

        // Matches an item of a hosts list inside a tls list item: leaf, scalar (1), sequence item
        // (2), sequence (3), hosts key-value (4), mapping (5), tls sequence item (6), sequence
        // (7), tls key-value (8).
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(2, YAMLSequenceItem::class.java)
                .withSuperParent(4, YamlPatterns.yamlKeyValue("hosts"))
                .withSuperParent(6, YAMLSequenceItem::class.java)
                .withSuperParent(8, YamlPatterns.yamlKeyValue("tls")),
            TlsHostValueFileCompletionProvider()
        )

        // Matches the secretName value of a tls list item: secretName key-value (2), mapping (3),
        // sequence item (4), sequence (5), tls key-value (6).
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(2, YamlPatterns.yamlKeyValue("secretName"))
                .withSuperParent(4, YAMLSequenceItem::class.java)
                .withSuperParent(6, YamlPatterns.yamlKeyValue("tls")),
            TlsSecretNameValueFileCompletionProvider()
        )

        // Besides the values-file check, andOr requires at least one branch to match. className
        // needs an ingress key-value two levels above its own, while ingressClassName is accepted
        // wherever it appears.
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .andOr(
                    PlatformPatterns
                        .psiElement()
                        .withSuperParent(2, YamlPatterns.yamlKeyValue("className"))
                        .withSuperParent(4, YamlPatterns.yamlKeyValue("ingress")),
                    PlatformPatterns
                        .psiElement()
                        .withSuperParent(2, YamlPatterns.yamlKeyValue("ingressClassName"))
                ),
            IngressClassNameValueFileCompletionProvider()
        )

        // storageClassName values are matched at any nesting.
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile())
                .withSuperParent(2, YamlPatterns.yamlKeyValue("storageClassName")),
            StorageClassNameValueFileCompletionProvider()
        )

        // With only the values-file check, this matches every position in a values file, so
        // HelmPropertiesCompletionProvider also runs wherever any provider above matches.
        extend(
            CompletionType.BASIC,
            PlatformPatterns
                .psiElement()
                .with(HelmChartPatterns.fromValuesFile()),
            HelmPropertiesCompletionProvider()
        )
    }

    override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
        super.fillCompletionVariants(parameters, result)
    }
}
