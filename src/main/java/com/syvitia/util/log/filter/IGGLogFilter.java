/*
 * One yes-or-no check per entry that decides whether it is recorded at all.
 */
package com.syvitia.util.log.filter;

import com.syvitia.util.log.bean.IGGLogEntity;

public interface IGGLogFilter {
    /**
     * @return true if the entry is to be recorded
     */
    boolean onValid(IGGLogEntity logEntity);
}
