/*
 * Extends JBTable for JpbAbstractTableModel models so that selected rows can be read back as
 * values from the model's getData list, removed through the model, or acted on by double-click.
 * When a subclass returns per-column fractions from getColumnsSizePercents, the constructor sets
 * each column's preferred width once, on the first resize, as that fraction of the table width.
 * getColumnsSizePercents is called from the constructor, before subclass fields are set. The model
 * is cached in a typed field that both setModel overloads keep in step, and row sorters are built
 * through a typed hook.
 */
package com.telsaria.ampjpb.util.swing;

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.table.JBTable;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import one.util.streamex.IntStreamEx;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StudioTable<Model extends JpbAbstractTableModel<Value>, Value> extends JBTable {
    /**
     * The JTable constructor calls setModel and may call getModel before this field is assigned,
     * which is why getModel falls back to the superclass model when it is null.
     */
    private Model model;

    public StudioTable(Model model) {
        super(model);
        this.model = model;

        float[] columnsSizeInfo = getColumnsSizePercents();
        if (columnsSizeInfo.length > 0) {
            // Every column needs its own fraction: three columns with {0.5f, 0.25f, 0.25f} pass,
            // while two fractions for three columns throw.
            if (columnsSizeInfo.length != columnModel.getColumnCount()) {
                throw new IllegalStateException("The number of columns with a given width does not match the number of columns");
            }
            addComponentListener(new ComponentAdapter() {
                private boolean resized = false;

                @Override
                public void componentResized(ComponentEvent e) {
                    // The flag applies the widths only on the first resize, when the table first
                    // has a real width; later resizes leave the columns as they are.
                    if (!resized) {
                        setPreferredColumnWidth();
                        resized = true;
                    }
                }

                private void setPreferredColumnWidth() {
                    int tableWidth = getWidth();
                    int columnCount = columnModel.getColumnCount();

                    for (int i = 0; i < columnCount; i++) {
                        TableColumn column = columnModel.getColumn(i);
                        // Example: a fraction of 0.25f on a table 800 pixels wide gives
                        // Math.round(200.0f) = 200.
                        int columnWidth = Math.round(columnsSizeInfo[i] * tableWidth);
                        column.setPreferredWidth(columnWidth);
                    }
                }
            });
        }
    }

    @Override
    public Model getModel() {
        if (model == null) {
            model = (Model) super.getModel();
        }
        return model;
    }

    @Override
    @Deprecated
    @SuppressWarnings("unchecked")
    public void setModel(@NotNull TableModel model) {
        // The unchecked cast is checked at run time only against JpbAbstractTableModel, so any
        // other model type throws ClassCastException here.
        setModel((Model) model);
    }

    public void setModel(@NotNull Model model) {
        super.setModel(model);
        this.model = model;
    }

    public void addSelectionListener(ListSelectionListener listener) {
        getSelectionModel().addListSelectionListener(listener);
    }

    @Nullable
    public Value getSelectedRowValue() {
        int rowNumber = getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, which maps to null; otherwise the
        // row index reads straight into the model's data list.
        return rowNumber >= 0 ? model.getData().get(rowNumber) : null;
    }

    @NotNull
    public Value getSelectedRowValueNN() {
        // Throws NullPointerException when no row is selected.
        return Objects.requireNonNull(getSelectedRowValue());
    }

    /**
     * Values come in the order getSelectedRows returns them, as an immutable list that is empty
     * when nothing is selected.
     */
    public List<Value> getSelectedRowsValues() {
        return IntStreamEx.of(getSelectedRows())
            .mapToObj(model.getData()::get)
            .toImmutableList();
    }

    public void removeSelectedRows() {
        // Editing is cancelled first so the editor's pending value is dropped rather than applied
        // while its row is being removed.
        TableCellEditor editor = getCellEditor();
        if (editor != null) {
            editor.cancelCellEditing();
        }

        getModel().removeRows(getSelectedRows());
    }

    public void addDoubleClickAction(AnActionButton button) {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any even click count qualifies, so a quadruple click fires again while single
                // and triple clicks do not.
                if (e.getClickCount() % 2 == 0) {
                    ActionManager.getInstance().tryToExecute(button, e, (Component) e.getSource(), null, true);
                }
            }
        });
    }

    public void addDoubleClickAction(Consumer<MouseEvent> listener) {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() % 2 == 0) {
                    listener.accept(e);
                }
            }
        });
    }

    /**
     * Final so that subclasses change sorting only through the typed overload below.
     */
    @Override
    protected final TableRowSorter<TableModel> createRowSorter(TableModel model) {
        return createRowSorter((Model) model);
    }

    @SuppressWarnings("unchecked")
    protected TableRowSorter<TableModel> createRowSorter(Model model) {
        return super.createRowSorter(model);
    }

    /**
     * An empty array means no column widths are set and no resize listener is added.
     */
    protected float[] getColumnsSizePercents() {
        return ArrayUtils.EMPTY_FLOAT_ARRAY;
    }

    /**
     * Mutable holder for a single value, which may be null and can be replaced through setValue.
     */
    public static class ValueWrapper<V> {
        private V value;

        public ValueWrapper(V value) {
            this.value = value;
        }

        public V getValue() {
            return value;
        }

        public void setValue(V value) {
            this.value = value;
        }
    }
}
