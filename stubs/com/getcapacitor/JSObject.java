// Stand-in for Capacitor's JSObject: a JSON object.
package com.getcapacitor;

public class JSObject extends org.json.JSONObject {}
