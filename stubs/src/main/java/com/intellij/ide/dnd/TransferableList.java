// Stand-in for the IntelliJ Platform's TransferableList: a list of items dragged or copied, also offered as text.
package com.intellij.ide.dnd;

import org.jetbrains.annotations.NotNull;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public abstract class TransferableList<T> implements Transferable {
    public static final DataFlavor ALL_HTML_FLAVOR = DataFlavor.allHtmlFlavor;
    private final List<T> myList;

    @SafeVarargs
    public TransferableList(T @NotNull ... array) { this(Arrays.asList(array)); }

    public TransferableList(@NotNull List<T> list) { myList = list; }

    protected abstract String toString(T object);

    protected String toHtml(T object) { return toString(object); }

    public @NotNull List<T> getList() { return myList; }

    @Override
    public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.stringFlavor, ALL_HTML_FLAVOR}; }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.stringFlavor.equals(flavor) || ALL_HTML_FLAVOR.equals(flavor); }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (DataFlavor.stringFlavor.equals(flavor)) return myList.stream().map(this::toString).collect(Collectors.joining("\n"));
        if (ALL_HTML_FLAVOR.equals(flavor)) return "<html><body><ul>" + myList.stream().map(t -> "<li>" + toHtml(t) + "</li>").collect(Collectors.joining()) + "</ul></body></html>";
        throw new UnsupportedFlavorException(flavor);
    }
}
