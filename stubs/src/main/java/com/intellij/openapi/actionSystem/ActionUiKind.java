// Stand-in for the IntelliJ Platform's ActionUiKind: what kind of UI an action event comes from.
package com.intellij.openapi.actionSystem;

public interface ActionUiKind {
    ActionUiKind NONE = new ActionUiKind() {
    };
    ActionUiKind TOOLBAR = new ActionUiKind() {
    };
    ActionUiKind POPUP = new ActionUiKind() {
    };
    ActionUiKind MAIN_MENU = new ActionUiKind() {
    };
}
