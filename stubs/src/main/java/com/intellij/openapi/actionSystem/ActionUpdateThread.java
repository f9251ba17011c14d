// Stand-in for the IntelliJ Platform's ActionUpdateThread.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread {
    BGT, EDT
}
