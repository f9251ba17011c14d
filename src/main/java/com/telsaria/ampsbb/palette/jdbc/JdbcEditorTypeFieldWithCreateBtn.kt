/*
 * Builds a Java type-entry field with a side button, used to pick the datatype of a new attribute
 * on a JDBC table class. The companion factory creates a type code document tied to the table's
 * class and fills the field's history. It also listens for edits, so each change writes the
 * resolved type, or null, into the supplied GraphProperty. It then chooses the button's action by
 * attribute type, while the constructor chooses the matching icon or hides the button, so the two
 * when-blocks must agree on which types get which behaviour.
 */
package com.telsaria.ampsbb.palette.jdbc

import com.telsaria.ampjpb.HCodeFragmentFactory
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.JdbcTablePsi
import com.telsaria.ampjpb.model.NewAttributeType
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import java.awt.event.ActionListener

class JdbcEditorTypeFieldWithCreateBtn(
        attributeType: NewAttributeType,
        field: JdbcEditorTypeField,
        browseActionListener: ActionListener
) : ComponentWithBrowseButton<JdbcEditorTypeField>(field, browseActionListener) {
    /**
     * Embedded types get an ellipsis icon, and association or aggregate-reference types get an add
     * icon. Every other type hides the button, although create still attaches a class-browser
     * listener to it.
     */
    init {
        when (attributeType) {
            NewAttributeType.EMBEDDED -> {
                setButtonIcon(AllIcons.General.Ellipsis)
            }
            NewAttributeType.ASSOCIATION, NewAttributeType.AGGREGATE_REFERENCE -> {
                setButtonIcon(AllIcons.General.Add)
            }
            else -> {
                setButtonVisible(false)
            }
        }
    }

    companion object {
        /**
         * keyType only affects which history entries are offered.
         */
        fun create(
                project: Project,
                tablePsi: JdbcTablePsi,
                graphProperty: GraphProperty<Datatype?>,
                attributeType: NewAttributeType,
                keyType: Boolean = false
        ): JdbcEditorTypeFieldWithCreateBtn {
            val codeFragmentFactory = HCodeFragmentFactory.getInstance(project)
            val typeVisibilityChecker = JdbcEditorTypeField.TypeVisibilityChecker(attributeType)
            val psiClass = tablePsi.psiClass
            // The document is built from the table's own class and a visibility checker keyed by
            // attribute type, so what the fragment resolves depends on both.
            val uiDocument = codeFragmentFactory.createTypeCodeDocument(psiClass, typeVisibilityChecker)

            val field = JdbcEditorTypeField(uiDocument, project, tablePsi, JavaFileType.INSTANCE)
            // History is computed inside a read action, so the lookup holds the read lock
            // whichever thread calls create.
            field.setHistory(ReadAction.compute<Array<String?>, RuntimeException> {
                field.getHistoryTypes(attributeType, keyType)
            })
            field.addDocumentListener(object : DocumentListener {
                override fun documentChanged(event: DocumentEvent) {
                    // If the text does not resolve to a type, the property is cleared to null
                    // rather than left at the last valid type. Otherwise the type's canonical text
                    // is converted through Datatypes.BasicDatatype.getInstanceWrapIfNull.
                    val mt = codeFragmentFactory.getMigrationType(uiDocument)
                    if (mt == null) {
                        graphProperty.set(null)
                        return
                    }
                    val newType = Datatypes.BasicDatatype.getInstanceWrapIfNull(mt.canonicalText)
                    graphProperty.set(newType)
                }
            })

            val actionListener: ActionListener = when (attributeType) {
                NewAttributeType.ASSOCIATION, NewAttributeType.AGGREGATE_REFERENCE -> {
                    CreateJdbcTableListener(
                            ReadAction.compute<SmartPsiElementPointer<PsiClass>, RuntimeException> {
                                SmartPointerManager.getInstance(project).createSmartPsiElementPointer<PsiClass>(psiClass)
                            },
                            field)
                }

                else -> {
                    // The browser is given the directory that holds the table class's file, read
                    // under a read lock.
                    val classBrowser = MyClassBrowser(
                            project,
                            ReadAction.compute<PsiDirectory, RuntimeException> { psiClass.containingFile.containingDirectory },
                            field
                    )
                    // The lambda adapts the browser's actionPerformed into the button's
                    // ActionListener.
                    ActionListener { classBrowser.actionPerformed(it) }
                }
            }

            return JdbcEditorTypeFieldWithCreateBtn(attributeType, field, actionListener)
        }
    }
}
