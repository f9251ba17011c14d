/*
 * The embedded component is kept in a field so it can be set before the UI is installed.
 * setEmbeddedComponent swaps it in the combo box when one is attached, and installComponents adds
 * it during installation. The layout lets the basic layout place the arrow and editor first, then
 * fits the component to the arrow's left and narrows the editor by its width.
 */
package com.telsaria.ampsbb.ui.xcombo;

import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

import org.jetbrains.annotations.Nullable;

/**
 * The UI of an ExtendableComboBox: the basic combo box UI with the embedded component shown just before the arrow
 * button.
 */
public class ExtendableComboBoxUI extends BasicComboBoxUI {
	@Nullable
	private JComponent myEmbeddedComponent;

	public void setEmbeddedComponent(@Nullable JComponent component) {
		if (comboBox != null && myEmbeddedComponent != null) {
			comboBox.remove(myEmbeddedComponent);
		}
		myEmbeddedComponent = component;
		if (comboBox != null && component != null) {
			comboBox.add(component);
			comboBox.revalidate();
		}
	}

	@Override
	protected void installComponents() {
		super.installComponents();
		if (myEmbeddedComponent != null) {
			comboBox.add(myEmbeddedComponent);
		}
	}

	@Override
	protected LayoutManager createLayoutManager() {
		return new ComboBoxLayoutManager() {
			@Override
			public void layoutContainer(Container parent) {
				super.layoutContainer(parent);
				if (myEmbeddedComponent == null || arrowButton == null) {
					return;
				}
				int width = myEmbeddedComponent.getPreferredSize().width;
				Rectangle arrow = arrowButton.getBounds();
				// E.g. a width of 16 with the arrow at x 180 puts the component at x 164; an
				// editor 170 wide shrinks to 154, and never below 0.
				myEmbeddedComponent.setBounds(arrow.x - width, arrow.y, width, arrow.height);
				if (editor != null) {
					Rectangle bounds = editor.getBounds();
					editor.setBounds(bounds.x, bounds.y, Math.max(0, bounds.width - width), bounds.height);
				}
			}
		};
	}
}
