/*
 * Five resource keys, HRExport_1 to HRExport_5, kept as constants so callers pass a checked name
 * instead of free text.
 */
package kd.bos.ext.hr.constants;

/**
 * Resource keys of the texts loaded through ResManager.loadKDString; each key is the constant's
 * own name.
 */
public enum BosExtHrRes {
    HRExport_1,
    HRExport_2,
    HRExport_3,
    HRExport_4,
    HRExport_5;

    public String resId() {
        return name();
    }
}
