// Stand-in for the IntelliJ Platform's ActionMenuItem: a menu item of an action popup menu.
package com.intellij.openapi.actionSystem.impl;

import javax.swing.JMenuItem;

public class ActionMenuItem extends JMenuItem {
    public ActionMenuItem(String text) {
        super(text);
    }
}
