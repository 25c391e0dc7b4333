// Stand-in for the host platform's class kd.bos.dataentity.entity.LocaleString.
package kd.bos.dataentity.entity;

import java.util.HashMap;

/** A text per language; the stand-in serves one language, so the locale value is the text. */
public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final String DEFAULT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            ls.putAll(map);
        }
        return ls;
    }

    @Override
    public String getLocaleValue() {
        return get(DEFAULT);
    }

    public void setLocaleValue(String value) {
        put(DEFAULT, value);
    }

    @Override
    public String toString() {
        String v = getLocaleValue();
        return v == null ? "" : v;
    }

    /** The text of the default language. */
    public String getDefaultItem() {
        return getLocaleValue();
    }
}
