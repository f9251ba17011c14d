/*
 * Holds a repository method parameter as its name paired with its type FQN.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampintellij.util.Fqn

data class MethodParamModel(val name: String, val typeFqn: Fqn)
