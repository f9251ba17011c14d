/*
 * Wraps an extension-point bean, copying its identifying fields once at construction and reading
 * instance, display name and icon from the bean on each access.
 */
package com.telsaria.ampintellij.terraform.providers

import javax.swing.Icon

class TerraformProviderBean(private val epBean: TerraformProviderEPBean) {
    val id = epBean.id
    val defaultGroup = epBean.defaultGroup
    val groupInStructure = epBean.groupInStructure
    /**
     * Falls back to the id when the bean declares no name.
     */
    val name: String = epBean.name ?: id
    val source: String = epBean.source
    val versionConstraint: String? = epBean.versionConstraint

    val instance: TerraformProvider get() = epBean.instance
    val displayName: String get() = epBean.getDisplayName()
    val icon: Icon? get() = epBean.getIcon()
}
