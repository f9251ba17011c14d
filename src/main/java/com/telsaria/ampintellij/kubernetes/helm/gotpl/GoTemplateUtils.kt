package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.goide.template.psi.GoTemplateStringLiteral
import com.intellij.openapi.util.text.StringUtil

/**
 * Returns the literal with its surrounding quotes removed, or null when the element has no text.
 */
fun GoTemplateStringLiteral.value(): String? = text?.let { StringUtil.unquoteString(it) }
