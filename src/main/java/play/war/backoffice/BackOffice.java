/*
 * Static entry point that wraps one lazily created instance. The first appOpen builds it and
 * queues setup; later calls only queue a fresh initialize. All real work runs on one single-thread
 * executor, so tasks run in the order they are submitted. Setup therefore finishes before the
 * app-open event, and events queued later follow both. Every other public call logs a warning and
 * returns while no instance exists. Setters send updated settings only when the stored value
 * really changed, after a delay.
 */
package play.war.backoffice;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import play.war.backoffice.net.requests.OrderId;
import play.war.backoffice.utilities.Configuration;
import play.war.backoffice.utilities.Log;
import play.war.backoffice.utilities.ReferrerReceiver;
import play.war.backoffice.utilities.ValidatePurchase;

public final class BackOffice {

    /**
     * Created by the first appOpen with a non-null context and never replaced, so appId and
     * bundleId from later calls are ignored.
     */
    private static BackOffice instance;

    /**
     * Static, so it can be set before appOpen. Each initialize task reads it when it runs; if it
     * is null then, no callback is posted for that run.
     */
    private static BackOfficeListener listener;

    private Context context;                      // контекст
    private EventController eventController;      // контейен событий
    private OptionStorage optionStorage;          // хранилище опций
    private DeviceInfoHelper deviceInfoHelper;    // помощник для вычисления информации об устройстве
    private EventSender eventSender;              // сендер событий
    private ValidatePurchase validationPurchase;

    /**
     * Written true on the worker thread and read from any thread by isInitialized, hence volatile;
     * never set back to false.
     */
    private volatile boolean initialized;        // удалось ли инициализировать SDK
    /**
     * One worker thread keeps setup, sessions and sends in strict submission order.
     */
    private ExecutorService service;               // Сервис, осуществляющий основную работу
    /**
     * Created on the worker thread the first time a listener must be called.
     */
    private Handler mainHandler;

    /**
     * Уведомляет сервер о том что приложение просто открылось, без покупки
     *
     * @param context Текущий контекст приложения
     */
    public static void appOpen(Context context, String appId) {
        // Passes a null bundleId.
        appOpen(context, appId, null);
    }

    /**
     * Уведомляет сервер о том что приложение просто открылось, без покупки
     *
     * @param context Текущий контекст приложения
     */
    public synchronized static void appOpen(Context context, String appId, String bundleId) {
        // A null context is ignored silently and no instance is created.
        if (context == null) return;

        if (instance == null) {
            instance = new BackOffice(context, appId, bundleId);
            instance.internalAppOpen();
        } else {
            // Re-queues only the session app-open, the app-open event and the listener callback;
            // setup is not repeated.
            instance.sendInitialize();
        }
    }

    public static void setListener(BackOfficeListener _listener){
        listener = _listener;
    }

    /**
     * Уведомляет сервер о том что пользователь сделал покупку
     *
     * @param amount    Стоимость покупки
     * @param currency  Валюта покупки
     * @param productId Покупаемый товар
     */
    public static void purchase(final double amount, final String currency, final String productId) {
        if (instance == null) {
            Log.warning("[BackOffice][purchase] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        // Runs on the worker after every earlier queued task, including setup, and sends with a
        // null transaction id.
        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().externalValidate();      // проверка сессии

                instance.eventSender.purchase(amount, currency, productId, null);   // отправка события покупки
            }
        });
    }

    /**
     * Уведомляет сервер о том что пользователь сделал покупку
     *
     * @param amount        Стоимость покупки
     * @param currency      Валюта покупки
     * @param productId     Покупаемый товар
     * @param transactionId Идентификатор транзакции
     */
    public static void purchase(final double amount, final String currency, final String productId, final String transactionId) {
        if (instance == null) {
            Log.warning("[BackOffice][purchase] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().externalValidate();      // проверка сессии

                instance.eventSender.purchase(amount, currency, productId, transactionId);   // отправка события покупки
            }
        });
    }

    /**
     * The listener parameter shadows the static listener field. The outer try covers failures of
     * submitting the task. On the worker, a null listener ends without a callback; a JSON without
     * "orderId" reports NotValid with a null id; a null signature reports NotValid with the parsed
     * id.
     */
    public static void validatePurchase(final String originJson, final String signature, final ValidatePurchaseListener listener) {
        try {
            if (instance == null) {
                Log.warning("[BackOffice][validatePurchase] Error: before validation, you need to call the method \"appOpen\"");
                return;
            }

            instance.service.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (listener == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, listener is null!");
                            return;
                        }

                        // Text that is not valid JSON throws here; the catch below only logs it,
                        // and the listener is not called.
                        JSONObject orderObject = new JSONObject(originJson);
                        if (!orderObject.has("orderId")) {
                            Log.warning("[BackOffice][validatePurchase] Error, originJson hasn't orderId key!");
                            listener.onValidatePurchase(null, ValidationStatus.NotValid);
                            return;
                        }

                        String orderId = orderObject.getString("orderId");


                        if (originJson == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, listener is null!");
                            listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                            return;
                        }

                        if (signature == null) {
                            Log.warning("[BackOffice][validatePurchase] Error, signature is null!");
                            listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                            return;
                        }

                        // Still on the worker thread; the checks below run in the instance method.
                        instance.internalValidatePurchase(originJson, signature, listener);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.warning("[BackOffice][validatePurchase] Exception!");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.warning("[BackOffice][validatePurchase] Exception!");
        }
    }

    /**
     * Устанавливает ID вашего клиента
     *
     * @param gameUserId ID вашего клиента
     */
    public static void setGameUserId(final String gameUserId) {
        if (instance == null) {
            Log.warning("[BackOffice][setGameUserId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                // The helper returns whether the value changed, so repeating the same id sends
                // nothing.
                if (instance.deviceInfoHelper.setGameUserId(gameUserId))      // если значение изменилось
                    instance.sendUpdateSettings();                            // то отправляем его глобальным настройкам
            }
        });
    }

    /**
     * Установка параметра Referrer
     *
     * @param referrer Значение Referrer
     */
    public static void setReferrer(final String referrer) {
        if (instance == null) {
            Log.warning("[BackOffice][setReferrer] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                if (ReferrerReceiver.setReferrer(instance.context, referrer))                 // если значение изменилось
                    instance.sendUpdateSettings();                          // то отправляем его глобальным настройкам
            }
        });
    }

    /**
     * Установка ID трекера
     *
     * @param trackerId Значение ID трекера
     */
    public static void setTrackerId(final String trackerId) {
        if (instance == null) {
            Log.warning("[BackOffice][setTrackerId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                if (instance.optionStorage.setTrackerId(trackerId))               // если значение изменилось
                    instance.sendUpdateSettings();                            // то отправляем его глобальным настройкам
            }
        });
    }

    /**
     * Установка push токена
     *
     * @param pushToken push токен
     */
    public static void setPushToken(final String pushToken) {
        if (instance == null) {
            Log.warning("[BackOffice][setPushToken] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                if (instance.optionStorage.setPushToken(pushToken))                 // если значение изменилось
                    instance.sendUpdateSettings();                          // то отправляем его глобальным настройкам
            }
        });
    }

    /**
     * Отправка произвольных событий
     *
     * @param eventName Имя события
     */
    public static void sendEvent(final String eventName) {
        sendEvent(eventName, null);
    }

    /**
     * Отправка произвольных событий
     *
     * @param eventName    Имя события
     * @param customParams Произвольные параметры события
     */
    public static void sendEvent(final String eventName, final CustomParams customParams) {
        if (instance == null) {
            Log.warning("[BackOffice][sendEvent] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().externalValidate();            // проверка сессии

                instance.eventSender.sendEvent(eventName, customParams);    // отправка события
            }
        });
    }

    /**
     * Включает\Выключает вывод логов
     *
     * @param isEnable флаг для включения\выключения логов
     */
    public static void setLogEnable(boolean isEnable) {
        // Takes effect at once and needs no instance.
        Log.enableLogs = isEnable;
    }

    /**
     * Never returns null. It gives "sdk_is_not_initialized" before appOpen, "sdk_is_not_ready"
     * until the first initialize task has run, and "error_in_sdk" if the lookup throws.
     */
    public static String getInstallUID() {
        try {
            if (instance == null) {
                Log.warning("[BackOffice][getInstallUID] Error: you need to call the method \"appOpen\"");
                return "sdk_is_not_initialized";
            }

            if (!isInitialized())
                return "sdk_is_not_ready";

            return instance.deviceInfoHelper.installUID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "error_in_sdk";
    }

    /**
     * False before appOpen and until the worker has finished its first initialize task.
     */
    public static boolean isInitialized() {
        try {
            if (instance == null)
                return false;

            return instance.initialized;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Runs on the caller's thread. optionStorage is built before deviceInfoHelper, which takes it,
     * and both helpers come before eventSender. The sender is registered with SessionManager last.
     * Heavier setup is left to the worker in internalAppOpen.
     */
    private BackOffice(Context context, String appId, String bundleId) {
        this.context = context;

        service = Executors.newSingleThreadExecutor();      // рабочий сервис

        eventController = new EventController();             // создание контейнера

        optionStorage = new OptionStorage(context);         // создание хранилища опций

        deviceInfoHelper = new DeviceInfoHelper(context, optionStorage, appId, bundleId);     // создание помощника для вычисления информации об устройстве

        Configuration.getInstance().initialize(context);  // инициализация конфигурации

        eventSender = new EventSender(deviceInfoHelper, eventController);    // создание сендера событий

        validationPurchase = new ValidatePurchase();

        SessionManager.getInstance().setEventSender(eventSender);
    }

    /**
     * Уведомление о старте игры
     */
    private void internalAppOpen() {
        // Queued before sendInitialize, so on the single worker the setup is done before the
        // app-open event is built.
        service.submit(new Runnable() {
            @Override
            public void run() {
                eventController.initialize(context);              // включение контейнера событий
                OrderId.initialize(context);                     // инициализация нумерации событий
                deviceInfoHelper.initialize();                    // вычисляем постоянные данные для всех событий
            }
        });

        sendInitialize();       // отправка ивента инициализации
    }

    /**
     * Parses originJson again; a missing "orderId" throws, is caught and logged, and no callback
     * is made. A null context or helper reports NotValid with the parsed id.
     */
    public void internalValidatePurchase(String originJson, String signature, final ValidatePurchaseListener listener) {
        try {
            JSONObject orderObject = new JSONObject(originJson);
            String orderId = orderObject.getString("orderId");

            if (context == null) {
                Log.warning("[BackOffice][validatePurchase] Error, context is null!");
                listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                return;
            }

            if (deviceInfoHelper == null) {
                listener.onValidatePurchase(orderId, ValidationStatus.NotValid);
                Log.warning("[BackOffice][validatePurchase] Error, deviceInfoHelper is null!");
                return;
            }

            // From here, any result reaches the listener through ValidatePurchase.
            validationPurchase.validatePurchase(deviceInfoHelper, orderId, originJson, signature, listener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Инициализация BackOffice
     */
    private void sendInitialize() {
        // The flag is set only after sendAppOpen returns, so isInitialized turns true after the
        // first app-open event has been handed to the sender.
        service.submit(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().appOpen(context, deviceInfoHelper.clientPackageName());         // извещаем о старте игры
                eventSender.sendAppOpen();
                initialized = true;

                try {
                    if (listener != null) {
                        if (mainHandler == null)
                            mainHandler = new Handler(context.getMainLooper());

                        // Posted to the main looper, so the callback runs on the UI thread and not
                        // the worker.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Always reports true; exceptions from the listener are caught
                                    // so they cannot reach the main thread.
                                    listener.onInitialize(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        mainHandler.post(runnable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Отправка глобальных настроек на сервер
     */
    private void sendUpdateSettings() {
        try {
            // отправка выполняется на рабочем сервисе с задержкой в 2 секунды
            final Timer timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    service.submit(new Runnable() {
                        @Override
                        public void run() {
                            // Each changed setter schedules its own send, so two quick changes
                            // give two separate updates.
                            SessionManager.getInstance().externalValidate();
                            eventSender.sendUpdateSettings();
                        }
                    });
                    timer.cancel();
                }
            }, Constants.DELAY_RESEND_EVENT * 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
