/*
 * Keeps the app's current Locale and converts it to and from the short codes zh-hans, en, ja and
 * zh-hant. setLocale applies a locale to the application resources, saves its code in CacheStore
 * and reports it through SplashAdLoader. restoreLocale reads the saved code back and applies it.
 * Any locale outside the four known ones converts to en.
 */
package com.quavatro.core.feature;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.quavatro.core.logic.splash.SplashAdLoader;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LocaleManager
{
    private static LocaleManager instance;

    /**
     * Built once by the constructor with Simplified Chinese and English.
     */
    public List<Locale> supportedLocales;

    private LocaleManager()
    {
        if (supportedLocales == null)
        {
            supportedLocales = new ArrayList<Locale>();
            supportedLocales.add(Locale.SIMPLIFIED_CHINESE);
            supportedLocales.add(Locale.ENGLISH);

        }
    }

    public synchronized static LocaleManager getInstance()
    {
        if (instance == null)
            instance = new LocaleManager();

        return instance;
    }

    /**
     * English until restoreLocale or setLocale runs, so getLocaleCode returns en before then.
     */
    private static Locale currentLocale = Locale.ENGLISH;

    private static void applyLocale()
    {
        final Resources resources = RT.application.getResources();
        final Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        DLOG.log();
        // Changes the configuration of the application-wide resources; strings resolved through
        // them afterwards use the new locale.
        configuration.locale = currentLocale;
        resources.updateConfiguration(configuration, dm);
    }

    public static void restoreLocale()
    {
        currentLocale = readSavedLocale();
        applyLocale();
    }

    public static void setLocale(Locale locale)
    {
        currentLocale = locale;
        applyLocale();
        // A locale outside the four known ones is saved as en. currentLocale still keeps that
        // exact locale, and getLocaleCode reports en for it.
        String setLocale = "en";
        if (Locale.SIMPLIFIED_CHINESE.equals(currentLocale))
        {
            setLocale = "zh-hans";
        }
        else if (Locale.ENGLISH.equals(currentLocale))
        {
            setLocale = "en";
        }
        else if (Locale.JAPANESE.equals(currentLocale))
        {
            setLocale = "ja";
        }
        else if (Locale.TRADITIONAL_CHINESE.equals(currentLocale))
        {
            setLocale = "zh-hant";
        }

        DLOG.log();
        CacheStore.instance.putString("locale", setLocale);
        String readMessage = "read:" + CacheStore.instance.getString("locale");
        DLOG.log();
        new SplashAdLoader().reportLocale();
    }

    public static String getLocaleCode()
    {
        String setLocale = "en";
        if (Locale.SIMPLIFIED_CHINESE.equals(currentLocale))
        {
            setLocale = "zh-hans";
        }
        else if (Locale.ENGLISH.equals(currentLocale))
        {
            setLocale = "en";
        }
        else if (Locale.JAPANESE.equals(currentLocale))
        {
            setLocale = "ja";
        }
        else if (Locale.TRADITIONAL_CHINESE.equals(currentLocale))
        {
            setLocale = "zh-hant";
        }

        return setLocale;
    }

    public static String toLocaleCode(Locale locale)
    {
        String setLocale = "en";
        if (Locale.SIMPLIFIED_CHINESE.equals(locale))
        {
            setLocale = "zh-hans";
        }
        else if (Locale.ENGLISH.equals(locale))
        {
            setLocale = "en";
        }
        else if (Locale.JAPANESE.equals(locale))
        {
            setLocale = "ja";
        }
        else if (Locale.TRADITIONAL_CHINESE.equals(locale))
        {
            setLocale = "zh-hant";
        }

        return setLocale;
    }

    public static Locale readSavedLocale()
    {
        // Unknown non-empty codes fall back to English. With no saved code, the system default is
        // used only when it equals Simplified Chinese: a zh_CN device gives Simplified Chinese,
        // while a fr_FR device gives English.
        String setLocale = CacheStore.instance.getString("locale");
        DLOG.log();
        Locale userLocale = Locale.ENGLISH;
        if ("zh-hans".equals(setLocale))
        {
            userLocale = Locale.SIMPLIFIED_CHINESE;
        }
        else if ("en".equals(setLocale))
        {
            userLocale = Locale.ENGLISH;
        }
        else if ("ja".equals(setLocale))
        {
            userLocale = Locale.JAPANESE;
        }
        else if ("zh-hant".equals(setLocale))
        {
            userLocale = Locale.TRADITIONAL_CHINESE;
        }
        else if (StringUtil.isEmpty(setLocale))
        {
            String systemMessage = "system.locale:" + Locale.getDefault() + " sc:" + Locale.SIMPLIFIED_CHINESE;
            DLOG.log();
            if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE))
            {
                userLocale = Locale.getDefault();
            }
        }

        return userLocale;
    }
}
