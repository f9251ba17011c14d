// Stand-in for the IntelliJ Platform's TreePopup: a popup that shows a tree of choices.
package com.intellij.openapi.ui.popup;

public interface TreePopup extends JBPopup {
}
