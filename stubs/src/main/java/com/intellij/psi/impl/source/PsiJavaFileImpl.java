// Stand-in for the IntelliJ Platform's PsiJavaFileImpl: a Java source file, read by JavaParser into Java PSI.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.Language;
import com.intellij.lang.java.JavaLanguage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiImportList;
import com.intellij.psi.PsiImportStatement;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.PsiPackageStatement;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.java.JavaTreeBuilder;

public class PsiJavaFileImpl extends PsiFileImpl implements PsiJavaFile {
    public PsiJavaFileImpl(FileViewProvider viewProvider) {
        super(viewProvider);
    }

    @Override
    protected void buildTree(FileElement root, CharSequence text) {
        JavaTreeBuilder.build(root, text);
    }

    @Override
    public Language getLanguage() {
        return JavaLanguage.INSTANCE;
    }

    private <T> T child(Class<T> aClass) {
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) return aClass.cast(child);
        }
        return null;
    }

    @Override
    public PsiClass[] getClasses() {
        java.util.List<PsiClass> result = new java.util.ArrayList<>();
        for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof PsiClass) result.add((PsiClass) child);
        }
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiPackageStatement getPackageStatement() {
        return child(PsiPackageStatement.class);
    }

    @Override
    public String getPackageName() {
        PsiPackageStatement statement = getPackageStatement();
        String name = statement == null ? null : statement.getPackageName();
        return name == null ? "" : name;
    }

    @Override
    public void setPackageName(String packageName) {
        PsiPackageStatement statement = getPackageStatement();
        boolean empty = packageName == null || packageName.isEmpty();
        if (empty) {
            if (statement != null) statement.delete();
            return;
        }
        PsiJavaFile template = (PsiJavaFile) com.intellij.psi.PsiFileFactory.getInstance(getProject())
                .createFileFromText("_Dummy_.java", JavaLanguage.INSTANCE, "package " + packageName + ";");
        PsiPackageStatement replacement = template.getPackageStatement();
        if (statement != null) {
            statement.replace(replacement);
        } else {
            PsiElement added = addBefore(replacement, getFirstChild());
            if (!(added.getNextSibling() instanceof com.intellij.psi.PsiWhiteSpace)) getNode().addChild(ASTFactory.whitespace("\n\n"), added.getNode().getTreeNext());
        }
    }

    @Override
    public PsiImportList getImportList() {
        return child(PsiImportList.class);
    }

    /** Imports the class unless it is already visible here (same package, java.lang, imported). */
    @Override
    public boolean importClass(PsiClass aClass) {
        String name = aClass.getQualifiedName();
        if (name == null) return false;
        int dot = name.lastIndexOf('.');
        String pkg = dot < 0 ? "" : name.substring(0, dot);
        if (pkg.equals(getPackageName()) || pkg.equals("java.lang")) return true;
        PsiImportList list = getImportList();
        if (list == null) return false;
        for (PsiImportStatement statement : list.getImportStatements()) {
            if (name.equals(statement.getQualifiedName()) || statement.isOnDemand() && pkg.equals(statement.getQualifiedName())) return true;
        }
        // The import is added even when a class with the same short name from another package is
        // already imported. The platform's importClass returns false in that case and adds
        // nothing.
        list.add(JavaPsiFacade.getElementFactory(getProject()).createImportStatement(aClass));
        return true;
    }
}
