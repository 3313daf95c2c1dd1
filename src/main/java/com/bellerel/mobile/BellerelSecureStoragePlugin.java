/*
 * Gives the web app set, get and remove by key; each checks the key, then goes through the
 * package-private write and read, which a subclass can override to keep values elsewhere while
 * reusing the checks.
 */
package com.bellerel.mobile;

import android.content.Context;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/** String values by key in the app's private SharedPreferences. */
@CapacitorPlugin(name = "BellerelSecureStorage")
public class BellerelSecureStoragePlugin extends Plugin {
  @PluginMethod
  public void set(PluginCall call) throws Exception {
    String key = key(call);
    if (key != null) {
      // A missing value is stored as the empty string, not removed.
      write(key, call.getString("value", ""));
      call.resolve(new JSObject());
    }
  }

  @PluginMethod
  public void get(PluginCall call) throws Exception {
    String key = key(call);
    if (key != null) {
      call.resolve((JSObject) new JSObject().put("value", read(key)));
    }
  }

  @PluginMethod
  public void remove(PluginCall call) throws Exception {
    String key = key(call);
    if (key != null) {
      write(key, null);
      call.resolve(new JSObject());
    }
  }

  /**
   * Rejects an empty or missing key and returns null, so each caller must skip its own resolve.
   */
  private static String key(PluginCall call) {
    String key = call.getString("key", "");
    if (key.isEmpty()) {
      call.reject("键不能为空");
      return null;
    }
    return key;
  }

  void write(String key, String value) throws Exception {
    // A null value, as remove passes, deletes the entry; apply saves without waiting for the disk
    // write.
    getContext().getSharedPreferences("bellerel_secure_storage", Context.MODE_PRIVATE)
        .edit().putString(key, value).apply();
  }

  String read(String key) throws Exception {
    return getContext().getSharedPreferences("bellerel_secure_storage", Context.MODE_PRIVATE)
        .getString(key, null);
  }
}
