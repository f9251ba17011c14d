// Stand-in for the IntelliJ Platform's ContentUI: the component that shows a content manager's contents.
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface ContentUI {
    JComponent getComponent();
}
