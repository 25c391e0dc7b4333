// Stand-in for the host platform's class kd.bos.dataentity.resource.ResManager.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/** Gives the default text; with arguments it is formatted as the host does ({0}, {1} ...). */
public class ResManager {
    private ResManager() {
    }

    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (args == null || args.length == 0) {
            return text;
        }
        return MessageFormat.format(text, args);
    }
}
