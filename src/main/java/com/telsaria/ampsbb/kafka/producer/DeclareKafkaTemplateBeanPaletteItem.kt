/*
 * Adds a palette entry captioned KafkaTemplate under the Kafka category. Choosing it asks for a
 * Spring configuration class and opens the KafkaTemplate wizard for it, and does nothing if no
 * class is chosen.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampsbb.kafka.util.selectSpringConfigurationClass
import com.telsaria.ampsbb.util.SpringIcons

class DeclareKafkaTemplateBeanPaletteItem : ItemBase(
    category = "Kafka",
    icon = SpringIcons.BeanClasses.beanIcon
) {

    override fun getCaption(): String {
        return "KafkaTemplate"
    }

    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        val pc = paletteItemContext.selectSpringConfigurationClass() ?: return
        ShowCreateKafkaTemplateWizardCommand().run(pc)
    }
}
