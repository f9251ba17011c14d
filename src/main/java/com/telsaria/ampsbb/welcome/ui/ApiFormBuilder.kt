/*
 * Builds the details form for an API node: a read-only field with the node's build file path and a
 * radio group with one button per MapperType. The selected mapper goes back into node.mapperType
 * through both onChanged and the group's bind. The whole group is disabled when the node reports a
 * detected mapper.
 */
package com.telsaria.ampsbb.welcome.ui

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import javax.swing.JComponent

class ApiFormBuilder(val node: SpringModulesTree.ApiNode) {

    fun build(): JComponent {

        return panel {
            // The setter does nothing because the field is disabled and only shows the path.
            row(SpringBundle.title("build.file")) {
                textField()
                    .enabled(false)
                    .bindText(
                        getter = { node.buildFilePath },
                        setter = { }
                    )
                    .align(AlignX.FILL)
            }
            buttonsGroup(indent = false) {
                row(SpringBundle.title("mapper")) {
                    // One button per enum constant in declaration order, labelled with its name;
                    // the lambda variable holds a MapperType despite its name.
                    MapperType.values().forEach { dbVersioningType ->
                        radioButton(dbVersioningType.name, dbVersioningType)
                            .onChanged {
                                // Writes the choice to the node as soon as the button changes.
                                node.mapperType = dbVersioningType
                            }
                    }
                }
            }.bind(node::mapperType, MapperType::class.java)
                .enabled(!node.isMapperDetected)
        }
    }
}
