/*
 * Clipboard payload holding the InjectedBeanModel entries copied along with a text block, tagged
 * with the given flavor.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.palette.bean.InjectedBeanModel
import com.intellij.codeInsight.editorActions.TextBlockTransferableData
import java.awt.datatransfer.DataFlavor

class BeanInjectionTransferableData(
        val dataFlavor: DataFlavor?,
        val beanInjectionPointsToCopy: List<InjectedBeanModel>) : TextBlockTransferableData {

    override fun getFlavor() = dataFlavor

    companion object {
        /**
         * JVM-local object-reference flavor for InjectedBeanModel, built once on first access. It
         * is null if the class cannot be loaded or the MIME string is rejected.
         */
        val DATA_FLAVOR by lazy {
            try {
                val dataClass = InjectedBeanModel::class.java
                DataFlavor("application/x-java-jvm-local-objectref;class=" + dataClass.name,
                        dataClass.name, dataClass.classLoader)
            } catch (e: NoClassDefFoundError) {
                null
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }

}
