/*
 * Appends formatted log lines to a text file under external storage, but only when a flag file
 * named igg_log_open.txt exists in the app-package folder there. Construction checks for the flag
 * and, if it is present, starts a dedicated handler thread and points a WriteHandler at a
 * minute-stamped file. logAfterFilter formats each entity on the caller's thread and posts the
 * string as a message, so disk writes happen in order on the background looper.
 */
package com.syvitia.util.log.adapter

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.syvitia.util.DeviceUtil
import com.syvitia.util.log.bean.IGGLogEntity
import com.syvitia.util.log.filter.IGGLogFilter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IGGFileLogAdapter (val context: Context):IGGBaseLogAdapter(){
    private lateinit var handler: Handler

    /**
     * Read by the filter below and set true only after handler is assigned, so logAfterFilter
     * never reaches the lateinit handler while it is unset.
     */
    private var enable=false

    init {
        try {
            filter = object : IGGLogFilter {
                override fun onValid(logEntity: IGGLogEntity): Boolean {
                    return enable
                }
            }

            val appPackageName = DeviceUtil.getAppPackageName(context)
            if(!TextUtils.isEmpty(appPackageName)){
            var logBaseSaveDirectoryPath =Environment.getExternalStorageDirectory().absolutePath + File.separator + appPackageName +  File.separator
            var logFilePath = logBaseSaveDirectoryPath + "igg_log_open.txt"
            val openFlagFile = File(logFilePath)
            if (!openFlagFile.exists()) {
                enable=false
            } else {
                // A 12-digit minute stamp, so adapters created within the same minute share one
                // file and append to it.
                val timeStamp = SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(Date())
                logFilePath = String.format("igg_log_%s.txt", timeStamp)
                val fileLoggerThread = HandlerThread("IGGSDK_FileLogger_Thread")
                fileLoggerThread.start()
                handler = WriteHandler(fileLoggerThread.looper, logBaseSaveDirectoryPath+logFilePath)
                enable=true
            }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            enable=false
        }

    }

    override fun logAfterFilter(logEntity: IGGLogEntity) {
        handler.sendMessage(handler.obtainMessage(0, getLogMessage(logEntity)))
    }

    class WriteHandler (looper:Looper,var filePath: String):Handler(looper){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            msg?.let {
                try {
                    // A non-String payload fails this cast and the outer catch drops the message;
                    // the writer is opened in append mode and closed for each message.
                    val log = msg.obj as String
                    val file = File(filePath)
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    var writer: FileWriter?=null
                    try {
                        writer= FileWriter(filePath, true)
                        writer.append(log + "\n")
                        writer.flush()
                        writer.close()
                    } catch (e: IOException) {
                        if (writer!=null){
                            try {
                                writer.flush()
                                writer.close()
                            } catch (e: IOException) {
                            }
                        }
                    }
                }catch (e:Exception){ }
            }
        }
    }
}
