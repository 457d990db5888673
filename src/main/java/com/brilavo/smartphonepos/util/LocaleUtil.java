package com.brilavo.smartphonepos.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user picks, by its own name ("简体中文", "English", ...), applied to a context.
 */
public class LocaleUtil {

    private static final LanguageLocaleMap LOCALES = new LanguageLocaleMap(8);

    /** The locale of a language name; simplified Chinese for a name it doesn't know. */
    public static Locale buildLocale(String language) {
        Locale locale = language == null ? null : LOCALES.get(language);
        return locale == null ? Locale.SIMPLIFIED_CHINESE : locale;
    }

    /** Sets the language on the context's resources and returns a context that uses it. */
    public static Context applyLanguage(Context context, String language) {
        Locale locale = buildLocale(language);
        applyLocale(context, locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
