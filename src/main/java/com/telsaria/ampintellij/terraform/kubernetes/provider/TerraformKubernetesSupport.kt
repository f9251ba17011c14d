/*
 * Declares what each cluster-resource integration must provide: writing provider parameters for a
 * given cluster resource, and deciding whether a resource matches given provider parameters.
 */
package com.telsaria.ampintellij.terraform.kubernetes.provider

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody

interface TerraformKubernetesSupport {

    fun fillProviderParameters(providerBody: TFObjectBody, clusterResource: TFResource, tfModel: TFConfiguration, fileName: String)

    fun matches(tfResource: TFResource, providerParameters: Map<String, TFHclExpression>): Boolean
}
