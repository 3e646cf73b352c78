/*
 * Holds the parameter key names that are put into client events sent to the server. Most keys
 * carry a "bo_" prefix. The six keys for purchase and session data (Amount, Currency, ProductId,
 * TransactionId, Duration, Start) have no prefix. The values are wire names, so renaming one
 * changes what the server receives, while the Java field names can change freely.
 */
package play.war.backoffice;

/**
 * Параметры которые отправляются в ивент клиента
 */
public class ArgumentConstants {
    public static final String DIMENSION_X = "bo_DimensionX";
    public static final String DIMENSION_Y = "bo_DimensionY";
    public static final String CLIENT_TIMESTAMP = "bo_Timestamp";
    public static final String ADVERTISING_ID = "bo_AdvertisingId";
    public static final String APP_ID = "bo_AppId";
    /**
     * The four purchase keys (amount, currency, product, transaction) share the unprefixed style.
     */
    public static final String AMOUNT = "Amount";         //Стоимость покупки
    public static final String BUNDLE_ID = "bo_BundleId";
    public static final String CLIENT_TIME = "bo_ClientTime";
    public static final String CLIENT_VERSION = "bo_ClientVersion";
    public static final String CURRENCY = "Currency";       // Валюта покупки
    public static final String DEVICE_ID = "bo_DeviceId";
    public static final String DEVICE_NAME = "bo_DeviceName";
    public static final String EVENT_NAME = "bo_Name";
    public static final String PRODUCT_ID = "ProductId";         // Покупаемый товар
    public static final String GPU_TYPE = "bo_GpuType";
    public static final String HASH_SUM = "bo_HashSum";
    public static final String INSTALL_UID = "bo_InstallUID";
    public static final String LANGUAGE = "bo_Language";
    public static final String LIMIT_AD_TRACKING= "bo_LimitAdTracking";
    /**
     * Field name and value are spelled as they stand; changing the value changes the key sent.
     */
    public static final String MAC_ADRESS = "bo_MACAdress";
    public static final String OS_VERSION = "bo_OSVersion";
    public static final String PLATFORM_ID = "bo_PlatformId";
    public static final String RANDOM_UID = "bo_RandomUID";
    public static final String REFERRER = "bo_Referrer";
    public static final String TRACKER_ID = "bo_TrackerId";
    public static final String SDK_VERSION = "bo_SDKVersion";
    /**
     * Duration and Start are the only session keys without the prefix.
     */
    public static final String SESSION_TIME_DURATION = "Duration";   // Продолжительность сеанса в секундах
    public static final String SESSION_ID = "bo_SessionId";
    public static final String START_SESSION_TIME = "Start";        // Дата старта сессии
    public static final String RAM_SIZE = "bo_RamSize";
    public static final String PUSH_TOKEN = "bo_PushToken";
    public static final String GAME_USER_ID = "bo_GameUserId";
    public static final String TRANSACTION_ID = "TransactionId";      // Идентификатор транзакции
    public static final String ORDER = "bo_Order";
}
