/*
 * Quick fix that creates an empty Liquibase changelog in the chosen directory and then navigates
 * to the new file. The file takes the new-file name kept by the base create-file fix. The fix is
 * marked available as soon as it is built, and its file creation runs without a platform write
 * action. It shows no preview and offers a Liquibase icon.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.LiquibaseCreator
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.intellij.codeInsight.daemon.quickFix.AbstractCreateFileFix
import com.intellij.codeInsight.daemon.quickFix.NewFileLocation
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.PsiNavigateUtil
import java.util.function.Supplier
import javax.swing.Icon

internal class CreateEmptyChangelogQuickFix(element: PsiElement, location: NewFileLocation) :
    AbstractCreateFileFix(element, location, "create.file.text"), Iconable {

    /**
     * Sets the inherited availability flag to true and records the current time as the moment that
     * was decided.
     */
    init {
        myIsAvailable = true
        myIsAvailableTimeStamp = System.currentTimeMillis()
    }

    override fun getFamilyName(): String {
        return MainResourceBundle.message("fixes.createChangelogFamily")
    }

    override fun getText(): String {
        return MainResourceBundle.message("fixes.createEmptyChangelogFile")
    }

    override fun apply(project: Project, targetDirectory: Supplier<out PsiDirectory?>, editor: Editor?) {
        val liquibaseCreator = LiquibaseCreator.getInstance(project)
        // If the supplier yields no directory, nothing is created.
        val directory = targetDirectory.get() ?: return

        // The changelog is always written as XML, whatever name the base fix holds.
        val createdFile = liquibaseCreator.createDbChangeLogFile(
            directory,
            myNewFileName,
            LiquibaseFileType.XML
        )

        // Navigation happens only when the creator returns a file. A null result ends the fix
        // without any message.
        createdFile?.let {
            PsiNavigateUtil.navigate(it)
        }
    }

    /**
     * Returning false means the platform does not wrap apply in a write action.
     */
    override fun startInWriteAction(): Boolean = false

    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }

    override fun getIcon(flags: Int): Icon {
        return JpaIcons.Liquibase.AddChangelog
    }
}
