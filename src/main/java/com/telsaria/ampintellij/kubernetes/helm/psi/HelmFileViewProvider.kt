/*
 * Declares a Helm view-provider type and a helper returning a file's template-language PSI, or the
 * file itself when none exists.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.intellij.psi.PsiFile
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider
import com.intellij.psi.templateLanguages.TemplateLanguageUtil

interface HelmFileViewProvider: TemplateLanguageFileViewProvider


fun PsiFile.getTemplateFile(): PsiFile = TemplateLanguageUtil.getTemplateFile(this) ?: this
