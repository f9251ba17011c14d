package com.telsaria.ampjpb.ui

import java.awt.FlowLayout
import javax.swing.JPanel

/**
 * A panel that lays its components out in one row, left to right, hgap pixels apart.
 */
open class HorizontalLayoutPanel @JvmOverloads constructor(hgap: Int = 5) :
    JPanel(FlowLayout(FlowLayout.LEFT, hgap, 0))
