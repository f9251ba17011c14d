// Stand-in for the IntelliJ Platform's Commenter: a language's comment syntax.
package com.intellij.lang;

public interface Commenter {
    String getLineCommentPrefix();

    String getBlockCommentPrefix();

    String getBlockCommentSuffix();

    String getCommentedBlockCommentPrefix();

    String getCommentedBlockCommentSuffix();
}
