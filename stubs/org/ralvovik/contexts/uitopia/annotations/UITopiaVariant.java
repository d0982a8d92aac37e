// Stand-in for the host's user-interface annotations: @UITopiaVariant.
package org.ralvovik.contexts.uitopia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface UITopiaVariant {
	String affiliation();

	String author();

	String email();

	String uiLabel() default "";
}
