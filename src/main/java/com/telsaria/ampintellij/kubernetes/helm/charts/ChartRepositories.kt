/*
 * Fixed repository locations, an OCI registry first, plus a home page.
 */
package com.telsaria.ampintellij.kubernetes.helm.charts

object ChartRepositories {

    val BITNAMI = listOf("oci://registry-1.docker.io/bitnamicharts", "https://charts.bitnami.com/bitnami")
    val BITNAMI_HOME = "https://bitnami.com"

}
