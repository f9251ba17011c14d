// Stand-in for the IntelliJ Platform's PomTarget: something a PSI element can stand for (a declaration outside PSI).
package com.intellij.pom;

public interface PomTarget extends Navigatable {
    boolean isValid();
}
