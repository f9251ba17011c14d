// Stand-in for the IntelliJ Platform's SdkComboBox: a Swing combo box of SDKs, refilled on reloadModel().
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.ComboBox;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultComboBoxModel;
import java.util.List;
import java.util.function.Supplier;

public class SdkComboBox extends ComboBox<Sdk> {
    private final Supplier<List<Sdk>> sdks;

    /**
     * Takes a plain supplier of SDKs, whereas the real combo box is built on an SdkComboBoxModel.
     */
    public SdkComboBox(@NotNull Supplier<List<Sdk>> sdks) {
        this.sdks = sdks;
        reloadModel();
    }

    /** Lists the SDKs again; the selection stays when the selected SDK is still listed. */
    public void reloadModel() {
        Object selected = getSelectedItem();
        List<Sdk> items = sdks.get();
        setModel(new DefaultComboBoxModel<>(items.toArray(new Sdk[0])));
        if (selected != null && items.contains(selected)) setSelectedItem(selected);
    }

    public Sdk getSelectedSdk() {
        return (Sdk) getSelectedItem();
    }
}
