// Stand-in for the IntelliJ Platform's PsiDocCommentOwner: a member that may carry a doc comment.
package com.intellij.psi;

public interface PsiDocCommentOwner extends PsiMember {
    PsiDocCommentBase getDocComment();

    /**
     * Only the annotation counts in this stub; the platform also treats a deprecated doc tag as
     * deprecation.
     */
    default boolean isDeprecated() {
        return hasAnnotation("java.lang.Deprecated");
    }
}
