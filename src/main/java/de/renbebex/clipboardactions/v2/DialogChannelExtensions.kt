/*
 * Shows three alert dialogs through a DialogChannel, each with a positive and a negative button
 * that both report through a single onAnyAction callback. Two of them start a settings flow via
 * SettingsRepository when the positive button is chosen and then call a follow-up callback after
 * either choice. The third hands each choice to its own caller callback.
 */
package de.renbebex.clipboardactions.v2

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.utils.isAndroid10AndAbove
import de.renbebex.clipboardactions.v2.repositories.SettingsRepository
import org.bralatra.core.DialogCallbacks
import org.bralatra.core.DialogChannel
import org.bralatra.dialogs.DialogInteraction
import org.bralatra.dialogs.Dialogs
import org.bralatra.dialogs.InteractionIds
import org.bralatra.resources.lazyString

/**
 * Asks the user to let the app run in the background; the follow-up callback runs once the user
 * answers with either button.
 */
fun DialogChannel.showRunInBackgroundDialog(settingsRepository: SettingsRepository, onAfterDialogShown: () -> Unit) = showDialog(
        Dialogs.AlertDialog(
            title = R.string.dialog_enable_background_title.lazyString(),
            description = R.string.dialog_enable_background_message.lazyString(),
            positiveText = DialogInteraction(R.string.dialog_enable_background_positive_button.lazyString(), InteractionIds.POSITIVE),
            negativeText = DialogInteraction(android.R.string.cancel.lazyString(), InteractionIds.NEGATIVE)
        ),
        DialogCallbacks.onAnyAction {
            // Only the positive button starts the battery optimization exemption flow; the
            // negative button skips it.
            if (it == InteractionIds.POSITIVE) {
                settingsRepository.startIgnoreBatteryOptimizations()
            }
            // Runs after either button, so callers can continue their flow whether or not the user
            // agreed.
            onAfterDialogShown()
        }
    )

/**
 * Unlike the other two dialogs, this one calls exactly one of two callbacks depending on the
 * button.
 */
fun DialogChannel.promoteSuggestions(
        onOkClicked: () -> Unit,
        onCancelClicked: () -> Unit
    ) =
        showDialog(
            Dialogs.AlertDialog(
                title = R.string.dialog_title_promote_suggestions.lazyString(),
                description = R.string.dialog_promote_suggestions.lazyString(),
                positiveText = DialogInteraction(android.R.string.ok.lazyString(), InteractionIds.POSITIVE),
                negativeText = DialogInteraction(android.R.string.cancel.lazyString(), InteractionIds.NEGATIVE)
            ),
            DialogCallbacks.onAnyAction {
                // Any interaction id other than POSITIVE, not only NEGATIVE, reaches the cancel
                // callback.
                if (it == InteractionIds.POSITIVE) {
                    onOkClicked()
                } else {
                    onCancelClicked()
                }
            }
        )

/**
 * Asks the user to enable the accessibility service; on Android 10 and above the description is
 * the extra Android 10 text, a newline, then the usual message.
 */
fun DialogChannel.showStartAccessibilityServiceDialog(
    settingsRepository: SettingsRepository,
    onAfterDialogShown: () -> Unit
) = showDialog(
        Dialogs.AlertDialog(
            title = "",
            description = if (isAndroid10AndAbove()) arrayOf(
                R.string.dialog_enable_accessibility_service_android10_addition.lazyString(),
                "\n",
                R.string.dialog_enable_accessibility_service.lazyString()
            ).lazyString() else R.string.dialog_enable_accessibility_service.lazyString(),
            positiveText = DialogInteraction(android.R.string.ok.lazyString(), InteractionIds.POSITIVE),
            negativeText = DialogInteraction(android.R.string.cancel.lazyString(), InteractionIds.NEGATIVE)
        ), DialogCallbacks.onAnyAction {
            // Only the positive button opens the system accessibility settings.
            if (it == InteractionIds.POSITIVE) {
                settingsRepository.startAccessibilitySystemSettings()
            }
            // Runs after either button, as in the background dialog.
            onAfterDialogShown()
        }
    )
