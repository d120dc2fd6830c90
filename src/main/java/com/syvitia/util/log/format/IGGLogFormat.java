/*
 * Renders an entry as text, with one implementation for file lines and one for logcat.
 */
package com.syvitia.util.log.format;

import com.syvitia.util.log.bean.IGGLogEntity;

public interface IGGLogFormat {
    String toFormatMessage(IGGLogEntity logEntity);
}
