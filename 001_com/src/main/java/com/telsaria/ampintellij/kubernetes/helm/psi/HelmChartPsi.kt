package com.telsaria.ampintellij.kubernetes.helm.psi

fun HelmChartPsi.matchesModuleName(moduleName: String): Boolean {
    // Trailing digits are dropped before the substring test, so chart "api2" matches module
    // "my-api".
    val trimmedName = name.trimEnd { ch -> ch in '0'..'9'}
    if (moduleName.contains(trimmedName))
        return true

    // Otherwise the module name has to equal one of the chart file's keywords.
    return moduleName in (chartFilePsi?.keywords ?: emptyList())
}
