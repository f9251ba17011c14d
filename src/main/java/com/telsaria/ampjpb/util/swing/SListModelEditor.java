/*
 * Shows the items of a ListModelEditorBase model in a single-selection JBList wrapped by a
 * ToolbarDecorator, labelling each row with the item editor's name and an optional icon from
 * getIcon. The add button selects the trailing item when the item editor reports it empty, and
 * calls addActionPerformed otherwise. Remove is enabled only when areSelectedItemsRemovable
 * accepts the selection. getActionToolbarPosition is called from the constructor, so subclass
 * overrides run before the subclass's own fields are set. reset reloads the model and then selects
 * the first row later on the event thread.
 */
package com.telsaria.ampjpb.util.swing;

import com.intellij.openapi.actionSystem.ActionToolbarPosition;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.ListUtil;
import com.intellij.ui.ScrollingUtil;
import com.intellij.ui.SimpleListCellRenderer;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.ListItemEditor;
import com.intellij.util.ui.ListModelEditorBase;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SListModelEditor<T> extends ListModelEditorBase<T> {
    protected final ToolbarDecorator toolbarDecorator;
    /**
     * Field initializers run after the base constructor returns, so the inherited model already
     * exists here and the list displays that same model.
     */
    private final JBList<T> list = new JBList<>(model);

    public SListModelEditor(@NotNull ListItemEditor<T> itemEditor) {
        super(itemEditor);

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(SimpleListCellRenderer.create((label, value, index) -> {
            // Null values are left as an empty label rather than passed to getIcon or getName.
            if (value == null) {
                return;
            }
            label.setIcon(getIcon(value));
            label.setText(itemEditor.getName(value));
        }));

        toolbarDecorator = ToolbarDecorator.createDecorator(list, model)
                .setAddAction(button -> {
                    // an empty last item is selected instead of adding another one
                    if (!model.isEmpty()) {
                        // Example: with three items the element at index 2 is checked; if the item
                        // editor calls it empty, it is selected and nothing is added, so repeated
                        // clicks never stack blank rows.
                        T lastItem = model.getElementAt(model.getSize() - 1);
                        if (this.itemEditor.isEmpty(lastItem)) {
                            // indexOfIdentity matches by reference, so an equal but different
                            // earlier item is not selected instead.
                            ScrollingUtil.selectItem(list, ContainerUtil.indexOfIdentity(model.getItems(), lastItem));
                            return;
                        }
                    }
                    addActionPerformed(button);
                })
                .setRemoveActionUpdater(e -> areSelectedItemsRemovable(list.getSelectionModel()))
                .setToolbarPosition(getActionToolbarPosition());
    }

    @Nullable
    protected Icon getIcon(T value) {
        return null;
    }

    protected ActionToolbarPosition getActionToolbarPosition() {
        return ActionToolbarPosition.RIGHT;
    }

    protected abstract void addActionPerformed(AnActionButton button);

    public ToolbarDecorator getToolbarDecorator() {
        return this.toolbarDecorator;
    }

    @SuppressWarnings("UnusedReturnValue")
    @NotNull
    public SListModelEditor<T> disableUpDownActions() {
        toolbarDecorator.disableUpDownActions();
        return this;
    }

    @NotNull
    public JComponent createComponent() {
        return toolbarDecorator.createPanel();
    }

    @NotNull
    public JBList getList() {
        return this.list;
    }

    @Nullable
    public T getSelected() {
        return list.getSelectedValue();
    }

    @Override
    public void reset(@NotNull List<? extends T> items) {
        super.reset(items);

        // Selection is queued on the event thread and the emptiness check runs then, so a reset to
        // an empty list selects nothing.
        SwingUtilities.invokeLater(() -> {
            if (!model.isEmpty()) {
                list.setSelectedIndex(0);
            }
        });
    }

    /**
     * Removes row i through ListUtil acting on the list; i must be a valid row index.
     */
    protected void removeEmptyItem(int i) {
        ListUtil.removeIndices(getList(), new int[]{i});
    }
}
