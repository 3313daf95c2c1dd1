/*
 * Downloads an Android package over HTTPS, streams it into the app cache while counting bytes and
 * hashing it with SHA-256, then opens it in the system installer through a FileProvider URI.
 * Arguments are checked on the calling thread. Network and file work run on a shared pool, and any
 * failure deletes the partial file and rejects the call.
 */
package com.bellerel.mobile;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTPS APK download and install (APK cached and shared via FileProvider). */
@CapacitorPlugin(name = "BellerelApkInstaller")
public class BellerelApkInstallerPlugin extends Plugin {
  /**
   * Cap of 120 MiB (125,829,120 bytes), checked against the declared Content-Length and again
   * against the running count of bytes read.
   */
  private static final long MAX_APK_BYTES = 120L * 1024L * 1024L;
  /**
   * Shared by all calls and grows on demand, so concurrent downloads run in parallel.
   */
  private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();

  @PluginMethod
  public void downloadAndInstall(PluginCall call) {
    final String url = call.getString("url", "");
    final String expectedSha = call.getString("sha256", "").trim().toLowerCase(Locale.ROOT);
    final String version = call.getString("version", "");
    // The prefix test ignores case; the .apk test below matches anywhere in the URL, including a
    // query string.
    if (url.trim().isEmpty() || !url.toLowerCase(Locale.ROOT).startsWith("https://")) {
      call.reject("更新地址必须为 HTTPS");
      return;
    }
    if (!url.toLowerCase(Locale.ROOT).contains(".apk")) {
      call.reject("更新地址无效（需为 APK 下载链接）");
      return;
    }
    BACKGROUND.execute(() -> {
      HttpURLConnection conn = null;
      File target = null;
      try {
        conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setInstanceFollowRedirects(true);
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
          throw new IllegalStateException("下载失败: HTTP " + code);
        }
        // A missing Content-Length gives -1 and passes here, so the read loop still enforces the
        // cap.
        long declared = conn.getContentLengthLong();
        if (declared > MAX_APK_BYTES) {
          throw new IllegalStateException("安装包超过大小上限");
        }
        File dir = new File(getContext().getCacheDir(), "bellerel_apk");
        if (!dir.exists() && !dir.mkdirs()) {
          throw new IllegalStateException("无法创建下载目录");
        }
        // Characters other than letters, digits, dot, underscore and hyphen become underscores, so
        // version 1.2 beta/3 becomes 1.2_beta_3.
        String name = version.trim().isEmpty()
            ? "bellerel-update.apk"
            : "bellerel-" + version.replaceAll("[^0-9A-Za-z._-]", "_") + ".apk";
        target = new File(dir, name);
        if (target.exists()) {
          target.delete();
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        long total = 0L;
        byte[] buf = new byte[16384];
        try (InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(target, false)) {
          int read;
          while ((read = in.read(buf)) >= 0) {
            total += read;
            // The cap is checked before the chunk is written, so the file on disk never exceeds
            // it, and the stream is closed before the delete.
            if (total > MAX_APK_BYTES) {
              out.close();
              target.delete();
              throw new IllegalStateException("安装包超过大小上限");
            }
            digest.update(buf, 0, read);
            out.write(buf, 0, read);
          }
        }
        String actualSha = hex(digest.digest());
        // An empty expected hash skips verification entirely.
        if (!expectedSha.isEmpty() && !expectedSha.equalsIgnoreCase(actualSha)) {
          target.delete();
          throw new IllegalStateException("安装包校验失败，请稍后重试");
        }
        // The authority must match a provider declared with this package name plus .fileprovider,
        // or getUriForFile throws and the call is rejected.
        Uri uri = FileProvider.getUriForFile(
            getContext(),
            getContext().getPackageName() + ".fileprovider",
            target
        );
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK permits starting it
        // outside an activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(intent);
        JSObject result = new JSObject();
        result.put("ok", true);
        result.put("file", target.getAbsolutePath());
        result.put("bytes", total);
        result.put("sha256", actualSha);
        call.resolve(result);
      } catch (Exception ex) {
        if (target != null && target.exists()) {
          target.delete();
        }
        call.reject(ex.getMessage() != null ? ex.getMessage() : "下载安装失败", ex);
      } finally {
        if (conn != null) {
          conn.disconnect();
        }
      }
    });
  }

  /**
   * Each byte becomes two lowercase hex digits, and a negative byte such as -1 prints as ff
   * because %x formats a Byte as unsigned.
   */
  static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format(Locale.ROOT, "%02x", b));
    }
    return sb.toString();
  }
}
