/*
 * Defines a dependent template language derived from the Go template language; the private
 * constructor leaves INSTANCE as the only instance, and ID repeats the registered name.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.lang

import com.goide.template.GoTemplateLanguage
import com.intellij.lang.DependentLanguage
import com.intellij.lang.Language
import com.intellij.psi.templateLanguages.TemplateLanguage

class HelmTextLanguage private constructor() : Language(GoTemplateLanguage.INSTANCE, "AmplicodeHelmText"), DependentLanguage, TemplateLanguage {
    companion object {
        const val ID = "AmplicodeHelmText"

        val INSTANCE = HelmTextLanguage()
    }
}
