/*
 * Keeps the inherited set, get and remove calls but overrides write and read so each value becomes
 * its own file in the app cache's bellerel_offline folder, not a SharedPreferences entry.
 */
package com.bellerel.mobile;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

/** The same calls, each value a UTF-8 cache file named by its key's SHA-256. */
@CapacitorPlugin(name = "BellerelOfflineCache")
public class BellerelOfflineCachePlugin extends BellerelSecureStoragePlugin {
  @Override
  void write(String key, String value) throws Exception {
    // A null value comes from the inherited remove and deletes the file.
    if (value == null) {
      file(key).delete();
    } else {
      Files.write(file(key).toPath(), value.getBytes(UTF_8));
    }
  }

  @Override
  String read(String key) throws Exception {
    File file = file(key);
    return file.exists() ? new String(Files.readAllBytes(file.toPath()), UTF_8) : null;
  }

  private File file(String key) throws Exception {
    File dir = new File(getContext().getCacheDir(), "bellerel_offline");
    dir.mkdirs();
    // Hashing turns keys with slashes, such as news/list?page=1, into flat file names.
    return new File(dir, BellerelApkInstallerPlugin.hex(
        MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8))));
  }
}
