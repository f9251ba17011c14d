package com.telsaria.ampsbb.structure

import com.telsaria.ampintellij.ui.structure.HStringSection
import com.intellij.ide.projectView.ViewSettings
import com.intellij.openapi.project.Project
import javax.swing.Icon

/**
 * An HStringSection that is also a ScopedNode. Its presentable text defaults to the section name
 * when none is given.
 */
abstract class NavigatorSectionBase(
    project: Project,
    name: String,
    myIcon: Icon?,
    viewSettings: ViewSettings,
    presentableText: String = name
) : HStringSection(project, name, myIcon, viewSettings, presentableText), ScopedNode
