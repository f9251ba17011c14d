// Stand-in for the IntelliJ Platform's ModuleClasspathCombo: a combo box choosing the module whose class path a run uses.
package com.intellij.execution.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import java.awt.Component;

public class ModuleClasspathCombo extends JComboBox<Module> {
    public ModuleClasspathCombo() {
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(list, value instanceof Module m ? m.getName() : "<no module>", index, selected, focus);
            }
        });
    }

    /** Offers the project's modules (and no module), selecting the given one. */
    public void reset(@NotNull Project project, @Nullable Module selected) {
        removeAllItems();
        addItem(null);
        for (Module module : ModuleManager.getInstance(project).getModules()) addItem(module);
        setSelectedItem(selected);
    }

    public @Nullable Module getSelectedModule() { return (Module) getSelectedItem(); }
}
