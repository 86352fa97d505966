/*
 * Checks the server for a newer plugin jar and replaces the local copy when told to. run queries
 * the config endpoint with the publish id and shell version and stops if upgrade is false. It
 * skips the download when the local file's hash already matches. Otherwise it downloads the jar,
 * rejects it unless its hash equals the server's, and writes it over the plugin file. Any
 * exception ends the thread with only a printed stack trace.
 */
package mobi.oneway.export.d;

import java.io.File;
import java.io.IOException;

import mobi.oneway.export.SdkContext;
import mobi.oneway.export.c.SdkConstants;
import mobi.oneway.export.e.HttpRequest;
import mobi.oneway.export.f.FileHelper;
import mobi.oneway.export.f.HashHelper;
import mobi.oneway.export.f.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginUpdater extends Thread {
    private String publishId;
    private String shellVersion;

    public PluginUpdater(String publishId,String shellVersion){
        this.publishId = publishId;
        this.shellVersion = shellVersion;
    }

    @Override
    public void run() {
        super.run();

        try {
            JSONObject json = new HttpRequest(SdkConstants.sdkConfigUrl)
                    .addParam("publishId",publishId)
                    .addParam("shellVersion",shellVersion)
                    .requestJson();

            // the version field must be present
            json.getString("version");
            // getString and getBoolean throw when a key is missing, so a response lacking hash,
            // url or upgrade ends run in the JSONException handler.
            String hash = json.getString("hash");
            String url = json.getString("url");
            boolean upgrade = json.getBoolean("upgrade");

            if (!upgrade){
                return;
            }

            File plugin = new File(SdkContext.getPluginFilePath());

            // 获取本地插件文件的 hash
            String localHash = null;
            if(FileHelper.exists(plugin)){
                localHash = HashHelper.hashFile(plugin).toUpperCase();
            }

            // 和服务端的版本对比
            if (hash != null && hash.equals(localHash)){
                SdkLog.log("The plugin is last version");
                return;
            }

            byte[] data = (new HttpRequest(url)).requestBytes();

            // hash 校验
            String hashData = HashHelper.hashBytes(data).toUpperCase();
            // Both computed digests are uppercased while the server hash is compared as sent, so
            // only an uppercase server hash can match.
            if (hashData == null || !hashData.equals(hash)){
                SdkLog.log("Invalid plugin data");
                return;
            }

            FileHelper.writeBytes(plugin,data);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
