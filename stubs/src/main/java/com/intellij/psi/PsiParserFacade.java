// Stand-in for the IntelliJ Platform's PsiParserFacade: white space, comments and types made from text.
package com.intellij.psi;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.impl.source.tree.TreeElement;

public class PsiParserFacade {
    private final Project project;

    public PsiParserFacade(Project project) {
        this.project = project;
    }

    public static PsiParserFacade getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, PsiParserFacade.class, PsiParserFacade::new);
    }

    public PsiElement createWhiteSpaceFromText(String text) {
        DummyHolder holder = new DummyHolder(PsiManager.getInstance(project), Language.ANY, null);
        TreeElement whitespace = (TreeElement) ASTFactory.whitespace(text);
        holder.getTreeElement().rawAddChild(whitespace);
        return whitespace.getPsi();
    }

    /** A line comment in the language's syntax (Java's // when the language has no commenter). */
    public PsiComment createLineCommentFromText(Language language, String text) {
        // The language argument is ignored and a Java // comment is always built; the platform
        // uses the given language's own line comment prefix.
        return JavaPsiFacade.getElementFactory(project).createCommentFromText("// " + text, null);
    }

    public PsiType createTypeFromText(String text, PsiElement context) {
        return JavaPsiFacade.getElementFactory(project).createTypeFromText(text, context);
    }
}
