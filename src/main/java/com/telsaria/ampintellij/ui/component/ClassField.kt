/*
 * Builds an IntelliJ class-name editor field whose chooser and name lookup both stay within the
 * given search scope, by pairing ClassEditorField with an EditorTextFieldClassBrowser that holds
 * that scope.
 */
package com.telsaria.ampintellij.ui.component

import com.intellij.execution.application.ClassEditorField
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.search.GlobalSearchScope

object ClassField {
    fun classTextField(
        project: Project,
        scope: GlobalSearchScope,
        @NlsContexts.DialogTitle classChooserTitle: String = "Choose Class",
        visibilityChecker: JavaCodeFragment.VisibilityChecker = JavaCodeFragment.VisibilityChecker.EVERYTHING_VISIBLE
    ): ClassEditorField {
        // The second argument is a lambda that always yields null; the chooser title and scope go
        // only to the browser.
        return ClassEditorField.createClassField(
            project,
            { null },
            visibilityChecker,
            EditorTextFieldClassBrowser(project, classChooserTitle, scope),
        )
    }
}
