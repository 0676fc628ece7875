/*
 * Holds one analytics record as string fields that EventManager turns into JSON. The constructor
 * fills the event name, action name and option pair by kind. setAction then either stamps the
 * current time into actionValue or starts a timer, and endTiming turns the time elapsed since that
 * start into whole seconds. A duration event needs setAction(DURATION) before endTiming; otherwise
 * startTime stays 0 and the result counts seconds from the epoch.
 */
package elearning.data;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Event {
    public enum EventNameType {
        APP,
        PAGE_VIEW,
        BBS_POST, // 讨论区帖子
        BBS_REPLAY, // 讨论区回复
    }

    enum ActionNameType {
        UPDATE,
        DURATION,
        TIME_POINT,
    }
    
    public String eventName;
    public String eventValue;
    public String actionName;
    public String actionValue;
    public String optionName;
    public String optionValue;
    public String eventTime;

    public long startTime;

    public Event(EventNameType eventNameType, String pageName, String optionName, String optionValue) {
        switch (eventNameType) {
            case APP:
                this.eventName = "app";
                this.actionName = "duration";
                this.optionName = optionName;
                this.optionValue = optionValue;
                break;
            case PAGE_VIEW:
                this.eventName = "pageView";
                this.eventValue = pageName;
                this.actionName = "duration";
                this.optionName = optionName;
                this.optionValue = optionValue;
                break;
            case BBS_POST:
                this.eventName = "bbsPost";
                // The "t" set here is replaced whenever setAction runs, and the TIME_POINT action
                // used when these events are sent sets it to the empty string.
                this.actionName = "t";
                this.optionName = optionName;
                this.optionValue = optionValue;
                break;
            case BBS_REPLAY:
                this.eventName = "bbsReplay";
                this.actionName = "t";
                this.optionName = optionName;
                this.optionValue = optionValue;
                break;
        }
    }

    public void setAction(ActionNameType actionNameType) {
        switch (actionNameType) {
            case UPDATE:
                this.actionName = "update";
                this.actionValue = getCurrentEventTime();
                break;
            case DURATION:
                this.actionName = "duration";
                // Each DURATION call resets the clock and clears any earlier result, so it begins
                // a fresh interval.
                startTime = System.currentTimeMillis();
                this.actionValue = null;
                break;
            case TIME_POINT:
                this.actionName = "";
                this.actionValue = getCurrentEventTime();
                break;
        }
    }

    public void endTiming() {
        long consumingTime = System.currentTimeMillis() - startTime;
        // Integer division truncates: 2,999 ms gives "2", and anything under one second gives "0".
        this.actionValue = consumingTime / 1000 + "";
    }

    public static String getCurrentEventTime() {
        // Formats in the device's default time zone, with a new SimpleDateFormat on each call.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return sDateFormat.format(curDate);
    }
}
