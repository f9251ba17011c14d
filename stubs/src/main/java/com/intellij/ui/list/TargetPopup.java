// Stand-in for the IntelliJ Platform's TargetPopup: a chooser popup over navigation targets.
package com.intellij.ui.list;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import java.awt.Component;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public final class TargetPopup {
    private TargetPopup() { }

    public static <T> @NotNull JBPopup createTargetPopup(@NotNull String title, @NotNull List<? extends T> items,
                                                         @NotNull Function<? super T, ?> presentationProvider,
                                                         @NotNull Consumer<? super T> processor) {
        return JBPopupFactory.getInstance().<T>createPopupChooserBuilder(items)
                .setTitle(title)
                .setRenderer(new DefaultListCellRenderer() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                        // Each row shows only String.valueOf of what the provider returns, as
                        // plain text, whereas the platform draws the target's presentation with
                        // its icon and container text.
                        return super.getListCellRendererComponent(list, String.valueOf(presentationProvider.apply((T) value)), index, selected, focus);
                    }
                })
                .setItemChosenCallback(processor)
                .createPopup();
    }
}
