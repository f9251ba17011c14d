package com.telsaria.ampintellij.terraform.kubernetes.resources.crd

import com.telsaria.ampintellij.terraform.model.hcl.TFObjectBody
import com.telsaria.ampintellij.terraform.resources.TerraformResource

/**
 * A custom resource written as a kubernetes_manifest: the support recognises it by the manifest's
 * content (kind, spec) rather than by a Terraform resource type.
 */
interface CRDTerraformResource : TerraformResource {

    /**
     * Whether the manifest object of a kubernetes_manifest resource is the custom resource this
     * support handles.
     */
    fun matches(manifest: TFObjectBody): Boolean
}
