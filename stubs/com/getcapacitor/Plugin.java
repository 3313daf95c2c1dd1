// Stand-in for Capacitor's Plugin: holds the context the bridge hands it.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
  Context context;

  public Context getContext() {
    return context;
  }
}
