/*
 * Sorts the properties of the property source under the caret. It is offered in writable
 * properties files. doInvoke builds a PropertySource for the whole file, narrows it to the caret
 * with PropertySourceSelector and passes the result to the project's PropertiesManager.
 */
package com.telsaria.ampsbb.intention

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.icons.AllIcons
import com.intellij.lang.properties.psi.PropertiesFile
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import javax.swing.Icon

class RearrangePropertiesIntention : AmplicodeBaseIntentionAction(), Iconable {

    override fun getFamilyName(): String =
        MainResourceBundle.message("intention.RearrangeProperties")

    override fun getText(): String = familyName

    /**
     * Both checks must hold: a read-only file or a file of another type hides the intention.
     */
    override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean =
        file.isNavigationElementWritable() && file is PropertiesFile

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null) return
        if (file == null) return

        // Returns without change when the selector finds no property source at the caret.
        val propertySource = PropertySourceSelector
            .getPropertySourceAtCaret(editor, PropertySource.create(file)) ?: return

        PropertiesManager.getInstance(project)
            .sortProperties(propertySource)
    }

    override fun getIcon(flags: Int): Icon =
        AllIcons.ObjectBrowser.SortByType

    /**
     * Returning false means the platform opens no write action around doInvoke, so
     * PropertiesManager.sortProperties is called outside one.
     */
    override fun startInWriteAction(): Boolean = false
}
