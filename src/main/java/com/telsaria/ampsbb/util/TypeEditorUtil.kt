/*
 * Builds an editor document for a Java type from a fully qualified, possibly generic type string,
 * and keeps a string property in step with what the user types there. parseTypeString splits the
 * string into qualified names and a short text of simple names. createCodeFragment uses that short
 * text as the fragment and the qualified names as its imports. createCodeDocument attaches a
 * listener that writes each edit's canonical type text into the property, guarded by the caller's
 * shared flag.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampjpb.HCodeFragmentFactory
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.psi.search.GlobalSearchScope
import java.util.concurrent.atomic.AtomicBoolean

object TypeEditorUtil {
    fun createCodeDocument(
        fqn: String, visibilityChecker: JavaCodeFragment.VisibilityChecker?,
        project: Project, mutex: AtomicBoolean,
        graphProperty: GraphProperty<String>
    ): Document? {
        // Chains the two steps, so the result is null whenever the fragment has no document.
        val editorCodeFragment = createCodeFragment(
            fqn, visibilityChecker,
            project
        )
        return createCodeDocument(editorCodeFragment, project, mutex, graphProperty)
    }

    fun createCodeFragment(
        fqn: String, visibilityChecker: JavaCodeFragment.VisibilityChecker?,
        project: Project
    ): PsiTypeCodeFragment {
        val fqnModel = parseTypeString(fqn)
        val editorCodeFragment = JavaCodeFragmentFactory.getInstance(project)
            .createTypeCodeFragment(fqnModel.shortImport, null, true)
        // The fragment has no context element, so it resolves the short names against the whole
        // project scope.
        editorCodeFragment.forceResolveScope(GlobalSearchScope.allScope(project))
        editorCodeFragment.setVisibilityChecker(visibilityChecker)
        // The qualified names are joined with commas, so the simple names in the fragment text
        // resolve to them.
        editorCodeFragment.addImportsFromString(java.lang.String.join(",", fqnModel.imports))
        return editorCodeFragment
    }

    fun createCodeDocument(
        psiTypeCodeFragment: PsiTypeCodeFragment,
        project: Project, mutex: AtomicBoolean,
        graphProperty: GraphProperty<String>
    ): Document? {
        // The listener is attached only when a document exists; otherwise null is returned
        // unchanged.
        val document =
            PsiDocumentManager.getInstance(project).getDocument(psiTypeCodeFragment as PsiFile)
        if (document != null) {
            document.addDocumentListener(object : DocumentListener {
                override fun documentChanged(event: DocumentEvent) {
                    val factory = HCodeFragmentFactory.getInstance(project)
                    // Skip updates triggered while another change is being propagated
                    if (mutex.compareAndSet(false, true)) {
                        try {
                            val migrationType = factory.getMigrationType(document)
                            // A null migration type leaves the property unchanged.
                            migrationType?.let {
                                graphProperty.set(
                                    it.getCanonicalText()
                                )
                            }
                        } finally {
                            // The flag is released in finally, so an exception from the lookup or
                            // the property update does not block every later edit.
                            mutex.set(false)
                        }
                    }
                }
            })
        }
        return document
    }

    // Splits a generic type string into its qualified names and a short form built from simple names
    fun parseTypeString(fqn: String): GenericStringModel {
        val fqnModel = GenericStringModel()
        var anchor = 0

        // Takes the text from anchor up to index as one qualified name and appends the part after
        // its last dot to the short form.
        fun parseTypeStringAddSubstring(index: Int) {
            val import = fqn.substring(anchor, index)
            fqnModel.imports += import
            fqnModel.shortImport += import.substringAfterLast(".")
        }

        // For java.util.List<java.lang.String>, '<' yields import java.util.List and short text
        // List<, then '>' yields java.lang.String and List<String>.
        for (i in fqn.indices) {
            if (fqn[i] == '<') {
                parseTypeStringAddSubstring(i)
                anchor = i + 1
                fqnModel.shortImport += "<"
            }
            if (fqn[i] == ',') {
                parseTypeStringAddSubstring(i)
                anchor = i + 1
                fqnModel.shortImport += ", "
            }
            if (fqn[i] == '>') {
                parseTypeStringAddSubstring(i)
                anchor = i + 1
                fqnModel.shortImport += ">"
            }
            // Adds a trailing name that no delimiter ends, so plain java.lang.String gives short
            // text String; after a final '>' the anchor is already past i, so nothing is added.
            if (anchor <= i && i == fqn.length - 1) {
                parseTypeStringAddSubstring(i + 1)
            }
        }
        return fqnModel
    }
}
