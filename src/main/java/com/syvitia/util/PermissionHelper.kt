/*
 * Asks the user for a fixed set of Android runtime permissions, first through a confirm dialog and
 * then through the system request, and sorts the outcome into all granted, denied, or denied in a
 * way that calls for a trip to settings. The constructor wraps each permission name in a
 * PermissionStruct. requestPermissions must run before onRequestPermissionsResult, because it
 * stores the rationale flag that the result handler compares against, and the host must forward
 * its permission result to that handler. The companion object opens an app permission page chosen
 * by device manufacturer and falls back in several paths to the standard application details
 * screen.
 */
package com.syvitia.util

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * When fragment is non-null it takes the rationale check in requestPermissions and issues the
 * system request, so its own result callback is the one that must reach
 * onRequestPermissionsResult; otherwise the activity does both.
 */
open class PermissionHelper(private var activity: Activity, permissions: Array<String>, private var callback: OnCallback?, private var dialogConfig: DialogConfig, private var fragment: Fragment?) {
    /**
     * Holds one entry per name in the permissions array, in order; a duplicate name gives a second
     * entry, and the result handler uses the first match.
     */
    private var permissionStructs: MutableList<PermissionStruct> = ArrayList()

    /**
     * requestDialogTitle, settingDialogTitle and settingDialogMessage go through String.format
     * with the app name as the only argument, so a %s in them is replaced by the label and a stray
     * format specifier makes String.format throw.
     */
    open class DialogConfig {
        var requestDialogTitle: String = ""
        var requestDialogMessage: String = ""
        var requestDialogNegativeBtnText: String = ""
        var requestDialogPositiveBtnText: String = ""

        var settingDialogTitle: String = ""
        var settingDialogMessage: String = ""
        var settingPositiveBtnText: String = ""
    }

    class PermissionStruct {
        var name: String = ""
        /**
         * Defaults to true, so a permission whose flag was never recorded by requestPermissions is
         * never judged permanently denied.
         */
        var lastRationale: Boolean = true
    }

    /**
     * Leaves fragment null, so rationale checks and the request go through the activity.
     */
    constructor(activity: Activity, permissions: Array<String>, callback: OnCallback?, dialogConfig: DialogConfig) : this(activity, permissions, callback, dialogConfig, null)

    init {
        for (p in permissions) {
            with(PermissionStruct()) {
                name = p

                permissionStructs.add(this)
            }
        }
    }

    /**
     * For each result with the matching request code, onRequestPermissionsResult calls exactly one
     * of onAllGrand, onDeny or onPermissionsSettingsTipDialog; onAndroidSDKUnderM comes from
     * requestPermissions instead of any dialog.
     */
    interface OnCallback {
        fun onAllGrand()

        fun onDeny(permissions: List<String>)

        fun onAndroidSDKUnderM()

        fun onPermissionsSettingsTipDialog(permissions: List<String>)
    }

    /**
     * Returns true at the first permission still denied and false only when every one is granted,
     * so an empty list gives false; it does not depend on the request flow.
     */
    open fun lacksPermissions(): Boolean {
        for (struct in permissionStructs) {
            if (ContextCompat.checkSelfPermission(activity, struct.name) == PackageManager.PERMISSION_DENIED) {
                return true
            }
        }

        return false
    }

    fun requestPermissions() {
        // Below API 23 there are no runtime prompts and activity.requestPermissions does not
        // exist, so only the callback runs and no dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback?.onAndroidSDKUnderM()
            return
        }
        // Every flag is taken here, before any dialog, so the system prompt cannot change it
        // before it is recorded.
        for (struct in permissionStructs) {
            // 1. 首次调用shouldShowRequestPermissionRationale时，返回false
            // 2. 如果用户之前点击过权限弹窗的“禁止”并勾选“不再提示”，那么下次调用shouldShowRequestPermissionRationale，返回false
            // 记录申请前的值，供 onRequestPermissionsResult 判断是否被永久拒绝
            struct.lastRationale = fragment?.shouldShowRequestPermissionRationale(struct.name)
                    ?: ActivityCompat.shouldShowRequestPermissionRationale(activity, struct.name)
        }

        // The system request starts only from this dialog's positive button.
        showRequestPermissionsTipDialog()
    }

    fun showRequestPermissionsTipDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(String.format(dialogConfig.requestDialogTitle, getAppName(activity)))
        builder.setMessage(dialogConfig.requestDialogMessage)
        // Dismisses the dialog and nothing more: no request is made and no callback fires.
        builder.setNegativeButton(dialogConfig.requestDialogNegativeBtnText) { dialog, which -> }

        builder.setPositiveButton(dialogConfig.requestDialogPositiveBtnText) { dialog, id ->
            // 确认后去申请权限
            LogUtils.d(TAG, "confirm request permissions")

            // Collects every name, including ones already granted, which the system reports back
            // as granted.
            val permissions = mutableListOf<String>()
            for (struct in permissionStructs) {
                permissions.add(struct.name)
            }

            // fragment?.requestPermissions yields Unit when fragment is non-null, so the Elvis
            // branch runs only when fragment is null; both paths use request code 10002.
            fragment?.requestPermissions(permissions.toTypedArray(), REQUEST_CODE_ASK_PERMISSIONS)
                    ?: activity.requestPermissions(permissions.toTypedArray(), REQUEST_CODE_ASK_PERMISSIONS)
        }

        builder.create().show()
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results with any other request code are ignored entirely, with no callback.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            LogUtils.d(TAG, "onRequestPermissionsResult")
            // An interrupted request comes back with empty arrays and grants nothing.
            var grant = permissions.isNotEmpty()
            // One permanently denied permission is enough, and it takes priority over a plain
            // deny.
            var denyAlways = false
            val deny = mutableListOf<String>()
            for (i in permissions.indices) {
                val permission = permissions[i]

                // grantResults is read by the same index as permissions, pairing each name with
                // its own result.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    deny.add(permission)

                    //rationale和grant有时序问题，所以这里与requestPermissions时记录的shouldShowRequestPermissionRationale值比较，前后都为false则表示用户选择了永久拒绝
                    val shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

                    // A name with no matching struct keeps true and so can only count as a plain
                    // deny.
                    var lastRationale = true
                    for (struct in permissionStructs) {
                        if (permission == struct.name) {
                            lastRationale = struct.lastRationale
                            break
                        }
                    }

                    // Example: if the user had already chosen never to ask again, the flag is
                    // false before and after, so denyAlways is set; a first request denied once
                    // gives false before and true after, a plain deny; a flag that was true before
                    // never counts here, even if the user ticks never ask again this time.
                    if (!lastRationale && !shouldShowRequestPermissionRationale) {
                        denyAlways = true
                    }

                    grant = false
                }
            }

            // Example: CAMERA granted and RECORD_AUDIO denied with both flags false shows the
            // settings dialog and passes [RECORD_AUDIO] to onPermissionsSettingsTipDialog; onDeny
            // is not called.
            if (denyAlways) {
                showGotoPermissionsSettingsTipDialog()

                callback?.onPermissionsSettingsTipDialog(deny)
            } else if (grant) {
                callback?.onAllGrand()
            } else {
                callback?.onDeny(deny)
            }
        }
    }

    /**
     * Has only a positive button, so dismissing the dialog any other way opens nothing.
     */
    fun showGotoPermissionsSettingsTipDialog() {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(String.format(dialogConfig.settingDialogTitle, getAppName(activity)))
        builder.setMessage(String.format(dialogConfig.settingDialogMessage, getAppName(activity)))

        builder.setPositiveButton(dialogConfig.settingPositiveBtnText) { dialog, id -> gotoAppPermissionSettingPage(activity) }
        builder.create().show()
    }

    companion object {
        private const val TAG = "PermissionHelper"
        /**
         * The same value tags the outgoing request and filters incoming results.
         */
        private var REQUEST_CODE_ASK_PERMISSIONS = 10002

        /**
         * Returns an empty string on any exception, including the !! failing on a null
         * applicationInfo, so the dialog titles are then formatted with an empty name; the error
         * is logged under the tag VersionInfo.
         */
        fun getAppName(context: Context): String {
            try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                // loadLabel reads a label given as a resource or as a plain string.
                return packageInfo.applicationInfo!!.loadLabel(packageManager).toString()
            } catch (e: Exception) {
                LogUtils.e("VersionInfo", "Exception", e)
                return ""
            }
        }

        /**
         * 按手机厂商跳转到应用权限设置页面
         */
        fun gotoAppPermissionSettingPage(context: Context) {
            // Build.MANUFACTURER is matched exactly and case-sensitively, so a value such as
            // xiaomi falls to the default page; this catch only logs, so a branch that fails
            // without its own fallback opens nothing.
            try {
                val manufacturer = Build.MANUFACTURER
                val packageName = context.packageName
                LogUtils.i(TAG, "gotoAppPermissionSettingPage --- manufacturer : $manufacturer")
                when (manufacturer) {
                    "HUAWEI" -> gotoHuaWeiAppPermissionSettingPage(context, packageName)
                    "vivo" -> gotoVivoAppPermissionSettingPage(context, packageName)
                    "OPPO" -> gotoOppoAppPermissionSettingPage(context, packageName)
                    "Coolpad" -> gotoCoolpadAppPermissionSettingPage(context, packageName) //酷派
                    "Meizu" -> gotoMeizuAppPermissionSettingPage(context, packageName)
                    "Xiaomi" -> gotoXiaoMiAppPermissionSettingPage(context, packageName)
                    "samsung" -> gotoSamsungAppPermissionSettingPage(context, packageName)
                    "Sony" -> gotoSonyAppPermissionSettingPage(context, packageName)
                    "LG" -> gotoLGAppPermissionSettingPage(context, packageName)
                    else -> gotoDefaultAppPermissionSettingPage(context, packageName)
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }

        /**
         * Opens the system application details screen for packageName through a package: URI; a
         * failure is logged and nothing else is tried.
         */
        private fun gotoDefaultAppPermissionSettingPage(context: Context, packageName: String) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }
        }

        /**
         * 华为的权限管理页面
         */
        fun gotoHuaWeiAppPermissionSettingPage(context: Context, packageName: String) {
            // The intent's action is the package name and its target is an explicit component; any
            // failure to start it falls back to the default details page.
            try {
                val intent = Intent(packageName)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val comp = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
                intent.component = comp
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                gotoDefaultAppPermissionSettingPage(context, packageName)
            }
        }

        private fun gotoVivoAppPermissionSettingPage(context: Context, packageName: String) {
            // vivo, OPPO and Coolpad each name a settings package for
            // doStartApplicationWithPackageName, which returns without opening anything when that
            // package is not installed.
            doStartApplicationWithPackageName(context, packageName, "com.bairenkeji.icaller")
        }

        private fun gotoOppoAppPermissionSettingPage(context: Context, packageName: String) {
            doStartApplicationWithPackageName(context, packageName, "com.coloros.safecenter")
        }

        private fun gotoCoolpadAppPermissionSettingPage(context: Context, packageName: String) {
            doStartApplicationWithPackageName(context, packageName, "com.yulong.android.security:remote")
        }

        /**
         * 魅族安全中心的应用权限页面，找不到时打开默认应用详情页
         */
        private fun gotoMeizuAppPermissionSettingPage(context: Context, packageName: String) {
            // Only ActivityNotFoundException falls back here; other exceptions reach the catch in
            // gotoAppPermissionSettingPage.
            try {
                val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.putExtra("packageName", packageName)
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.e(TAG, "", e)
                gotoDefaultAppPermissionSettingPage(context, packageName)
            }
        }

        // 按 MIUI 版本选择权限编辑页面，其他版本打开默认应用详情页
        private fun gotoXiaoMiAppPermissionSettingPage(context: Context, packageName: String) {
            // Compared exactly against getprop output such as V8; any other value, including an
            // empty one after a failed read, takes the default page.
            val rom = getMiuiVersion()
            val intent = Intent()
            // V6 and V7 open AppPermissionsEditorActivity while V8 and V9 open
            // PermissionsEditorActivity, both with the app passed in extra_pkgname.
            if ("V6" == rom || "V7" == rom) {
                intent.action = "miui.intent.action.APP_PERM_EDITOR"
                val componentName = ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                intent.component = componentName
                intent.putExtra("extra_pkgname", packageName)
            } else if ("V8" == rom || "V9" == rom) {
                intent.action = "miui.intent.action.APP_PERM_EDITOR"
                val componentName = ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                intent.component = componentName
                intent.putExtra("extra_pkgname", packageName)
            } else {
                gotoDefaultAppPermissionSettingPage(context, packageName)
                return
            }
            // Not wrapped in its own try, so a failure here goes to the catch in
            // gotoAppPermissionSettingPage, which does not fall back.
            context.startActivity(intent)
        }

        private fun gotoSamsungAppPermissionSettingPage(context: Context, packageName: String) {
            // Samsung gets the same standard details screen as unmatched manufacturers.
            gotoDefaultAppPermissionSettingPage(context, packageName)
        }

        private fun gotoSonyAppPermissionSettingPage(context: Context, packageName: String) {
            try {
                val intent = Intent(packageName)
                val comp = ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity")
                intent.component = comp
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                gotoDefaultAppPermissionSettingPage(context, packageName)
            }
        }

        private fun gotoLGAppPermissionSettingPage(context: Context, packageName: String) {
            try {
                val intent = Intent(packageName)
                // The escaped dollar sign yields the literal nested class name
                // Settings$AccessLockSummaryActivity rather than a string template.
                val comp = ComponentName("com.android.settings", "com.android.settings.Settings\$AccessLockSummaryActivity")
                intent.setComponent(comp)
                context.startActivity(intent)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                gotoDefaultAppPermissionSettingPage(context, packageName)
            }
        }

        // 通过 getprop 读取 MIUI 版本号，读取失败时返回空字符串
        private fun getMiuiVersion(): String {
            val propName = "ro.miui.ui.version.name"
            var input: BufferedReader? = null
            try {
                // Runs getprop as a child process and reads the first line it prints, the value of
                // the property.
                val process = Runtime.getRuntime().exec("getprop $propName")
                input = BufferedReader(InputStreamReader(process.inputStream), 1024)
                val line: String = input.readLine()

                input.close()
                return line
            } catch (e: IOException) {
                LogUtils.e(TAG, "", e)
                return ""
            } finally {
                if (input != null) {
                    try {
                        input.close()
                    } catch (e: IOException) {
                        LogUtils.e(TAG, "", e)
                    }

                }
            }
        }

        /**
         * 启动指定设置应用的 LAUNCHER Activity，启动失败时打开默认应用详情页
         *
         * @param context
         * @param packageName
         * @param settingAppPackagename
         */
        private fun doStartApplicationWithPackageName(context: Context, packageName: String, settingAppPackagename: String) {

            // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
            var packageinfo: PackageInfo? = null
            // getPackageInfo throws NameNotFoundException when the package is absent; packageinfo
            // then stays null and the method returns below with no fallback.
            try {
                packageinfo = context.packageManager.getPackageInfo(settingAppPackagename, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                LogUtils.e(TAG, "", e)
            }

            if (packageinfo == null) {
                return
            }

            // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
            val resolveIntent = Intent(Intent.ACTION_MAIN, null)
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // Limits the LAUNCHER query to activities of the settings package just found.
            resolveIntent.setPackage(packageinfo.packageName)

            // 通过getPackageManager()的queryIntentActivities方法查询
            val resolveinfoList = context.packageManager.queryIntentActivities(resolveIntent, 0)

            LogUtils.i(TAG, "resolveinfoList" + resolveinfoList.size)

            // Only the first LAUNCHER activity returned by the query is used.
            val resolveinfo = resolveinfoList.iterator().next()
            if (resolveinfo != null) {
                val launcherPackageName = resolveinfo.activityInfo.packageName

                // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packageName.mainActivityname]
                val className = resolveinfo.activityInfo.name
                // LAUNCHER Intent
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)

                // 设置ComponentName参数1:packageName参数2:MainActivity路径
                val component = ComponentName(launcherPackageName, className)

                intent.component = component

                // If the launcher activity cannot be started, the default details page for the app
                // is opened instead.
                try {
                    context.startActivity(intent)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    gotoDefaultAppPermissionSettingPage(context, packageName)
                }
            }
        }
    }
}
