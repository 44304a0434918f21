package de.renbebex.clipboardactions.cliphandler;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import de.renbebex.clipboardactions.R;
import de.renbebex.clipboardactions.cliphandler.service.DictionaryReferenceService;
import de.renbebex.clipboardactions.cliphandler.service.HtmlToWordDefinitionConverter;
import de.renbebex.clipboardactions.cliphandler.service.WikiJsonToDefinitionConverter;
import de.renbebex.clipboardactions.cliphandler.service.WikipediaService;
import de.renbebex.clipboardactions.cliphandler.service.WordDefinition;

import retrofit.Call;
import retrofit.Retrofit;

/**
 * Places a word definition can come from. Each source builds a browser URL. Sources whose
 * canAutoResolve returns true also build a Retrofit call that fetches the definition directly.
 */
public class DefineSources {

    public enum PreferenceKeys implements PreferenceDescription {
        DICTIONARY(R.string.define_source_dictionary), GOOGLE(R.string.define_source_google),
        WIKIPEDIA(R.string.define_source_wikipedia);

        private final int m_titleRes;

        PreferenceKeys(@StringRes int titleRes) {
            m_titleRes = titleRes;
        }

        @NonNull
        public String getTitle(@NonNull Context context) {
            return context.getString(m_titleRes);
        }

        /**
         * The key is the constant name, so renaming a constant changes its key.
         */
        @NonNull
        public String getKey() {
            return name();
        }
    }

    public static class WikiplediaSource implements DefineSource {

        @NonNull
        private final String m_language;

        public WikiplediaSource(@NonNull String language) {
            m_language = language;
        }

        @Override
        public Uri createUrl(@NonNull String word) {
            String uriStr = String.format("https://%s.wikipedia.org/wiki/%s",
                    m_language, Uri.encode(word));
            return Uri.parse(uriStr);
        }

        @Override
        public Call<WordDefinition> query(@NonNull String word) {
            // A new Retrofit instance is built for every query, bound to the host for this
            // language.
            final Retrofit retrofit1 = new Retrofit.Builder()
                    .baseUrl(String.format("https://%s.wikipedia.org", m_language))
                    .addConverter(WordDefinition.class, new WikiJsonToDefinitionConverter())
                    .build();

            WikipediaService service = retrofit1.create(WikipediaService.class);

            return service.query(Uri.encode(word));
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

        /**
         * Only createUrl is usable here, and query always throws. The false from canAutoResolve
         * marks this source as link-only.
         */
        @Override
        public Call<WordDefinition> query(@NonNull String word) {
            throw new RuntimeException("NOT SUPPORTED");
        }

        @Override
        public boolean canAutoResolve() {
            return false;
        }
    }

    public static class DictOrgSource implements DefineSource {
        /**
         * One base URL is shared by the Retrofit base and the HTML converter.
         */
        private static final String DICTIONARY_BASE_URL = "https://www.dictionary.com";

        @Override
        public Uri createUrl(@NonNull String word) {

            return Uri.parse("https://www.dictionary.com/browse/" + Uri.encode(word));
        }

        @Override
        public Call<WordDefinition> query(@NonNull String word) {
            final Retrofit retrofit1 = new Retrofit.Builder()
                    .baseUrl(DICTIONARY_BASE_URL)
                    .addConverter(WordDefinition.class, new HtmlToWordDefinitionConverter(DICTIONARY_BASE_URL))
                    .build();

            DictionaryReferenceService service = retrofit1.create(DictionaryReferenceService.class);

            return service.browse(Uri.encode(word));

        }

        @Override
        public boolean canAutoResolve() {
            return true;
        }
    }
}
