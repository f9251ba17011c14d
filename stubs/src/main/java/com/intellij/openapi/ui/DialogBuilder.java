// Stand-in for the IntelliJ Platform's DialogBuilder: a DialogWrapper put together from a panel and a title.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

public class DialogBuilder {
    private final MyDialogWrapper myDialogWrapper;
    private JComponent myCenterPanel;
    private JComponent myPreferredFocus;

    public DialogBuilder(@Nullable Project project) { myDialogWrapper = new MyDialogWrapper(project); }

    public DialogBuilder() { this((Project) null); }

    public DialogBuilder centerPanel(JComponent panel) { myCenterPanel = panel; return this; }

    public void setCenterPanel(JComponent panel) { myCenterPanel = panel; }

    public DialogBuilder title(String title) { myDialogWrapper.setTitle(title); return this; }

    public void setTitle(String title) { myDialogWrapper.setTitle(title); }

    /**
     * The key is ignored in this stub, while the platform keeps the dialog's size and place under
     * it.
     */
    public DialogBuilder dimensionKey(String dimensionServiceKey) { return this; }

    public DialogBuilder resizable(boolean resizable) { myDialogWrapper.setResizable(resizable); return this; }

    public void setPreferredFocusComponent(JComponent component) { myPreferredFocus = component; }

    public void setOkActionEnabled(boolean enabled) { myDialogWrapper.setOKActionEnabled(enabled); }

    public DialogWrapper getDialogWrapper() { return myDialogWrapper; }

    public int show() {
        myDialogWrapper.init();
        myDialogWrapper.show();
        return myDialogWrapper.getExitCode();
    }

    public boolean showAndGet() { return show() == DialogWrapper.OK_EXIT_CODE; }

    private class MyDialogWrapper extends DialogWrapper {
        MyDialogWrapper(Project project) { super(project); }

        @Override public void init() { super.init(); }

        @Override protected JComponent createCenterPanel() { return myCenterPanel; }

        @Override public JComponent getPreferredFocusedComponent() { return myPreferredFocus; }
    }
}
