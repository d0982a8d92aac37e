// Stand-in for the process-mining host framework: marks one variant method of a class-level plug-in.
package org.ralvovik.framework.plugin.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PluginVariant {
	int[] requiredParameterLabels();

	String variantLabel() default "";
}
