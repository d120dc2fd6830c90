/*
 * Carries the data of one log call from LogUtils to the adapters. Tag, priority and throwable have
 * no setters, so only the message and the log level can change after construction.
 */
package com.syvitia.util.log.bean;

/**
 * One log record. Each adapter gets its own clone, so an interceptor may change the message.
 */
public class IGGLogEntity implements Cloneable {

    private String tag;
    private String msg;
    // android.util.Log priorities, VERBOSE (2) to ERROR (6)
    private int priority;
    private Throwable throwable;
    /**
     * Null until setLogLevel is called, as IGGBusinessFlowLogger does.
     */
    private IGGLogLevel logLevel;
    private final long time;
    private final String threadName;

    public IGGLogEntity(String tag, String msg, int priority, Throwable tr) {
        this.tag = tag;
        this.msg = msg;
        this.priority = priority;
        this.throwable = tr;
        // Time and thread are captured at construction, so they record when and where the call was
        // made, not when an adapter writes it.
        this.time = System.currentTimeMillis();
        this.threadName = Thread.currentThread().getName();
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getPriority() {
        return priority;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public IGGLogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(IGGLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public long getTime() {
        return time;
    }

    public String getThreadName() {
        return threadName;
    }

    @Override
    public IGGLogEntity clone() {
        try {
            // A shallow copy: the strings are immutable, but the throwable is shared between
            // clones.
            return (IGGLogEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
