package de.renbebex.clipboardactions.billing

/** Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get the message by calling
 * [.getMessage]. You
 * can also inquire whether a result is a success or a failure by
 * calling [.isSuccess] and [.isFailure].
 */
class IabResult
(
        /** BillingResponse code  */
        private val response: Int, rawMessage: String?) {
    val message: String

    // Only response code 0 counts as success; every other code is a failure.
    val isSuccess: Boolean
        get() = response == 0

    val isFailure: Boolean
        get() = !isSuccess

    /** The message  */
    init {
        this.message = buildMessage(response, rawMessage)
    }

    private fun buildMessage(response: Int, s: String?): String {
        // A null, empty or whitespace-only message falls back to the code's description alone;
        // otherwise the description is appended in parentheses.
        if (s == null || s.trim { it <= ' ' }.length == 0) {
            return IabHelper.getResponseDesc(response)
        }
        return s + " (response: " + IabHelper.getResponseDesc(response) + ")"
    }

    override fun toString(): String {
        return "IabResult: " + message
    }
}
