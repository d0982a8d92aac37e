// Stand-in for the host's user-interface annotations: @UIImportPlugin.
package org.ralvovik.contexts.uitopia.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface UIImportPlugin {
	String description();

	String[] extensions();
}
