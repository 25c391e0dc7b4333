package kd.bos.ext.hr.entity.operate;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.entity.operate.Save;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class SubmitEffect extends Save {

    @Override
    public boolean needSelectData() {
        return true;
    }

    @Override
    protected boolean needCheckDBDataVersion() {
        // Reads "checkversion" from the JSON in the "parameter" option. A missing or blank option
        // or a missing key turns the version check off.
        String parameter = (String) this.getParameter().getOrDefault("parameter","{}");
        Map map = JSONObject.parseObject(parameter, Map.class);
        final Object enable = map == null ? null : map.getOrDefault("checkversion",false);
        // Accepts a real Boolean or text such as "true"; any other text or null gives false.
        return enable instanceof Boolean ? (Boolean) enable : Boolean.parseBoolean(String.valueOf(enable));
    }
}
