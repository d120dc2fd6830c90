/*
 * Implementations decide on their own whether to write and how.
 */
package com.syvitia.util.log.adapter;

import com.syvitia.util.log.bean.IGGLogEntity;

/**
 * A sink that LogUtils hands every entry to.
 */
public interface IGGLogAdapter {
    void log(IGGLogEntity logEntity);
}
