/*
 * Tree node for one configuration-properties class, with all of its behaviour inherited from
 * PsiClassSection built from the project, class and settings.
 */
package com.telsaria.ampsbb.structure.configurationproperties

import com.telsaria.ampsbb.structure.PsiClassSection
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class ConfigurationPropertiesNode(
        project: Project,
        controllerPropertiesClass: PsiClass,
        settings: ViewSettings
) : PsiClassSection(project, controllerPropertiesClass, settings)
