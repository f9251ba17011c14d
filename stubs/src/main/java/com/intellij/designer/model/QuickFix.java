// Stand-in for the IntelliJ Platform's designer QuickFix: a fix offered by a visual designer.
package com.intellij.designer.model;

public abstract class QuickFix implements Runnable {
    private final String myName;

    protected QuickFix(String name) { myName = name; }

    public String getName() { return myName; }
}
