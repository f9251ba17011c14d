/*
 * Combo box whose options live in an ArrayListModel and whose selection is bound to a JGoodies
 * ValueModel through a ComboBoxAdapter. The two-argument constructor writes selections straight to
 * the value model. The four-argument one holds them in a BufferedValueModel released by the
 * trigger channel and runs a commit callback when the selection changes. The add methods never
 * insert a value the list already contains, judged by equals.
 */
package com.telsaria.ampjpb.ui.propertyform;

import com.intellij.openapi.ui.ComboBox;
import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.value.BufferedValueModel;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.common.collect.ArrayListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FormComboBox<T> extends ComboBox<T> {
    /**
     * Backs the combo adapter, so list edits made through this class appear in the dropdown.
     */
    private ArrayListModel<T> listModel;
    /**
     * Stays null with the two-argument constructor, so key-char selection then commits nothing.
     */
    @Nullable
    private Runnable triggerCommit;

    public FormComboBox(List<T> options, ValueModel valueModel) {
        listModel = new ArrayListModel<T>(options);
        ComboBoxAdapter<T> model = new ComboBoxAdapter<T>((javax.swing.ListModel) listModel, valueModel);
        setModel(model);
    }

    public FormComboBox(List<T> options, ValueModel valueModel, ValueModel triggerChannel, Runnable triggerCommit) {
        listModel = new ArrayListModel<T>(options);
        this.triggerCommit = triggerCommit;

        // Selections stay in the buffer until the trigger channel commits them, leaving the bound
        // value unchanged meanwhile.
        BufferedValueModel bufferedModel = new BufferedValueModel(valueModel, triggerChannel);
        ComboBoxAdapter<T> model = new ComboBoxAdapter<T>((javax.swing.ListModel) listModel, bufferedModel);

        setModel(model);

        // Runs on every item event, including the deselection of the old item, so one selection
        // change can invoke the callback twice.
        addItemListener(e -> triggerCommit.run());
    }

    public T getSelectedItem() {
        return (T) dataModel.getSelectedItem();
    }

    public void addElement(T element) {
        if (!listModel.contains(element)) {
            listModel.add(element);
        }
    }

    public void addElement(int index, T element) {
        if (!listModel.contains(element)) {
            listModel.add(index, element);
        }
    }

    public void addAll(Collection<T> c) {
        c.forEach(this::addElement);
    }

    public boolean removeElement(T element) {
        return listModel.remove(element);
    }

    public void removeAllElements() {
        listModel.clear();
    }

    public boolean retainAll(Collection<T> c) {
        return listModel.retainAll(c);
    }

    public boolean containsElement(T element) {
        return listModel.contains(element);
    }

    public List<T> getElements() {
        // Returns a copy, so changing it does not affect the options.
        return new ArrayList<>(listModel);
    }

    @Override
    public boolean selectWithKeyChar(char keyChar) {
        boolean selected = super.selectWithKeyChar(keyChar);
        if (selected && triggerCommit != null) {
            triggerCommit.run();
        }

        return selected;
    }

}
