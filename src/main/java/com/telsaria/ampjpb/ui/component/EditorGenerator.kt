/*
 * Creates Java editors, either plain or combo box, whose text is a class reference resolved in the
 * package of a given directory. Each editor gets its own fresh code fragment, so completion and
 * resolution run against that package. A visibility checker limits which declarations completion
 * offers, and subclasses can change that filter by overriding getVisibility.
 */
package com.telsaria.ampjpb.ui.component

import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifier
import com.intellij.ui.EditorComboBox
import com.intellij.ui.EditorTextField

open class EditorGenerator {

    fun createEditorComboBox(directory: PsiDirectory): EditorComboBox {
        return EditorComboBox(getDocument(directory), directory.project, JavaFileType.INSTANCE)
    }

    fun createEditorTextField(directory: PsiDirectory): EditorTextField {
        return EditorTextField(getDocument(directory), directory.project, JavaFileType.INSTANCE)
    }

    private fun getDocument(directory: PsiDirectory): Document? {
        val project = directory.project
        // PSI lookups and fragment creation need read access, so the work runs inside a read
        // action. The fragment starts with empty text, so the editor opens blank.
        return ReadAction.compute<Document?, Throwable> {
            val defaultPackage = JavaDirectoryService.getInstance().getPackage(directory)
            val codeFragment: JavaCodeFragment = JavaCodeFragmentFactory.getInstance(project).createReferenceCodeFragment("", defaultPackage, true, true)
            codeFragment.setVisibilityChecker(getVisibilityChecker())
            PsiDocumentManager.getInstance(project).getDocument(codeFragment)
        }
    }

    private fun getVisibilityChecker(): JavaCodeFragment.VisibilityChecker {
        return JavaCodeFragment.VisibilityChecker { declaration, place -> getVisibility(declaration, place) }
    }

    /**
     * Only classes pass. Annotations, interfaces, enums, private classes and non-class elements
     * are hidden, while abstract classes still show.
     */
    protected open fun getVisibility(declaration: PsiElement, place: PsiElement): JavaCodeFragment.VisibilityChecker.Visibility {
        if (declaration !is PsiClass) return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
        if (declaration.isAnnotationType || declaration.hasModifierProperty(PsiModifier.PRIVATE) || declaration.isInterface || declaration.isEnum) return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
        return JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
    }
}
