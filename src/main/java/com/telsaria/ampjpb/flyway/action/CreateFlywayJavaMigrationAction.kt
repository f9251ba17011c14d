/*
 * Creates a Java-based Flyway migration through FlywayJavaMigrationDialog and opens the created
 * file in the editor.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class CreateFlywayJavaMigrationAction : CreateFlywayJavaAction(FlywayResourceBundle.message("flyway.java.based.migration")) {

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        val dialog = FlywayJavaMigrationDialog(project, directory)
        // From the JPA structure toolbar the package field is prefilled from the first Flyway
        // location.
        if (isActionInPlace(event, "JpaStructureToolBar")) {
            val firstFlywayLocation = FlywayHelper.getInstance(project).getFirstFlywayLocation()
            // Both slash kinds become dots, so a location such as "db/migration" or "db\migration"
            // becomes the package "db.migration".
            val firstFlywayPackage = firstFlywayLocation.replace('/', '.').replace('\\', '.')
            dialog.setPackageValue(firstFlywayPackage)
        }
        // Cancelling the dialog yields a null result, and the method returns an empty array
        // without navigating.
        val file = dialog.showAndGetResult() ?: return PsiElement.EMPTY_ARRAY

        PsiNavigateUtil.navigate(file)
        return arrayOf<PsiElement>(file)
    }

    companion object {
        const val ID = "com.telsaria.ampjpb.createFlywayJavaMigration"
    }
}
