// Stand-in for the host platform's class kd.bos.metadata.dao.MetadataDao.
package kd.bos.metadata.dao;

import kd.bos.standin.Host;

public class MetadataDao {
    private MetadataDao() {
    }

    /** Whether metadata with this number exists. */
    public static boolean checkNumber(String number) {
        return number != null && Host.entityType(number) != null;
    }
}
