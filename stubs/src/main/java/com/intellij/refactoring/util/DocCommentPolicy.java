// Stand-in for the IntelliJ Platform's DocCommentPolicy: what a refactoring does with the doc comments of moved members.
package com.intellij.refactoring.util;

public class DocCommentPolicy {
    public static final int ASIS = 0;
    public static final int MOVE = 1;
    public static final int COPY = 2;

    private final int policy;

    public DocCommentPolicy(int policy) {
        this.policy = policy;
    }

    public int getJavaDocPolicy() {
        return policy;
    }
}
