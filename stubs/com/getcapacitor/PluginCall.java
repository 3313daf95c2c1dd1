// Stand-in for Capacitor's PluginCall: options as JSON text; as a future, the answer.
package com.getcapacitor;

import java.util.concurrent.CompletableFuture;
import org.json.JSONObject;

public class PluginCall extends CompletableFuture<JSObject> {
  private final JSONObject data;

  PluginCall(String options) throws Exception {
    data = new JSONObject(options);
  }

  public String getString(String name, String defaultValue) {
    // Numbers become text here; Capacitor's getString returns the default for non-strings.
    return data.optString(name, defaultValue);
  }

  public void resolve(JSObject result) {
    complete(result);
  }

  public void reject(String message) {
    reject(message, null);
  }

  public void reject(String message, Exception ex) {
    completeExceptionally(new Exception(message, ex));
  }
}
