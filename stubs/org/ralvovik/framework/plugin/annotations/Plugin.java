// Stand-in for the process-mining host framework: marks a plug-in class or method for the host.
package org.ralvovik.framework.plugin.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Plugin {
	String name();

	String[] parameterLabels();

	String[] returnLabels();

	Class<?>[] returnTypes();

	boolean userAccessible() default true;

	String help() default "";
}
