// Stand-in for Capacitor's annotation: the name the web app calls the plugin by.
package com.getcapacitor.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
  String name();
}
