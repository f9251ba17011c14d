/*
 * Asks the user in a yes/no dialog whether the devtools dependency should be added, naming it as
 * groupId:artifactId.
 */
package com.telsaria.ampsbb.devtools

import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageDialogBuilder

class EnableDevtoolsDialog(val project: Project) {

    fun showAddDevtoolsDialog(): Boolean {
        val devtools = CandidateDependencies.Misc.devtools
        // Returns true only when the user picks Yes, because ask(project) waits for the dialog to
        // close and reports the choice.
        return MessageDialogBuilder.yesNo(
                SpringBundle.message("devtools.notification.caption"),
                SpringBundle.message("devtools.notification.dependency.message", devtools.groupId + ":" + devtools.artifactId))
                .ask(project)
    }
}
