/*
 * Stand-in for HttpCore's NotThreadSafe annotation, which the served HttpCore 4.4.16 no longer
 * has: it marks a class whose instances are not safe to share between threads.
 */
package org.apache.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface NotThreadSafe {
}
