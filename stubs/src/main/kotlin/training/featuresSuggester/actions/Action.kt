// Stand-in for the IntelliJ Platform feature trainer's actions: the editor and PSI events a suggester looks at.
package training.featuresSuggester.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

abstract class Action {
    abstract val timeMillis: Long
    abstract val project: Project?
}

abstract class EditorAction : Action() {
    abstract val editor: Editor
    override val project: Project? get() = editor.project
}

abstract class PsiAction : Action() {
    abstract val psiFile: PsiFile
    override val project: Project? get() = psiFile.project
}

class ChildAddedAction(
    val parent: PsiElement,
    val newChild: PsiElement,
    override val psiFile: PsiFile,
    override val timeMillis: Long = System.currentTimeMillis()
) : PsiAction()

class ChildReplacedAction(
    val parent: PsiElement,
    val newChild: PsiElement,
    val oldChild: PsiElement,
    override val psiFile: PsiFile,
    override val timeMillis: Long = System.currentTimeMillis()
) : PsiAction()
