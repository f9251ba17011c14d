/*
 * Attaches the values-key provider to each YAML key-value pair that the chart pattern places in a
 * values file, so those keys can navigate to the template expressions that use them.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.ref

import com.telsaria.ampintellij.docker.compose.psi.YamlPatterns
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPatterns
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar

class HelmYamlReferenceContributor : PsiReferenceContributor() {

    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        registrar.registerReferenceProvider(
            YamlPatterns.yamlKeyValue().with(HelmChartPatterns.fromValuesFile()),
            HelmValuesReferenceProvider.INSTANCE
        )
    }

}
