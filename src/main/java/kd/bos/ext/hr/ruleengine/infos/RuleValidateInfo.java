/*
 * Collects messages in an internal list that starts empty, and getMsgList returns that live list.
 * addMsgs throws if passed null, since addAll needs a collection.
 */
package kd.bos.ext.hr.ruleengine.infos;

import java.util.ArrayList;
import java.util.List;

/**
 * 规则校验结果：校验不通过的提示信息，按发现的先后排列；没有提示即校验通过
 */
public class RuleValidateInfo {
    private List<String> msgList = new ArrayList<>();

    public void addMsg(String msg) {
        msgList.add(msg);
    }

    public void addMsgs(List<String> msgs) {
        msgList.addAll(msgs);
    }

    public List<String> getMsgList() {
        return msgList;
    }
}
