// Stand-in for the IntelliJ Platform's ComponentWithActions: a component together with its toolbar actions.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public interface ComponentWithActions {
    @Nullable ActionGroup getToolbarActions();

    @Nullable JComponent getSearchFieldComponent();

    @Nullable String getToolbarPlace();

    @Nullable JComponent getToolbarContextComponent();

    JComponent getComponent();

    boolean isContentBuiltIn();

    class Impl implements ComponentWithActions {
        private final ActionGroup myToolbar;
        private final String myToolbarPlace;
        private final JComponent mySearchComponent;
        private final JComponent myToolbarContext;
        private final JComponent myComponent;

        public Impl(ActionGroup toolbar, String toolbarPlace, JComponent searchComponent, JComponent toolbarContext, JComponent component) {
            myToolbar = toolbar;
            myToolbarPlace = toolbarPlace;
            mySearchComponent = searchComponent;
            myToolbarContext = toolbarContext;
            myComponent = component;
        }

        public Impl(JComponent component) { this(null, null, null, null, component); }

        @Override public ActionGroup getToolbarActions() { return myToolbar; }

        @Override public JComponent getSearchFieldComponent() { return mySearchComponent; }

        @Override public String getToolbarPlace() { return myToolbarPlace; }

        @Override public JComponent getToolbarContextComponent() { return myToolbarContext; }

        @Override public JComponent getComponent() { return myComponent; }

        @Override public boolean isContentBuiltIn() { return false; }
    }
}
