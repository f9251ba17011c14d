/*
 * Memberless interface; its only meaning comes from which types implement it.
 */
package com.telsaria.ampintellij.ui.structure

interface ExpandMe
