// Stand-in for the IntelliJ Platform's ToolbarDecorator: a list, table or tree in a scroll pane with an add/remove/edit/move toolbar.
package com.intellij.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionToolbarPosition;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.EditableModel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.Border;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ToolbarDecorator {
    protected final JComponent myComponent;
    private AnActionButtonRunnable myAddAction;
    private AnActionButtonRunnable myRemoveAction;
    private AnActionButtonRunnable myEditAction;
    private AnActionButtonRunnable myUpAction;
    private AnActionButtonRunnable myDownAction;
    private AnActionButtonUpdater myRemoveUpdater;
    private AnActionButtonUpdater myAddUpdater;
    private boolean myAddEnabled = true;
    private boolean myRemoveEnabled = true;
    private boolean myUpDownEnabled = true;
    private ActionToolbarPosition myPosition = ActionToolbarPosition.TOP;
    private final List<AnAction> myExtraActions = new ArrayList<>();
    private Border myPanelBorder;
    private Border myScrollPaneBorder;
    private Dimension myPreferredSize;
    private Dimension myMinimumSize;
    private ActionGroup myActionGroup;

    protected ToolbarDecorator(@NotNull JComponent component) { myComponent = component; }

    public static @NotNull ToolbarDecorator createDecorator(@NotNull JTable table) {
        ToolbarDecorator d = new ToolbarDecorator(table) { };
        if (table.getModel() instanceof EditableModel model) {
            d.myAddAction = b -> {
                TableUtil.stopEditing(table);
                model.addRow();
                int last = table.getRowCount() - 1;
                if (last >= 0) TableUtil.selectRows(table, new int[]{last});
            };
            d.myRemoveAction = b -> TableUtil.removeSelectedItems(table);
            d.myUpAction = b -> TableUtil.moveSelectedItemsUp(table);
            d.myDownAction = b -> TableUtil.moveSelectedItemsDown(table);
        }
        return d;
    }

    public static @NotNull <T> ToolbarDecorator createDecorator(@NotNull JList<T> list) {
        ToolbarDecorator d = new ToolbarDecorator(list) { };
        d.myRemoveAction = b -> ListUtil.removeSelectedItems(list);
        d.myUpAction = b -> ListUtil.moveSelectedItemsUp(list);
        d.myDownAction = b -> ListUtil.moveSelectedItemsDown(list);
        return d;
    }

    public static @NotNull <T> ToolbarDecorator createDecorator(@NotNull JList<T> list, @NotNull CollectionListModel<T> model) {
        ToolbarDecorator d = createDecorator(list);
        d.myUpAction = b -> {
            int i = list.getSelectedIndex();
            if (i > 0) { model.exchangeRows(i, i - 1); list.setSelectedIndex(i - 1); }
        };
        d.myDownAction = b -> {
            int i = list.getSelectedIndex();
            if (i >= 0 && i < model.getSize() - 1) { model.exchangeRows(i, i + 1); list.setSelectedIndex(i + 1); }
        };
        return d;
    }

    public static @NotNull ToolbarDecorator createDecorator(@NotNull JTree tree) { return new ToolbarDecorator(tree) { }; }

    public ToolbarDecorator setAddAction(@Nullable AnActionButtonRunnable action) { myAddAction = action; return this; }

    public ToolbarDecorator setRemoveAction(@Nullable AnActionButtonRunnable action) { myRemoveAction = action; return this; }

    public ToolbarDecorator setEditAction(@Nullable AnActionButtonRunnable action) { myEditAction = action; return this; }

    public ToolbarDecorator setMoveUpAction(@Nullable AnActionButtonRunnable action) { myUpAction = action; return this; }

    public ToolbarDecorator setMoveDownAction(@Nullable AnActionButtonRunnable action) { myDownAction = action; return this; }

    public ToolbarDecorator setRemoveActionUpdater(@Nullable AnActionButtonUpdater updater) { myRemoveUpdater = updater; return this; }

    public ToolbarDecorator setAddActionUpdater(@Nullable AnActionButtonUpdater updater) { myAddUpdater = updater; return this; }

    public ToolbarDecorator disableAddAction() { myAddEnabled = false; return this; }

    public ToolbarDecorator disableRemoveAction() { myRemoveEnabled = false; return this; }

    public ToolbarDecorator disableUpDownActions() { myUpDownEnabled = false; return this; }

    public ToolbarDecorator disableUpAction() { myUpAction = null; return this; }

    public ToolbarDecorator disableDownAction() { myDownAction = null; return this; }

    public ToolbarDecorator setToolbarPosition(@NotNull ActionToolbarPosition position) { myPosition = position; return this; }

    public ToolbarDecorator addExtraAction(@NotNull AnAction action) { myExtraActions.add(action); return this; }

    public ToolbarDecorator addExtraActions(AnAction @NotNull ... actions) { myExtraActions.addAll(Arrays.asList(actions)); return this; }

    public ToolbarDecorator setActionGroup(@NotNull ActionGroup group) { myActionGroup = group; return this; }

    public ToolbarDecorator setPanelBorder(Border border) { myPanelBorder = border; return this; }

    public ToolbarDecorator setScrollPaneBorder(Border border) { myScrollPaneBorder = border; return this; }

    public ToolbarDecorator setPreferredSize(Dimension size) { myPreferredSize = size; return this; }

    public ToolbarDecorator setMinimumSize(Dimension size) { myMinimumSize = size; return this; }

    public ToolbarDecorator setVisibleRowCount(int rowCount) {
        if (myComponent instanceof JList<?> list) list.setVisibleRowCount(rowCount);
        else if (myComponent instanceof JTree tree) tree.setVisibleRowCount(rowCount);
        return this;
    }

    /**
     * This stub returns the decorator unchanged and keeps no setting, so no drag-and-drop
     * reordering is enabled; the platform's ToolbarDecorator turns on drag-and-drop in the
     * decorated component.
     */
    public ToolbarDecorator setForcedDnD() { return this; }

    /**
     * The names are ignored and the buttons keep the order in which createPanel adds them; the
     * platform's ToolbarDecorator sorts the toolbar buttons by the given action names.
     */
    public ToolbarDecorator setButtonComparator(String... actionNames) { return this; }

    private AnActionButton button(String text, javax.swing.Icon icon, AnActionButtonRunnable runnable, boolean needsSelection) {
        return button(text, icon, runnable, needsSelection, null);
    }

    private AnActionButton button(String text, javax.swing.Icon icon, AnActionButtonRunnable runnable, boolean needsSelection,
                                  @Nullable AnActionButtonUpdater updater) {
        AnActionButton button = new AnActionButton(text, icon) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) { runnable.run(this); }

            @Override
            public void updateButton(@NotNull AnActionEvent e) {
                boolean enabled = !needsSelection || hasSelection();
                if (enabled && updater != null) enabled = updater.isEnabled(e);
                e.getPresentation().setEnabled(enabled);
            }
        };
        button.setContextComponent(myComponent);
        return button;
    }

    private CommonActionsPanel myActionsPanel;

    /** The panel of the toolbar, once createPanel() has made it. */
    public CommonActionsPanel getActionsPanel() { return myActionsPanel; }

    private boolean hasSelection() {
        if (myComponent instanceof JTable t) return t.getSelectedRowCount() > 0;
        if (myComponent instanceof JList<?> l) return !l.isSelectionEmpty();
        if (myComponent instanceof JTree t) return t.getSelectionCount() > 0;
        return true;
    }

    public @NotNull JPanel createPanel() {
        DefaultActionGroup group = new DefaultActionGroup();
        if (myAddAction != null && myAddEnabled) group.add(button("Add", AllIcons.General.Add, myAddAction, false, myAddUpdater));
        if (myRemoveAction != null && myRemoveEnabled) group.add(button("Remove", AllIcons.General.Remove, myRemoveAction, true, myRemoveUpdater));
        if (myEditAction != null) group.add(button("Edit", AllIcons.Actions.Edit, myEditAction, true));
        if (myUpAction != null && myUpDownEnabled) group.add(button("Up", AllIcons.Actions.MoveUp, myUpAction, true));
        if (myDownAction != null && myUpDownEnabled) group.add(button("Down", AllIcons.Actions.MoveDown, myDownAction, true));
        for (AnAction extra : myExtraActions) {
            if (extra instanceof AnActionButton b && b.getContextComponent() == null) b.setContextComponent(myComponent);
            group.add(extra);
        }
        if (myActionGroup != null) group.add(myActionGroup);
        boolean horizontal = myPosition == ActionToolbarPosition.TOP || myPosition == ActionToolbarPosition.BOTTOM;
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("ToolbarDecorator", group, horizontal);
        toolbar.setTargetComponent(myComponent);
        JPanel panel = new JBPanel<>(new BorderLayout());
        JBScrollPane scrollPane = new JBScrollPane(myComponent);
        if (myScrollPaneBorder != null) scrollPane.setBorder(myScrollPaneBorder);
        panel.add(scrollPane, BorderLayout.CENTER);
        String side = switch (myPosition) {
            case BOTTOM -> BorderLayout.SOUTH;
            case LEFT -> BorderLayout.WEST;
            case RIGHT -> BorderLayout.EAST;
            default -> BorderLayout.NORTH;
        };
        myActionsPanel = new CommonActionsPanel(toolbar.getComponent());
        panel.add(myActionsPanel, side);
        if (myPanelBorder != null) panel.setBorder(myPanelBorder);
        if (myPreferredSize != null) panel.setPreferredSize(myPreferredSize);
        if (myMinimumSize != null) panel.setMinimumSize(myMinimumSize);
        return panel;
    }
}
