/*
 * Asks the user with a Yes/No dialog whether to override an existing file; returns true only on
 * Yes.
 */
package com.telsaria.ampdepl.util

import com.telsaria.ampdepl.DeploymentBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

fun askOverrideExistingFile(project: Project) : Boolean =
        Messages.showYesNoDialog(project,
                DeploymentBundle.message("common.override.message"),
                DeploymentBundle.message("common.override.title"),
                Messages.getQuestionIcon()) == Messages.YES
