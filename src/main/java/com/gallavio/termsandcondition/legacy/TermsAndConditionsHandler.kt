package com.gallavio.termsandcondition.legacy

import com.gallavio.client.configuration.Configuration
import com.gallavio.client.controller.PropertiesHandler
import com.gallavio.functional.Supplier
import com.gallavio.util.Log

/**
 * Terms and conditions kept as a profile property, for servers without the terms API. The answer
 * goes into configuration with the time it was read.
 */
class TermsAndConditionsHandler(
    private val configuration: Configuration,
    private val propertiesHandler: PropertiesHandler,
) {

    /**
     * Reads the property; when it cannot be read the stored answer stays as it is. With
     * inBackground the read runs on its own thread.
     */
    fun checkAcceptanceStatus(inBackground: Boolean) {
        run(inBackground) {
            val properties = propertiesHandler.getProperties(null)
            if (properties == null) {
                Log.error(TAG_LOG, "Terms and conditions status not available")
            } else {
                configuration.setTermsAndConditionsAccepted(properties[PROPERTY_ACCEPTED].toBoolean())
                configuration.setTermsAndConditionsCheckedAt(System.currentTimeMillis())
                configuration.save()
            }
        }
    }

    /**
     * Tells the server the terms are accepted. With inBackground the write runs on its own thread.
     */
    fun saveAcceptanceStatus(inBackground: Boolean) {
        run(inBackground) {
            Log.info(TAG_LOG, Supplier { "Saving terms and conditions acceptance" })
            propertiesHandler.setProperties(hashMapOf(PROPERTY_ACCEPTED to true.toString()))
        }
    }

    private fun run(inBackground: Boolean, action: () -> Unit) {
        if (inBackground) {
            Thread(action).start()
        } else {
            action()
        }
    }

    companion object {
        private val TAG_LOG = TermsAndConditionsHandler::class.java.simpleName
        const val PROPERTY_ACCEPTED = "acceptedtermsandconditions"
    }
}
