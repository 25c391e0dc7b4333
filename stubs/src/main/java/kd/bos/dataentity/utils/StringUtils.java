// Stand-in for the host platform's class kd.bos.dataentity.utils.StringUtils.
package kd.bos.dataentity.utils;

public class StringUtils {
    protected StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String leftPad(String s, int size, char pad) {
        return org.apache.commons.lang3.StringUtils.leftPad(s, size, pad);
    }

    /** Null or a value whose text is blank. */
    public static boolean isBlank(Object obj) {
        return obj == null || obj.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }
}
