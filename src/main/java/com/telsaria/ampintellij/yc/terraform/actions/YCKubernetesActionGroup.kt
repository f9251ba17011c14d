/*
 * Declares an action group by handing the provider "yandex" and resource type "kubernetes_cluster"
 * to BaseTerraformResourceGroup.
 */
package com.telsaria.ampintellij.yc.terraform.actions

import com.telsaria.ampintellij.terraform.actions.BaseTerraformResourceGroup

class YCKubernetesActionGroup : BaseTerraformResourceGroup("yandex",
                                                           "kubernetes_cluster")
