/*
 * Keeps an application-wide list of Kubernetes support extensions and picks the one matching a
 * cluster resource. The list is filled from the extension point when the service is created. A
 * listener then adds and removes entries as plugins load and unload.
 */
package com.telsaria.ampintellij.terraform.kubernetes.provider

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.resources.TerraformResourceSupport
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointListener
import com.intellij.openapi.extensions.PluginDescriptor

@Service(Service.Level.APP)
class TerraformKubernetesSupportService {

    /**
     * Returns the live backing list, not a snapshot.
     */
    val kubernetesSupport: List<TerraformKubernetesSupportEPBean>
        get() = mySupportBeans

    private val mySupportBeans = mutableListOf<TerraformKubernetesSupportEPBean>()

    init {
        mySupportBeans.addAll(TerraformKubernetesSupportEPBean.EP_NAME.extensionList)
        TerraformKubernetesSupportEPBean.EP_NAME.addExtensionPointListener(object : ExtensionPointListener<TerraformKubernetesSupportEPBean> {
            override fun extensionAdded(extension: TerraformKubernetesSupportEPBean, pluginDescriptor: PluginDescriptor) {
                mySupportBeans.add(extension)
            }

            override fun extensionRemoved(extension: TerraformKubernetesSupportEPBean, pluginDescriptor: PluginDescriptor) {
                mySupportBeans.remove(extension)
            }
        })

    }

    fun getForClusterResource(model: TFConfiguration, resource: TFResource): TerraformKubernetesSupportEPBean? {
        // Registration order decides ties: the first bean whose resource exists and matches wins.
        // A null resource compares false, so the result is null when none match.
        return kubernetesSupport.firstOrNull { it.resource?.matches(model, resource) == true }
    }

    companion object {
        fun getInstance() = service<TerraformKubernetesSupportService>()
    }
}
