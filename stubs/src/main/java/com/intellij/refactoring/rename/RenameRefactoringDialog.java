// Stand-in for the IntelliJ Platform's RenameRefactoringDialog: a dialog that asks for an element's new name.
package com.intellij.refactoring.rename;

public interface RenameRefactoringDialog {
    void show();

    void close();

    void performRename(String newName);
}
