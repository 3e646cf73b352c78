/*
 * Builds the connect event from device information and sends it through HTTPRequest.sendGet on the
 * calling thread, discarding the response with an empty listener.
 */
package play.war.backoffice.net.requests;

import java.util.HashMap;
import java.util.Map;

import play.war.backoffice.CustomParams;
import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.net.ResponseListener;

public class ServerRequests {
    public static void sendConnectRequest(DeviceInfoHelper deviceInfo ) {
        HashMap<String, String> eventParams = new HashMap<String, String>();


        eventParams.put("bo_AppId", deviceInfo.appId());
        eventParams.put("bo_Name", "connect");
        // The game user id is a fixed value for connect events.
        eventParams.put("bo_GameUserId", "777");
        eventParams.put("bo_PlatformId", deviceInfo.platformId() + "");

        eventParams.put("bo_RandomUID", deviceInfo.randomUID());
        eventParams.put("bo_InstallUID", deviceInfo.installUID());
        eventParams.put("bo_ClientVersion", deviceInfo.clientVersion());
        eventParams.put("bo_SDKVersion", deviceInfo.SDKVersion());
        eventParams.put("bo_Timestamp", deviceInfo.clientTimestamp() + "");

        eventParams.put("bo_DeviceId", deviceInfo.deviceId());
        eventParams.put("bo_DeviceName", deviceInfo.deviceName());
        eventParams.put("bo_OSVersion", deviceInfo.OSVersion());
        eventParams.put("bo_DimensionX", deviceInfo.dimensionX() + "");
        eventParams.put("bo_DimensionY", deviceInfo.dimensionY() + "");
        eventParams.put("bo_RamSize", deviceInfo.ramSize() + "");
        eventParams.put("bo_GpuType", deviceInfo.GPUType());
        eventParams.put("bo_Language", deviceInfo.language());
        eventParams.put("bo_BundleId", deviceInfo.bundleId());
        eventParams.put("bo_Referrer", deviceInfo.referrer());
        eventParams.put("bo_MACAdress", deviceInfo.MACAddress());
        // Each connect takes a new order number and persists it, so OrderId.initialize must have
        // run before this is called.
        eventParams.put("bo_Order", OrderId.nextOrder() + "");

        // The advertising id and the ad tracking flag are sent only when an id is available, and
        // otherwise both keys are absent.
        if (deviceInfo.advertisingId() != null) {
            eventParams.put("bo_AdvertisingId", deviceInfo.advertisingId());
            eventParams.put("bo_LimitAdTracking", Boolean.toString(deviceInfo.limitAdTracking()));
        }

        CustomParams params = new CustomParams();
        // Parameters are copied in HashMap iteration order, which is unspecified, so their order
        // in the event line is not fixed. sendGet may then append the client time and hash after
        // them.
        for (Map.Entry<String, String> param : eventParams.entrySet()) params.putString(param.getKey(), param.getValue());
        HTTPRequest.sendGet(params.toEventLine(), new ResponseListener() {
            public void response(String content, int responseCode) {}
        });


    }
}
