/*
 * Builds the final wizard page for a cloud config server, with text fields and check boxes bound
 * to the model's defaults, flags and encryption settings. The panel is built lazily on first use,
 * and validateAll, getComponent and _commit all delegate to it. Commit calls apply, which writes
 * the field values into the model. A radio group switches the encryption type: it writes the type
 * into the model and flips two graph properties that decide whether the symmetric or the
 * asymmetric sub-panel is shown. Both sub-panels add their own locator row and plain-text encrypt
 * row, bound to the same model properties.
 */
package com.telsaria.ampsbb.cloud.server.wizard

import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle.message
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle.title
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel.Encryption.Type.ASYMMETRIC
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel.Encryption.Type.SYMMETRIC
import com.telsaria.ampsbb.ui.BeanReferenceLookupField
import com.telsaria.ampsbb.util.emptyText
import com.telsaria.ampsbb.util.mandatory
import com.telsaria.ampsbb.util.withTooltip
import com.intellij.icons.AllIcons
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import org.apache.commons.lang3.RandomStringUtils
import java.security.SecureRandom
import javax.swing.JComponent

class FinalConfigServerStep(context: CloudConfigContext, val model: CloudConfigServerModel) : CloudConfigServerStep(context) {

  /**
   * Owns the two boolean properties below, which the panel's visibleIf bindings observe.
   */
  private val propertyGraph = PropertyGraph()
  /**
   * Drive visibleIf on the symmetric and asymmetric panels; they start from the model's type and
   * then follow the radio group listener.
   */
  private val isSymmetricEncryption: GraphProperty<Boolean> = propertyGraph.property(model.encryption.type == SYMMETRIC)
  private val isAsymmetricEncryption: GraphProperty<Boolean> = propertyGraph.property(model.encryption.type == ASYMMETRIC)
  /**
   * Keeps the model's encryption type and the two visibility flags in step with the user's choice.
   * The listener assumes a selection event never delivers null.
   */
  private val typeRadioGroup = object : EnumRadioButtonGroup<CloudConfigServerModel.Encryption.Type>(CloudConfigServerModel.Encryption.Type::class.java) {
    init {
      // Starts on the model's type; set before the listener, so nothing is written back.
      selectedValue = model.encryption.type
      // Both flags are derived from the same selected value, so at most one is true. A type that
      // is neither SYMMETRIC nor ASYMMETRIC would leave both false and hide both sub-panels.
      itemSelectedListener = {
        model.encryption.type = it!!
        isSymmetricEncryption.set(SYMMETRIC == it)
        isAsymmetricEncryption.set(ASYMMETRIC == it)
      }
    }

    override fun renderItem(item: CloudConfigServerModel.Encryption.Type?): String {
      // The resource key is built from the enum name, for example SYMMETRIC gives
      // "cloud.config.server.encryption.type.SYMMETRIC". A null item gives a key ending in "null".
      return message("cloud.config.server.encryption.type.${item?.name}")
    }
  }

  override val caption: String
    get() = message("cloud.config.server.steps.final")

  /**
   * Runs the validators registered on the panel's cells, such as those added by mandatory() on the
   * encryption fields.
   */
  override fun validateAll(): List<ValidationInfo> = dialogPanel.validateAll()

  override fun getComponent(): JComponent = dialogPanel

  /**
   * apply copies every bound component value into the model. The finishChosen flag does not change
   * what is written.
   */
  override fun _commit(finishChosen: Boolean) = dialogPanel.apply()


  /**
   * Lazy, so the UI is built on first access. The key-generator callback in
   * symmetricEncryptionPanel refers to dialogPanel; this works because the callback can only run
   * after the panel exists.
   */
  private val dialogPanel: DialogPanel by lazy {
    panel {
      val defaultModel = CloudConfigServerModel.DEFAULT
      row(title("cloud.config.server.defaultApplicationName")) {
        textField().bindText(model::defaultApplicationName)
            .withTooltip(message("cloud.config.server.defaultApplicationName.tooltip"))
            .emptyText(defaultModel.defaultApplicationName)
            .align(AlignX.FILL)
      }
      row(title("cloud.config.server.defaultProfile")) {
        textField().bindText(model::defaultProfile)
            .withTooltip(message("cloud.config.server.defaultProfile.tooltip"))
            .emptyText(defaultModel.defaultProfile)
            .align(AlignX.FILL)
      }
      row(title("cloud.config.server.defaultLabel")) {
        textField().bindText(model::defaultLabel)
            .withTooltip(message("cloud.config.server.defaultLabel.tooltip"))
            .emptyText(defaultModel.defaultLabel)
            .align(AlignX.FILL)
      }
      row(title("cloud.config.server.prefix")) {
        textField().bindText(model::prefix)
            .withTooltip(message("cloud.config.server.prefix.tooltip"))
            .emptyText(defaultModel.prefix)
            .align(AlignX.FILL)
      }
      row {
        checkBox(message("cloud.config.server.bootstrapServer")).bindSelected(model::bootstrapServer)
        contextHelp(message("cloud.config.server.bootstrapServer.tooltip"))
      }
      row {
        checkBox(message("cloud.config.server.acceptEmptyConfiguration")).bindSelected(model::acceptEmptyConfiguration)
        contextHelp(message("cloud.config.server.acceptEmptyConfiguration.tooltip"))
      }
      row {
        checkBox(message("cloud.config.server.failOnCompositeError")).bindSelected(model::failOnCompositeError)
        contextHelp(message("cloud.config.server.failOnCompositeError.tooltip"))
      }
      // Both sub-panels are always added. Only their visibleIf bindings choose which one appears.
      group(message("cloud.config.server.encryption"), false) {
        row {
          comment(message("cloud.config.server.encryption.comment"))
        }
        row(title("cloud.config.server.encryption.type")) {
          cell(typeRadioGroup)
        }
        symmetricEncryptionPanel(this).visibleIf(isSymmetricEncryption)
        asymmetricEncryptionPanel(this).visibleIf(isAsymmetricEncryption)
      }
    }
  }

  /**
   * The keystore location, password and alias are mandatory, while the keystore type may stay
   * empty.
   */
  private fun asymmetricEncryptionPanel(parent: Panel): Panel {
    return parent.panel {
      val defaultKeystore = CloudConfigServerModel.Encryption.Keystore.DEFAULT
      row(title("cloud.config.server.encryption.asymmetric.location")) {
        textField().bindText(model.encryption.keystore::location)
            .mandatory()
            .withTooltip(message("cloud.config.server.encryption.asymmetric.location.tooltip"))
            .emptyText(defaultKeystore.location)
            .align(AlignX.FILL)
      }
      row(title("cloud.config.server.encryption.asymmetric.password")) {
        textField().bindText(model.encryption.keystore::password)
            .mandatory()
            .withTooltip(message("cloud.config.server.encryption.asymmetric.password.tooltip"))
            .emptyText(defaultKeystore.password)
            .align(AlignX.FILL)
      }
      row(title("cloud.config.server.encryption.asymmetric.alias")) {
        textField().bindText(model.encryption.keystore::alias)
            .mandatory()
            .withTooltip(message("cloud.config.server.encryption.asymmetric.alias.tooltip"))
            .emptyText(defaultKeystore.alias)
            .align(AlignX.FILL)
      }
      row(title("cloud.config.server.encryption.asymmetric.type")) {
        textField().bindText(model.encryption.keystore::type)
            .withTooltip(message("cloud.config.server.encryption.asymmetric.type.tooltip"))
            .emptyText(defaultKeystore.type)
            .align(AlignX.FILL)
      }
      textEncryptorLocatorRow(this, isAsymmetricEncryption)

    }
  }

  private fun symmetricEncryptionPanel(parent: Panel): Panel {
    return parent.panel {
      row(title("cloud.config.server.encryption.key")) {
        cell(ExtendableTextField()).bindText(model.encryption::encryptionKey)
            .mandatory()
            .withTooltip(message("cloud.config.server.encryption.key.tooltip"))
            .applyToComponent {
              // Generates a new random key, keeping the other entered values
              UiUtils.addExtension(this, AllIcons.Actions.Refresh, AllIcons.Actions.Refresh, message("cloud.config.server.encryption.key.generate")) {
                // Values the user has typed are first saved into the model, then the key is
                // replaced, and reset reloads every field from the model. Without the apply, reset
                // would discard the other unsaved edits.
                dialogPanel.apply()
                // Produces 30 characters chosen only from letters and digits, using SecureRandom
                // as the source.
                model.encryption.encryptionKey = RandomStringUtils.random(30, 0, 0, true, true, null, SecureRandom())
                dialogPanel.reset()
              }
            }
            .align(AlignX.FILL)
      }
      textEncryptorLocatorRow(this, isSymmetricEncryption)
    }
  }

  /**
   * Adds the locator row and the plain-text encrypt checkbox to whichever encryption panel calls
   * it, so each panel gets its own copy bound to the same model properties. Only the copy in the
   * shown panel writes the plain-text flag.
   */
  private fun textEncryptorLocatorRow(parent: Panel, isShown: GraphProperty<Boolean>) {
    // The row is added but marked invisible, so it never appears on screen. Its binding to
    // textEncryptorLocator is still part of the panel.
    parent.row(title("cloud.config.server.encryption.textEncryptorLocator")) {
      cell(BeanReferenceLookupField(context.module, "org.springframework.cloud.config.server.encryption.TextEncryptorLocator"))
          .bindItem(model.encryption::textEncryptorLocator)
          .withTooltip(
              message("cloud.config.server.encryption.textEncryptorLocator.tooltip")
          )
          .comment(message("cloud.config.server.encryption.textEncryptorLocator.tooltip"))
          .align(AlignX.FILL)
    }.visible(false)
    parent.row {
      val plainTextEncryptBox = checkBox(
          message("cloud.config.server.encryption.plainTextEncrypt")
      )
      // The getter always reads the model, so both copies display the same state. The setter
      // writes only when this copy's panel is the visible one, so on apply the hidden copy cannot
      // overwrite the value with its stale checkbox state.
      plainTextEncryptBox.bindSelected({ model.encryption.plainTextEncrypt }, {
        if (isShown.get()) model.encryption.plainTextEncrypt = it
      })
    }
  }
}
