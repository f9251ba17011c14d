/*
 * Combo box whose UI carries an extra embedded component; the component is also kept on the box so
 * that each newly installed UI receives it.
 */
package com.telsaria.ampsbb.ui.xcombo;

import com.intellij.openapi.ui.ComboBox;

import javax.swing.JComponent;
import javax.swing.plaf.ComboBoxUI;

import org.jetbrains.annotations.Nullable;

public class ExtendableComboBox<T> extends ComboBox<T> {
	@Nullable
	private JComponent myEmbeddedComponent;

	@Override
	public void setUI(ComboBoxUI ui) {
		// Whatever UI is passed in is ignored in favour of a fresh ExtendableComboBoxUI.
		ExtendableComboBoxUI newUI = new ExtendableComboBoxUI();
		if (myEmbeddedComponent != null) {
			newUI.setEmbeddedComponent(myEmbeddedComponent);
		}
		super.setUI(newUI);
	}

	public void setExtension(JComponent component) {
		// The cast holds because setUI only ever installs an ExtendableComboBoxUI.
		ExtendableComboBoxUI ui = (ExtendableComboBoxUI) getUI();
		// Stored so that a later setUI call can hand the component to the replacement UI.
		myEmbeddedComponent = component;
		ui.setEmbeddedComponent(component);
	}

	@Override
	public ComboBoxUI getUI() {
		return (ExtendableComboBoxUI) ui;
	}
}
