// Stand-in for the IntelliJ Platform's EnvironmentVariablesDialog: a table of environment variables written back to its field on OK.
package com.intellij.execution.configuration;

import com.intellij.execution.util.EnvironmentVariable;
import com.intellij.execution.util.ListTableWithButtons;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.util.ui.ListTableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EnvironmentVariablesDialog extends DialogWrapper {
    private final EnvironmentVariablesTextFieldWithBrowseButton myParent;
    private final JCheckBox myIncludeSystemVars = new JCheckBox("Include system environment variables");
    private MyEnvVariablesTable myTable;

    public EnvironmentVariablesDialog(@NotNull EnvironmentVariablesTextFieldWithBrowseButton parent) {
        super(parent, true);
        myParent = parent;
        setTitle("Environment Variables");
        myIncludeSystemVars.setSelected(parent.isPassParentEnvs());
        init();
    }

    protected @NotNull MyEnvVariablesTable createEnvVariablesTable(@NotNull List<EnvironmentVariable> variables, boolean userList) {
        return new MyEnvVariablesTable(variables, userList);
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        // Lists only the field's own variables, while the platform's dialog also shows the system
        // variables in a separate read-only table.
        List<EnvironmentVariable> variables = new ArrayList<>();
        myParent.getEnvs().forEach((k, v) -> variables.add(new EnvironmentVariable(k, v, false)));
        myTable = createEnvVariablesTable(variables, true);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(myTable.getComponent(), BorderLayout.CENTER);
        panel.add(myIncludeSystemVars, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    protected void doOKAction() {
        myTable.stopEditing();
        Map<String, String> envs = new LinkedHashMap<>();
        for (EnvironmentVariable variable : myTable.getTableView().getItems()) {
            if (variable.getName() != null && !variable.getName().isBlank()) envs.put(variable.getName().trim(), variable.getValue() == null ? "" : variable.getValue());
        }
        myParent.setEnvs(envs);
        myParent.setPassParentEnvs(myIncludeSystemVars.isSelected());
        super.doOKAction();
    }

    /** The table of variables: name and value columns; predefined ones can't be edited or removed. */
    protected static class MyEnvVariablesTable extends ListTableWithButtons<EnvironmentVariable> {
        private final boolean myUserList;

        public MyEnvVariablesTable(@NotNull List<EnvironmentVariable> variables, boolean userList) {
            myUserList = userList;
            setValues(variables);
        }

        @Override
        protected ListTableModel<EnvironmentVariable> createListModel() { return new ListTableModel<>(new MyNameColumnInfo(), new MyValueColumnInfo()); }

        @Override protected EnvironmentVariable createElement() { return new EnvironmentVariable("", "", false); }

        @Override
        protected boolean isEmpty(EnvironmentVariable element) {
            return (element.getName() == null || element.getName().isEmpty()) && (element.getValue() == null || element.getValue().isEmpty());
        }

        @Override
        protected EnvironmentVariable cloneElement(EnvironmentVariable variable) {
            return new EnvironmentVariable(variable.getName(), variable.getValue(), variable.getIsPredefined());
        }

        @Override protected boolean canDeleteElement(EnvironmentVariable selection) { return myUserList && !selection.getIsPredefined(); }

        public static class MyNameColumnInfo extends ElementsColumnInfoBase<EnvironmentVariable> {
            public MyNameColumnInfo() { super("Name"); }

            @Override public @Nullable String valueOf(EnvironmentVariable item) { return item.getName(); }

            @Override public boolean isCellEditable(EnvironmentVariable item) { return !item.getIsPredefined(); }

            @Override public void setValue(EnvironmentVariable item, String value) { item.setName(value); }

            @Override protected @Nullable String getDescription(EnvironmentVariable element) { return element.getName(); }
        }

        public static class MyValueColumnInfo extends ElementsColumnInfoBase<EnvironmentVariable> {
            public MyValueColumnInfo() { super("Value"); }

            @Override public @Nullable String valueOf(EnvironmentVariable item) { return item.getValue(); }

            @Override public boolean isCellEditable(EnvironmentVariable item) { return !item.getIsPredefined(); }

            @Override public void setValue(EnvironmentVariable item, String value) { item.setValue(value); }

            @Override protected @Nullable String getDescription(EnvironmentVariable element) { return element.getValue(); }
        }
    }
}
