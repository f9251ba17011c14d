// Stand-in for the IntelliJ Platform's CommonProblemDescriptor: a problem's message and fixes.
package com.intellij.codeInspection;

public interface CommonProblemDescriptor {
    String getDescriptionTemplate();

    QuickFix<?>[] getFixes();
}
