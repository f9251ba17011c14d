// Stand-in for the IntelliJ Platform's EmptyActionGroup: a group with no actions.
package com.intellij.openapi.actionSystem;

public final class EmptyActionGroup extends DefaultActionGroup {
    public EmptyActionGroup() {
        getTemplatePresentation().setEnabledAndVisible(false);
    }
}
