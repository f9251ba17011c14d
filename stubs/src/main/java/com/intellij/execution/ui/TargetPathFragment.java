// Stand-in for the IntelliJ Platform's TargetPathFragment: the run target of a configuration; runs here are local only, so it shows that and stores nothing.
package com.intellij.execution.ui;

import javax.swing.JLabel;

public class TargetPathFragment<S> extends SettingsEditorFragment<S, JLabel> {
    public TargetPathFragment() {
        super("targetPath", "Run on", null, new JLabel("Local machine"), (s, c) -> { }, (s, c) -> { }, s -> true);
    }
}
