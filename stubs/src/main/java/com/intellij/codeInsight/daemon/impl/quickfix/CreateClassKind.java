// Stand-in for the IntelliJ Platform's CreateClassKind: the kinds of class a create-from-usage fix makes.
package com.intellij.codeInsight.daemon.impl.quickfix;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElementFactory;

public enum CreateClassKind {
    CLASS("class"), INTERFACE("interface"), ENUM("enum"), RECORD("record"), ANNOTATION("@interface");

    private final String keyword;

    CreateClassKind(String keyword) {
        this.keyword = keyword;
    }

    public String getDescription() {
        return keyword;
    }

    /** A new class of this kind, in memory. */
    public PsiClass create(PsiElementFactory factory, String name) {
        return switch (this) {
            case INTERFACE -> factory.createInterface(name);
            case ENUM -> factory.createEnum(name);
            // RECORD and ANNOTATION land here and give a plain class, not a record or an
            // annotation type.
            default -> factory.createClass(name);
        };
    }
}
