/*
 * Serves resource supports from the SimpleTerraformResourceEPBean extension point, keying each
 * extension by its id attribute and wrapping it in a SimpleTerraformResourceSupport.
 */
package com.telsaria.ampintellij.terraform.resources

class SimpleTerraformResourceSupportProvider :
    TerraformResourceSupportProviderBase<SimpleTerraformResourceEPBean>(SimpleTerraformResourceEPBean.EP_NAME) {

    override fun getId(extension: SimpleTerraformResourceEPBean): String {
        return extension.id
    }

    override fun createResourceSupport(extension: SimpleTerraformResourceEPBean): TerraformResourceSupport {
        return SimpleTerraformResourceSupport(extension)
    }

}
