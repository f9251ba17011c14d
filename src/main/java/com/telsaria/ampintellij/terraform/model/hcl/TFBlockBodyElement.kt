/*
 * Marks anything stored in a block body's ordered element list.
 */
package com.telsaria.ampintellij.terraform.model.hcl

sealed interface TFBlockBodyElement
