/*
 * Replaces the entry's message in place with SensitiveUtils' output, so the format that runs
 * afterwards sees only the processed text.
 */
package com.syvitia.util.log.interceptor;

import com.syvitia.util.SensitiveUtils;
import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * Masks access keys (32 hex digits) in the message.
 */
public class IGGAccessKeyLogInterceptor implements IGGLogInterceptor {

    @Override
    public void onIntercept(IGGLogEntity logEntity) {
        logEntity.setMsg(SensitiveUtils.process(logEntity.getMsg()));
    }
}
