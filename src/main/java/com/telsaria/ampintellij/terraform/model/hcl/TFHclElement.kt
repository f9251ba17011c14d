/*
 * An empty marker type that both blocks and expressions in this model extend.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclElement
