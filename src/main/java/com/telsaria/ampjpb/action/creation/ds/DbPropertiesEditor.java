/*
 * Builds and drives a Swing form for choosing a database type and entering its connection
 * settings, turning them into a DbProperties object and back. create() lays out the widgets and
 * registers DbTypeChangeListener before filling the type combo. From then on each type selection
 * resets host, user, password, parameters and the default database name, then notifies the
 * listeners added with addDbTypeListener. setValues loads an existing DbProperties into the
 * fields, while createDbProperties and validate read the fields back. TestConnectionTask opens a
 * connection in a background task, downloading a missing driver once and retrying. Programmatic
 * database-name changes go through doSystemDbNameChange, so only user edits set
 * dbNameChangedByUser.
 */
package com.telsaria.ampjpb.action.creation.ds;

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle;
import com.telsaria.ampintellij.ui.DocumentAdapter;
import com.telsaria.ampintellij.ui.StudioMigPanel;
import com.telsaria.ampjpb.db.ddl.DbUtils;
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager;
import com.telsaria.ampjpb.dbdrivers.DbDriversManager;
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog;
import com.telsaria.ampjpb.model.dbprop.Db2DbProperties;
import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbprop.H2DbProperties;
import com.telsaria.ampjpb.model.dbprop.HsqlFileDbProperties;
import com.telsaria.ampjpb.model.dbprop.MssqlDbProperties;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.telsaria.ampjpb.model.dbtype.MssqlJtdsType;
import com.telsaria.ampjpb.model.dbtype.MssqlType;
import com.telsaria.ampjpb.model.dbtype.OracleType;
import com.telsaria.ampjpb.msg.DbDriversBundle;
import com.telsaria.ampjpb.util.JpbUiUtil;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.components.JBCheckBox;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.SmartList;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.telsaria.ampintellij.msg.ToolWindowResourceBundle.message;
import static com.telsaria.ampintellij.ui.SSwingUtilKt.getSelectedItemTyped;
import static com.telsaria.ampintellij.ui.SSwingUtilKt.setSelectedItemTyped;
import static com.telsaria.ampjpb.backend.util.JpbXmlUtil.unescape;
import static com.telsaria.ampjpb.db.ddl.DbUtils.openConnection;
import static com.intellij.openapi.util.text.StringUtil.isEmptyOrSpaces;
import static com.intellij.openapi.util.text.StringUtil.notNullize;
import static com.intellij.openapi.util.text.StringUtil.startsWithIgnoreCase;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.requireNonNull;

/**
 * Панель для ввода свойств БД
 */
public class DbPropertiesEditor {
    public static final Pattern HSQL_DB_HOST = Pattern.compile("^localhost(:(\\d+))?$");//пропускаем порты
    /**
     * Matches one or more ASCII letters, digits, underscores or '#' characters.
     */
    public static final Pattern ORACLE_USER = Pattern.compile("[a-zA-Z_0-9#]+");
    /**
     * Name of the connection parameter that DbTypeChangeListener adds with value "true" to
     * MssqlDbProperties when needToAddTrustServerCertificateParam returns true.
     */
    public static final String trustServerCertificateParamName = "trustServerCertificate";
    private JPanel mainPanel;
    private ComboBox<DbType> typeCombo;
    private JBLabel urlPrefixLab;
    private JBTextField hostField;
    private JBTextField nameField;
    private JBLabel connectionParamsLabel;
    private DbParamsField connectionParamsField;
    private JBTextField userField;
    private JBPasswordField passwField;
    private JBCheckBox showPasswordField;
    /**
     * Чекбокс "Windows-аутентификация"
     */
    private JBCheckBox integratedSecurityField;
    /**
     * Passed to DbParamsField, to DbDriverProblemPanel and to every TestConnectionTask started
     * from this form.
     */
    private final Project project;
    /**
     * Показывать инструкцию по Windows-аутентификации при выборе чекбокса
     */
    private boolean showDbmsWarning;
    private JLabel dbUserLab;
    private JPanel userLayout;

    /**
     * Called in registration order at the end of each selection handled by DbTypeChangeListener,
     * after all fields have been reset.
     */
    private final List<Consumer<DbType>> dbTypeListeners;

    /**
     * Флаг, установленный сразу после изменения имени БД пользователем в текстовом поле
     */
    private boolean dbNameChangedByUser = false;

    /**
     * Флаг, установленный в то время, когда изменяется текст поля имени БД не пользователем
     * (перезапись имени базы при смене драйвера и пр.).
     *
     * @see #doSystemDbNameChange(Runnable)
     */
    private boolean dbNameSystemChangeInProgress = false;
    /**
     * Shared with each TestConnectionTask started by the connection button, which refreshes it
     * after every connection attempt.
     */
    protected DbDriverProblemPanel dbDriverProblemPanel;

    /**
     * Лэйбл (слеш)
     */
    private JBLabel hostSeparatorLab;
    /**
     * Layout для контролов hostname + db name
     */
    private StudioMigPanel dbHostDbNameLayout;
    /**
     * Holds the connection-parameters label and field; updateOnlyJdbcFieldDbTypeFields detaches
     * them and re-attaches them.
     */
    private StudioMigPanel dbConnectionParamsLayout;

    /**
     * The listener list must exist before create() runs, because create() fills the type combo and
     * the resulting selection event loops over dbTypeListeners.
     */
    public DbPropertiesEditor(@Nullable Project project) {
        this.project = project;

        dbTypeListeners = new SmartList<>();

        create();
    }

    /**
     * Builds every widget and stores it in the fields, so calling it again replaces mainPanel and
     * all field references. The combo renderer labels MssqlType values from the bundle, giving
     * MssqlJtdsType its own text, and labels other types by toString, each with its type icon.
     */
    public void create() {
        // hideMode(2) makes hidden components take no space, so hiding integratedSecurityField or
        // the user row collapses the grid instead of leaving gaps.
        mainPanel = new StudioMigPanel(new LC()
                .insets("0px")
                .hideMode(2));

        JLabel dbTypeLab = new JBLabel(message("ProjectPropertiesPage.dbType"));
        typeCombo = new ComboBox<>();
        typeCombo.setRenderer(SimpleListCellRenderer.create(
                (label, value, index) -> {
                    if (value == null) return;

                    if (value instanceof MssqlType)
                        label.setText(value instanceof MssqlJtdsType ?
                                DbDriversBundle.message("microsoft.sql.server.jtds")
                                : DbDriversBundle.message("microsoft.sql.server"));
                    else
                        label.setText(value.toString());

                    label.setIcon(JpbUiUtil.getDbTypeIcon(value));
                }));

        JButton connectionBtn = new JButton(message("ProjectPropertiesPage.connection"));
        connectionBtn.addActionListener(new TestConnectionListener());

        JPanel dbTypeLayout = new StudioMigPanel();
        dbTypeLayout.add(typeCombo);

        mainPanel.add(dbTypeLab);
        mainPanel.add(dbTypeLayout, new CC().wrap());

        JPanel dbUrlLabPanel = new StudioMigPanel(new LC().insets("4px", "0px", "0px", "0px"));
        mainPanel.add(dbUrlLabPanel, new CC().alignY("top"));
        dbUrlLabPanel.add(new JBLabel(message("ProjectPropertiesPage.dbUrl")));

        JPanel dbUrlLayout = new StudioMigPanel(new LC()
                .wrapAfter(1)
                .insets("0px", "0px", "4px", "0px")
                .hideMode(2));
        mainPanel.add(dbUrlLayout, new CC().wrap().growX().width("100%").alignY("top"));

        JPanel dbLayout = new JPanel(new BorderLayout());
        dbLayout.add(createPrefixDbUrlLayout(), BorderLayout.CENTER);
        dbUrlLayout.add(dbLayout, new CC().growX().width("100%"));

        // Both listeners run on every toggle, including programmatic ones. showDbmsWarning is
        // false before the first setValues and during each setValues, which keeps the second
        // listener from showing a dialog in those cases.
        integratedSecurityField = new JBCheckBox(message("ProjectPropertiesPage.integratedSecurity"));
        integratedSecurityField.addItemListener(e -> updateUserLayout());
        integratedSecurityField.addItemListener(e -> showIntegratedSecurityInstructionsIfNeeded());
        dbUrlLayout.add(integratedSecurityField);

        dbUserLab = new JBLabel(message("ProjectPropertiesPage.dbUser"));
        mainPanel.add(dbUserLab);

        userLayout = new StudioMigPanel(new LC().insets("0px"));
        mainPanel.add(userLayout, new CC().wrap().growX().width("100%"));
        mainPanel.add(new JBLabel());
        mainPanel.add(connectionBtn, new CC().wrap());

        userField = new JBTextField();
        userLayout.add(userField, new CC().growX().width("100%"));

        JLabel dbPasswField = new JBLabel(message("ProjectPropertiesPage.dbPassword"));
        userLayout.add(dbPasswField);

        passwField = new JBPasswordField();
        userLayout.add(passwField, new CC().growX().width("100%"));

        showPasswordField = new JBCheckBox(message("ProjectPropertiesPage.dbPassword.showCheckBox"));
        userLayout.add(showPasswordField, new CC().growX().width("20%"));

        // The password field's own echo character is handed to the helper together with the
        // checkbox, so the helper knows the masking character of this field.
        char passwFieldEchoChar = passwField.getEchoChar();
        JpbUiUtil.addShowPasswordActionListener(passwField, showPasswordField, passwFieldEchoChar);

        dbDriverProblemPanel = new DbDriverProblemPanel(project);

        mainPanel.add(dbDriverProblemPanel, new CC()
                .wrap()
                .spanX()
                .width("100%"));

        // The listener is registered before any item is added. Adding the first item to an empty
        // combo selects it, so the listener immediately initialises every field for the first type
        // from DbType.allTypes(true).
        typeCombo.addItemListener(new DbTypeChangeListener());
        StreamEx.of(DbType.allTypes(true)).forEachOrdered(typeCombo::addItem);
    }

    /**
     * Shows the instruction dialog only when showDbmsWarning is on, the checkbox is ticked and no
     * matching dll is found. invokeLater lets the current item event finish before the modal
     * message opens.
     */
    private void showIntegratedSecurityInstructionsIfNeeded() {
        if (showDbmsWarning) {
            if (integratedSecurityField.isSelected() && !isNativeDllLibraryDownloaded()) {
                ApplicationManager.getApplication().invokeLater(() -> {
                    Messages.showInfoMessage(ToolWindowResourceBundle.message("ProjectPropertiesPage.integratedSecurityInstruction",
                                    DiffGeneratorErrorDialog.getMssqlAuthLibUrl(),
                                    DbUtils.NATIVE_LIBS_ROOT),
                            ToolWindowResourceBundle.message("ProjectPropertiesPage.integratedSecurity"));
                });
            }
        }
    }

    /**
     * @return загружена ли в проект dll библиотека для аутентификации Windows в MSSQL
     */
    private boolean isNativeDllLibraryDownloaded() {
        // Walks NATIVE_LIBS_ROOT up to six directory levels deep, looking for a file whose name
        // contains "mssql" and "auth" in any case and ends with lower-case ".dll". For example
        // "MSSQL-Auth-x64.dll" qualifies but "mssql-auth.DLL" does not. A non-Windows system, a
        // missing root or an IOException all give false.
        if (!SystemInfo.isWindows) {
            return false;
        }
        if (!DbUtils.NATIVE_LIBS_ROOT.exists()) {
            return false;
        }
        try {
            return Files.find(DbUtils.NATIVE_LIBS_ROOT.toPath(), 6, (path, basicFileAttributes) -> {
                String fileName = path.getFileName().toString();
                return StringUtil.containsIgnoreCase(fileName, "mssql")
                        && StringUtil.containsIgnoreCase(fileName, "auth")
                        && fileName.endsWith(".dll");
            }).findFirst().isPresent();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hides the user/password row and its label only when the checkbox is ticked and the selected
     * type is DbType.MSSQL itself. Otherwise it shows them and fills a blank user with "sa", so
     * unticking the box leaves a non-empty user for validate.
     */
    private void updateUserLayout() {
        DbType selectedItemTyped = getSelectedItemTyped(typeCombo);
        boolean integratedSecurity = integratedSecurityField.isSelected() && selectedItemTyped == DbType.MSSQL;
        userLayout.setVisible(!integratedSecurity);
        dbUserLab.setVisible(!integratedSecurity);

        // установить дефолтное значение для пользователя после чекбокса
        if (!integratedSecurity && StringUtils.isBlank(userField.getText())) {
            userField.setText("sa");
        }
    }

    @NotNull
    private JPanel createPrefixDbUrlLayout() {
        JPanel prefixUrlLayout = new StudioMigPanel(new LC()
                .wrapAfter(1)
                .insets("0px"));

        dbHostDbNameLayout = new StudioMigPanel(new LC().insets("0px"));
        prefixUrlLayout.add(dbHostDbNameLayout, new CC().growX().width("100%"));

        // This initial prefix is replaced by DbTypeChangeListener on the first selection made in
        // create().
        urlPrefixLab = new JBLabel("jdbc:hsqldb:hsql://");
        dbHostDbNameLayout.add(urlPrefixLab);

        hostField = new JBTextField();
        dbHostDbNameLayout.add(hostField, new CC().growX().width("100%"));

        hostSeparatorLab = new JBLabel("/");
        dbHostDbNameLayout.add(hostSeparatorLab);

        nameField = new JBTextField();
        // Every document change not wrapped in doSystemDbNameChange marks the name as user-edited.
        // Nothing in this class clears the flag, so one keystroke keeps it true for the rest of
        // the form's life.
        nameField.getDocument().addDocumentListener((DocumentAdapter) e -> {
            if (!dbNameSystemChangeInProgress) {
                dbNameChangedByUser = true;
            }
        });
        dbHostDbNameLayout.add(nameField, new CC().growX().width("100%"));

        dbConnectionParamsLayout = new StudioMigPanel(new LC().insets("0px"));
        prefixUrlLayout.add(dbConnectionParamsLayout, new CC().growX().width("100%"));

        connectionParamsLabel = new JBLabel(message("ProjectPropertiesPage.dbConnectionParams"));
        dbConnectionParamsLayout.add(connectionParamsLabel);

        connectionParamsField = new DbParamsField(project);
        dbConnectionParamsLayout.add(connectionParamsField, new CC().growX().width("100%"));

        return prefixUrlLayout;
    }

    /**
     * Runs the change with dbNameSystemChangeInProgress set and clears the flag in finally. The
     * nameField listener therefore ignores text set here, and the flag is reset even if the
     * runnable throws.
     */
    public void doSystemDbNameChange(@NotNull Runnable runnable) {
        dbNameSystemChangeInProgress = true;
        try {
            runnable.run();
        } finally {
            dbNameSystemChangeInProgress = false;
        }
    }

    public boolean isDbNameChangedByUser() {
        return dbNameChangedByUser;
    }

    /**
     * Loads a stored configuration and also rewrites the argument's URL with its unescaped form.
     * The type is selected first because DbTypeChangeListener overwrites host, user, password,
     * parameters, name and checkbox with defaults; the lines after it put the stored values back.
     */
    public void setValues(@NotNull DbProperties dbProperties) {
        // Turned off so that ticking integratedSecurityField below opens no instruction dialog.
        // The finally block turns it back on, which arms the dialog for later clicks by the user.
        showDbmsWarning = false;
        try {
            DbType dbType = dbProperties.getType();
            // JComboBox fires no item event when the already selected item is selected again.
            // Clearing the selection first makes DbTypeChangeListener run and reset the fields;
            // the DESELECTED event caused by the null is ignored by that listener.
            if (typeCombo.getSelectedItem() == dbType) {
                typeCombo.setSelectedItem(null);
            }
            setSelectedItemTyped(typeCombo, dbType);
            hostField.setText(dbProperties.getHost());
            dbProperties.setUrl(unescape(dbProperties.getUrl()));

            //hsql HSQL_FILE, H2 and DB2 имеют свои особенности в построении url, поэтому достаем название бд из url
            String dbName = dbProperties instanceof HsqlFileDbProperties ||
                    dbProperties instanceof H2DbProperties ||
                    dbProperties instanceof Db2DbProperties ?
                    dbProperties.getUrl()
                            .replace(requireNonNull(dbProperties.getUrlPrefix()), "")
                    : dbProperties.getDatabaseName();
            // For the HSQL_FILE, H2 and DB2 property classes, nameField receives the URL minus its
            // prefix. For example, a URL equal to the prefix plus "file:~/h2/demo" yields
            // "file:~/h2/demo", which createDbProperties later appends back to the prefix. Other
            // classes use getDatabaseName. setDbName keeps this from counting as a user edit.
            setDbName(dbName);
            connectionParamsField.setText(dbProperties.getConnectionParams());
            userField.setText(unescape(dbProperties.getUser()));
            passwField.setText(unescape(dbProperties.getPassword()));

            // Only MssqlDbProperties carries the flag. For other types the checkbox keeps the
            // value the type listener gave it, which is unticked, since that listener ticks it
            // only for MssqlDbProperties.
            if (dbProperties instanceof MssqlDbProperties) {
                integratedSecurityField.setSelected(((MssqlDbProperties) dbProperties).isIntegratedSecurity());
            }
        } finally {
            showDbmsWarning = true;
        }
    }

    /**
     * Defaults for a project named "demo" are: HSQL_FILE "~/demo", H2 "file:~/h2/demo", DB2
     * "localhost:50000/demo", and "demo" for every other type. For the first three the value is
     * the URL tail after the prefix, the same form setValues puts in nameField.
     */
    private String generateDefaultDbName(DbType dbType) {
        String projectName = project.getName();
        if (dbType == DbType.HSQL_FILE) {
            return "~/" + projectName;
        }
        if (dbType == DbType.H2) {
            return "file:~/h2/" + projectName;
        }
        if (dbType == DbType.DB2) {
            return "localhost:50000/" + projectName;
        }

        return projectName;
    }

    /**
     * Builds a new DbProperties from the current fields and throws NullPointerException when no
     * type is selected. The default name passed to DbProperties.create is only a starting value;
     * the URL is then set from the fields.
     */
    public DbProperties createDbProperties() {
        DbType dbType = requireNonNull(getSelectedItemTyped(typeCombo));
        DbProperties dbProperties = DbProperties.create(dbType, generateDefaultDbName(dbType));

        dbProperties
                .setUser(userField.getText().trim())
                .setPassword(String.valueOf(passwField.getPassword()));

        String dbName = nameField.getText().trim();
        // если HsqlDB и FILE или IN_MEMORY,
        // или LOCAL H2 или DB2 следует устанавливать урл сразу
        if (dbType != DbType.HSQL_INMEMORY && dbType != DbType.HSQL_FILE && dbType != DbType.H2
                && dbType != DbType.DB2) {
            // Server types build the URL from host, name and trimmed parameters. HSQL_INMEMORY,
            // HSQL_FILE, H2 and DB2 take the prefix followed by the name text, so their host and
            // parameter fields are ignored; for example name "~/demo" with HSQL_FILE gives the
            // prefix plus "~/demo".
            dbProperties.setUrl(
                    hostField.getText().trim(),
                    dbName,
                    connectionParamsField.getText().trim());
        } else {
            dbProperties.setUrl(dbProperties.getUrlPrefix() + dbName);
        }
        // With integrated security ticked, the user and password typed into the hidden row are
        // dropped by setting them to null.
        if (dbProperties instanceof MssqlDbProperties) {
            boolean integratedSecurity = integratedSecurityField.isSelected();
            ((MssqlDbProperties) dbProperties).setIntegratedSecurity(integratedSecurity);
            if (integratedSecurity) {
                dbProperties.setUser(null);
                dbProperties.setPassword(null);
            }
        }

        return dbProperties;
    }


    public JPanel getMainPanel() {
        return mainPanel;
    }

    @Nullable
    public ValidationInfo validate() {
        DbType dbType = getSelectedItemTyped(typeCombo);

        // хост не проверяем у встроенных БД, H2, DB2
        if (!(dbType == DbType.HSQL_FILE || dbType == DbType.HSQL_INMEMORY
                || dbType == DbType.H2 || dbType == DbType.DB2)) {
            String host = hostField.getText().trim();
            if (StringUtils.isBlank(host)) {
                return new ValidationInfo(message("ProjectPropertiesPage.validation.empty"), hostField);
            }

            // For example "localhost:9001" passes, while "db.local" is reported as an incorrect
            // host.
            if (dbType == DbType.HSQL && !HSQL_DB_HOST.matcher(host.trim()).matches()) {
                return new ValidationInfo(message("ProjectPropertiesPage.incorrectDbHost", host), hostField);
            }
        }

        if (StringUtils.isBlank(nameField.getText())) {
            return new ValidationInfo(message("ProjectPropertiesPage.validation.empty"), nameField);
        }

        String userName = userField.getText();
        // The user is required only while its row is shown. The row is hidden exactly when
        // integrated security is ticked for DbType.MSSQL, and the inner test also waives the check
        // whenever the visible checkbox is ticked.
        if (userLayout.isVisible()
                && StringUtils.isBlank(userName)) {
            if (!integratedSecurityField.isVisible() || !integratedSecurityField.isSelected()) {
                return new ValidationInfo(message("ProjectPropertiesPage.validation.empty"), userField);
            }
        }

        return null;
    }

    /**
     * True only when the parameter is not set yet and DbDriversManager has a driver for the type
     * with version 10.2 or newer. Versions 10.2 and 12.0 qualify, while 10.1 and 9.4 do not. No
     * driver, or a null result from findDriver, gives false.
     */
    public static boolean needToAddTrustServerCertificateParam(DbProperties dbProperties, Project project) {
        DbDriversManager driversManager = DbDriversManager.getInstance(project);
        DbType dbType = dbProperties.getType();
        if (dbProperties.getConnectionParam(trustServerCertificateParamName) == null
                && driversManager.hasDriver(project, dbType)) {
            Driver driver = driversManager.findDriver(project, dbType);
            if (driver != null) {
                int majorVersion = driver.getMajorVersion();
                int minorVersion = driver.getMinorVersion();
                return (majorVersion == 10 && minorVersion >= 2)
                        || majorVersion > 10;
            }
        }
        return false;
    }

    /**
     * Resets the form to the defaults of each newly selected type. It builds a temporary
     * DbProperties with the type's default name and copies its prefix, separator, host (falling
     * back to "localhost"), user, password and parameters into the fields.
     */
    private class DbTypeChangeListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // JComboBox reports a change as DESELECTED for the old item and SELECTED for the new
            // one. Acting only on SELECTED runs the reset once per change and ignores the null
            // selection made by setValues.
            if (e.getStateChange() == ItemEvent.DESELECTED) return;

            DbType dbType = (DbType) e.getItem();
            DbProperties dbProperties = DbProperties.create(dbType, generateDefaultDbName(dbType));

            urlPrefixLab.setText(dbProperties.getUrlPrefix());
            hostSeparatorLab.setText(dbProperties.getHostSeparator());
            hostField.setText(StringUtil.defaultIfEmpty(dbProperties.getHost(), "localhost"));
            // For OracleType with no default user, the project name is used with '-' turned into
            // '_', so "my-app" becomes "my_app".
            userField.setText(dbType instanceof OracleType && isEmptyOrSpaces(dbProperties.getUser()) ?
                    notNullize(project.getName()).replace('-', '_') :
                    dbProperties.getUser());
            userField.setEditable(true);
            passwField.setEditable(true);
            passwField.setText(dbProperties.getPassword());
            boolean isMssql = dbProperties instanceof MssqlDbProperties;
            // The parameter is added to the temporary properties before their parameter string is
            // copied into the field, so it appears in the field text.
            if (isMssql && needToAddTrustServerCertificateParam(dbProperties, project)) {
                dbProperties.addConnectionParam(trustServerCertificateParamName, TRUE.toString());
            }
            connectionParamsField.setText(dbProperties.getConnectionParams());

            connectionParamsField.setDbType(dbType);
            // Types without a start separator get a disabled, read-only parameters field.
            connectionParamsField.setEditable(dbType.getStartSeparator() != null);
            connectionParamsField.setEnabled(dbType.getStartSeparator() != null);

            showPasswordField.setEnabled(true);

            // Call order matters here. updateHsqlFields re-adds the host field and separator for
            // every non-embedded type, and updateOnlyJdbcFieldDbTypeFields then removes them again
            // for H2 and DB2.
            updateHsqlFields(dbType);
            updateOnlyJdbcFieldDbTypeFields(dbType);

            // Goes through setDbName, so a type switch overwrites the name without setting
            // dbNameChangedByUser, even if the user had typed one.
            setDbName(generateDefaultDbName(dbType));

            // The checkbox is visible only for MssqlDbProperties. updateUserLayout is also called
            // directly because setSelected fires the checkbox listeners only when the state
            // actually changes.
            integratedSecurityField.setVisible(isMssql);
            integratedSecurityField.setSelected(isMssql && ((MssqlDbProperties) dbProperties).isIntegratedSecurity());
            updateUserLayout();

            // Listeners run last, so they see the fully reset form.
            for (Consumer<DbType> listener : dbTypeListeners) {
                listener.accept(dbType);
            }
        }

        /**
         * Для H2 и DB2 url задаётся целиком, поэтому поля хоста и параметров подключения удаляются,
         * для остальных типов возвращаются на место
         */
        private void updateOnlyJdbcFieldDbTypeFields(DbType dbType) {
            boolean isOnlyJdbcType = dbType == DbType.H2 || dbType == DbType.DB2;
            if (isOnlyJdbcType) {
                dbHostDbNameLayout.remove(hostField);
                dbHostDbNameLayout.remove(hostSeparatorLab);
                dbConnectionParamsLayout.remove(connectionParamsLabel);
                dbConnectionParamsLayout.remove(connectionParamsField);
            } else {
                // Components are re-added only when detached. Host and separator go back at
                // indices 1 and 2, between the prefix label and nameField; the parameters label
                // and field go back at the end of their panel.
                if (hostField.getParent() == null) {
                    dbHostDbNameLayout.add(hostField, new CC().growX().width("100%"), 1);
                    dbHostDbNameLayout.add(hostSeparatorLab, 2);
                }
                if (connectionParamsField.getParent() == null) {
                    dbConnectionParamsLayout.add(connectionParamsLabel);
                    dbConnectionParamsLayout.add(connectionParamsField, new CC().growX().width("100%"));
                }
            }

        }

        /**
         * HSQL types lock the user, password and show-password controls, and the two embedded
         * types also detach host and separator. For other types, host and separator are
         * re-inserted at indices 1 and 2 every time; Swing's add first removes a component from
         * its current parent, so they are not duplicated.
         */
        private void updateHsqlFields(DbType dbType) {
            boolean isHsqlEmbedded = dbType == DbType.HSQL_INMEMORY || dbType == DbType.HSQL_FILE;
            boolean isHsqlType = dbType == DbType.HSQL || isHsqlEmbedded;

            userField.setEditable(!isHsqlType);
            passwField.setEditable(!isHsqlType);

            showPasswordField.setEnabled(!isHsqlType);

            if (isHsqlEmbedded) {
                dbHostDbNameLayout.remove(hostField);
                dbHostDbNameLayout.remove(hostSeparatorLab);
            } else {
                dbHostDbNameLayout.add(hostField, new CC().growX().width("100%"), 1);
                dbHostDbNameLayout.add(hostSeparatorLab, 2);
            }
        }
    }

    /**
     * Builds properties from the current fields, which throws if no type is selected, and runs the
     * test with this form's problem panel.
     */
    private class TestConnectionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            DbProperties dbProperties = createDbProperties();
            ProgressManager.getInstance().run(new TestConnectionTask(project, dbProperties, dbDriverProblemPanel));
        }
    }

    /**
     * A non-cancellable background task that opens a connection and closes it at once. Every
     * dialog goes through invokeLater because run executes off the event dispatch thread.
     */
    public static class TestConnectionTask extends Task.Backgroundable {
        private final Application application;
        private final Project project;
        private final DbProperties dbProperties;
        private final boolean loadDriver;
        private DbDriverProblemPanel dbDriverProblemPanel;

        public TestConnectionTask(Project project,
                                  DbProperties dbProperties,
                                  DbDriverProblemPanel dbDriverProblemPanel) {
            // Delegates with loadDriver true. The panel is assigned afterwards because the
            // delegated constructor sets it to null.
            this(project, dbProperties, true);
            this.dbDriverProblemPanel = dbDriverProblemPanel;
        }

        public TestConnectionTask(@Nullable Project project, @NotNull DbProperties dbProperties) {
            this(project, dbProperties, true);
        }

        public TestConnectionTask(@Nullable Project project, @NotNull DbProperties dbProperties, boolean loadDriver) {
            super(project,
                    message("ProjectPropertiesPage.testConnection.title"),
                    false,
                    PerformInBackgroundOption.DEAF);

            this.application = ApplicationManager.getApplication();
            this.loadDriver = loadDriver;
            this.project = project;
            this.dbProperties = dbProperties;
            this.dbDriverProblemPanel = null;
        }

        /**
         * A blank URL shows an error and stops before any connection attempt; otherwise the URL
         * becomes the progress text.
         */
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
            String url = dbProperties.getUrl();

            if (isEmptyOrSpaces(url)) {
                application.invokeLater(() -> Messages.showErrorDialog(project,
                        message("ProjectPropertiesPage.emptyUrl"),
                        message("ProjectPropertiesPage.connectionTestCaption")));
                return;
            }
            indicator.setText(url);
            tryConnectToDb(loadDriver);
        }

        /**
         * try-with-resources closes the connection right after success is reported. On a
         * missing-driver error with isLoadDriver true, the driver is downloaded on the UI thread
         * and the callback retries with false. So at most one download-and-retry happens, and any
         * other failure, or a second miss, shows the exception message.
         */
        private void tryConnectToDb(boolean isLoadDriver) {
            try (Connection ignored = openConnection(project, dbProperties)) {
                doOnSuccess();
            } catch (SQLException | ClassNotFoundException e) {
                if (isLoadDriver && isDriverNotFoundException(e)) {
                    ApplicationManager.getApplication().invokeLater(() ->
                            DatabaseArtifactsManager.getInstance()
                                    .downloadDriversAndSaveState(project,
                                            Collections.singletonList(dbProperties.getType()),
                                            () -> tryConnectToDb(false)));
                } else {
                    doOnError(e);
                }
            }
            // Runs after every attempt, including a failed first one whose download is still
            // pending; the retry then refreshes the panel again.
            if (dbDriverProblemPanel != null) {
                dbDriverProblemPanel.updatePanelState(dbProperties.getType());
            }
        }

        /**
         * && binds tighter than ||. The test is true for an SQLException whose message starts with
         * "No suitable driver found" in any case, or for a ClassNotFoundException whose message
         * makes DbDriversManager.isDriverNeedToWrap return true.
         */
        private boolean isDriverNotFoundException(Exception e) {
            String message = e.getMessage();
            return e instanceof SQLException && startsWithIgnoreCase(message, "No suitable driver found")
                    || e instanceof ClassNotFoundException &&
                    DbDriversManager.getInstance(project).isDriverNeedToWrap(message);
        }

        private void doOnSuccess() {
            application.invokeLater(() -> Messages.showInfoMessage(project,
                    message("ProjectPropertiesPage.connectionSuccessful",
                            requireNonNull(dbProperties.getUrl())),
                    message("ProjectPropertiesPage.connectionTestCaption")));
        }

        private void doOnError(@NotNull Exception e) {
            application.invokeLater(() -> Messages.showErrorDialog(project,
                    e.getMessage(),
                    message("ProjectPropertiesPage.connectionTestCaption")));
        }
    }

    /**
     * A listener registered after construction misses the initial selection made in create().
     */
    public void addDbTypeListener(@NotNull Consumer<DbType> listener) {
        dbTypeListeners.add(listener);
    }

    public String getDbName() {
        return nameField.getText().trim();
    }

    /**
     * Writes nameField without setting dbNameChangedByUser; getDbName returns the trimmed text.
     */
    public void setDbName(String dbName) {
        doSystemDbNameChange(() -> nameField.setText(dbName));
    }

    public DbDriverProblemPanel getDbDriverProblemPanel() {
        return dbDriverProblemPanel;
    }
}
