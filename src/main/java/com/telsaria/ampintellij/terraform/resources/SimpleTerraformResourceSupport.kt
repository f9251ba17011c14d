/*
 * Adapts one SimpleTerraformResourceEPBean to the resource-support contract. It builds a title,
 * reports the single provider it serves, and decides whether a provider/type/kind triple or a
 * parsed resource belongs to this extension.
 */
package com.telsaria.ampintellij.terraform.resources

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.getFullTypeName
import com.telsaria.ampintellij.terraform.model.kind

class SimpleTerraformResourceSupport(ep: SimpleTerraformResourceEPBean)
    : TerraformResourceSupportBase<SimpleTerraformResourceEPBean>(ep) {

    /**
     * The provider's display name is prefixed only when group equals the provider's defaultGroup.
     * For example, "AWS" and "Bucket" join to "AWS Bucket"; in any other group the title is just
     * "Bucket".
     */
    override val title: String get() {
        val provider = ep.provider
        val providerGroup = provider?.defaultGroup
        return listOfNotNull(
            provider?.displayName?.takeIf { providerGroup == group },
            displayName
        ).joinToString(" ")
    }

    override val supportedProviders: List<String> get() = listOf(ep.providerId)

    override fun matches(providerId: String, type: String, kind: TerraformResourceKind): Boolean {
        return ep.providerId == providerId && ep.name == type && ep.kind == kind
    }

    /**
     * The full type name comes from the configuration instead of a direct comparison with ep.name.
     * isApplicable runs last, so the instance is consulted only once type and kind match.
     */
    override fun matches(model: TFConfiguration, resource: TFResource): Boolean {
        return model.getFullTypeName(ep.providerId, ep.name) == resource.type &&
            resource.kind == ep.kind &&
            ep.instance.isApplicable(resource)
    }

    override fun hasConfigurable(): Boolean = ep.instance !is SimpleTerraformResource.Default

}
