/*
 * Static Swing helpers for the plugin's UI: icon lookups for database types and entities,
 * listeners that wire right-click popups, the Enter key and show-password checkboxes onto
 * components, validation targeting, a help-label wrapper and a list renderer for qualified class
 * names. The listener helpers add a new listener on each call, so calling one twice on the same
 * component runs its action twice.
 */
package com.telsaria.ampjpb.util;

import com.telsaria.ampintellij.util.swing.SFieldWithActions;
import com.telsaria.ampjpb.JpaIcons;
import com.telsaria.ampjpb.model.DbTypeIcon;
import com.telsaria.ampjpb.model.Entity;
import com.telsaria.ampjpb.model.dbprop.DbProperties;
import com.telsaria.ampjpb.model.dbtype.DbType;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionPopupMenu;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.psi.PsiClass;
import com.intellij.psi.util.ClassUtil;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ContextHelpLabel;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TableUtil;
import com.intellij.util.ui.components.BorderLayoutPanel;

import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JpbUiUtil {

    @Contract(value = "null -> null", pure = true)
    @Nullable
    public static Icon getDbPropertiesIcon(@Nullable DbProperties dbProperties) {
        // A null properties object is passed on as a null type, so the result matches
        // getDbTypeIcon(null).
        return getDbTypeIcon(dbProperties == null ? null : dbProperties.getType());
    }

    @Contract(value = "null -> null", pure = true)
    @Nullable
    public static Icon getDbTypeIcon(@Nullable DbType dbType) {
        return DbTypeIcon.getDbTypeIcon(dbType);
    }

    public static void setupPopupOnRightClick(@NotNull JTree tree, @NotNull ActionPopupMenu popupMenu) {
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    // The row is selected before the menu shows, so the menu's actions apply to
                    // the node under the cursor; the closest path also picks the nearest row when
                    // the click is on empty space.
                    final TreePath treePath = tree.getClosestPathForLocation(e.getX(), e.getY());
                    tree.setSelectionPath(treePath);
                    popupMenu.getComponent().show(tree, e.getX(), e.getY());
                }
            }
        });
    }

    public static void setupPopupOnRightClick(@NotNull JTable table, @NotNull ActionPopupMenu popupMenu) {
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    int row = table.rowAtPoint(e.getPoint());
                    // rowAtPoint gives -1 when the click is outside every row, and then no popup
                    // is shown, unlike the tree variant.
                    if (row != -1) {
                        TableUtil.selectRows(table, new int[]{row});
                        popupMenu.getComponent().show(table, e.getX(), e.getY());
                    }
                }
            }
        });
    }

    public static void setEnterKeyListener(@NotNull JComponent component, @NotNull Runnable runnable) {
        component.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Only keyPressed is handled, so the runnable runs on press rather than release,
                // and modifier keys are not checked.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    runnable.run();
                }
            }
        });
    }

    public static void addShowPasswordActionListener(@NotNull JPasswordField jPasswordField,
                                                     @NotNull JCheckBox jCheckBox,
                                                     char echoChar) {
        jCheckBox.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                // An echo char of 0 makes the password field show its text; unchecking the box
                // puts back the echoChar passed in.
                jPasswordField.setEchoChar((char) 0);
            } else {
                jPasswordField.setEchoChar(echoChar);
            }
        });
    }

    /**
     * Creates {@link com.intellij.openapi.ui.ValidationInfo}. Acts correctly for SField component
     *
     * @param msg - message
     * @param component - JComponent
     * @return validation info
     */
    public static ValidationInfo createValidationInfo(@NotNull String msg, @Nullable Object component) {
        JComponent targetComponent = null;
        // SFieldWithActions is unwrapped to its inner field so the validation highlight lands on
        // the input itself; any object that is not a JComponent, including null, gives a message
        // with no component.
        if (component instanceof JComponent) {
            if (component instanceof SFieldWithActions) {
                targetComponent = ((SFieldWithActions) component).getField();
            } else {
                targetComponent = (JComponent) component;
            }
        }
        return new ValidationInfo(msg, targetComponent);
    }


    public static Icon getIconForEntity(Entity entity) {
        // Mapped superclass is tested before embeddable, so an entity flagged as both gets the
        // mapped-superclass icon.
        if (entity.isMappedSuperclass())
            return JpaIcons.Jpa.MappedSuperclass;
        else if (entity.isEmbeddable())
            return JpaIcons.Jpa.Embeddable;
        else
            return AllIcons.Javaee.PersistenceEntity;
    }


    @Nullable
    public static Icon getIconForEntity(PsiClass entity) {

        // Unlike the model overload, this one returns null for a class that EntityUtil does not
        // treat as an entity; the remaining checks follow the same order.
        if (!EntityUtil.isEntity(entity))
            return null;
        else if (EntityUtil.isMappedSuperclass(entity))
            return JpaIcons.Jpa.MappedSuperclass;
        else if (EntityUtil.isEmbeddable(entity))
            return JpaIcons.Jpa.Embeddable;
        else
            return AllIcons.Javaee.PersistenceEntity;
    }


    public static JComponent wrapToHelpPanel(JComponent field, String description) {
        // The 10 and 4 are the horizontal and vertical gaps between the field and the help label
        // on its right.
        BorderLayoutPanel panel = new BorderLayoutPanel(10, 4);
        panel.addToCenter(field);
        panel.addToRight(ContextHelpLabel.create(description));
        return panel;
    }

    public static class ClassAndPackageRenderer extends ColoredListCellRenderer<String> {
        @Override
        protected void customizeCellRenderer(@NotNull JList<? extends String> list, String value, int index, boolean selected, boolean hasFocus) {
            // For com.example.Owner the cell shows Owner followed by a gray com.example; a null
            // value leaves the cell empty.
            if (value == null)
                return;
            append(ClassUtil.extractClassName(value));
            append(" " + ClassUtil.extractPackageName(value), SimpleTextAttributes.GRAY_ATTRIBUTES);
        }
    }
}
