// Stand-in for the IntelliJ Platform's EditableModel: a table model whose rows can be added, removed and swapped.
package com.intellij.util.ui;

public interface EditableModel {
    void addRow();

    void removeRow(int index);

    void exchangeRows(int oldIndex, int newIndex);

    boolean canExchangeRows(int oldIndex, int newIndex);
}
