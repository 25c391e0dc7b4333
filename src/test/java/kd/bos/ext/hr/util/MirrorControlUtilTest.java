package kd.bos.ext.hr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.ext.hr.metadata.form.control.mirror.MirrorField;

class MirrorControlUtilTest {
    @Test
    void mirrorFieldsRoundTripAndBadJsonGivesNone() {
        List<MirrorField> fields = MirrorControlUtil.fromJsonString("[{\"mirId\":\"m1\",\"srcId\":\"s1\"}]");
        List<MirrorField> again = MirrorControlUtil.fromJsonString(MirrorControlUtil.toJsonString(fields));
        assertEquals("m1:s1", again.get(0).getMirId() + ":" + again.get(0).getSrcId());
        assertTrue(MirrorControlUtil.fromJsonString("[{bad").isEmpty());
        assertTrue(MirrorControlUtil.fromJsonString("").isEmpty());
    }
}
