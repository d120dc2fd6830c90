/*
 * An entry passes if it has any business level, whatever its tag, or if its tag equals the flow
 * tag exactly. A null tag just fails the tag check, because equals is called on the constant.
 */
package com.syvitia.util.log.filter;

import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * Passes only flow entries: those of LogUtils.logFlow (tag "_Flow_") and those that carry a
 * business log level (IGGBusinessFlowLogger).
 */
public class IGGFlowLogFilter implements IGGLogFilter {

    public static final String FLOW_TAG = "_Flow_";

    @Override
    public boolean onValid(IGGLogEntity logEntity) {
        return logEntity.getLogLevel() != null || FLOW_TAG.equals(logEntity.getTag());
    }
}
