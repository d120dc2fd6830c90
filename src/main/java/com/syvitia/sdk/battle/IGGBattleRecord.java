/*
 * Wraps a local record file and works out, once, the name it is stored under. The file itself is
 * never read or checked here.
 */
package com.syvitia.sdk.battle;

import java.io.File;

/**
 * 战斗记录文件 (a gzip file, ".gz", of at most 1 MiB)
 */
public class IGGBattleRecord {

	private final File localFile;
	private String uniqueName;

	public IGGBattleRecord(File localFile) {
		this.localFile = localFile;
	}

	public File getLocalFile() {
		return localFile;
	}

	/**
	 * @return the file name with its suffix, e.g. "replay.gz"
	 */
	public String getBaseName() {
		return localFile.getName();
	}

	/**
	 * The name the record is stored under: the base name with the upload time (seconds, base 36)
	 * before its suffix, e.g. "replay_s5x3k0.gz". It stays the same for this record, so retries
	 * and a later download use one name.
	 */
	public synchronized String uniqueName() {
		// The name is computed on the first call only, under synchronized, so two threads cannot
		// create names from different seconds.
		if (uniqueName == null) {
			String baseName = getBaseName();
			// Only the last dot counts, so "match.tar.gz" becomes "match.tar_s5x3k0.gz". A name
			// with no dot gets the time appended at its end.
			int dot = baseName.lastIndexOf('.');
			String time = Long.toString(System.currentTimeMillis() / 1000, 36);
			uniqueName = dot < 0 ? baseName + "_" + time : baseName.substring(0, dot) + "_" + time + baseName.substring(dot);
		}
		return uniqueName;
	}
}
