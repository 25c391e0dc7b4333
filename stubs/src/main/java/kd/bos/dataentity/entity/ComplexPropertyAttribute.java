// Stand-in for the host platform's class kd.bos.dataentity.entity.ComplexPropertyAttribute.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ComplexPropertyAttribute {
    String name() default "";
}
