// Stand-in for the host platform's class kd.bos.list.ListCache.
package kd.bos.list;

import kd.bos.form.IPageCache;

/** What a list keeps in its page cache, under its own key. */
public class ListCache {
    private final IPageCache pageCache;
    private final String listKey;

    public ListCache(IPageCache pageCache, String listKey) {
        this.pageCache = pageCache;
        this.listKey = listKey;
    }

    /** The data count the list cached ("<list key>_dc"), 0 when none. */
    Integer getDataCount() {
        String count = pageCache.get(listKey + "_dc");
        return count == null || count.isEmpty() ? 0 : Integer.valueOf(count);
    }
}
