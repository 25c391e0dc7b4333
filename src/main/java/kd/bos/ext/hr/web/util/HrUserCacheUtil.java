/*
 * Deletes a single HR session entry of one account from the distributed cache region, fetching the
 * region on every call; other sessions of that account stay cached.
 */
package kd.bos.ext.hr.web.util;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCache;

/**
 * The HR user cache holds the HR guest sessions of each account: the account id is the cache type
 * and the HR global session id the key.
 */
public class HrUserCacheUtil {
   private static final String HR_USER_CACHE_REGION = "hr_user";

   public static void remove(String accountId, String hrGlobalSessionId) {
      DistributeCache cache = CacheFactory.getDistributeCache(HR_USER_CACHE_REGION);
      cache.remove(accountId, hrGlobalSessionId);
   }
}
