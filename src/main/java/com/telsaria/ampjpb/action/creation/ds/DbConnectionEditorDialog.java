/*
 * Dialog for creating or editing a custom database connection, with a store name field above a
 * panel of database properties. The constructor picks or creates the data store, hooks
 * driver-problem updates to database type changes, and calls init, which builds the panel and then
 * fills the fields from the store. Editing the name marks it as changed, and on focus loss, Enter
 * or OK the name may be copied into an empty database name. OK writes the name and properties back
 * into the same store object, which getDataStore returns.
 */
package com.telsaria.ampjpb.action.creation.ds;

import com.google.common.base.Strings;
import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampintellij.ui.StudioMigPanel;
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper;
import com.telsaria.ampjpb.backend.ds.DataSourceLoader;
import com.telsaria.ampjpb.help.JpaHelpConstants;
import com.telsaria.ampjpb.model.CustomDataStore;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.ui.settings.DatabaseDriversConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbConnectionEditorDialog extends HDialogWrapper {
    /**
     * The store being edited; doOKAction sets its name and properties on this same object.
     */
    private final CustomDataStore dataStore;
    private final DbPropertiesEditor dbComponents;
    private JTextField storeNameField;
    /**
     * Set by every change to the name text, including the setText in setValues, and cleared after
     * each updateDbName, so one round of edits copies the name at most once.
     */
    private boolean storeNameChanged;
    private final boolean autofillDbName;

    public DbConnectionEditorDialog(@NotNull Project project) {
        // New connections get autofill on; the two-argument constructor passes null, which the
        // main constructor also treats as on.
        this(project, null, true);
    }

    public DbConnectionEditorDialog(@NotNull Project project, @Nullable CustomDataStore dataStore) {
        this(project, dataStore, null);
    }

    public DbConnectionEditorDialog(@NotNull Project project, @Nullable CustomDataStore dataStore, @Nullable Boolean autofillDbName) {
        super(project);

        this.autofillDbName = autofillDbName == null ? true : autofillDbName;

        if (dataStore == null) {
            // A new store defaults to PostgreSQL with a random UUID string as its id, and the
            // duplicate-name check uses that id to tell it apart from saved stores.
            this.dataStore = new CustomDataStore(project, DbType.POSTGRES, UUID.randomUUID().toString());
        } else {
            this.dataStore = dataStore;
        }

        dbComponents = new DbPropertiesEditor(project);
        dbComponents.addDbTypeListener(dbType -> {
            DbDriverProblemPanel dbDriverProblemPanel = dbComponents.dbDriverProblemPanel;
            // The problem panel's height is read before its state is updated, so that when the
            // update hides it the dialog can shrink by exactly that height.
            int extraHeight = dbDriverProblemPanel.getHeight();

            dbDriverProblemPanel.updatePanelState(dbType);
            // trick: collapse dialog size when error message panel hides
            if (!dbDriverProblemPanel.isVisible()) {
                changeDialogHeight(extraHeight);
            }
        });

        // Runs after dbComponents exists, because init fills both the name field and the database
        // editor.
        init();
    }

    @Nullable
    protected String getConfigurableName() {
        return DatabaseDriversConfigurable.Companion.getDISPLAY_NAME();
    }

    private JPanel getRdbmsLayout() {
        JPanel rdbmsLayout = new StudioMigPanel(new LC().insets("0px").hideMode(3));

        JPanel dbComponentsPanel = dbComponents.getMainPanel();
        dbComponentsPanel.setBorder(IdeBorderFactory.createTitledBorder(ToolWindowResourceBundle.message("DataSourceEditor.databaseProperties"),
                false, JBUI.insetsTop(JBUI.scale(4))));

        rdbmsLayout.add(dbComponentsPanel, new CC().spanX().growX().width("100%"));

        return rdbmsLayout;
    }

    @Override
    protected void init() {
        // setValues reads storeNameField, which createCenterPanel creates, so it runs after
        // super.init.
        super.init();
        setValues();

        setTitle(ToolWindowResourceBundle.message("DataSourceEditor.caption"));
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel centerPanel = new StudioMigPanel();

        centerPanel.setPreferredSize(new Dimension(600, -1));

        final JLabel storeNameLab = new JBLabel(ToolWindowResourceBundle.message("DataStoreEditor.name"));
        centerPanel.add(storeNameLab, new CC().gapLeft("3px"));

        storeNameField = new JBTextField();
        storeNameField.getDocument().addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(@NotNull DocumentEvent e) {
                storeNameChanged = true;
            }
        });

        storeNameField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                updateDbName();
            }
        });

        // Pressing Enter in the name field triggers the same autofill as leaving it.
        storeNameField.addActionListener(e -> updateDbName());
        centerPanel.add(storeNameField, new CC().growX().width("100%").wrap());

        JPanel rdbmsLayout = getRdbmsLayout();
        centerPanel.add(rdbmsLayout, new CC().spanX().growX().width("100%"));

        return centerPanel;
    }

    private void updateDbName() {
        String name = storeNameField.getText();
        // Copies the name only when it changed since the last call, the database name is still
        // empty and autofill is on; e.g. typing Orders for a store with no database name makes
        // Orders the database name.
        if (storeNameChanged && dbComponents != null && Strings.isNullOrEmpty(dbComponents.getDbName()) && autofillDbName) {
            dbComponents.setDbName(name);
        }

        // Cleared even when nothing was copied, so a later focus loss without new edits does
        // nothing.
        storeNameChanged = false;
    }

    private void setValues() {
        storeNameField.setText(dataStore.getName());

        dbComponents.setValues(dataStore.getDbProperties());
    }

    @Override
    protected void doOKAction() {
        // return instead of close
        if (!getOKAction().isEnabled()) {
            return;
        }

        // The name is saved and autofill applied before createDbProperties reads the editor, so an
        // autofilled database name is part of the stored properties.
        dataStore.setName(storeNameField.getText());
        updateDbName();
        dataStore.setDbProperties(dbComponents.createDbProperties());

        close(OK_EXIT_CODE);
    }

    @NotNull
    public CustomDataStore getDataStore() {
        return dataStore;
    }

    @Nullable
    @Override
    protected ValidationInfo doValidate() {
        String dataStoreName = storeNameField.getText();
        if (Strings.isNullOrEmpty(dataStoreName)) {
            return new ValidationInfo(ToolWindowResourceBundle.message("DataStoreEditor.nameEmpty"), storeNameField);
        }

        // A store with the same name counts as a duplicate unless it is this very store, matched
        // by id; a same-named store that is not a CustomDataStore always counts.
        boolean duplicateDbConnectionName = StreamEx.of(DataSourceLoader.getInstance(project).getCustomDataStores())
                .anyMatch(ds -> Objects.equals(ds.getName(), dataStoreName) && (!(ds instanceof CustomDataStore) || !Objects.equals(ds.getId(), dataStore.getId())));
        if (duplicateDbConnectionName) {
            return new ValidationInfo(ToolWindowResourceBundle.message("duplicate.db.connection.name", dataStoreName), storeNameField);
        }

        // The database properties are checked only after the name passes both checks.
        return dbComponents.validate();
    }

    @NonNls
    @Nullable
    @Override
    protected String getHelpId() {
        return JpaHelpConstants.PluginDoc.DatabaseConnection;
    }
}
