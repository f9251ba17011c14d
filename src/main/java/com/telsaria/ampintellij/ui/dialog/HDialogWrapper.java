/*
 * Base for IDE dialogs that adds an optional Ctrl+Enter commit shortcut (also Cmd+Enter on macOS),
 * an optional gear button that opens a settings page, exit actions that can validate first, and
 * size helpers. Subclasses must set isCtrlEnterCommitShortcut before init() runs, because init()
 * reads it to rebind Enter and getPreferredFocusedComponent reads it to focus OK. Confirming goes
 * through doOKAction, which calls the commit() hook and then closes with OK_EXIT_CODE. A non-null
 * getConfigurableName result makes createLeftSideActions add the gear button.
 */
package com.telsaria.ampintellij.ui.dialog;

import com.telsaria.ampintellij.ui.SSwingUtil;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogEarthquakeShaker;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.ButtonUI;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HDialogWrapper extends DialogWrapper {

    /**
     * May be null; the gear button passes it to the settings dialog.
     */
    protected final Project project;
    /**
     * Must be set before init(). When true, plain Enter stops confirming the dialog and the OK
     * action is bound to Ctrl+Enter.
     */
    protected boolean isCtrlEnterCommitShortcut = false;


    public HDialogWrapper(boolean canBeParent) {
        this(null, canBeParent);
    }

    protected HDialogWrapper(@Nullable Project project) {
        this(project, true);
    }

    protected HDialogWrapper(@Nullable Project project, boolean canBeParent) {
        this(project, canBeParent, IdeModalityType.IDE);
    }

    protected HDialogWrapper(@Nullable Project project,
                             boolean canBeParent,
                             @NotNull IdeModalityType ideModalityType) {
        this(project, null, canBeParent, ideModalityType);
    }

    /**
     * All the other constructors end here with these defaults: null project, canBeParent true,
     * IDE-wide modality and a null parent component.
     */
    public HDialogWrapper(Project project,
                          @Nullable Component parentComponent,
                          boolean canBeParent,
                          @NotNull IdeModalityType ideModalityType) {
        super(project, parentComponent, canBeParent, ideModalityType);
        this.project = project;
    }

    @Override
    protected void init() {
        super.init();
        // The help button is enabled only when a subclass supplies a help id.
        myHelpAction.setEnabled(getHelpId() != null);
        if (isCtrlEnterCommitShortcut) {
            JRootPane rootPane = getRootPane();
            // Clearing the default button means a plain Enter no longer triggers OK.
            rootPane.setDefaultButton(null);

            if (SystemInfo.isMac){
                // When the OK button exists, doClick makes the shortcut act like a mouse press on
                // it. doOKAction is the fallback when no OK button was built.
                rootPane.registerKeyboardAction(e -> {
                            Action okAction = getOKAction();
                            JButton okButton = getButton(okAction);
                            if (okButton == null) {
                                doOKAction();
                            } else {
                                okButton.doClick();
                            }
                        },
                        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.META_DOWN_MASK),
                        JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            }

            // Ctrl+Enter is bound on every platform, so macOS accepts both Cmd+Enter and
            // Ctrl+Enter.
            rootPane.registerKeyboardAction(e -> {
                        Action okAction = getOKAction();
                        JButton okButton = getButton(okAction);
                        if (okButton == null) {
                            doOKAction();
                        } else {
                            okButton.doClick();
                        }
                    },
                    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        }
    }

    @Override
    @Nullable
    public JComponent getPreferredFocusedComponent() {
        // With the commit shortcut on, the OK button gets the initial focus if it exists;
        // otherwise the default choice applies.
        if (isCtrlEnterCommitShortcut) {
            JButton okBtn = getButton(getOKAction());
            if (okBtn != null) {
                return okBtn;
            }
        }
        return super.getPreferredFocusedComponent();
    }

    @NotNull
    @Override
    protected Action[] createLeftSideActions() {
        // A non-null settings name replaces the default left-side actions with the single gear
        // button.
        return getConfigurableName() == null ? super.createLeftSideActions() :
                new Action[]{
                        new ConfigureAction()
                };
    }

    public void setWidth(int width) {
        setSize(width, getSize().height);
    }

    public void setHeight(int height) {
        setSize(getSize().width, height);
    }

    /**
     * For modal dialogs, show() blocks until the dialog closes, so the exit code read here is the
     * one that closed it, such as a SimpleAction's code.
     */
    public int showAndGetExitCode() {
        if (!isModal()) {
            throw new IllegalStateException("The showAndGetExitCode() method is for modal dialogs only");
        }

        show();
        return getExitCode();
    }

    /**
     * Closes the dialog with its own exit code. With isStartValidate it first runs every
     * validation and keeps the dialog open if any fails.
     */
    protected class SimpleAction extends DialogWrapperAction {

        private final int exitCode;
        protected boolean isStartValidate = false;

        public SimpleAction(String name, int exitCode) {
            super(name);
            this.exitCode = exitCode;
        }

        public SimpleAction(@NotNull String name, int exitCode, boolean isStartValidate) {
            this(name, exitCode);
            this.isStartValidate = isStartValidate;
        }

        public int getExitCode() {
            return exitCode;
        }

        @Override
        protected void doAction(ActionEvent e) {
            if (isStartValidate) {
                // Only the first ValidationInfo is acted on: its component gets focus if visible,
                // the window shakes, and validation tracking starts so the dialog keeps
                // re-validating.
                var infoList = doValidateAll();
                if (!infoList.isEmpty()) {
                    ValidationInfo info = infoList.get(0);
                    if (info.component != null && info.component.isVisible()) {
                        IdeFocusManager.getInstance(null).requestFocus(info.component, true);
                    }
                    DialogEarthquakeShaker.shake(getPeer().getWindow());
                    HDialogWrapper.this.startTrackingValidation();
                    return;
                }
            }
            close(exitCode);
        }
    }

    @Override
    protected JButton createJButtonForAction(Action action) {
        JButton button = super.createJButtonForAction(action);
        // The gear button shows only its icon, with its text moved to the tooltip, at a fixed
        // 28×30 size scaled for the display. The custom UI is skipped on Windows 10, while
        // CircleBorder handles that look itself.
        if (action instanceof ConfigureAction) {
            if (!UIUtil.isUnderWin10LookAndFeel()) {
                button.setUI((ButtonUI) ConfigureButtonUI.createUI());
            }
            button.setToolTipText(button.getText());
            button.setText(null);
            button.setIcon(AllIcons.General.GearPlain);
            button.setOpaque(false);
            button.setContentAreaFilled(false);
            button.setBorderPainted(true);
            button.setBorder(new CircleBorder());
            Dimension dimension = new Dimension(JBUI.scale(28), JBUI.scale(30));
            button.setMinimumSize(dimension);
            button.setMaximumSize(dimension);
            button.setPreferredSize(dimension);
        }

        return button;
    }

    private class ConfigureAction extends AbstractAction {
        public ConfigureAction() {
            super("Open Settings", null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String configurableName = getConfigurableName();
            if (configurableName != null) {
                ShowSettingsUtil.getInstance().showSettingsDialog(project, configurableName);
            }
        }
    }

    @Nullable
    protected String getConfigurableName() {return null;}

    @Override
    protected void doOKAction() {
        // Nothing happens while OK is disabled; otherwise commit() runs before the dialog closes.
        if (getOKAction().isEnabled()) {
            commit();
            close(OK_EXIT_CODE);
        }
    }

    protected void commit() {}

    /**
     * Shrinks the dialog by extraHeight later on the UI thread; for example, a height of 400 with
     * extraHeight 50 gives 350, and a negative value grows it. The resize is dropped if the dialog
     * is no longer showing by then.
     */
    protected void changeDialogHeight(int extraHeight) {
        ApplicationManager.getApplication().invokeLater(
                () -> {
                    final Dimension dialogSize = getSize();
                    setSize(dialogSize.width, dialogSize.height - extraHeight);
                    repaint();
                },
                ModalityState.current(),
                expired -> !isShowing()
        );
    }

    public void updateSizeDialog() {
        Window window = getWindow();
        SSwingUtil.packWindowHeight(window);
    }
}
