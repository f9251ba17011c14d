// Part of the PSI stand-in: a Java code fragment (type or reference) kept as text in memory, resolved in its context.
package com.intellij.psi.impl.source;

import com.intellij.lang.java.JavaLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.*;
import com.intellij.psi.impl.source.tree.FileElement;

public class JavaCodeFragmentImpl extends PsiFileImpl implements PsiTypeCodeFragment, PsiJavaCodeReferenceCodeFragment {
    private final boolean isType;
    private final boolean voidValid;
    private final boolean classesAccepted;
    private VisibilityChecker visibilityChecker;

    public JavaCodeFragmentImpl(Project project, String name, String text, PsiElement context, boolean isType, boolean voidValid,
                                boolean classesAccepted) {
        super(new LightFileViewProvider(PsiManager.getInstance(project), name, JavaLanguage.INSTANCE, text, false));
        this.isType = isType;
        this.voidValid = voidValid;
        this.classesAccepted = classesAccepted;
        setContext(context);
    }

    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        root.rawAddChild(com.intellij.lang.ASTFactory.leaf(PlainTextTokenTypes.PLAIN_TEXT, text));
    }

    @Override
    public VisibilityChecker getVisibilityChecker() {
        return visibilityChecker;
    }

    @Override
    public void setVisibilityChecker(VisibilityChecker checker) {
        visibilityChecker = checker;
    }

    @Override
    public boolean importClass(PsiClass aClass) {
        return false;
    }

    private PsiElement context() {
        return getContext() != null ? getContext() : this;
    }

    @Override
    public PsiType getType() throws TypeSyntaxException, NoTypeException {
        String text = getText().trim();
        if (text.isEmpty()) throw new NoTypeException("No type");
        if (text.equals("void")) {
            if (voidValid) return PsiTypes.voidType();
            throw new TypeSyntaxException("void is not allowed");
        }
        try {
            return JavaPsiFacade.getElementFactory(getProject()).createTypeFromText(text, context());
        } catch (RuntimeException e) {
            throw new TypeSyntaxException("Incorrect type: " + text);
        }
    }

    @Override
    public boolean isVoidValid() {
        return voidValid;
    }

    @Override
    public PsiJavaCodeReferenceElement getReferenceElement() {
        String text = getText().trim();
        if (text.isEmpty()) return null;
        try {
            return JavaPsiFacade.getElementFactory(getProject()).createTypeElementFromText(text, context()).getInnermostComponentReferenceElement();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public boolean isClassesAccepted() {
        return classesAccepted;
    }

    public boolean isTypeFragment() {
        return isType;
    }
}
