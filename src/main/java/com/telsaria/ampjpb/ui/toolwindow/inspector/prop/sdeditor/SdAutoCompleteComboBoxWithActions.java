/*
 * A text field with auto-completion plus a row of action buttons. The first button opens a popup
 * listing the same suggestions the completion offers. setAutoCompletionItems fills both the
 * field's completion variants and the local list the popup reads, so suggestions set any other way
 * appear in only one of them. Choosing a popup entry goes to popupItemChosenCallback, which passes
 * the item to the owning editor's stopEditing when an owner is set. The base callback does not
 * write the chosen text into the field itself. Text reads and writes go straight to the inner
 * completion field.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor;

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.JpaBaseComponentEditor;
import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.ui.TextAccessor;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.util.ui.JBDimension;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@kotlin.Deprecated(message = "Glitches in New UI Darkula, use `com.telsaria.ampintellij.ui.toolwindow.inspector.prop.sdeditor.ComboBoxEditor` instead")
public class SdAutoCompleteComboBoxWithActions extends SFieldWithActions<TextFieldWithAutoCompletion<String>> implements TextAccessor {
    /**
     * This is the popup's source list. getVariants exposes it directly, so changes made through it
     * alter the next popup but not the field's completion.
     */
    private List<String> variants = new ArrayList<>();
    protected JpaBaseComponentEditor owner;

    /**
     * The popup reads this renderer each time it is built, so setRenderer takes effect from the
     * next opening.
     */
    protected ListCellRenderer renderer = new SdAutoCompleteComboBoxWithActions.PopupListCellRenderer();

    public SdAutoCompleteComboBoxWithActions(Project project, String selectActionDescription, FieldAction... fieldActions) {
        this(project, null, selectActionDescription, fieldActions);
    }

    public SdAutoCompleteComboBoxWithActions(Project project, @Nullable JpaBaseComponentEditor owner,
                                             String selectActionDescription, FieldAction... fieldActions) {
        // The completion field starts with no variants, no completion hint and no preselected
        // item.
        super(TextFieldWithAutoCompletion.create(project, Collections.emptyList(), false, null));

        this.owner = owner;
        // The popup button is added before any caller-supplied actions.
        addAction(new ComboAction(selectActionDescription));
        for (FieldAction action : fieldActions) {
            addAction(action);
        }

        // Borders are cleared on both the inner field and this wrapper.
        getField().setBorder(null);
        setBorder(null);
    }

    public void setRenderer(ListCellRenderer renderer) {
        this.renderer = renderer;
    }

    public void setAutoCompletionItems(Collection<String> items) {
        getField().setVariants(items);

        // Clearing before copying makes each call a full replacement; an empty collection leaves
        // the popup with nothing to list.
        variants.clear();
        variants.addAll(items);
    }

    public List<String> getVariants() {
        return variants;
    }

    @Override
    public void setText(String text) {
        getField().setText(text);
    }

    @Override
    public String getText() {
        return getField().getText();
    }

    @Override
    protected Dimension getButtonMinimumSize() {
        // Buttons are at least 16 by 16, scaled for the screen by JBDimension.
        return new JBDimension(16, 16);
    }

    protected void popupItemChosenCallback(String item) {
        // Without an owner, a chosen item is ignored by this base callback.
        if (this.owner != null) {
            this.owner.stopEditing(item);
        }
    }

    private class ComboAction extends FieldAction {
        public static final String ID = "comboAction";

        ComboAction(String description) {
            super(ID, description, AllIcons.Ide.Notification.ExpandHover);
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // The popup lists the variants as they are at click time, allows a single choice and
            // is at least as wide as this component.
            JBPopupFactory.getInstance().createPopupChooserBuilder(variants)
                    .setRenderer(renderer)
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                    .setItemChosenCallback(val -> popupItemChosenCallback((String) val))
                    .setMinSize(new Dimension(getWidth(), -1))
                    .createPopup()
                    .showUnderneathOf(SdAutoCompleteComboBoxWithActions.this);
        }
    }

    private static class PopupListCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass call fills in the value's text. A variant "" is then shown as " " so
            // its row keeps its height.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // label with text "" ruins layout
            if (Objects.equals("", getText())) {
                setText(" ");
            }
            return this;
        }
    }
}
