/*
 * Speaks the texts sent in start intents through a single TextToSpeech engine that is created on
 * the first start. Until the engine reports in onInit, texts collect in waitingTexts; after that,
 * isReady sends them straight to speak. Every utterance uses QUEUE_ADD, so texts are spoken in the
 * order they arrive. The service stops when init fails, when an utterance reports an error, or
 * when an utterance finishes and nothing else is still speaking. onDestroy releases the engine.
 */
package de.renbebex.clipboardactions

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener

/**
 * Reads the text of EXTRA_TEXT_TO_SPEECH aloud, and stops once everything is spoken.
 */
class TTSService : Service(), TextToSpeech.OnInitListener {

    private var textToSpeech: TextToSpeech? = null
    private var isReady = false
    /**
     * Holds texts that arrived before onInit succeeded. onInit empties the list once it has spoken
     * them.
     */
    private val waitingTexts = mutableListOf<String>()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra(EXTRA_TEXT_TO_SPEECH)?.let { text ->
            if (isReady) speak(text) else waitingTexts += text
        }
        // The engine is created only once per service instance, and later starts reuse it.
        // START_NOT_STICKY keeps the system from restarting a killed service with a null intent.
        if (textToSpeech == null) textToSpeech = TextToSpeech(this, this)
        return START_NOT_STICKY
    }

    override fun onInit(status: Int) {
        if (status != TextToSpeech.SUCCESS) {
            stopSelf()
            return
        }
        isReady = true
        textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {}

            override fun onDone(utteranceId: String?) {
                // The isSpeaking check keeps the service alive while later queued texts are still
                // playing.
                if (textToSpeech?.isSpeaking != true) stopSelf()
            }

            @Deprecated("the old form of onError(String, Int)")
            override fun onError(utteranceId: String?) = stopSelf()
        })
        // Texts waiting since before init are spoken in arrival order, then dropped so they are
        // not spoken twice.
        waitingTexts.forEach(::speak)
        waitingTexts.clear()
    }

    private fun speak(text: String) {
        // The utterance id is the text's hash code, so identical texts get the same id.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_ADD, null, text.hashCode().toString())
    }

    override fun onDestroy() {
        textToSpeech?.shutdown()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_TEXT_TO_SPEECH = "extraTextToSpeach"
    }
}
