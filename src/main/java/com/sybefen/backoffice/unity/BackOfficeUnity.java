package com.sybefen.backoffice.unity;

import com.unity3d.player.UnityPlayer;

import play.war.backoffice.BackOffice;
import play.war.backoffice.BackOfficeListener;
import play.war.backoffice.CustomParams;
import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.ValidatePurchaseListener;
import play.war.backoffice.ValidationStatus;

/**
 * Static bridge called from Unity scripts. Results go back through UnitySendMessage to the game
 * object named in unityObjectName.
 */
public class BackOfficeUnity {

    /**
     * The Unity scene needs an object with this name that has receiveInitialize and
     * receivePurchaseValidationStatus methods.
     */
    private static String unityObjectName = "BackOffice";

    public static void appOpen(String appToken, String appKey, String gpuName) {
        DeviceInfoHelper.setGPUName(gpuName);
        // The listener is set before appOpen, so the initialize result has a receiver even if it
        // is reported at once.
        BackOffice.setListener(new BackOfficeListener() {
            @Override
            public void onInitialize(boolean success) {
                try {
                    // UnitySendMessage takes only strings, so the flag arrives as "true" or
                    // "false".
                    UnityPlayer.UnitySendMessage(BackOfficeUnity.unityObjectName, "receiveInitialize", "" + success);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        BackOffice.appOpen(UnityPlayer.currentActivity, appToken, appKey);
    }

    public static void purchase(double value, String currencyCode, String productId) {
        BackOffice.purchase(value, currencyCode, productId);
    }

    public static void purchase(double value, String currencyCode, String productId, String transactionId) {
        BackOffice.purchase(value, currencyCode, productId, transactionId);
    }

    public static void setGameUserId(String gameUserId) {
        BackOffice.setGameUserId(gameUserId);
    }

    public static void setTrackerId(String trackerId) {
        BackOffice.setTrackerId(trackerId);
    }

    public static void setReferrer(String referrer) {
        BackOffice.setReferrer(referrer);
    }

    public static void setPushToken(String token) {
        BackOffice.setPushToken(token);
    }

    public static void setLogEnable(boolean enable) {
        BackOffice.setLogEnable(enable);
    }

    public static boolean isInitialized() {
        return BackOffice.isInitialized();
    }

    public static String getInstallUID() {
        return BackOffice.getInstallUID();
    }

    /**
     * Each non-null argument is a list of key=value entries joined by "bo_sep\n". Entries without
     * '=' are skipped, and only the first '=' splits, so values may contain '='. For example,
     * tLong "coins=10bo_sep\nlevel=3" gives coins 10 and level 3. A number that does not parse
     * throws NumberFormatException out of this method. If all three are null, the event is sent
     * with no parameters.
     */
    public static void sendEvent(String name, String tDouble, String tLong, String tString) {
        if (tDouble == null && tLong == null && tString == null) {
            BackOffice.sendEvent(name);
        } else {
            CustomParams customParams = new CustomParams();
            String[] vDouble = tDouble == null ? new String[0] : tDouble.split("bo_sep\n");
            if (vDouble.length > 0) {
                for (String values: vDouble) {
                        int separator = values.indexOf('=');
                        if (separator != -1) {
                            customParams.putDouble(values.substring(0, separator), Double.parseDouble(values.substring(separator + 1, values.length())));
                        }
                }
            }
            String[] vLong = tLong == null ? new String[0] : tLong.split("bo_sep\n");
            if (vLong.length > 0) {
                for (String values: vLong) {
                        int separator = values.indexOf('=');
                        if (separator != -1) {
                            customParams.putLong(values.substring(0, separator), Long.parseLong(values.substring(separator + 1, values.length())));
                        }
                }
            }
            String[] vString = tString == null ? new String[0] : tString.split("bo_sep\n");
            if (vString.length > 0) {
                for (String values: vString) {
                        int separator = values.indexOf('=');
                        if (separator != -1) {
                            customParams.putString(values.substring(0, separator), values.substring(separator + 1, values.length()));
                        }
                }
            }
            BackOffice.sendEvent(name, customParams);
        }
    }

    public static void validatePurchase(String productId, String gpBase64Receipt) {
        try {
            BackOffice.validatePurchase(productId, gpBase64Receipt, new ValidatePurchaseListener() {
                @Override
                public void onValidatePurchase(String productId, ValidationStatus status) {
                    try {
                        // The payload is the product id, a newline, then the status ordinal, for
                        // example "gem_pack\n0". Reordering the ValidationStatus constants changes
                        // what the game reads.
                        String statusString = productId + "\n" + status.ordinal();
                        UnityPlayer.UnitySendMessage(BackOfficeUnity.unityObjectName, "receivePurchaseValidationStatus", statusString);
                    } catch (Exception e ) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Failures here are only logged, so the game gets no validation callback.
            e.printStackTrace();
        }
    }

}
