// Stand-in for Capacitor's annotation: marks a method the web app may call.
package com.getcapacitor;

/**
 * Not kept at runtime here, unlike Capacitor's.
 */
public @interface PluginMethod {}
