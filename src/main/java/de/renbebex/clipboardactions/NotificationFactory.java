/*
 * Turns one clipboard item into a standard notification. The constructor reads the settings once
 * and builds an ordered list of clip handlers for the enabled actions. createNotification asks
 * each handler for an action, takes the first result as the primary action, and adds up to three
 * more as buttons. The primary action supplies the title, the large icon drawn inside a coloured
 * circle, and the tap intent. The finished notification goes to the OnCreateNotification callback
 * rather than being returned.
 */
package de.renbebex.clipboardactions;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.app.NotificationCompat;
import android.util.DisplayMetrics;

import de.renbebex.clipboardactions.cliphandler.ClipAction;
import de.renbebex.clipboardactions.cliphandler.ClipHandler;
import de.renbebex.clipboardactions.cliphandler.CurrencyHandler;
import de.renbebex.clipboardactions.cliphandler.DefineWordHandler;
import de.renbebex.clipboardactions.cliphandler.EmailHandler;
import de.renbebex.clipboardactions.cliphandler.LocationTextClipHandler;
import de.renbebex.clipboardactions.cliphandler.MediaUrlHandler;
import de.renbebex.clipboardactions.cliphandler.PhoneNumberHandler;
import de.renbebex.clipboardactions.cliphandler.SearchHandler;
import de.renbebex.clipboardactions.cliphandler.ShareTextClipHandler;
import de.renbebex.clipboardactions.cliphandler.ShortenUrlHandler;
import de.renbebex.clipboardactions.cliphandler.TextToQRHandler;
import de.renbebex.clipboardactions.cliphandler.TranslateTextClipHandler;
import de.renbebex.clipboardactions.cliphandler.UrlHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NotificationFactory {

    /**
     * Fixed at construction and kept in priority order: a handler earlier in the list has its
     * action chosen as primary ahead of later ones.
     */
    private List<ClipHandler> m_clipHandler;
    private Context m_context;

    public NotificationFactory(Context context){
        m_context = context;
        createHandlers();
    }

    /**
     * Settings are read only here, so toggles changed later take effect only in a new factory
     * instance.
     */
    private void createHandlers() {
        m_clipHandler = new ArrayList<>();

        if (ClipboardServiceSettingsActivity.isPhoneActionEnabled(m_context))
            m_clipHandler.add(new PhoneNumberHandler());

        if (ClipboardServiceSettingsActivity.isUrlActionEnabled(m_context))
            m_clipHandler.add(new UrlHandler());

        if (ClipboardServiceSettingsActivity.isShortenerActionEnabled(m_context))
            m_clipHandler.add(new ShortenUrlHandler());

        if (ClipboardServiceSettingsActivity.isEmailActionEnabled(m_context))
            m_clipHandler.add(new EmailHandler());

        if (ClipboardServiceSettingsActivity.isCurrencyActionEnabled(m_context))
            m_clipHandler.add(new CurrencyHandler(ClipboardServiceSettingsActivity.getDefaultCurrency(m_context)));

        if (ClipboardServiceSettingsActivity.isDefineActionEnabled(m_context))
            m_clipHandler.add(new DefineWordHandler());

        if (ClipboardServiceSettingsActivity.isMediaShareActionEnabled(m_context))
            m_clipHandler.add(new MediaUrlHandler());

        if (ClipboardServiceSettingsActivity.isShareActionEnabled(m_context))
            m_clipHandler.add(new ShareTextClipHandler(ClipboardServiceSettingsActivity.getString(m_context, "choose_app", null)));

        if (ClipboardServiceSettingsActivity.isSearchActionEnabled(m_context))
            m_clipHandler.add(new SearchHandler());


        if (ClipboardServiceSettingsActivity.isShowOnMapActionEnabled(m_context))
            m_clipHandler.add(new LocationTextClipHandler());

        if (ClipboardServiceSettingsActivity.isTranslateActionEnabled(m_context))
            m_clipHandler.add(new TranslateTextClipHandler(ClipboardServiceSettingsActivity.getDefaultLanguage(m_context)));

        if (ClipboardServiceSettingsActivity.isTextToQrActionEnabled(m_context))
            m_clipHandler.add(new TextToQRHandler());
    }

    public void createNotification(@NonNull ClipData.Item item, @NonNull OnCreateNotification onCreateNotification){

        // Receives a new list, which is modified below when the primary action is removed.
        List<ClipAction> actions =  getClipActions(item);

        if (!actions.isEmpty()) {
            // Removing the first action keeps the buttons from repeating the primary action.
            // Example: actions A, B, C, D, E give A as primary and B, C, D as buttons; E is
            // dropped.
            ClipAction primaryAction = actions.remove(0);

            // A GENERIC primary action gets the secondary colour behind its large icon, and any
            // other type gets the primary colour. The accent passed to setColor is always the
            // primary colour.
            int actionColor = primaryAction.getType()==ClipAction.ActionType.GENERIC?R.color.secondary_action:R.color.primary_action;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context);
            builder.setColor(m_context.getResources().getColor(R.color.primary_action))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSmallIcon(R.drawable.ic_assignment_turned_in_white_24dp)
                    .setLargeIcon(createCircleWithIcon(primaryAction.getActionIcon(), actionColor))
                    .setContentTitle(primaryAction.getClipText())
                    .setContentText(m_context.getString(R.string.notification_slide_down) + m_context.getString(R.string.notification_between_actions) + primaryAction.getActionTitle().toLowerCase(Locale.ENGLISH))
                    .setContentIntent(primaryAction.getActionIntent());

            // Constructing the style with the builder attaches it, so build() includes the
            // expanded text without a separate setStyle call.
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
            bigStyle.bigText(m_context.getString(R.string.notification_big_text_use_actions) + m_context.getString(R.string.notification_between_actions) + primaryAction.getActionTitle().toLowerCase(Locale.ENGLISH));

            // at most three further actions are added
            for (int i = 0; i < Math.min(3, actions.size()); i++)
                builder.addAction(createAction(actions.get(i)));

            // Reached only with at least one action. An empty action list ends without any
            // callback.
            onCreateNotification.onCreate(builder.build());

        }
    }

    @NonNull
    protected List<ClipAction> getClipActions(@NonNull ClipData.Item item) {
        List<ClipAction> actions = new ArrayList<>();
        for (ClipHandler clipHandler : m_clipHandler){
            ClipAction action = clipHandler.handle(item, m_context);

            if (action != null)
                actions.add(action);
        }
        return actions;
    }

    protected Bitmap createCircleWithIcon(int icon, int backgroundColor) {
        // The decoded icon is drawn onto a larger transparent bitmap and then recycled, so it
        // cannot be used after this method.
        Bitmap bitmap = getBitmap(icon);

        // The margin totals 16dp, half on each side. Example: at density 2.0 a 48px icon gives a
        // 32px increase, an 80x80 output, and the icon drawn from 16 to 64 on both axes.
        final int sizeIncrees = dpToPx(16);
        final int halfIncreese = sizeIncrees / 2;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() + sizeIncrees, bitmap.getHeight() + sizeIncrees, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = m_context.getResources().getColor(backgroundColor);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF ovalRect = new RectF(0, 0, output.getWidth(), output.getHeight());

        paint.setAntiAlias(true);
        // Clears to fully transparent so the corners outside the oval stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The oval fills the whole output, so for a square icon it becomes a circle touching all
        // four edges.
        canvas.drawOval(ovalRect, paint);

        Rect destRect = new Rect(rect);
        destRect.offset(halfIncreese, halfIncreese);
        canvas.drawBitmap(bitmap, rect, destRect, paint);
        bitmap.recycle();

        return output;
    }

    protected Bitmap getBitmap(int icon) {
        return BitmapFactory.decodeResource(m_context.getResources(), icon);
    }

    /**
     * Scales by the logical density. Example: with density 2.0, 16dp becomes 32px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = m_context.getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 15dp at density 1.5 gives 22.5, which becomes 23.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }

    /**
     * Lets subclasses build views and intents with the same Context the handlers received.
     */
    protected Context getContext() {
        return m_context;
    }

    /**
     * Maps an action one to one onto a notification button, using its icon, its title and the
     * intent fired on tap.
     */
    private NotificationCompat.Action createAction(ClipAction clipAction) {
        return new NotificationCompat.Action(clipAction.getActionIcon(),
                clipAction.getActionTitle(),
                clipAction.getActionIntent());
    }
}
