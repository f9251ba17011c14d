package com.telsaria.ampintellij.kubernetes.helm.gotpl.filetype

import com.intellij.lang.Language
import com.intellij.openapi.fileTypes.LanguageFileType

/**
 * The file type of Helm chart templates (Go templates over YAML or plain text); the template
 * languages' file types derive from it.
 */
abstract class HelmFileType protected constructor(language: Language) : LanguageFileType(language)
