/*
 * Checks that each clip action offered for a sample text leads to the intent, service or screen it
 * should. actions() asks ClipHandlerFactory for the actions of a plain-text clip. click() sends an
 * action's PendingIntent and then builds the AnalyticsIntentActivity or AnalyticsIntentService it
 * started, because Robolectric only records started components and does not run them. Tests then
 * read what was started next, run further services by hand, and poll with awaitStarted while
 * background work finishes. Tests that need HTTP point the base-URL preference at OutsideServices,
 * which is closed after every test.
 */
package de.renbebex.clipboardactions.cliphandler

import android.app.DownloadManager
import android.app.SearchManager
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.CalendarContract
import android.speech.tts.TextToSpeech
import de.renbebex.clipboardactions.AnalyticsIntentActivity
import de.renbebex.clipboardactions.AnalyticsIntentService
import de.renbebex.clipboardactions.ChangeClipboardActivity
import de.renbebex.clipboardactions.ClipboardActionService
import de.renbebex.clipboardactions.MediaDownloadService
import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.ShortenerIntentService
import de.renbebex.clipboardactions.TTSService
import de.renbebex.clipboardactions.idleUntil
import de.renbebex.clipboardactions.storedTexts
import de.renbebex.clipboardactions.cliphandler.service.WordDefinition
import de.renbebex.clipboardactions.persistence.Tag
import de.renbebex.clipboardactions.standin.OutsideServices
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ClipActionsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val outside = OutsideServices()
    private val preferences = PreferenceHelper.getDefaultSharedPreferences(app)

    @After
    fun stopOutsideServices() = outside.close()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Routes the app's service calls to OutsideServices by setting the base-URL preference;
     * callers ignore the returned commit flag.
     */
    private fun useStandIn() = preferences.edit().putString(app.getString(R.string.preference_key_service_base_url), outside.baseUrl).commit()

    private fun actions(text: String): List<ClipAction> =
        ClipHandlerFactory(PreferenceHelper(app), app).getClipActions(ClipData.newPlainText("", text)).filterIsInstance<ClipAction>()

    private fun action(text: String, title: String): ClipAction =
        actions(text).firstOrNull { it.actionTitle == title } ?: throw AssertionError("no $title in ${actions(text).map { it.actionTitle }}")

    /** Sends the action's PendingIntent, as a tap in the notification does, and runs the trampoline. */
    private fun click(action: ClipAction) {
        action.actionIntent(app).send()
        idle()
        // Reading nextStartedActivity or nextStartedService removes the intent from Robolectric's
        // queue. The trampoline, whichever kind the action uses, is created here so that it runs
        // and starts the real target, which the caller then reads from the same queue.
        shadowOf(app).nextStartedActivity?.let {
            assertEquals(AnalyticsIntentActivity::class.java.name, it.component?.className)
            Robolectric.buildActivity(AnalyticsIntentActivity::class.java, it).create()
        } ?: shadowOf(app).nextStartedService.let {
            assertEquals(AnalyticsIntentService::class.java.name, it.component?.className)
            // startCommand(0, 1) delivers the intent to onStartCommand with no flags and start id
            // 1.
            Robolectric.buildService(AnalyticsIntentService::class.java, it).create().startCommand(0, 1)
        }
        idle()
    }

    private fun awaitStarted(next: () -> Intent?): Intent {
        var started: Intent? = null
        // Polls for up to idleUntil's default of 10 seconds. The lambda keeps the first non-null
        // intent, because every call to next() consumes what it returns.
        idleUntil { next()?.also { started = it } != null }
        return started ?: throw AssertionError("nothing was started")
    }

    private fun startedActivity(text: String, title: String): Intent {
        click(action(text, title))
        // Returns null if the action started no activity; callers dereference the result directly.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun phoneMailContactAndChatActionsStartTheirApps() {
        // schemeSpecificPart drops the tel: or mailto: scheme, leaving the number (spaces kept) or
        // the address as found in the text.
        assertEquals("+49 30 1234567", startedActivity("Tel: +49 30 1234567", "Call").data!!.schemeSpecificPart)
        assertEquals("ann@mail.example", startedActivity("write to ann@mail.example", "Write e-mail").data!!.schemeSpecificPart)
        startedActivity("Ann +49 30 1234567 ann@mail.example", "New contact").let {
            assertEquals(Intent.ACTION_INSERT_OR_EDIT, it.action)
            // trim() lets the extracted number carry surrounding whitespace.
            assertEquals("+49 30 1234567", it.getStringExtra("phone")!!.trim())
            assertEquals("ann@mail.example", it.getStringExtra("email"))
        }
        // The WhatsApp link is expected with the spaces removed and "+" percent-encoded as %2B.
        assertEquals("https://wa.me/%2B49301234567", startedActivity("+49 30 1234567", "Chat on WhatsApp").dataString)
    }

    @Test
    fun webActionsOpenTheirPages() {
        assertEquals("https://example.org/page", startedActivity("see https://example.org/page", "Open link").dataString)
        // The currency search is expected to use the matched amount verbatim, space included,
        // followed by "+in+EUR".
        assertEquals("https://google.com/search?q=12 EUR+in+EUR", startedActivity("costs 12 EUR", "Convert currency").dataString)
        // Link statistics is expected to open the link with "+" appended.
        assertEquals("https://bit.ly/abc+", startedActivity("https://bit.ly/abc", "Link statistics").dataString)
        assertEquals("some words", startedActivity("some words", "Search").getStringExtra(SearchManager.QUERY))
        assertEquals("geo:0,0?q=Main%20Street%201", startedActivity("Main Street 1", "Show on map").dataString)
        assertTrue(startedActivity("guten Tag", "Translate").dataString!!.startsWith("https://translate.google.com/#auto/en/"))
        assertTrue(startedActivity("hello", "QR code").dataString!!.endsWith("data=hello"))
    }

    @Test
    fun shareCalendarAndReadAloud() {
        startedActivity("share this", "Share").let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            assertEquals("share this", it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        }
        // single() requires exactly one SPECIFIC action for this text. The test checks only that
        // it inserts a calendar event beginning after now.
        val event = actions("Meeting tomorrow at 10am").single { it.actionType == ClipAction.ActionType.SPECIFIC }
        click(event)
        shadowOf(app).nextStartedActivity.let {
            assertEquals(Intent.ACTION_INSERT, it.action)
            assertTrue(it.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0) > System.currentTimeMillis())
        }

        click(action("read me", "Read aloud"))
        val speak = shadowOf(app).nextStartedService
        assertEquals(TTSService::class.java.name, speak.component?.className)
        // get() returns the running service instance so that its private field can be read.
        val tts = Robolectric.buildService(TTSService::class.java, speak).create().startCommand(0, 1).get()
        idle()
        // textToSpeech is private, so it is read reflectively. The test fires the init listener
        // itself with SUCCESS, and the text is expected to be spoken in response.
        val textToSpeech = TTSService::class.java.getDeclaredField("textToSpeech").apply { isAccessible = true }.get(tts) as TextToSpeech
        shadowOf(textToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("read me", shadowOf(textToSpeech).lastSpokenText)
    }

    @Test
    fun defineLooksTheWordUpAtTheDefinitionSource() {
        useStandIn()
        val define = action("clipboard", "Define")
        // refreshAction is invoked synchronously here and returns an action carrying the fetched
        // definition. The cast fails if it returns another type.
        val definition = (define.refreshAction!!(app, define) as DefineWordHandler.DefineWordAction).definition
        assertEquals(listOf("A place where copied text is kept for pasting."), definition.definitions)

        // A word beyond ASCII reaches the source once encoded.
        val umlaut = action("Müller", "Define")
        // The nullable cast lets a null result reach assertNotNull instead of throwing, so only
        // "some action came back" is checked.
        assertNotNull((umlaut.refreshAction!!(app, umlaut) as DefineWordHandler.DefineWordAction?))

        // Switches the definition source preference. The next lookup goes to that source, whose
        // answer is expected to include a pronunciation.
        preferences.edit().putString(app.getString(R.string.preference_key_define_source), "DICTIONARY_OLD").commit()
        val fromDictionary = action("define", "Define")
        val word: WordDefinition = (fromDictionary.refreshAction!!(app, fromDictionary) as DefineWordHandler.DefineWordAction).definition
        assertEquals("dɪˈfaɪn", word.pronunciation)
    }

    @Test
    fun shortenStoresTheShortLinkAsAClip() {
        useStandIn()
        click(action("read https://example.org/a/long/article", "Shorten"))
        // The chain runs Shorten, then the trampoline, then ShortenerIntentService, then
        // ClipboardActionService, then ChangeClipboardActivity. Each service is created by hand
        // after awaitStarted has seen its intent.
        val shorten = awaitStarted { shadowOf(app).nextStartedService }
        assertEquals(ShortenerIntentService::class.java.name, shorten.component?.className)
        Robolectric.buildService(ShortenerIntentService::class.java, shorten).create().startCommand(0, 1)
        val store = awaitStarted { shadowOf(app).nextStartedService }
        assertEquals(ClipboardActionService::class.java.name, store.component?.className)
        Robolectric.buildService(ClipboardActionService::class.java, store).create().startCommand(0, 1)
        val setClip = awaitStarted { shadowOf(app).nextStartedActivity }
        assertEquals(ChangeClipboardActivity::class.java.name, setClip.component?.className)
        // The "extraClipData" extra carries the new clipboard content; its first item is the short
        // link.
        val shortLink = setClip.getParcelableExtra<ClipData>("extraClipData")!!.getItemAt(0).text.toString()
        assertTrue(shortLink, shortLink.startsWith(outside.baseUrl))
        // The short link is expected to be the only stored clip.
        assertEquals(listOf(shortLink), storedTexts(app))

        val resolved = URL(shortLink).openConnection() as HttpURLConnection
        // Redirects are turned off, so the Location header of the short link's redirect can be
        // read instead of followed.
        resolved.instanceFollowRedirects = false
        assertEquals("https://example.org/a/long/article", resolved.getHeaderField("Location"))
    }

    @Test
    fun shareMediaDownloadsTheMediaOfTheLink() {
        val url = "${outside.baseUrl}/media/cat.jpg"
        // publish() makes OutsideServices serve these bytes at the path, so the link in the text
        // points at real content.
        outside.publish("/media/cat.jpg", byteArrayOf(1, 2, 3))
        click(action("look $url", "Share media"))
        val download = shadowOf(app).nextStartedService
        assertEquals(MediaDownloadService::class.java.name, download.component?.className)
        Robolectric.buildService(MediaDownloadService::class.java, download).create().startCommand(0, 1)
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // awaitStarted is reused as a poll: the lambda returns an empty Intent once the shadow
        // DownloadManager holds one request.
        awaitStarted { if (downloads.requestCount == 1) Intent() else null }
        // The request id is not known to the test, so ids 0 to 9 are tried; firstNotNullOf throws
        // if none holds a request.
        val request = (0L..9L).firstNotNullOf { downloads.getRequest(it) }
        assertEquals(url, shadowOf(request).uri.toString())

        // The download manager (Robolectric's, which fetches nothing) is played here: it saves
        // the media from the host and reports the end of the download.
        val file = File(app.cacheDir, "cat.jpg").apply { writeBytes(URL(url).readBytes()) }
        request.setDestinationUri(Uri.fromFile(file))
        // The status is set before the broadcast, so whatever handles ACTION_DOWNLOAD_COMPLETE
        // finds the request finished.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // The next started activity carries the share intent in EXTRA_INTENT; its EXTRA_STREAM
        // must be the saved file's URI.
        val share = awaitStarted { shadowOf(app).nextStartedActivity }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM))
    }

    @Test
    fun autoTagsNameWhatTheTextHolds() {
        // One string holds an IBAN, an e-mail address and a URL. containsAll allows further tags
        // besides these three.
        val tags = ContentTag.createAutoTags("IBAN DE89 3704 0044 0532 0130 00, ann@mail.example, https://example.org", app)
        assertTrue(tags.toString(), tags.containsAll(listOf(ContentTag.IBAN, ContentTag.EMAIL, ContentTag.URL).map { Tag.Content(it) }))
    }

    @Test
    fun unmatchedTextOffersNoSpecificAction() {
        assertTrue(actions("just some plain words").none { it.actionType == ClipAction.ActionType.SPECIFIC })
    }

    @Test
    fun anActionThatNoAppHandlesShowsTheNoAppDialog() {
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves, so the Call action finds no app and a dialog is expected.
        shadowOf(app).checkActivities(true)
        click(action("Tel: +49 30 1234567", "Call"))
        assertNotNull(ShadowDialog.getLatestDialog())
    }
}
