// Stand-in for the IntelliJ Platform's PsiImportList: the imports of a Java file.
package com.intellij.psi;

public interface PsiImportList extends PsiElement {
    PsiImportStatementBase[] getAllImportStatements();

    PsiImportStatement[] getImportStatements();

    PsiImportStaticStatement[] getImportStaticStatements();

    default PsiImportStatement findSingleClassImportStatement(String qualifiedName) {
        for (PsiImportStatement statement : getImportStatements()) {
            if (!statement.isOnDemand() && qualifiedName.equals(statement.getQualifiedName())) return statement;
        }
        return null;
    }

    default PsiImportStatement findOnDemandImportStatement(String packageName) {
        for (PsiImportStatement statement : getImportStatements()) {
            if (statement.isOnDemand() && packageName.equals(statement.getQualifiedName())) return statement;
        }
        return null;
    }
}
