/*
 * Provides a formula function that resolves an HR business unit id from an admin org id and a
 * business field number. getInstance creates a new instance bound to each expression context. call
 * needs exactly two arguments, a Long and a String; any other count returns null, and other types
 * fail at the cast. The number is looked up in hrcs_bussinesstype to get its id. That id then goes
 * to the remote strategy service, and the "id" of the returned "hrbu" object is the result. Every
 * missing input, unknown number or empty service result yields null.
 */
package kd.bos.ext.hr.func;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class GetBuByAdminorgAndBussinessField implements BOSUDFunction {

    private final static Log LOGGER = LogFactory.getLog(GetBuByAdminorgAndBussinessField.class);

    private ExpressionContext expContext;

    public GetBuByAdminorgAndBussinessField() {

    }

    public GetBuByAdminorgAndBussinessField(ExpressionContext expContext) {
        this.expContext = expContext;
    }

    @Override
    public BOSUDFunction getInstance(ExpressionContext context) {
        return new GetBuByAdminorgAndBussinessField(context);
    }

    @Override
    public String getName() {
        return "GetBuByAdminorgAndBussinessField";
    }

    @Override
    public Object call(Object... args) {
        if (args == null || args.length != 2) {
            return null;
        }

        Long adminorgId = (Long) args[0];
        String bussinessFieldNumber = (String) args[1];
        return getBuByAdminorgAndBussinessField(adminorgId, bussinessFieldNumber);
    }

    private Object getBuByAdminorgAndBussinessField(Long adminorgId, String bussinessFieldNumber) {
        LOGGER.info("GetBuByAdminorgAndBussinessField call ######### adminorgId : {} and  bussinessFieldNumber : {}", adminorgId, bussinessFieldNumber);

        if (adminorgId == null || StringUtils.isBlank(bussinessFieldNumber)) {
            return null;
        }

        // 通过业务领域编码查Id
        Long bussinessFieldId = getBussinessFieldIdByNumber(bussinessFieldNumber);

        // An id of 0 is treated the same as not found, since the service call would be made with
        // no business field.
        if (bussinessFieldId == null || bussinessFieldId == 0L) {
            LOGGER.info("GetBuByAdminorgAndBussinessField bussinessFieldId is null or 0, bussinessFieldNumber : {}", bussinessFieldNumber);
            return null;
        }

        // The two 0L arguments fill the second and fourth slots of the service call; only the
        // admin org and business field ids vary. For example, org 10 with field 5 is sent as [10,
        // 0, 5, 0].
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("hrmp", "hrcs", "IHRCSStrategyService", "getHrbuFromManageEmpStrategy",
                new Object[]{adminorgId, 0l, bussinessFieldId, 0L});
        LOGGER.info("GetBuByAdminorgAndBussinessField invokeBizService result : {}", result);
        // The service returns a map, and a business unit id is returned only when it is non-empty
        // and its "hrbu" entry is present.
        if (!CollectionUtils.isEmpty(result)){
            DynamicObject hrbu = (DynamicObject) result.get("hrbu");
            if (hrbu != null) {
                return hrbu.getLong("id");
            }
        }
        return null;
    }

    private Long getBussinessFieldIdByNumber(String bussinessFieldNumber) {
        // Only "id" is queried, and queryOne yields at most one row, so the first match by number
        // is used.
        DynamicObject bussinessFieldObj = QueryServiceHelper.queryOne("hrcs_bussinesstype", "id",
                new QFilter[]{new QFilter("number", "=", bussinessFieldNumber)});
        if (bussinessFieldObj != null) {
            return bussinessFieldObj.getLong("id");
        }
        return null;
    }
}
