// Stand-in for the IntelliJ Platform's JavaRefactoringSettings: the Java refactorings' options (accessors renamed with their field).
package com.intellij.refactoring;

public class JavaRefactoringSettings {
    /**
     * Held in memory only; the platform's settings service persists it.
     */
    private static final JavaRefactoringSettings INSTANCE = new JavaRefactoringSettings();

    private boolean renameAccessors = true;

    public static JavaRefactoringSettings getInstance() {
        return INSTANCE;
    }

    public boolean isRenameAccessors() {
        return renameAccessors;
    }

    public boolean isToRenameAccessors() {
        return renameAccessors;
    }

    public void setRenameAccessors(boolean renameAccessors) {
        this.renameAccessors = renameAccessors;
    }
}
