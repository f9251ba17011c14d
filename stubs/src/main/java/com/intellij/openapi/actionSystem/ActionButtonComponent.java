// Stand-in for the IntelliJ Platform's ActionButtonComponent: a button showing an action.
package com.intellij.openapi.actionSystem;

public interface ActionButtonComponent {
    int NORMAL = 0;
    int POPPED = 1;
    int PUSHED = -1;
    int SELECTED = 2;

    int getPopState();
}
