/*
 * Popup group labelled Data Other using the default plugin icon.
 */
package com.telsaria.ampsbb.action

internal class DataOtherGroup : AbstractOtherGroup("Data Other")
