/*
 * Two-column picker that moves attribute names between an available list and an ordered selected
 * list, using toolbar arrow buttons or double-clicks, with up and down buttons to reorder the
 * selected side. Both lists are built on CollectionListModel, which the model getters and the
 * actions cast to. After each move or reorder, the subclass's saveSelection receives the selected
 * list. Listeners added through addSelectedAttributesChangedListener hear only about moves between
 * lists. When isAvailableRepeatSelectedItems is set, an available name can be added again and
 * again without leaving the available list.
 */
package com.telsaria.ampjpb.ui.entity;

import com.telsaria.ampintellij.ui.StudioMigPanel;
import com.telsaria.ampjpb.msg.EntityResourceBundle;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ListSpeedSearch;
import com.intellij.ui.ListUtil;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBList;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JLabel;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public abstract class AttributesSelectionPanel extends StudioMigPanel {
    private JBList<String> availableAttributesList;
    private JBList<String> selectedAttributesList;
    private MoveFromListAction removeFromSelected;
    private MoveFromListAction addToSelected;
    /**
     * When true, a move from available copies instead of removing and skips duplicate filtering,
     * so the selected list may hold one name several times; moving back still removes it from the
     * selected list.
     */
    protected boolean isAvailableRepeatSelectedItems = false;

    public AttributesSelectionPanel() {
        // Two columns sized at 50% each, wrapping after the second cell, so titles sit in row 0
        // and list panels in row 1; row 1 gets grow priority 200.
        super(new LC().insets("0px").fill().wrapAfter(2),
                new AC().size("50%", 0, 1),
                new AC().growPrio(200, 1));

        availableAttributesList = new JBList<>(new CollectionListModel<>());
        availableAttributesList.setEmptyText("");
        selectedAttributesList = new JBList<>(new CollectionListModel<>());
        selectedAttributesList.setEmptyText("");

        ListSpeedSearch.installOn(availableAttributesList);
        ListSpeedSearch.installOn(selectedAttributesList);

        // These calls create addToSelected and removeFromSelected, which the double-click handlers
        // and addSelectedAttributesChangedListener rely on.
        decorateAvailableAttributesList();
        decorateSelectedAttributesList();
    }

    /**
     * Called after every move or reorder with the selected list, so the subclass can persist its
     * current contents and order.
     */
    protected abstract void saveSelection(JBList<String> attributesList);

    public CollectionListModel<String> getAvailableAttributesModel() {
        // The cast holds because the constructor builds both lists with a CollectionListModel.
        return (CollectionListModel<String>) availableAttributesList.getModel();
    }

    public CollectionListModel<String> getSelectedAttributesModel() {
        return (CollectionListModel<String>) selectedAttributesList.getModel();
    }

    private void decorateAvailableAttributesList() {
        JLabel titleLab = new JBLabel(EntityResourceBundle.title("IndexesEditor.availableColumns.title"));
        add(titleLab, new CC().cell(0, 0).grow());

        ToolbarDecorator decorator = ToolbarDecorator.createDecorator(availableAttributesList);
        // Source is the available list and target the selected list, and the selected list is the
        // one saved afterwards.
        addToSelected = new MoveFromListAction(AllIcons.General.ArrowRight,
                availableAttributesList, selectedAttributesList, selectedAttributesList);
        decorator.disableRemoveAction();
        decorator.disableUpDownActions();
        decorator.addExtraAction(addToSelected);

        availableAttributesList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Fires on any even click count, so a double click moves the item, a triple click
                // does not, and a fourth click moves again.
                if (e.getClickCount() % 2 == 0) {
                    ActionManager.getInstance().tryToExecute(addToSelected, e, (Component) e.getSource(), null, true);
                }
            }
        });

        add(decorator.createPanel(), new CC().cell(0, 1).grow());
    }

    private void decorateSelectedAttributesList() {
        JLabel titleLab = new JBLabel(EntityResourceBundle.title("IndexesEditor.selectedColumns.title"));
        add(titleLab, new CC().cell(1, 0).grow());

        ToolbarDecorator decorator = ToolbarDecorator.createDecorator(selectedAttributesList);
        // Reverse direction: the source is the selected list and the target is the available list,
        // but the selected list is still the one saved.
        removeFromSelected = new MoveFromListAction(AllIcons.General.ArrowLeft,
                selectedAttributesList, availableAttributesList, selectedAttributesList);
        decorator.disableRemoveAction();
        decorator.disableUpDownActions();
        // The order given here sets the toolbar button order: up, down, then move left.
        decorator.addExtraActions(
                new MoveAction(selectedAttributesList, true),
                new MoveAction(selectedAttributesList, false),
                removeFromSelected
        );

        selectedAttributesList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() % 2 == 0) {
                    ActionManager.getInstance().tryToExecute(removeFromSelected, e, (Component) e.getSource(), null, true);
                }
            }
        });

        add(decorator.createPanel(), new CC().cell(1, 1).grow());
    }

    /**
     * Copies the items in model order, so an empty model gives an empty list.
     */
    protected <T> List<T> getFromList(JBList<T> list) {
        return IntStreamEx.range(list.getItemsCount())
                .mapToObj(list.getModel()::getElementAt)
                .toList();
    }

    public Collection<String> getValue() {
        return getFromList(selectedAttributesList);
    }

    /**
     * Called when values in the selectedAttributesList changed
     */
    public void addSelectedAttributesChangedListener(Consumer<AnActionEvent> consumer) {
        // Only moves between lists notify these consumers; reordering through MoveAction saves but
        // fires nothing.
        removeFromSelected.addActionPerformedListener(consumer);
        addToSelected.addActionPerformedListener(consumer);
    }

    /**
     * Moves the selected items of leftList into rightList; leftList is the source and rightList
     * the target, whichever side of the screen they are on.
     */
    private class MoveFromListAction extends DumbAwareAction {
        private JBList<String> leftList;
        private JBList<String> rightList;
        private JBList<String> listToSave;
        private List<Consumer<AnActionEvent>> actionPerformedListeners;

        private MoveFromListAction(@NotNull Icon icon,
                                   @NotNull JBList<String> leftList,
                                   @NotNull JBList<String> rightList,
                                   @NotNull JBList<String> listToSave) {
            super("", "", icon);
            this.leftList = leftList;
            this.rightList = rightList;
            this.listToSave = listToSave;
            this.actionPerformedListeners = new ArrayList<>();
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            // With no selection nothing moves, and neither saveSelection nor the listeners run.
            int[] selectedIndexes = leftList.getSelectedIndices();
            if (selectedIndexes.length == 0)
                return;

            // Read before removal so the selection can be put back at the same position
            // afterwards.
            int minSelectedIndex = leftList.getMinSelectionIndex();
            List<String> selectedValues = leftList.getSelectedValuesList();

            if (leftList == selectedAttributesList || !isAvailableRepeatSelectedItems) {
                CollectionListModel<String> leftModel =
                        (CollectionListModel<String>) leftList.getModel();
                // Removing in descending index order keeps the lower indexes valid; for selection
                // [1, 3] it removes 3 and then 1, whereas removing 1 first would shift the item at
                // 3 down to 2.
                IntStreamEx.of(selectedIndexes).reverseSorted().forEachOrdered(leftModel::remove);
            }

            CollectionListModel<String> rightModel =
                    (CollectionListModel<String>) rightList.getModel();
            // In repeat mode, picks from available are appended as they are; otherwise names
            // already in the target are skipped, so moving [a, b] onto [b] gives [b, a].
            if (leftList == availableAttributesList && isAvailableRepeatSelectedItems) {
                rightModel.add(selectedValues);
            } else {
                rightModel.add(StreamEx.of(selectedValues).filter(s -> !rightModel.contains(s)).toList());
            }

            // Selects the item that slid into the first removed slot, or the last item if the list
            // is now too short; for 5 items with 3 and 4 selected, 3 remain, 3 > 3 fails, and
            // index 2 is selected.
            if (leftList.getItemsCount() > minSelectedIndex) {
                leftList.setSelectedIndex(minSelectedIndex);
            } else {
                leftList.setSelectedIndex(leftList.getItemsCount() - 1);
            }

            saveSelection(listToSave);
            fireActionPerformed(e);
        }

        private void fireActionPerformed(AnActionEvent e) {
            actionPerformedListeners.forEach(actionPerformedListener -> actionPerformedListener.accept(e));
        }

        public void addActionPerformedListener(Consumer<AnActionEvent> consumer) {
            actionPerformedListeners.add(consumer);
        }

        @Override
        public void update(@NotNull AnActionEvent e) {
            // Enabled only while the source list has a selection.
            e.getPresentation().setEnabled(leftList.getSelectedIndex() >= 0);
        }

        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
            // Updated on the EDT because it reads Swing selection state.
            return ActionUpdateThread.EDT;
        }
    }


    /**
     * Moves the selected items one step up or down within a single list.
     */
    private class MoveAction extends AnActionButton implements DumbAware {
        private JBList<String> list;
        private boolean up;

        private MoveAction(JBList<String> list, boolean up) {
            super("", up ? AllIcons.Actions.MoveUp : AllIcons.Actions.MoveDown);
            this.list = list;
            this.up = up;
        }

        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
            if (up)
                ListUtil.moveSelectedItemsUp(list);
            else
                ListUtil.moveSelectedItemsDown(list);
            // Persists the new order, but unlike MoveFromListAction it does not notify the change
            // listeners.
            saveSelection(list);
        }

        @Override
        public boolean isEnabled() {
            // Enabled only when ListUtil reports the selection can still move in this button's
            // direction.
            return this.up ? ListUtil.canMoveSelectedItemsUp(list) : ListUtil.canMoveSelectedItemsDown(list);
        }

        @Override
        public @NotNull ActionUpdateThread getActionUpdateThread() {
            return ActionUpdateThread.EDT;
        }
    }
}
