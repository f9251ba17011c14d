/*
 * Marks a template-language outer element that also acts as a YAML value.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.psi.templateLanguages.OuterLanguageElement
import org.jetbrains.yaml.psi.YAMLValue

interface HelmYamlOuterElement : OuterLanguageElement, YAMLValue
