/*
 * Sends a purchase receipt and signature plus device identifiers to a validation server on one
 * background thread, then reports the result to the listener. Requests run one at a time in
 * submission order, and the listener is called on that worker thread, not the caller's.
 */
package play.war.backoffice.utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.ValidatePurchaseListener;
import play.war.backoffice.ValidationStatus;
import play.war.backoffice.net.HTTPRequest;
import play.war.backoffice.net.ResponceEntity;

public class ValidatePurchase {
    private ExecutorService service = Executors.newSingleThreadExecutor();

    public void validatePurchase(final DeviceInfoHelper deviceInfoHelper, final String orderId, final String originJson, final String signature
            , final ValidatePurchaseListener listener) {
        try {
            service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("receipt", originJson);
                        json.put("signature", signature);
                        json.put("bundleId", deviceInfoHelper.clientPackageName());
                        json.put("installUID", deviceInfoHelper.installUID());
                        json.put("deviceId", deviceInfoHelper.deviceId());
                        json.put("advertiseId", deviceInfoHelper.advertisingId());
                        json.put("limitAdTracking", deviceInfoHelper.limitAdTracking());
                        json.put("gameUserId", deviceInfoHelper.getGameUserId());
                        ResponceEntity entity =  HTTPRequest.sendRequest("https://api.example/validateandroid.php",
                                                                          json.toString());
                        // Only an HTTP 200 reply with a "status" field counts; any other reply
                        // reports NotValid.
                        if (entity.code == 200 && entity.data != null && entity.data.has("status")) {
                            int status = entity.data.getInt("status");
                            // The status number is used as a ValidationStatus ordinal, so 0 picks
                            // the first constant.
                            listener.onValidatePurchase(orderId, ValidationStatus.values()[status]);
                        } else {
                            listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                        }
                    } catch (Exception e) {
                        // An exception while building or sending the request is only printed, and
                        // the listener is not called.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only if submitting the task throws; the listener then gets NotValid at once
            // on the caller's thread.
            if (listener != null) {
                listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
            }
            e.printStackTrace();
        }
    }
}
