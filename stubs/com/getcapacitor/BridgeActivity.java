// Stand-in for Capacitor's BridgeActivity: no WebView; callPluginMethod takes the web app's calls.
package com.getcapacitor;

import android.app.Activity;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.HashMap;
import java.util.Map;

public class BridgeActivity extends Activity {
  private final Map<String, Plugin> plugins = new HashMap<>();

  public void registerPlugin(Class<? extends Plugin> pluginClass) {
    try {
      Plugin plugin = pluginClass.getConstructor().newInstance();
      plugin.context = this;
      plugins.put(pluginClass.getAnnotation(CapacitorPlugin.class).name(), plugin);
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  public PluginCall callPluginMethod(String pluginName, String methodName, String options) throws Exception {
    Plugin plugin = plugins.get(pluginName);
    PluginCall call = new PluginCall(options);
    // Calls any public method taking a PluginCall; Capacitor itself dispatches only methods marked
    // @PluginMethod.
    plugin.getClass().getMethod(methodName, PluginCall.class).invoke(plugin, call);
    return call;
  }
}
