/*
 * Builds an inspector model on one property source. The project and PSI file come from that
 * source, and every property read and write goes through the project's ProfileService together
 * with that source.
 */
package com.telsaria.ampsbb.inspector.items

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampsbb.inspector.SpringInspectorModel
import com.telsaria.ampsbb.service.ProfileService
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

abstract class PropertySourceSpringInspectorModel(val propertySource: PropertySource)
    : SpringInspectorModel {

    override val project : Project = propertySource.project
    /**
     * The service is looked up once, when the model is constructed.
     */
    private val profileService: ProfileService = ProfileService.getInstance(project)

    override fun getPsiElement(): PsiElement? {
        return propertySource.file
    }

    /**
     * Returns whatever the service returns for the write.
     */
    fun setPropertyValue(key: String, value: String?): SpringProperty? {
        return profileService.setPropertyValue(key, value, propertySource)
    }

    fun getStringPropertyValue(key: String): String? {
        return profileService.getStringPropertyValue(key, propertySource)
    }
}
