// Stand-in for the host platform's class kd.bos.dataentity.resource.ResManager.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/**
 * Gives the default text; with arguments it is formatted as the host does: texts with %s or %1$s
 * placeholders through String.format, others through MessageFormat ({0}, {1} ...).
 */
public class ResManager {
    private static final java.util.regex.Pattern PRINTF_PLACEHOLDER = java.util.regex.Pattern.compile("%(\\d+\\$)?s");

    private ResManager() {
    }

    /**
     * resId and project are ignored here; the platform uses them to find the translated text.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        if (PRINTF_PLACEHOLDER.matcher(text).find()) {
            return String.format(text, args);
        }
        return MessageFormat.format(text, args);
    }

    /** The default text as a locale string. */
    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String text, String resId, String project) {
        return new kd.bos.dataentity.entity.LocaleString(text);
    }
}
