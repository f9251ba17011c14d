// Stand-in for the IntelliJ Platform's MessageDialogBuilder: a yes/no or OK/cancel question, built then asked.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
    protected final String myTitle;
    protected final String myMessage;
    protected String myYesText;
    protected String myNoText;
    protected Icon myIcon;

    protected MessageDialogBuilder(@NotNull String title, @NotNull String message) {
        myTitle = title;
        myMessage = message;
    }

    public static @NotNull YesNo yesNo(@NotNull String title, @NotNull String message) { return new YesNo(title, message); }

    public static @NotNull OkCancelDialogBuilder okCancel(@NotNull String title, @NotNull String message) { return new OkCancelDialogBuilder(title, message); }

    protected abstract T getThis();

    public T yesText(@NotNull String yesText) { myYesText = yesText; return getThis(); }

    public T noText(@NotNull String noText) { myNoText = noText; return getThis(); }

    public T icon(@Nullable Icon icon) { myIcon = icon; return getThis(); }

    public T asWarning() { myIcon = Messages.getWarningIcon(); return getThis(); }

    protected boolean askYes() {
        String yes = myYesText != null ? myYesText : defaultYes();
        String no = myNoText != null ? myNoText : defaultNo();
        return Messages.showDialog((Component) null, myMessage, myTitle, new String[]{yes, no}, 0, myIcon != null ? myIcon : Messages.getQuestionIcon()) == 0;
    }

    protected abstract String defaultYes();

    protected abstract String defaultNo();

    public static final class YesNo extends MessageDialogBuilder<YesNo> {
        private YesNo(String title, String message) { super(title, message); }

        @Override protected YesNo getThis() { return this; }

        @Override protected String defaultYes() { return Messages.getYesButton(); }

        @Override protected String defaultNo() { return Messages.getNoButton(); }

        /**
         * The project or parent is ignored here, so the box always sits over the active window,
         * while the platform owns it by that project or component.
         */
        public boolean ask(@Nullable Project project) { return askYes(); }

        public boolean ask(@Nullable Component parent) { return askYes(); }

        public boolean guessWindowAndAsk() { return askYes(); }
    }

    public static final class OkCancelDialogBuilder extends MessageDialogBuilder<OkCancelDialogBuilder> {
        private OkCancelDialogBuilder(String title, String message) { super(title, message); }

        @Override protected OkCancelDialogBuilder getThis() { return this; }

        @Override protected String defaultYes() { return Messages.getOkButton(); }

        @Override protected String defaultNo() { return Messages.getCancelButton(); }

        public boolean ask(@Nullable Project project) { return askYes(); }

        public boolean ask(@Nullable Component parent) { return askYes(); }

        public boolean guessWindowAndAsk() { return askYes(); }
    }
}
