/*
 * Text field with completion that exposes its comma-separated text as a list of profile names.
 */
package com.telsaria.ampsbb.run

import com.intellij.openapi.project.Project
import com.intellij.ui.TextFieldWithAutoCompletion
import com.intellij.ui.TextFieldWithAutoCompletionListProvider

class ProfilesTextField(project: Project, provider: TextFieldWithAutoCompletionListProvider<String>,
                        showCompletionHint: Boolean)
    : TextFieldWithAutoCompletion<String>(project, provider, showCompletionHint, null) {

    /**
     * Reading "dev, prod" gives [dev, prod]; empty text gives one empty string.
     */
    var profiles: List<String>
        get() = text.split(",").map { it.trim() }
        set(value) {
            text = value.joinToString(", ")
        }
}
