/*
 * A single-value combo box for reference properties that offers the item's option presentations.
 * It adds an arrow extension that jumps to the referenced element. Clicking the arrow resolves the
 * field text through the ReferenceOptionsTableItem and navigates to the result, or shows a
 * notification when nothing resolves.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor
import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.ReferenceOptionsTableItem
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.util.PsiNavigateUtil
import javax.swing.JTextField

class JpaReferenceEditor(project: Project) : ComboBoxEditor.WithSingleValue(project) {
    
    override fun prepareTextVariants(): List<String> {
        return (myPropertyItem as? OptionsTableItem<*>)?.optionsToPresentation?.values?.toList()?.map { it } ?: listOf()
    }
    
    /**
     * Returns a single extension whose tooltip comes from the resource bundle.
     */
    override fun prepareAdditionalFieldExtensions(): List<ExtendableTextComponent.Extension> {
        return listOf(ExtendableTextComponent.Extension.create(
            AllIcons.General.ArrowRight,
            LiquibaseResourceBundle.message("go.to.reference.element.sentence")
        ) { navigateToElement() })
    }
    
    /**
     * A blank field or a non-reference item ends quietly. Only a non-blank name that fails to
     * resolve triggers the unresolved-reference notification, which quotes that text.
     */
    private fun navigateToElement() {
        if (myPropertyItem !is ReferenceOptionsTableItem) return
        val text = (editorComponent as JTextField).text
        if (text.isNullOrBlank()) return
        (myPropertyItem as ReferenceOptionsTableItem).resolve(text)?.let(PsiNavigateUtil::navigate)
            ?: HNotificationManager.getInstance(project).showNotification(
                LiquibaseResourceBundle.message(
                    "unresolved.reference", text
                )
            )
    }
}
