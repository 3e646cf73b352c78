/*
 * Posts one event string to the configured server as a form body and returns the status code along
 * with the parsed JSON reply. The body is "Params=<event>&md5=<hash>", where the hash is
 * Hash.hashMD5 of the URL-decoded event. The result is never null. Any exception during the
 * exchange leaves code -1, and a reply that is not JSON leaves data null while keeping the real
 * code.
 */
package com.mivetro.utilities.net;

import android.os.Build;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Hash;
import com.mivetro.utilities.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import play.war.backoffice.net.requests.TLSSocketFactory;

public class HTTPRequest {
    private static String InvalidMD5Substring = "Invalid MD5.Server MD5:";

    public static ResponceEntity sendRequest(String urlParameters) {
        HttpURLConnection connection = null;
        ResponceEntity responce = new ResponceEntity();
        
        try {
            String urlParametersMH5 = "Params=" + urlParameters + "&md5=" + Hash.hashMD5(URLDecoder.decode(urlParameters, "UTF-8"));

            // On API levels 16 to 20, the default SSL socket factory is replaced with
            // TLSSocketFactory. This setting is process-wide and applies to every later
            // HttpsURLConnection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            }
            byte[] postData       = urlParametersMH5.getBytes();

            URL url = new URL(Configuration.getInstance().getServerURL());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length", Integer.toString(postData.length));
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            responce.code = connection.getResponseCode();

            if (responce.code == 200){
                Log.log("[HTTPRequest][sendRequest] content: " + urlParametersMH5);
            }

            // getInputStream throws for 4xx and 5xx replies, so those end in the catch below with
            // code -1 rather than the server's code.
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuffer response = new StringBuffer();
            
            while ((line = in.readLine()) != null) {
                response.append(line);
            }
            in.close();
            String result = response.toString();

            // A reply carrying this marker is reported through Profiling. It is still parsed and
            // returned as usual.
            if (result.contains(InvalidMD5Substring)){
                Profiling.sendEvent("Error","HTTPRequest","sendRequest", "Invalid md5 from sdk and on the server.");
            }

            try {
                responce.data = new JSONObject(result);
            }
            catch (Exception ex) {
                responce.data = null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            responce.code = -1;
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return responce;
    }
}
