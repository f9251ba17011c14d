// Stand-in for the IntelliJ Platform's designer SimpleTransferable: one object dragged under one data flavor.
package com.intellij.designer.clipboard;

import org.jetbrains.annotations.NotNull;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class SimpleTransferable implements Transferable {
    private final Object myData;
    private final DataFlavor myFlavor;

    public SimpleTransferable(@NotNull Object data, @NotNull DataFlavor flavor) {
        myData = data;
        myFlavor = flavor;
    }

    @Override public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{myFlavor}; }

    @Override public boolean isDataFlavorSupported(DataFlavor flavor) { return myFlavor.equals(flavor); }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
        return myData;
    }
}
