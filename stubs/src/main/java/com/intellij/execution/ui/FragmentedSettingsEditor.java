// Stand-in for the IntelliJ Platform's FragmentedSettingsEditor: a run configuration editor made of fragments, laid out one under another.
package com.intellij.execution.ui;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import org.jetbrains.annotations.NotNull;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FragmentedSettingsEditor<Settings> extends SettingsEditor<Settings> {
    private List<SettingsEditorFragment<Settings, ?>> myFragments;

    protected FragmentedSettingsEditor() {}

    /** An editor for those settings; the fragments are reset from the settings given to resetFrom. */
    protected FragmentedSettingsEditor(Settings settings) {}

    protected abstract Collection<SettingsEditorFragment<Settings, ?>> createFragments();

    protected final List<SettingsEditorFragment<Settings, ?>> getFragments() {
        if (myFragments == null) myFragments = new ArrayList<>(createFragments());
        return myFragments;
    }

    @Override
    protected void resetEditorFrom(@NotNull Settings s) {
        for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) fragment.resetFrom(s);
    }

    @Override
    protected void applyEditorTo(@NotNull Settings s) throws ConfigurationException {
        for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) fragment.applyTo(s);
    }

    @Override
    protected @NotNull JComponent createEditor() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        JPanel tags = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // Every fragment is shown here, including those that can be hidden or whose initial
        // selection test fails. The platform hides those until they are chosen from its options
        // menu.
        for (SettingsEditorFragment<Settings, ?> fragment : getFragments()) {
            if (fragment.isTag()) {
                tags.add(fragment.getComponent());
                continue;
            }
            JPanel row = new JPanel(new BorderLayout(8, 0));
            if (fragment.getName() != null) row.add(new JLabel(fragment.getName()), BorderLayout.WEST);
            row.add(fragment.getComponent(), BorderLayout.CENTER);
            panel.add(row);
        }
        if (tags.getComponentCount() > 0) panel.add(tags);
        return panel;
    }
}
