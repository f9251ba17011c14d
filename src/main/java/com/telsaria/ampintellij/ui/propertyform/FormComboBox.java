/*
 * Combo box whose items live in an ArrayListModel and whose selection is bound to a value model
 * through a JGoodies ComboBoxAdapter. The second constructor wraps the value model in a
 * BufferedValueModel, so the selection reaches it only when the trigger channel commits. That
 * constructor also runs the triggerCommit callback on each item event and after a successful
 * key-char selection.
 */
package com.telsaria.ampintellij.ui.propertyform;

import com.intellij.openapi.ui.ComboBox;
import com.jgoodies.binding.adapter.ComboBoxAdapter;
import com.jgoodies.binding.value.BufferedValueModel;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.common.collect.ArrayListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ListModel;

import org.jetbrains.annotations.Nullable;

public class FormComboBox<T> extends ComboBox<T> {

    /**
     * Backing item list that the adapter reads, so the element methods below change what the combo
     * box offers.
     */
    private ArrayListModel<T> listModel;
    @Nullable
    private Runnable triggerCommit;

    public FormComboBox(List<T> options, ValueModel valueModel) {
        super();
        listModel = new ArrayListModel<>(options);
        ComboBoxAdapter<T> model = new ComboBoxAdapter<>((ListModel<T>) listModel, valueModel);
        setModel(model);
    }

    public FormComboBox(List<T> options, ValueModel valueModel, ValueModel triggerChannel, Runnable triggerCommit) {
        super();
        listModel = new ArrayListModel<>(options);
        this.triggerCommit = triggerCommit;
        BufferedValueModel bufferedModel = new BufferedValueModel(valueModel, triggerChannel);
        ComboBoxAdapter<T> model = new ComboBoxAdapter<>((ListModel<T>) listModel, bufferedModel);
        setModel(model);

        // Swing sends an item event for the deselection and another for the selection, so one
        // change of selection can run the commit callback twice.
        addItemListener(e -> triggerCommit.run());
    }


    @Override
    public T getSelectedItem() {
        return (T) dataModel.getSelectedItem();
    }

    public void addElement(T element) {
        // Elements already present are ignored, so each element added through these methods
        // appears once. The constructor's options are not deduplicated.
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
