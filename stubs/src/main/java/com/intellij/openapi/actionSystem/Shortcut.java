// Stand-in for the IntelliJ Platform's Shortcut.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
    public abstract boolean isKeyboard();
}
