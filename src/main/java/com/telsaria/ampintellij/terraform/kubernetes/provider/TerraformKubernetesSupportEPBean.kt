/*
 * Describes one plugin-registered Kubernetes support entry, read from the resource and
 * implementation XML attributes. The base class creates the implementation lazily on first use of
 * instance. resource resolves the id through the resource support service on every access.
 */
package com.telsaria.ampintellij.terraform.kubernetes.provider

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupportService
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.RequiredElement
import com.intellij.serviceContainer.BaseKeyedLazyInstance
import com.intellij.util.xmlb.annotations.Attribute

import kotlin.jvm.JvmField

class TerraformKubernetesSupportEPBean : BaseKeyedLazyInstance<TerraformKubernetesSupport>() {

    @RequiredElement
    @JvmField
    @Attribute("resource")
    var resourceId: String = ""

    @RequiredElement
    @JvmField
    @Attribute("implementation")
    var implementationClass: String = ""

    /**
     * The base class uses this name to create the lazy instance, so the class is loaded only when
     * instance is first needed.
     */
    override fun getImplementationClassName(): String {
        return implementationClass
    }

    /**
     * Looked up again on each access and nullable, so callers must handle a missing resource.
     */
    val resource: TerraformResourceSupport?
        get() = TerraformResourceSupportService.getInstance().findResource(resourceId)

    fun fillProviderParameters(providerBody: TFObjectBody, clusterResource: TFResource, tfModel: TFConfiguration, fileName: String) {
        instance.fillProviderParameters(providerBody, clusterResource, tfModel, fileName)
    }

    companion object {
        val EP_NAME: ExtensionPointName<TerraformKubernetesSupportEPBean> = ExtensionPointName("com.telsaria.ampintellij.terraform.kubernetes.support")
    }
}
