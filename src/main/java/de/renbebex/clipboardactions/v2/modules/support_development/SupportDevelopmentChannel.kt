/*
 * One callback, finishSupportDevelopment, for ending the support-development flow.
 */
package de.renbebex.clipboardactions.v2.modules.support_development

interface SupportDevelopmentChannel {
    fun finishSupportDevelopment()
}
