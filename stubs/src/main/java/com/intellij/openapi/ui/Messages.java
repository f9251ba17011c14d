// Stand-in for the IntelliJ Platform's Messages: modal message and question boxes (Swing JOptionPane).
package com.intellij.openapi.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;

public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    public static Icon getErrorIcon() { return AllIcons.General.Error; }

    public static Icon getWarningIcon() { return AllIcons.General.WarningDialog; }

    public static Icon getInformationIcon() { return AllIcons.General.InformationDialog; }

    public static Icon getQuestionIcon() { return AllIcons.General.QuestionDialog; }

    public static String getOkButton() { return "OK"; }

    public static String getCancelButton() { return "Cancel"; }

    public static String getYesButton() { return "Yes"; }

    public static String getNoButton() { return "No"; }

    private static Component parent() { return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(); }

    /** Shows the options and returns the chosen index, or -1 when closed (or when nothing can be shown). */
    public static int showDialog(@Nullable Component parent, String message, String title, String @NotNull [] options,
                                 int defaultOptionIndex, @Nullable Icon icon) {
        if (GraphicsEnvironment.isHeadless()) return -1;
        return JOptionPane.showOptionDialog(parent != null ? parent : parent(), message, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE, icon, options, options.length > defaultOptionIndex && defaultOptionIndex >= 0 ? options[defaultOptionIndex] : null);
    }

    /**
     * project is dropped here, so the box goes over the active window, not the project's frame as
     * on the platform.
     */
    public static int showDialog(@Nullable Project project, String message, String title, String @NotNull [] options,
                                 int defaultOptionIndex, @Nullable Icon icon) {
        return showDialog((Component) null, message, title, options, defaultOptionIndex, icon);
    }

    public static int showDialog(String message, String title, String @NotNull [] options, int defaultOptionIndex, @Nullable Icon icon) {
        return showDialog((Component) null, message, title, options, defaultOptionIndex, icon);
    }

    /**
     * Error, warning and info boxes all come here and drop their project or component, while the
     * platform parents them to that project or component.
     */
    private static void message(String message, String title, int type) {
        if (GraphicsEnvironment.isHeadless()) return;
        JOptionPane.showMessageDialog(parent(), message, title, type);
    }

    public static void showMessageDialog(@Nullable Project project, String message, String title, @Nullable Icon icon) {
        showDialog(project, message, title, new String[]{getOkButton()}, 0, icon);
    }

    public static void showMessageDialog(String message, String title, @Nullable Icon icon) { showMessageDialog((Project) null, message, title, icon); }

    public static void showMessageDialog(@Nullable Component parent, String message, String title, @Nullable Icon icon) {
        showDialog(parent, message, title, new String[]{getOkButton()}, 0, icon);
    }

    public static void showErrorDialog(@Nullable Project project, String message, String title) { message(message, title, JOptionPane.ERROR_MESSAGE); }

    public static void showErrorDialog(@Nullable Component component, String message, String title) { message(message, title, JOptionPane.ERROR_MESSAGE); }

    public static void showErrorDialog(String message, String title) { message(message, title, JOptionPane.ERROR_MESSAGE); }

    public static void showWarningDialog(@Nullable Project project, String message, String title) { message(message, title, JOptionPane.WARNING_MESSAGE); }

    public static void showWarningDialog(@Nullable Component component, String message, String title) { message(message, title, JOptionPane.WARNING_MESSAGE); }

    public static void showWarningDialog(String message, String title) { message(message, title, JOptionPane.WARNING_MESSAGE); }

    public static void showInfoMessage(@Nullable Project project, String message, String title) { message(message, title, JOptionPane.INFORMATION_MESSAGE); }

    public static void showInfoMessage(@Nullable Component component, String message, String title) { message(message, title, JOptionPane.INFORMATION_MESSAGE); }

    public static void showInfoMessage(String message, String title) { message(message, title, JOptionPane.INFORMATION_MESSAGE); }

    /** YES (0) or NO (1); closing the box counts as NO. */
    public static int showYesNoDialog(@Nullable Project project, String message, String title, String yesText, String noText, @Nullable Icon icon) {
        return showDialog(project, message, title, new String[]{yesText, noText}, 0, icon) == 0 ? YES : NO;
    }

    public static int showYesNoDialog(@Nullable Project project, String message, String title, @Nullable Icon icon) {
        return showYesNoDialog(project, message, title, getYesButton(), getNoButton(), icon);
    }

    public static int showYesNoDialog(@Nullable Component parent, String message, String title, @Nullable Icon icon) {
        return showDialog(parent, message, title, new String[]{getYesButton(), getNoButton()}, 0, icon) == 0 ? YES : NO;
    }

    public static int showYesNoDialog(String message, String title, @Nullable Icon icon) {
        return showYesNoDialog((Project) null, message, title, icon);
    }

    public static int showYesNoDialog(String message, String title, String yesText, String noText, @Nullable Icon icon) {
        return showYesNoDialog((Project) null, message, title, yesText, noText, icon);
    }

    /** OK (0) or CANCEL (2). */
    public static int showOkCancelDialog(@Nullable Project project, String message, String title, String okText, String cancelText, @Nullable Icon icon) {
        return showDialog(project, message, title, new String[]{okText, cancelText}, 0, icon) == 0 ? OK : CANCEL;
    }

    public static int showOkCancelDialog(String message, String title, String okText, String cancelText, @Nullable Icon icon) {
        return showOkCancelDialog((Project) null, message, title, okText, cancelText, icon);
    }

    public static int showYesNoCancelDialog(@Nullable Project project, String message, String title, @Nullable Icon icon) {
        int r = showDialog(project, message, title, new String[]{getYesButton(), getNoButton(), getCancelButton()}, 0, icon);
        return r == 0 ? YES : r == 1 ? NO : CANCEL;
    }

    /**
     * An invalid entry just reopens the box with the typed text, while the platform keeps its box
     * open and disables OK while checkInput fails.
     */
    public static @Nullable String showInputDialog(@Nullable Project project, String message, String title, @Nullable Icon icon,
                                                   @Nullable String initialValue, @Nullable InputValidator validator) {
        if (GraphicsEnvironment.isHeadless()) return null;
        while (true) {
            Object result = JOptionPane.showInputDialog(parent(), message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue);
            if (result == null) return null;
            String text = result.toString();
            if (validator == null || (validator.checkInput(text) && validator.canClose(text))) return text;
            initialValue = text;
        }
    }

    public static @Nullable String showInputDialog(@Nullable Project project, String message, String title, @Nullable Icon icon) {
        return showInputDialog(project, message, title, icon, null, null);
    }

    public static @Nullable String showInputDialog(String message, String title, @Nullable Icon icon) {
        return showInputDialog((Project) null, message, title, icon, null, null);
    }
}
