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
        // The whole text becomes one plain-text leaf, unlike IntelliJ's Java code fragments, which
        // parse their text into Java elements.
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

    private final java.util.Set<String> imports = new java.util.LinkedHashSet<>();
    private com.intellij.psi.search.GlobalSearchScope forcedResolveScope;

    @Override
    public void forceResolveScope(com.intellij.psi.search.GlobalSearchScope scope) {
        forcedResolveScope = scope;
    }

    @Override
    public com.intellij.psi.search.GlobalSearchScope getForcedResolveScope() {
        return forcedResolveScope;
    }

    @Override
    public com.intellij.psi.search.GlobalSearchScope getResolveScope() {
        return forcedResolveScope != null ? forcedResolveScope : super.getResolveScope();
    }

    @Override
    public void addImportsFromString(String text) {
        for (String name : text.split(",")) {
            if (!name.isBlank()) imports.add(name.trim());
        }
    }

    @Override
    public String importsToString() {
        return String.join(",", imports);
    }

    @Override
    public boolean importClass(PsiClass aClass) {
        if (aClass.getQualifiedName() == null) return false;
        imports.add(aClass.getQualifiedName());
        return true;
    }

    /** The text with each name that an import gives written in full. */
    private String withImports(String text) {
        for (String fqn : imports) {
            String shortName = fqn.substring(fqn.lastIndexOf('.') + 1);
            // Imports work here by rewriting each matching short name in the text to its qualified
            // name before the type is made. IntelliJ instead resolves a fragment's short names
            // through its imports and leaves the text unchanged.
            text = text.replaceAll("(?<![\\w.])" + java.util.regex.Pattern.quote(shortName) + "(?!\\w)", java.util.regex.Matcher.quoteReplacement(fqn));
        }
        return text;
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
            return JavaPsiFacade.getElementFactory(getProject()).createTypeFromText(withImports(text), context());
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
