/*
 * Pairs a Helm chart with a key path into its values.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.ref

import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi

data class ChartPath(val chart: HelmChartPsi, val path: List<String>)
