// Stand-in for the base IDE's marker of the controller methods the dashboard page may call.
package com.aptana.portal.ui.dispatch.actionControllers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ControllerAction
{
}
