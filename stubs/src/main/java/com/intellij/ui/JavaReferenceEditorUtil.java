// Stand-in for the IntelliJ Platform's JavaReferenceEditorUtil: documents for fields where a class or package name
// is typed, backed by a Java reference code fragment.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaCodeFragment;
import com.intellij.psi.JavaCodeFragmentFactory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiJavaCodeReferenceCodeFragment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JavaReferenceEditorUtil {
    private JavaReferenceEditorUtil() {
    }

    public static @Nullable Document createDocument(String text, @NotNull Project project, boolean isClassesAccepted) {
        return createDocument(text, project, isClassesAccepted, JavaCodeFragment.VisibilityChecker.PROJECT_SCOPE_VISIBLE);
    }

    /** Without a project the document is a plain one. */
    public static @Nullable Document createDocument(String text, Project project, boolean isClassesAccepted,
                                                    @NotNull JavaCodeFragment.VisibilityChecker visibilityChecker) {
        String value = text == null ? "" : text;
        if (project == null) return EditorFactory.getInstance().createDocument(value);
        PsiJavaCodeReferenceCodeFragment fragment =
            JavaCodeFragmentFactory.getInstance(project).createReferenceCodeFragment(value, null, true, isClassesAccepted);
        fragment.setVisibilityChecker(visibilityChecker);
        Document document = PsiDocumentManager.getInstance(project).getDocument(fragment);
        return document != null ? document : EditorFactory.getInstance().createDocument(value);
    }

    public static @Nullable Document createTypeDocument(String text, @NotNull Project project) {
        String value = text == null ? "" : text;
        var fragment = JavaCodeFragmentFactory.getInstance(project).createTypeCodeFragment(value, null, true);
        Document document = PsiDocumentManager.getInstance(project).getDocument(fragment);
        return document != null ? document : EditorFactory.getInstance().createDocument(value);
    }
}
