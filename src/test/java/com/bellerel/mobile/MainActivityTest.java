/*
 * Robolectric tests that call the plugins by name through the activity's callPluginMethod, as the
 * web app would, and join several answers into one string so one assert covers a whole sequence.
 */
package com.bellerel.mobile;

import static org.junit.Assert.assertEquals;

import com.getcapacitor.JSObject;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import javax.net.ssl.SSLContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  /**
   * Waits for the call and gives its resolved object or, on rejection, the reject message, so
   * failures compare as text.
   */
  private Object answer(String plugin, String method, String options) throws Exception {
    return activity.callPluginMethod(plugin, method, options)
        .handle((result, error) -> error == null ? result : error.getMessage()).get();
  }

  @Test
  public void startCreatesThePluginsCallableByName() throws Exception {
    // Empty options fail each plugin's first check: the installer's URL check, and the key check,
    // which the cache plugin inherits through set.
    assertEquals("更新地址必须为 HTTPS 键不能为空 键不能为空", answer("BellerelApkInstaller", "downloadAndInstall", "{}")
        + " " + answer("BellerelSecureStorage", "get", "{}") + " " + answer("BellerelOfflineCache", "set", "{}"));
  }

  @Test
  public void downloadAndInstallChecksAndStartsTheInstaller() throws Exception {
    // Port 0 takes a free port, read back when building the URL.
    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, 3);
      exchange.getResponseBody().write("apk".getBytes());
      exchange.close();
    });
    server.start();
    // Left unclosed so each call appends its own sha256 value and closing brace; version 1.2 gives
    // the file name bellerel-1.2.apk.
    String url = "{url: 'https://127.0.0.1:" + server.getAddress().getPort() + "/app.apk', version: 1.2, sha256: ";
    String sha = "dd37c2d7274f7ea982cb83390c36918fee9ce8889073c44b68cdc00bdb8c3e04";
    var result = (JSObject) answer("BellerelApkInstaller", "downloadAndInstall", url + sha + "}");
    var file = new File(activity.getCacheDir(), "bellerel_apk/bellerel-1.2.apk");
    assertEquals(file + " 3 " + sha, result.get("file") + " " + result.get("bytes") + " " + result.get("sha256"));
    var intent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    assertEquals("android.intent.action.VIEW application/vnd.android.package-archive"
        + " content://com.bellerel.mobile.fileprovider/bellerel_apk/bellerel-1.2.apk",
        intent.getAction() + " " + intent.getType() + " " + intent.getData());

    // A wrong digest rejects with the check-failure message, and the file the first call saved at
    // that path is gone.
    assertEquals("安装包校验失败，请稍后重试 false",
        answer("BellerelApkInstaller", "downloadAndInstall", url + "0}") + " " + file.exists());
    server.stop(0);
  }

  @Test
  public void secureStorageAndOfflineCacheSetGetAndRemove() throws Exception {
    for (String plugin : new String[] {"BellerelSecureStorage", "BellerelOfflineCache"}) {
      String key = "{key: 'news/list?page=1'";
      // After remove, get answers {} because putting a null value into the JSON object leaves no
      // value entry, while the other key keeps its value.
      assertEquals("{} {} {\"value\":\"一\"} {} {} {\"value\":\"二\"}", answer(plugin, "set", key + ", value: '一'}")
          + " " + answer(plugin, "set", "{key: 'other', value: '二'}") + " " + answer(plugin, "get", key + "}")
          + " " + answer(plugin, "remove", key + "}") + " " + answer(plugin, "get", key + "}")
          + " " + answer(plugin, "get", "{key: 'other'}"));
    }
  }
}
