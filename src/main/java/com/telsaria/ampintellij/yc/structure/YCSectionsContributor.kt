/*
 * Contributes one Yandex Cloud section for the project to the settings part of the deployment
 * structure panel.
 */
package com.telsaria.ampintellij.yc.structure

import com.telsaria.ampdepl.structurepanel.DeploymentSectionsContributor
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project

/**
 * Supplies the Yandex Cloud connections and access keys to the deployment structure panel, under settings.
 */
class YCSectionsContributor : DeploymentSectionsContributor {

    /**
     * A new section is built on every call, and the view settings are not passed on to it.
     */
    override fun getSettingsSections(project: Project, settings: ViewSettings): List<YCSection> {
        return listOf(YCSection(project))
    }
}
