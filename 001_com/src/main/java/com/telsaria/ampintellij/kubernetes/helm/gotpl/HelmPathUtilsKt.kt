@file:JvmName("HelmPathUtilsKt")

package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.goide.template.psi.GoTemplateFieldChainExpr

/**
 * Extension form of HelmPathUtils.getFieldChainFullPath for callers.
 */
fun GoTemplateFieldChainExpr.fullPath(): List<String> {
    return HelmPathUtils.getFieldChainFullPath(this)
}
