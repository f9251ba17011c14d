// Stand-in for the IntelliJ Platform's ActionToolbarPosition.
package com.intellij.openapi.actionSystem;

public enum ActionToolbarPosition {
    TOP, BOTTOM, LEFT, RIGHT
}
