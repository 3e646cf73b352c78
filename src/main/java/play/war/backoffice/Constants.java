/*
 * Shared constants for the event SDK: log tags, saved keys for session state, names and type
 * labels for custom parameters, timings, platform id, endpoint addresses and a size cap for the
 * event file.
 */
package play.war.backoffice;

/**
 * Константы
 */
public class Constants {
    public static final String TAG = "backOffice";
    public static final String INTERNAL_TAG = "backOfficeDebug";

    /**
     * Keys under which session start, last running time and session id are saved.
     */
    public static final String SAVED_KEY_START_SYSTEM_TIME = "startSystemTime";
    public static final String SAVED_KEY_START_TIME = "startTime";
    public static final String SAVED_KEY_LAST_RUNNING_TIME = "lastRunningTime";
    public static final String SESSION_ID_SAVED = "sessionId";

    public static final String PARAMETER_NAME = "name";
    public static final String PARAMETER_TYPE = "type";
    public static final String PARAMETER_VALUE = "value";
    /**
     * Type labels paired with the name, type and value fields of a custom parameter.
     */
    public static final String PARAMETER_TYPE_STRING = "String";
    public static final String PARAMETER_TYPE_INTEGER = "Integer";
    public static final String PARAMETER_TYPE_DOUBLE = "Double";

    public static final char PARAMETER_PREFIX = 'p';

    /**
     * Used as milliseconds: BackOffice passes twice this value, 2000 ms, to Timer.schedule.
     */
    public static final int DELAY_RESEND_EVENT = 1000;           // время ожидания между отправками неотправленых событий
    public static final int MAX_DELAY_RESEND_EVENT = 100000;     // максимальное время ожидания между отправками неотправленых событий

    public static final int DELAY_CHECK_SESSION_FOREGROUND = 2;     // через сколько пробуждать проверку сессии в режиме foreground

    public static final int TIME_SWITCH_PAUSE = 30;                 // время за которое надо переключится чтобы сбросить сессию (секунды)

    public static final int PLATFORM_ID = 1;

    public static final String HOST_NAME = "https://events.example/HandleEvent.php";
    public static final String HOST_NAME_POST = "https://events.example/Event.php";

    public static final String HOST_NAME_VALIDATE_PURCHASE = "https://receipts.example/validateandroid.php";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int MAX_EVENT_FILE_SIZE = 10 * 1024 * 1024;         // в байтах
}
