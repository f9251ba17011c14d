/*
 * Binds one XML-declared Terraform resource to its provider, type name and kind, and picks the
 * implementation class the lazy instance will load.
 */
package com.telsaria.ampintellij.terraform.resources

import com.telsaria.ampintellij.terraform.providers.TerraformProviderBean
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.util.xmlb.annotations.Attribute
import kotlin.jvm.JvmField

class SimpleTerraformResourceEPBean : TerraformResourceEPBean<SimpleTerraformResource>() {

    @Attribute("name")
    @RequiredElement
    @JvmField
    var name: String = ""

    @Attribute("kind")
    @JvmField
    var kind: TerraformResourceKind = TerraformResourceKind.RESOURCE

    @Attribute("group")
    @JvmField
    var groupId: String? = ""

    @Attribute("provider")
    @RequiredElement
    @JvmField
    var providerId: String = ""

    /**
     * A blank implementation attribute falls back to SimpleTerraformResource.Default, so
     * extensions may omit it.
     */
    override fun getImplementationClassName(): String = implementationClass.ifBlank { null } ?: SimpleTerraformResource.Default::class.java.name

    /**
     * Looked up on every access and not cached. It is null when no provider with providerId is
     * found.
     */
    val provider: TerraformProviderBean?
        get() = TerraformProviderService.getInstance().findProvider(providerId)

    override fun getGroup(): String {
        // An explicit non-blank group wins. Otherwise the provider's defaultGroup is used, and ""
        // when there is neither; a blank group and a null group behave the same.
        groupId?.ifBlank { null }?.let { return it }
        return provider?.defaultGroup ?: ""
    }

    companion object {
        val EP_NAME: ExtensionPointName<SimpleTerraformResourceEPBean> =
            ExtensionPointName("com.telsaria.ampintellij.terraform.resource")
    }
}
