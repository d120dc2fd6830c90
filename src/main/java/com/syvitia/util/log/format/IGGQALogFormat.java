/*
 * Prefixes the logcat text with the entry's tag and thread in brackets, for example "[Net][main]
 * text", so that neither is lost when the tag is replaced.
 */
package com.syvitia.util.log.format;

import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * For QA's logcat: the SDK tag and thread go into the message, since the QA tag replaces the tag.
 */
public class IGGQALogFormat extends IGGLogcatFormat {

    @Override
    public String toFormatMessage(IGGLogEntity logEntity) {
        return "[" + logEntity.getTag() + "][" + logEntity.getThreadName() + "] " + super.toFormatMessage(logEntity);
    }
}
