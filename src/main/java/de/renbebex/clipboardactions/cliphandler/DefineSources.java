/*
 * Groups the ways a word can be defined: an enum of the source choices, and three DefineSource
 * implementations. Each source builds a browser link for a word with createUrl. The Wikipedia and
 * dictionary sources also build a Retrofit call in query; baseUrl lets a setting redirect those
 * requests, and converterFor turns the response into a WordDefinition. canAutoResolve tells
 * callers whether query may be called, and the Google source answers false and throws from query.
 */
package de.renbebex.clipboardactions.cliphandler;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.cliphandler.service.DictionaryReferenceService;
import de.renbebex.clipboardactions.cliphandler.service.HtmlToWordDefinitionConverter;
import de.renbebex.clipboardactions.cliphandler.service.WikiJsonToDefinitionConverter;
import de.renbebex.clipboardactions.cliphandler.service.WikipediaService;
import de.renbebex.clipboardactions.cliphandler.service.WordDefinition;
import de.renbebex.clipboardactions.ui.preferences.PreferenceHelper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class DefineSources {

    /**
     * The key is the constant's name, so renaming a constant yields a different key; titles are
     * looked up through the given Context at call time.
     */
    public enum PreferenceKeys implements PreferenceDescription {
        DICTIONARY_OLD(R.string.define_source_dictionary), GOOGLE(R.string.define_source_google),
        WIKIPEDIA(R.string.define_source_wikipedia);

        private final int m_titleRes;

        PreferenceKeys(@StringRes int titleRes) {
            m_titleRes = titleRes;
        }

        @NonNull
        public String getTitle(@NonNull Context context) {
            return context.getString(m_titleRes);
        }

        @NonNull
        public String getKey() {
            return name();
        }
    }

    public static class WikipediaSource implements DefineSource {

        @NonNull
        private final String m_language;
        @NonNull
        private final Context m_context;

        public WikipediaSource(@NonNull String language, @NonNull Context context) {
            m_language = language;
            m_context = context;
        }

        @Override
        public Uri createUrl(@NonNull String word) {
            String uriStr = String.format("https://%s.wikipedia.org/wiki/%s",
                    m_language, Uri.encode(word));
            return Uri.parse(uriStr);
        }

        @Override
        public Call<WordDefinition> query(@NonNull String word) {
            // A fresh Retrofit instance is built on every query; when baseUrl returns an override,
            // the language no longer appears in the host.
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl(m_context, String.format("https://%s.wikipedia.org", m_language)))
                    .addConverterFactory(converterFor(WordDefinition.class, new WikiJsonToDefinitionConverter()))
                    .build();

            // The converter added above only answers for WordDefinition, so this service's
            // responses are parsed only when they are declared as that type.
            WikipediaService service = retrofit.create(WikipediaService.class);

            // Retrofit encodes the query value itself.
            return service.query(word);
        }

        @Override
        public boolean canAutoResolve() {
            return true;
        }
    }

    public static class GoogleDefineSource implements DefineSource {

        @Override
        public Uri createUrl(@NonNull String word) {

            return Uri.parse("https://www.google.com/search?q=define+" + Uri.encode(word));
        }

        @Override
        public Call<WordDefinition> query(@NonNull String word) {
            // This always throws; callers are expected to check canAutoResolve first, which
            // returns false here.
            throw new RuntimeException("NOT SUPPORTED");
        }

        @Override
        public boolean canAutoResolve() {
            return false;
        }
    }

    public static class DictOrgSource implements DefineSource {
        /**
         * Serves both as the Retrofit base URL and as the argument to
         * HtmlToWordDefinitionConverter; the converter still gets this value when baseUrl
         * redirects requests.
         */
        private static final String DICTIONARY_BASE_URL = "https://www.dictionary.com";

        @NonNull
        private final Context m_context;

        public DictOrgSource(@NonNull Context context) {
            m_context = context;
        }

        @Override
        public Uri createUrl(@NonNull String word) {

            return Uri.parse("https://www.dictionary.com/browse/" + Uri.encode(word));
        }

        @Override
        public Call<WordDefinition> query(@NonNull String word) {
            // As in WikipediaSource, a new Retrofit instance is created per call, and the
            // converter applies only to WordDefinition responses.
            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl(m_context, DICTIONARY_BASE_URL))
                    .addConverterFactory(converterFor(WordDefinition.class, new HtmlToWordDefinitionConverter(DICTIONARY_BASE_URL)))
                    .build();

            DictionaryReferenceService service = retrofit.create(DictionaryReferenceService.class);

            // Retrofit encodes the path value itself.
            return service.browse(word);

        }

        @Override
        public boolean canAutoResolve() {
            return true;
        }
    }

    /**
     * The service's own base URL, or the one the setting service_base_url names instead (for
     * example a server on this machine).
     */
    @NonNull
    public static String baseUrl(@NonNull Context context, @NonNull String realBaseUrl) {
        // A new PreferenceHelper is created on each call, so the setting is read fresh every time.
        String baseUrl = new PreferenceHelper(context).getString(R.string.preference_key_service_base_url, null);
        // A null or empty setting both count as unset, so clearing the setting restores the real
        // URL.
        return baseUrl == null || baseUrl.isEmpty() ? realBaseUrl : baseUrl;
    }

    /**
     * Reads response bodies of [type] with [converter].
     */
    @NonNull
    public static Converter.Factory converterFor(@NonNull final Type type, @NonNull final Converter<ResponseBody, ?> converter) {
        return new Converter.Factory() {
            @Nullable
            @Override
            public Converter<ResponseBody, ?> responseBodyConverter(Type responseType, Annotation[] annotations, Retrofit retrofit) {
                // Returning null for any other type lets Retrofit fall back to the next factory,
                // including its built-in converters.
                return type.equals(responseType) ? converter : null;
            }
        };
    }
}
