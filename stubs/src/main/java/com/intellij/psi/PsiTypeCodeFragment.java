// Stand-in for the IntelliJ Platform's PsiTypeCodeFragment: a Java type written as text (in a text field).
package com.intellij.psi;

public interface PsiTypeCodeFragment extends JavaCodeFragment {
    PsiType getType() throws TypeSyntaxException, NoTypeException;

    boolean isVoidValid();

    class IncorrectTypeException extends Exception {
        public IncorrectTypeException(String message) {
            super(message);
        }
    }

    class TypeSyntaxException extends IncorrectTypeException {
        public TypeSyntaxException(String message) {
            super(message);
        }
    }

    class NoTypeException extends IncorrectTypeException {
        public NoTypeException(String message) {
            super(message);
        }
    }
}
