/*
 * Converts country codes between ISO 3166 alpha-3 and alpha-2 forms using the JDK Locale data. For
 * the alpha-3 direction it uses a lazily built map from upper-case alpha-3 codes to country-only
 * locales.
 */
package us.elrotro.conferenceapp2.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageUtils {

    private static Map<String, Locale> localeMap;

    private static void initCountryCodeMapping(){
        String[] countries = Locale.getISOCountries();
        localeMap = new HashMap<>(countries.length);
        for (String country : countries) {
            Locale locale = new Locale("", country);
            localeMap.put(locale.getISO3Country().toUpperCase(), locale);
        }
    }

    public static String iso3CountryCodeToIso2CountryCode(String iso3CountryCode){
        if(localeMap == null) initCountryCodeMapping();
        try {
            // Matching ignores case, e.g. "deu" becomes "DEU" and gives "DE". An unknown or null
            // code throws inside the try and yields null.
            return localeMap.get(iso3CountryCode.toUpperCase()).getCountry();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Initializes the map, but resolves the code directly through a new Locale.
     */
    public static String iso2CountryCodeToIso3CountryCode(String iso2CountryCode){
        if(localeMap == null) initCountryCodeMapping();
        return new Locale("", iso2CountryCode).getISO3Country();
    }

}
