// Stand-in for the host platform's class kd.sdk.annotation.SdkBeta.
package kd.sdk.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SdkBeta {
}
