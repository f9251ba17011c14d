/*
 * Creates a Java Flyway callback class. createElements shows FlywayJavaCallbackDialog for the
 * given directory, opens the class the dialog produces in the editor, and returns that class as
 * the only created element.
 */
package com.telsaria.ampjpb.flyway.action.callback

import com.telsaria.ampjpb.flyway.action.CreateFlywayJavaAction
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

/**
 * The action's display name comes from the message bundle and is passed to the superclass
 * constructor.
 */
class CreateFlywayJavaCallbackAction : CreateFlywayJavaAction(FlywayResourceBundle.message("flyway.java.callback")) {

    companion object {
        const val ID = "com.telsaria.ampjpb.createFlywayJavaCallback"
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement> {
        val dialog = FlywayJavaCallbackDialog(project, directory)
        // When invoked from the JPA structure toolbar, the package is prefilled with
        // "db.callback".
        if (isActionInPlace(event, "JpaStructureToolBar")) {
            dialog.setPackageValue("db.callback")
        }

        // A cancelled dialog yields no elements and no navigation.
        val javaClass = dialog.showAndGetResult() ?: return PsiElement.EMPTY_ARRAY
        // The new class is opened for editing before the one-element array is returned.
        PsiNavigateUtil.navigate(javaClass)

        return arrayOf(javaClass)
    }
}
