// Stand-in for the host platform's class kd.bos.lang.Lang.
package kd.bos.lang;

import kd.bos.context.RequestContext;

/** A language; the current one is the request context's, Chinese when none is set. */
public enum Lang {
    zh_CN, zh_TW, en_US;

    public static Lang get() {
        RequestContext context = RequestContext.get();
        return context == null || context.getLang() == null ? zh_CN : context.getLang();
    }

    public String getLangTag() {
        return name();
    }
}
