/*
 * Swing table model over a list of row objects whose columns come from ColumnMetaInfo descriptors.
 * Rows live in rawData; an optional filter copies matching rows into filteredData, and data is a
 * read-only view of whichever list is shown, which the table methods read. The optional sorter
 * sorts both lists in place, so the view follows without being rebuilt. Mutators re-run filter()
 * then sort() before firing a table event, and a subclass must call init() before any column is
 * queried, or checkColumnMetaInfo throws.
 */
package com.telsaria.ampintellij.util.swing;

import com.telsaria.ampintellij.ui.JpbColor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.table.AbstractTableModel;

import one.util.streamex.IntStreamEx;
import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class JpbAbstractTableModel<DataType> extends AbstractTableModel {
    /**
     * Every row, including those the filter hides; indexOf, size, isFirst and isLast work on this
     * list.
     */
    protected List<DataType> rawData;
    protected List<DataType> filteredData;
    /**
     * View over filteredData when a filter is set, otherwise over rawData; row indices from the
     * table refer to this list.
     */
    protected List<DataType> data;
    protected List<ColumnMetaInfo<DataType, Object>> columnMetaInfo;
    protected Predicate<DataType> filter;
    protected Comparator<DataType> sorter;

    /**
     * Filtering must come first because it builds data; sorting after it orders the lists that
     * data views.
     */
    private JpbAbstractTableModel(List<DataType> data, Predicate<DataType> filter, Comparator<DataType> sorter) {
        this.rawData = data;
        this.filter = filter;
        this.sorter = sorter;
        filter();
        sort();
    }

    public JpbAbstractTableModel(@NotNull DataType[] data, @Nullable Predicate<DataType> filter, @Nullable Comparator<DataType> sorter) {
        this(StreamEx.of(data).toList(), filter, sorter);
    }

    public JpbAbstractTableModel(@NotNull DataType[] data) {
        this(data, null, null);
    }

    public JpbAbstractTableModel(@NotNull DataType[] data, @Nullable Predicate<DataType> filter) {
        this(data, filter, null);
    }

    public JpbAbstractTableModel(@NotNull DataType[] data, @Nullable Comparator<DataType> sorter) {
        this(data, null, sorter);
    }

    public JpbAbstractTableModel(@NotNull Collection<DataType> data, @Nullable Predicate<DataType> filter, @Nullable Comparator<DataType> sorter) {
        // The collection is copied, so later row changes leave the caller's collection untouched.
        this(new ArrayList<>(data), filter, sorter);
    }

    public JpbAbstractTableModel(@NotNull Collection<DataType> data) {
        this(data, null, null);
    }

    public JpbAbstractTableModel(@NotNull Collection<DataType> data, @Nullable Predicate<DataType> filter) {
        this(data, filter, null);
    }

    public JpbAbstractTableModel(@NotNull Collection<DataType> data, @Nullable Comparator<DataType> sorter) {
        this(data, null, sorter);
    }

    public JpbAbstractTableModel() {
        this(new ArrayList<>(), null, null);
    }


    public void setData(@NotNull DataType[] data) {
        this.rawData = new ArrayList<>(Arrays.asList(data));
        filter();
        sort();
        fireTableDataChanged();
    }

    public void setData(@NotNull Collection<DataType> data) {
        this.rawData = new ArrayList<>(data);
        filter();
        sort();
        fireTableDataChanged();
    }

    @NotNull
    public List<DataType> getData() {
        return data;
    }

    public void setFilter(@Nullable Predicate<DataType> filter) {
        this.filter = filter;
        filter();
        sort();
        fireTableDataChanged();

    }

    /**
     * Removing the sorter does not restore an earlier order: sort() reorders rawData in place, so
     * after sorting by name and then passing null, rows stay in name order.
     */
    public void setSorter(@Nullable Comparator<DataType> sorter) {
        this.sorter = sorter;
        filter();
        sort();
        fireTableDataChanged();
    }

    /**
     * With no filter the new row shows through the view over rawData; with a filter it is appended
     * to filteredData only if it passes, and the sorter, if any, then places it.
     */
    public void addRow(@NotNull DataType newData) {
        rawData.add(newData);
        if (filter != null && filter.test(newData))
            filteredData.add(newData);
        sort();
        fireTableDataChanged();
    }

    /**
     * The index applies to rawData only; with a filter set, the row goes to the end of
     * filteredData unless a sorter moves it.
     */
    public void addRow(int index, @NotNull DataType newData) {
        rawData.add(index, newData);
        if (filter != null && filter.test(newData))
            filteredData.add(newData);
        sort();
        fireTableDataChanged();
    }

    public void addRowAt(int index, @NotNull DataType newData) {
        rawData.add(index, newData);
        if (filter != null && filter.test(newData))
            filteredData.add(newData);
        sort();
        fireTableDataChanged();
    }

    /**
     * rowNum is a shown-row index; with a filter the row leaves filteredData and the first element
     * equal to it by equals is removed from rawData.
     */
    @NotNull
    public DataType removeRow(int rowNum) {
        DataType removed;
        if (filter != null) {
            removed = filteredData.remove(rowNum);
            rawData.remove(removed);
        } else {
            removed = rawData.remove(rowNum);
        }
        fireTableRowsDeleted(rowNum, rowNum);
        return removed;
    }

    @NotNull
    public List<DataType> removeRows(int... rowNumbers) {
        // Indices are removed from highest to lowest so earlier removals do not shift later ones:
        // for rows 1 and 3, row 3 goes first, whereas removing 1 first would move the old row 3 to
        // index 2. The result lists removed rows in that descending order.
        return IntStreamEx.of(rowNumbers)
                .sorted(Comparator.reverseOrder())
                .mapToObj(this::removeRow)
                .toImmutableList();
    }

    public void removeAll() {
        // Returning on an empty table avoids firing a delete event whose last index would be -1.
        if (data.isEmpty())
            return;
        // Computed before clearing; it spans only the shown rows.
        int last = data.size() - 1;
        if (filter != null)
            filteredData.clear();
        else
            rawData.clear();

        fireTableRowsDeleted(0, last);
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        checkColumnMetaInfo();
        return columnMetaInfo.size();
    }

    /**
     * Both indices refer to shown rows and to the order of columnMetaInfo.
     */
    @Override
    public @Nullable Object getValueAt(int rowIndex, int columnIndex) {
        checkColumnMetaInfo();
        return columnMetaInfo.get(columnIndex).getValue(data.get(rowIndex));
    }

    @Override
    public void setValueAt(@Nullable Object aValue, int rowIndex, int columnIndex) {
        checkColumnMetaInfo();
        // Indices at or past the end are ignored without an event; a plain ColumnMetaInfo throws
        // UnsupportedOperationException here, so only EditableColumnMetaInfo columns can change
        // values.
        if (rowIndex < getRowCount() && columnIndex < getColumnCount()) {
            columnMetaInfo.get(columnIndex).setValue(data.get(rowIndex), aValue);
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    @Override
    public @NotNull String getColumnName(int column) {
        checkColumnMetaInfo();
        return columnMetaInfo.get(column).getColumnName();
    }

    @Override
    public @NotNull Class<?> getColumnClass(int columnIndex) {
        checkColumnMetaInfo();
        return columnMetaInfo.get(columnIndex).getValueClass();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        checkColumnMetaInfo();
        return columnMetaInfo.get(columnIndex).isEditable();
    }

    @NotNull
    public List<ColumnMetaInfo<DataType, Object>> getColumnMetaInfo() {
        checkColumnMetaInfo();
        return columnMetaInfo;
    }

    @NotNull
    public Color getRowColor(int rowIndex) {
        return getRowColor(getData().get(rowIndex));
    }

    /**
     * Every row is black unless a subclass overrides this.
     */
    @NotNull
    public Color getRowColor(@NotNull DataType rowData) {
        return JpbColor.BLACK;
    }

    /**
     * Fires a full refresh without re-filtering or re-sorting, for row objects changed outside the
     * model.
     */
    public void forceUpdate() {
        fireTableDataChanged();
    }

    protected void init() {
        // The cast through List<?> is needed because a list of wildcard-typed columns cannot be
        // cast directly to Object-typed columns; it lets getValueAt and setValueAt pass plain
        // Object values.
        columnMetaInfo = (List<ColumnMetaInfo<DataType, Object>>) (List<?>) createColumnMetaInfo();
    }

    protected abstract List<ColumnMetaInfo<DataType, ?>> createColumnMetaInfo();

    private void filter() {
        if (filter != null) {
            // A new list is built on each call, discarding the previous filteredData contents.
            this.filteredData = StreamEx.of(rawData)
                    .filter(filter)
                    .toList();
            this.data = Collections.unmodifiableList(filteredData);
        } else {
            this.data = Collections.unmodifiableList(rawData);
        }
    }

    private void sort() {
        if (sorter != null) {
            // Sorting in place lets data, being a view, show the new order; with no sorter the
            // current order is kept.
            rawData.sort(sorter);
            if (filteredData != null)
                filteredData.sort(sorter);
        }

    }

    private void checkColumnMetaInfo() {
        if (columnMetaInfo == null)
            throw new NullPointerException("columnMetaInfo is null. Did you forget to call init()?");
    }

    /**
     * Returns the field itself; changes made through it fire no table event.
     */
    public List<DataType> getRawData() {
        return rawData;
    }

    /**
     * Position in rawData, not a shown-row index: if the filter hides the first row, the element
     * at rawData index 1 is shown row 0, so this value cannot be passed to removeRow.
     */
    public int indexOf(DataType dataType) {
        return rawData.indexOf(dataType);
    }

    public int size() {
        return rawData.size();
    }

    public boolean isFirst(DataType dataType) {
        return indexOf(dataType) == 0;
    }

    public boolean isLast(DataType dataType) {
        return indexOf(dataType) == rawData.size() - 1;
    }

    /**
     * Describes one column: header text, a getter that reads the cell value from a row, the class
     * returned by getColumnClass, and an optional comparator.
     */
    public static class ColumnMetaInfo<RowType, Value> {
        private String columnName;
        private Function<RowType, Value> valueGetter;
        private Class<Value> valueClass;
        private Comparator<Value> comparator;

        public ColumnMetaInfo(String columnName, Function<RowType, Value> valueGetter, Class<Value> valueClass) {
            this.columnName = columnName;
            this.valueGetter = valueGetter;
            this.valueClass = valueClass;
            this.comparator = null;
        }

        public ColumnMetaInfo(String columnName, Function<RowType, Value> valueGetter, Class<Value> valueClass, Comparator<Value> comparator) {
            this(columnName, valueGetter, valueClass);
            this.comparator = comparator;
        }

        public String getColumnName() {
            return columnName;
        }

        public Value getValue(RowType rowObj) {
            return valueGetter.apply(rowObj);
        }

        public void setValue(RowType rowObj, Value value) {
            throw new UnsupportedOperationException("Use EditableColumnMetaInfo instead ColumnMetaInfo if you need to change the value");
        }

        public Class<Value> getValueClass() {
            return valueClass;
        }

        /*
            isEditable is returns column is editable.
            If false, then setValue() throws UnsupportedOperationException
        */
        public boolean isEditable() {
            return false;
        }

        public @Nullable Comparator<Value> getComparator() {
            return comparator;
        }

        public boolean isColumnSortAvailable() {
            return comparator != null;
        }
    }

    /**
     * Column whose cells can be written: setValue hands the row and new value to the supplied
     * setter, and isEditable is true.
     */
    public static class EditableColumnMetaInfo<RowType, Value> extends ColumnMetaInfo<RowType, Value> {
        private BiConsumer<RowType, Value> valueSetter;

        public EditableColumnMetaInfo(String columnName,
                                      Function<RowType, Value> valueGetter,
                                      BiConsumer<RowType, Value> valueSetter,
                                      Class<Value> valueClass) {
            super(columnName, valueGetter, valueClass);
            this.valueSetter = valueSetter;
        }


        public EditableColumnMetaInfo(String columnName,
                                      Function<RowType, Value> valueGetter,
                                      BiConsumer<RowType, Value> valueSetter,
                                      Class<Value> valueClass,
                                      Comparator<Value> comparator) {
            super(columnName, valueGetter, valueClass, comparator);
            this.valueSetter = valueSetter;
        }

        @Override
        public void setValue(RowType rowObj, Value value) {
            valueSetter.accept(rowObj, value);
        }

        @Override
        public boolean isEditable() {
            return true;
        }
    }
}
