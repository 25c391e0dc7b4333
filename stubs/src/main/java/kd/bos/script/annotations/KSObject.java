// Stand-in for the host platform's class kd.bos.script.annotations.KSObject.
package kd.bos.script.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface KSObject {
}
