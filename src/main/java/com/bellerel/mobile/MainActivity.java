/*
 * Starts the Capacitor bridge activity with three custom plugins, registered before
 * super.onCreate, which builds the bridge and expects them registered already.
 */
package com.bellerel.mobile;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        registerPlugin(BellerelSecureStoragePlugin.class);
        registerPlugin(BellerelOfflineCachePlugin.class);
        registerPlugin(BellerelApkInstallerPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
