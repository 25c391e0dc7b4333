/*
 * Wraps one list of roster conditions; the list starts empty, and the getter returns the live
 * list, so callers add to it directly.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * 特殊名单条件列表
 */
public class RuleRosterConditionInfo {
    private List<RosterInfo> rosterList = new ArrayList<>();

    public List<RosterInfo> getRosterList() {
        return rosterList;
    }

    public void setRosterList(List<RosterInfo> rosterList) {
        this.rosterList = rosterList;
    }
}
