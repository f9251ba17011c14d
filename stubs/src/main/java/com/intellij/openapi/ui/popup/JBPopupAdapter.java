// Stand-in for the IntelliJ Platform's JBPopupAdapter: an empty JBPopupListener to extend.
package com.intellij.openapi.ui.popup;

public abstract class JBPopupAdapter implements JBPopupListener {
}
