// Stand-in for the IntelliJ Platform's DataSourceManagerDialog: a Swing dialog where the user adds, edits and removes data sources.
package com.intellij.database.view.ui;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.dataSource.DatabaseDriverManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.LoaderContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataSourceManagerDialog {
    private final DbPsiFacade facade;
    private final DefaultListModel<LocalDataSource> listModel = new DefaultListModel<>();
    private final JList<LocalDataSource> list = new JList<>(listModel);
    private final Map<LocalDataSource, Draft> drafts = new HashMap<>();
    private final List<LocalDataSource> removed = new ArrayList<>();
    private final JTextField name = new JTextField(30), url = new JTextField(30), user = new JTextField(30);
    private final JPasswordField password = new JPasswordField(30);
    private final JCheckBox keepPassword = new JCheckBox("Keep the password");
    private final JComboBox<String> driver = new JComboBox<>();
    private final JLabel status = new JLabel(" ");
    private @Nullable LocalDataSource shown;

    /** What the user typed for one data source, applied on OK. */
    private static final class Draft {
        String name, url, user, driverClass, password;
        boolean keepPassword;
    }

    private DataSourceManagerDialog(DbPsiFacade facade) {
        this.facade = facade;
    }

    /** Shows the dialog with {@code selection} (a data source or its element, possibly new) selected; runs {@code onClose} after. */
    public static void showDialog(@NotNull DbPsiFacade facade, @Nullable Object selection, @Nullable Runnable onClose) {
        if (!GraphicsEnvironment.isHeadless()) new DataSourceManagerDialog(facade).show(selection);
        if (onClose != null) onClose.run();
    }

    private void show(@Nullable Object selection) {
        for (LocalDataSource ds : DataSourceStorage.getProjectStorage(facade.getProject()).getDataSources()) listModel.addElement(ds);
        LocalDataSource selected = selection instanceof DbDataSource && ((DbDataSource) selection).getDelegate() instanceof LocalDataSource
                ? (LocalDataSource) ((DbDataSource) selection).getDelegate()
                : selection instanceof LocalDataSource ? (LocalDataSource) selection : null;
        if (selected != null && !listModel.contains(selected)) listModel.addElement(selected);
        for (DatabaseDriver d : DatabaseDriverManager.getInstance().getDrivers()) driver.addItem(d.getDriverClass());
        driver.setEditable(true);

        JDialog dialog = new JDialog((java.awt.Frame) null, "Data Sources", true);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean sel, boolean focus) {
                Draft draft = drafts.get(value);
                String text = draft != null ? draft.name : ((LocalDataSource) value).getName();
                return super.getListCellRendererComponent(l, text.isEmpty() ? "(no name)" : text, index, sel, focus);
            }
        });
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) showDataSource(list.getSelectedValue());
        });
        JButton add = new JButton("+"), remove = new JButton("-");
        add.addActionListener(e -> {
            List<DatabaseDriver> drivers = DatabaseDriverManager.getInstance().getDrivers();
            LocalDataSource ds = drivers.isEmpty() ? new LocalDataSource(null, null) : drivers.get(0).createDataSource(null);
            listModel.addElement(ds);
            list.setSelectedValue(ds, true);
        });
        remove.addActionListener(e -> {
            LocalDataSource ds = list.getSelectedValue();
            if (ds == null) return;
            shown = null;
            drafts.remove(ds);
            removed.add(ds);
            listModel.removeElement(ds);
        });
        JPanel left = new JPanel(new BorderLayout());
        left.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttons.add(add);
        buttons.add(remove);
        left.add(buttons, BorderLayout.NORTH);

        JPanel form = new JPanel(new GridBagLayout());
        String[] labels = {"Name:", "Driver class:", "URL:", "User:", "Password:"};
        JComponent[] fields = {name, driver, url, user, password};
        for (int i = 0; i < labels.length; i++) {
            form.add(new JLabel(labels[i]), constraints(0, i, 0));
            form.add(fields[i], constraints(1, i, 1));
        }
        form.add(keepPassword, constraints(1, labels.length, 1));
        JButton test = new JButton("Test Connection");
        test.addActionListener(e -> testConnection());
        form.add(test, constraints(1, labels.length + 1, 0));
        form.add(status, constraints(1, labels.length + 2, 1));

        JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            apply();
            dialog.dispose();
        });
        cancel.addActionListener(e -> dialog.dispose());
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(ok);
        south.add(cancel);

        dialog.getContentPane().add(left, BorderLayout.WEST);
        dialog.getContentPane().add(form, BorderLayout.CENTER);
        dialog.getContentPane().add(south, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        list.setSelectedValue(selected != null ? selected : listModel.isEmpty() ? null : listModel.get(0), true);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    private static GridBagConstraints constraints(int x, int y, double weight) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.weightx = weight;
        c.fill = weight > 0 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 4, 2, 4);
        return c;
    }

    private Draft draft(LocalDataSource ds) {
        return drafts.computeIfAbsent(ds, d -> {
            Draft draft = new Draft();
            draft.name = d.getName();
            draft.url = d.getUrl();
            draft.user = d.getUsername();
            draft.driverClass = d.getDriverClass();
            var stored = DatabaseCredentials.getInstance().loadPassword(d);
            draft.password = stored == null ? null : stored.toString();
            draft.keepPassword = d.getPasswordStorage() == LocalDataSource.Storage.PERSIST;
            return draft;
        });
    }

    private void keepShown() {
        if (shown == null) return;
        Draft draft = draft(shown);
        draft.name = name.getText().trim();
        draft.url = url.getText().trim();
        draft.user = user.getText().trim();
        draft.driverClass = (String) driver.getSelectedItem();
        draft.password = new String(password.getPassword());
        draft.keepPassword = keepPassword.isSelected();
    }

    private void showDataSource(@Nullable LocalDataSource ds) {
        keepShown();
        shown = ds;
        Draft draft = ds == null ? new Draft() : draft(ds);
        name.setText(draft.name);
        url.setText(draft.url);
        user.setText(draft.user);
        driver.setSelectedItem(draft.driverClass);
        password.setText(draft.password);
        keepPassword.setSelected(draft.keepPassword);
        status.setText(" ");
        list.repaint();
    }

    private void testConnection() {
        keepShown();
        if (shown == null) return;
        Draft draft = draft(shown);
        LocalDataSource probe = new LocalDataSource(draft.name, null);
        probe.setUrl(draft.url);
        probe.setUsername(draft.user);
        probe.setDriverClass(draft.driverClass);
        status.setText("Connecting...");
        AsyncUtil.getPoolExecutor().execute(() -> {
            String text;
            try (Connection connection = DataSourceUtil.connect(probe, draft.password)) {
                DatabaseMetaData md = connection.getMetaData();
                text = "Connected: " + md.getDatabaseProductName() + " " + md.getDatabaseProductVersion();
            }
            catch (Exception e) {
                text = "Failed: " + e.getMessage();
            }
            String result = text;
            SwingUtilities.invokeLater(() -> status.setText(result));
        });
    }

    private void apply() {
        keepShown();
        DataSourceStorage storage = DataSourceStorage.getProjectStorage(facade.getProject());
        for (LocalDataSource ds : removed) {
            storage.removeDataSource(ds);
            DatabaseCredentials.getInstance().storePassword(ds, null);
        }
        for (Map.Entry<LocalDataSource, Draft> entry : drafts.entrySet()) {
            LocalDataSource ds = entry.getKey();
            Draft draft = entry.getValue();
            ds.setName(draft.name == null ? "" : draft.name);
            ds.setUrl(draft.url);
            ds.setUsername(draft.user);
            ds.setDriverClass(draft.driverClass);
            ds.setPasswordStorage(draft.keepPassword ? LocalDataSource.Storage.PERSIST : LocalDataSource.Storage.SESSION);
            DatabaseCredentials.getInstance().storePassword(ds, draft.password == null || draft.password.isEmpty() ? null : draft.password);
            storage.updateDataSource(ds);
            DataSourceUtil.performManualSyncTask(LoaderContext.selectGeneralTask(facade.getProject(), ds));
        }
    }
}
