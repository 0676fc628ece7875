/*
 * Collects usage events and writes each finished one as a JSON row into a local database before
 * trying to upload it. Page events added with startEvent join the list under
 * currentEventHashMapKey. Pausing or switching keys ends their timers and sends a duration record
 * without removing them, and resuming restarts them, so one page can yield several records. A
 * single app-level event times the session from onAppStart. Each sendEvent stores a row and
 * schedules uploadAction about a second later; that call posts all stored rows together and
 * deletes them only when the server answers OK.
 */
package elearning.data;

import android.content.Context;

import elearning.App;
import elearning.NetworkReceiver;
import elearning.conn.CollectionUrlHelper;
import elearning.connection.CSInteraction;
import elearning.connection.CSParams;
import elearning.connection.ResponseInfo;
import elearning.db.EventDBUtil;
import elearning.util.ParserJSONUtil;
import elearning.util.thread.ThreadProvider;
import elearning.util.thread.WorkerTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventManager {
    /**
     * Lazily created singleton with no synchronization; whichever getInstance call runs first
     * decides the Context.
     */
    private static EventManager instance = null;

    private Context context;
    private QyffIdfManager qyffIdfManager;
    /**
     * Maps a list name to its running page events; only the list under currentEventHashMapKey is
     * started, stopped or searched.
     */
    private HashMap<String, List<Event>> eventHashMap = new HashMap<String, List<Event>>();
    private Event appEvent; // app事件
    /**
     * Starts as the empty string, so events added before any startNewEventList call share the ""
     * list.
     */
    private String currentEventHashMapKey = "";
    private EventDBUtil eventDBUtil = null;

    private EventManager(Context context) {
        super();
        this.context = context;
        this.qyffIdfManager = new QyffIdfManager(context);
        eventDBUtil = new EventDBUtil(context);
    }

    public static EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager(App.getApplicationContext());
        }
        return instance;
    }

    public static EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager(context);
        }
        return instance;
    }

    /**
     * 应用开始
     */
    public void onAppStart() {
        // Drops the lists of an earlier session so their timers are never sent.
        eventHashMap.clear();
        Event event = new Event(Event.EventNameType.APP, null, null, null);
        event.setAction(Event.ActionNameType.DURATION);
        appEvent = event;
    }

    /**
     * 应用结束
     */
    public void onAppClose() {
        // 停止所有主动记时计时
        sendAllEventsAndDoNotRemove();
        // Cleared after sending, so a later receiveAppStatus(true) has nothing to restart.
        eventHashMap.clear();
        appEvent = null;
    }

    /**
     * 应用升级
     * 
     * @param newVersion
     */
    public void onAppUpdate(String newVersion) {
        Event event = new Event(Event.EventNameType.APP, null, "newVersion", newVersion);
        event.setAction(Event.ActionNameType.UPDATE);
        sendEvent(event);
    }

    /**
     * 切换事件主列表，如切换页面时，这个调用是程序在pauseProgram时或程序加载时进行！ 功能：停止计时上个列表中的所有事件，并自动开始事件例表中的事件
     * 
     * @param key
     *            事件例表的名称
     */
    public void startNewEventList(String key) {
        // This compares references. Only when the key object differs are the old list's timers
        // ended and sent; with the same key, the restart below resets them without sending.
        if (currentEventHashMapKey != key) {
            // 先停止之前list中的事件，不包括移除事件
            sendEventsInMapAndDoNotRemove();
        }
        currentEventHashMapKey = key;
        // 开启新key的list中事件
        startEventsInMap();
    }

    /**
     * 页面开始
     * 
     * @param eventValue
     */
    public void startEvent(String eventValue, String optionName, String optionValue) {
        Event event = new Event(Event.EventNameType.PAGE_VIEW, eventValue, optionName, optionValue);
        event.setAction(Event.ActionNameType.DURATION);

        // A missing list is created on first use, so startEvent works before any list exists for
        // the key.
        List<Event> eventList = eventHashMap.get(currentEventHashMapKey);
        if (eventList == null) {
            eventList = new ArrayList<Event>();
            eventHashMap.put(currentEventHashMapKey, eventList);
        }
        eventList.add(event);
    }

    /**
     * 事件主动结束
     * 
     * @param eventValue
     */
    public void endEvent(String eventValue) {
        List<Event> eventList = eventHashMap.get(currentEventHashMapKey);
        if (eventList == null) {
            return;
        }
        for (int i = 0; i < eventList.size(); i++) {
            Event event = eventList.get(i);
            // Only the first event whose page name matches is ended, sent and removed; others with
            // the same name keep running.
            if (event.eventValue.equals(eventValue)) {
                // 结束计时
                event.endTiming();
                // 发送事件
                sendEvent(event);
                // 移除事件
                eventList.remove(event);
                return;
            }
        }
    }

    /**
     * 提交事件
     * 
     * @param eventValue
     */
    public void sendEvent(Event.EventNameType eventNameType, String eventValue, String OptionName, String OptionValue) {
        Event event = new Event(eventNameType, eventValue, OptionName, OptionValue);
        event.setAction(Event.ActionNameType.TIME_POINT);
        sendEvent(event);
    }

    /**
     * 应用状态 false关闭 true开启
     * 
     * @param isAppStatus
     */
    public void receiveAppStatus(boolean isAppStatus) {
        // false acts as a pause: records are sent but kept, so a later true restarts them.
        if (!isAppStatus) {
            sendAllEventsAndDoNotRemove();
        } else {
            startAllEvents();
        }
    }

    /**
     * 一、内部事件方法
     */

    /**
     * 结束计时所有事件，并发送所有事件
     */
    private void sendAllEventsAndDoNotRemove() {
        // 遍历发送当前例表事件
        sendEventsInMapAndDoNotRemove();

        // 发送app事件
        if (appEvent == null) {
            return;
        }
        // The app event is sent but kept, so startAllEvents can restart it and the next pause
        // sends only the time since then.
        appEvent.endTiming();
        sendEvent(appEvent);
    }

    /**
     * 遍历当前key的队列，结束计时并发送，但不移除事件
     */
    private void sendEventsInMapAndDoNotRemove() {
        List<Event> eventList = eventHashMap.get(currentEventHashMapKey);
        if (eventList == null) {
            return;
        }
        for (Event event : eventList) {
            // Each send stamps eventTime and schedules an upload; the event stays in the list.
            event.endTiming();
            sendEvent(event);
        }
    }

    /**
     * 开始计时所有事件
     */
    private void startAllEvents() {
        // 开始计时app事件
        if (appEvent != null) {
            appEvent.setAction(Event.ActionNameType.DURATION);
        }

        // 遍历开始当前例表事件
        startEventsInMap();
    }

    /**
     * 遍历当前key的队列，开始计时事件
     */
    private void startEventsInMap() {
        List<Event> eventList = eventHashMap.get(currentEventHashMapKey);
        if (eventList == null) {
            return;
        }
        for (Event event : eventList) {
            // DURATION resets startTime and clears actionValue, so time already sent is not
            // counted again.
            event.setAction(Event.ActionNameType.DURATION);
        }
    }

    /**
     * 获取qyffId
     */
    public int getQyffId() {
        return qyffIdfManager != null ? this.qyffIdfManager.getDataFromServer(null) : -1;
    }

    /**
     * 从缓存获取qyffId
     */
    public int getQyffIdFromCache() {
        return qyffIdfManager != null ? this.qyffIdfManager.getDataFromLocal(null) : -1;
    }

    /**
     * 提交事件
     */
    private void sendEvent(Event event) {
        // The time is stamped at send, not at creation, so a duration record carries its end time.
        event.eventTime = Event.getCurrentEventTime();
        // The row is stored before any upload, so the record outlasts a failed or skipped upload.
        eventDBUtil.insert(generateJsonObject(event).toString());
        upload();
    }

    /**
     * 生成事件json
     */
    private JSONObject generateJsonObject(Event event) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            // org.json removes a key whose value is null, so fields left null, such as EventValue
            // on app events, are absent from the row.
            object.put("UserId", App.qyffId);
            object.put("Mac", NetworkReceiver.MAC);
            object.put("ClientType", "Android");
            object.put("EventName", event.eventName);
            object.put("EventValue", event.eventValue);
            object.put("ActionName", event.actionName);
            object.put("ActionValue", event.actionValue);
            object.put("OptionName", event.optionName);
            object.put("OptionValue", event.optionValue);
            object.put("EventTime", event.eventTime);
            object.put("Extra", "");
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;

    }

    public void upload() {
        // Runs uploadAction on a worker thread about one second later; every send schedules its
        // own attempt.
        ThreadProvider.getInstance().scheduleTask("collection", new WorkerTask() {

            @Override
            public void run() {
                EventManager.this.uploadAction();
            }
        }, 1000); // 一秒后执行
    }

    public boolean hasUploadEvent() {
        return eventDBUtil.getCount() > 0;
    }

    public boolean uploadAction() {
        // The user id is looked up in order: the value already held, then the local cache, then
        // the server. Without a usable id no upload is made and the rows wait in the database.
        if (!QyffIdfManager.isAvailable(App.qyffId)) {
            App.qyffId = getQyffIdFromCache();
            if (!QyffIdfManager.isAvailable(App.qyffId)) {
                App.qyffId = getQyffId();
            }
            if (!QyffIdfManager.isAvailable(App.qyffId)) {
                return false;
            }
        }

        // Keys are row ids; this same id set is passed to delete after a successful post.
        HashMap<Integer, String> storedEvents = eventDBUtil.get();
        Set<Integer> eventIds = storedEvents.keySet();
        JSONArray eventArray = new JSONArray();
        // Rows stored before an id was known get the current id. Rows that fail to parse are
        // skipped but stay in eventIds, so they are deleted on success as well.
        for (Integer eventId : eventIds) {
            try {
                JSONObject jsonObject = new JSONObject(storedEvents.get(eventId));
                int qyffId = ParserJSONUtil.getInt("UserId", jsonObject);
                if (!QyffIdfManager.isAvailable(qyffId)) {
                    jsonObject.put("UserId", App.qyffId);
                }

                eventArray.put(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            ResponseInfo responseInfo = CSInteraction.getInstance().post(CollectionUrlHelper.getEventAddURL(), new CSParams(CSParams.ParamType.JSON, eventArray.toString()));
            // Any state other than OK, or an exception, returns false and keeps the rows for a
            // later attempt.
            if (responseInfo.responseState == ResponseInfo.State.OK) {
                eventDBUtil.delete(eventIds);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

}
