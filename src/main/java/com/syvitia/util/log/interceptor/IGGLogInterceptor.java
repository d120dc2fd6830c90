/*
 * Nothing is returned, so an implementation makes its changes through the entry's setters.
 */
package com.syvitia.util.log.interceptor;

import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * Changes an entry before it is formatted.
 */
public interface IGGLogInterceptor {
    void onIntercept(IGGLogEntity logEntity);
}
