/*
 * Finds the yandex VPC network or per-zone subnet data source by its name property, and adds one
 * when none matches.
 */
package com.telsaria.ampintellij.yc.terraform.utils

import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.findDataSource
import com.telsaria.ampintellij.terraform.resources.configurable.TerraformResourceConfigurableViewModel

fun TerraformResourceConfigurableViewModel.findOrCreateDefaultNetwork(): TFResource =
    tfConfiguration.findDataSource("yandex", "vpc_network") { // todo: YCTFDataSourceTypes
        // A data source matches only when its name property is exactly default.
        it.hasStringProperty("name", "default")
    } ?: addDataSource("yandex", "vpc_network", "default") {
        "name".to("default")
    }

fun TerraformResourceConfigurableViewModel.findOrCreateDefaultSubnet(zone: String): TFResource {
    // Zone ru-central1-a gives default-ru-central1-a, which serves as the matched name and as the
    // new source's identifier.
    val subnetName = "default-${zone}"
    return tfConfiguration.findDataSource("yandex", "vpc_subnet") { // todo: YCTFDataSourceTypes
        it.hasStringProperty("name", subnetName)
    } ?: addDataSource("yandex", "vpc_subnet", subnetName) {
        "name".to(subnetName)
    }
}
