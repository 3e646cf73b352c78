/*
 * Builds the parameter set for each event from DeviceInfoHelper and passes it to EventController.
 * sendAppOpen sends the full device profile and records the referrer, tracker id, push token and
 * game user id it sent. sendUpdateSettings compares the current values with those records and
 * sends only what changed. sendEvent adds the fields every event shares, and purchase builds on
 * it.
 */
package play.war.backoffice;

import play.war.backoffice.net.requests.OrderId;

/**
 * Сендер событий: дополняет события данными об устройстве и передаёт их в контейнер событий
 */
public class EventSender {

    private DeviceInfoHelper deviceInfo;
    private EventController eventController;

    // последние отправленные глобальные настройки
    private String sendedGameUserId;
    /**
     * These stay null until sendAppOpen, or a detected change in sendUpdateSettings, sets them;
     * null and empty compare as equal.
     */
    private String sendedReferrer;
    private String sendedTrackerId;
    private String sendedPushToken;

    public EventSender(DeviceInfoHelper deviceInfo, EventController eventController) {
        this.deviceInfo = deviceInfo;
        this.eventController = eventController;
    }

    public void sendAppOpen() {
        CustomParams customParams = new CustomParams();
        // The values are recorded before the line is built, so the values sent and the values
        // remembered are the same.
        sendedGameUserId = deviceInfo.getGameUserId();
        sendedReferrer = deviceInfo.referrer();
        sendedTrackerId = deviceInfo.trackerId();
        sendedPushToken = deviceInfo.pushToken();

        customParams.putString(ArgumentConstants.APP_ID, deviceInfo.appId());
        customParams.putString(ArgumentConstants.EVENT_NAME, "AppOpen");
        customParams.putString(ArgumentConstants.GAME_USER_ID, sendedGameUserId);
        customParams.putInteger(ArgumentConstants.PLATFORM_ID, deviceInfo.platformId());
        customParams.putString(ArgumentConstants.RANDOM_UID, deviceInfo.randomUID());
        customParams.putString(ArgumentConstants.INSTALL_UID, deviceInfo.installUID());
        customParams.putString(ArgumentConstants.SESSION_ID, SessionManager.getInstance().getSessionId());
        customParams.putString(ArgumentConstants.CLIENT_VERSION, deviceInfo.clientVersion());
        customParams.putString(ArgumentConstants.SDK_VERSION, deviceInfo.SDKVersion());
        customParams.putInteger(ArgumentConstants.CLIENT_TIMESTAMP, deviceInfo.clientTimestamp());
        customParams.putString(ArgumentConstants.DEVICE_ID, deviceInfo.deviceId());
        customParams.putString(ArgumentConstants.DEVICE_NAME, deviceInfo.deviceName());
        customParams.putString(ArgumentConstants.OS_VERSION, deviceInfo.OSVersion());
        customParams.putInteger(ArgumentConstants.DIMENSION_X, deviceInfo.dimensionX());
        customParams.putInteger(ArgumentConstants.DIMENSION_Y, deviceInfo.dimensionY());
        customParams.putInteger(ArgumentConstants.RAM_SIZE, deviceInfo.ramSize());
        customParams.putString(ArgumentConstants.GPU_TYPE, deviceInfo.GPUType());
        customParams.putString(ArgumentConstants.LANGUAGE, deviceInfo.language());
        customParams.putString(ArgumentConstants.BUNDLE_ID, deviceInfo.bundleId());
        customParams.putString(ArgumentConstants.REFERRER, sendedReferrer);
        customParams.putString(ArgumentConstants.TRACKER_ID, sendedTrackerId);
        customParams.putString(ArgumentConstants.PUSH_TOKEN, sendedPushToken);

        customParams.putString(ArgumentConstants.MAC_ADRESS, deviceInfo.MACAddress());
        // Every event built here draws one value from OrderId.nextOrder.
        customParams.putInteger(ArgumentConstants.ORDER, OrderId.nextOrder());
        // Sent with the string type, as true or false.
        customParams.putBoolean(ArgumentConstants.LIMIT_AD_TRACKING, deviceInfo.limitAdTracking());

        // When no ad id is known, the key is absent from the line.
        if (deviceInfo.advertisingId() != null) {
            customParams.putString(ArgumentConstants.ADVERTISING_ID, deviceInfo.advertisingId());
        }

        eventController.sendEvent(customParams);
    }

    /**
     * Отправляет UpdateSetting только с теми настройками, которые изменились с последней отправки
     */
    public void sendUpdateSettings() {
        CustomParams customParams = new CustomParams();

        String referrer = deviceInfo.referrer();
        // compare returns true when the values differ, so an unchanged referrer is neither
        // recorded nor sent.
        if (compare(sendedReferrer, referrer)) {
            sendedReferrer = referrer;
            customParams.putString(ArgumentConstants.REFERRER, referrer);
        }

        String trackerId = deviceInfo.trackerId();
        if (compare(sendedTrackerId, trackerId)) {
            sendedTrackerId = trackerId;
            customParams.putString(ArgumentConstants.TRACKER_ID, trackerId);
        }

        String pushToken = deviceInfo.pushToken();
        if (compare(sendedPushToken, pushToken)) {
            sendedPushToken = pushToken;
            customParams.putString(ArgumentConstants.PUSH_TOKEN, pushToken);
        }

        // A change in the game user id alone still sends UpdateSetting: customParams is empty, but
        // sendEvent adds the new id and records it. If nothing changed, no event goes out.
        if (customParams.size() > 0 || compare(sendedGameUserId, deviceInfo.getGameUserId())) {
            sendEvent("UpdateSetting", customParams);       // bo_GameUserId добавляется в sendEvent
        }
    }

    public void sendEvent(String event, CustomParams customParams) {
        // A null event name drops the call without sending anything.
        if (event == null) {
            return;
        }

        if (customParams == null) {
            customParams = new CustomParams();
        }

        // Recording the id here means any event, not only AppOpen, updates the value that
        // sendUpdateSettings compares against.
        sendedGameUserId = deviceInfo.getGameUserId();
        // If the caller already put an entry with one of these names, it is overwritten, though it
        // keeps its place in the line.
        customParams.putString(ArgumentConstants.APP_ID, deviceInfo.appId());
        customParams.putString(ArgumentConstants.EVENT_NAME, event);
        customParams.putInteger(ArgumentConstants.PLATFORM_ID, deviceInfo.platformId());
        customParams.putString(ArgumentConstants.RANDOM_UID, deviceInfo.randomUID());
        customParams.putString(ArgumentConstants.INSTALL_UID, deviceInfo.installUID());
        // Unlike the other shared fields, a session id the caller already put is kept.
        if (!customParams.has(ArgumentConstants.SESSION_ID))      // SessionFinished приносит id завершённой сессии
            customParams.putString(ArgumentConstants.SESSION_ID, SessionManager.getInstance().getSessionId());
        customParams.putInteger(ArgumentConstants.CLIENT_TIMESTAMP, deviceInfo.clientTimestamp());
        customParams.putInteger(ArgumentConstants.ORDER, OrderId.nextOrder());

        customParams.putString(ArgumentConstants.DEVICE_ID, deviceInfo.deviceId());
        customParams.putString(ArgumentConstants.MAC_ADRESS, deviceInfo.MACAddress());
        customParams.putString(ArgumentConstants.GAME_USER_ID, sendedGameUserId);
        customParams.putString(ArgumentConstants.CLIENT_VERSION, deviceInfo.clientVersion());

        if (deviceInfo.advertisingId() != null) {
            customParams.putString(ArgumentConstants.ADVERTISING_ID, deviceInfo.advertisingId());
        }

        eventController.sendEvent(customParams);
    }

    public void purchase(double amount, String currency, String productId, String transactionId) {
        CustomParams customParams = new CustomParams();

        customParams.putDouble(ArgumentConstants.AMOUNT, amount);
        customParams.putString(ArgumentConstants.CURRENCY, currency);
        customParams.putString(ArgumentConstants.PRODUCT_ID, productId);
        // An empty transaction id is left out, just as putString already drops a null one.
        if (transactionId != null && !transactionId.isEmpty())
            customParams.putString(ArgumentConstants.TRANSACTION_ID, transactionId);

        sendEvent("Purchase", customParams);
    }

    /**
     * Treats null as empty, so compare(null, "") is false and compare("a", null) is true.
     */
    private boolean compare(String from, String to) {
        from = from != null ? from : "";
        to = to != null ? to : "";
        return !from.equals(to);
    }
}
