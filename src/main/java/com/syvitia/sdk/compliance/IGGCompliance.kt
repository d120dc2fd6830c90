/*
 * Decides which play and purchase restrictions apply to the current player. check loads a named
 * app config, falling back to a backup copy if loading fails, and parses its compliance section.
 * It then asks the real-name verification service for the player's state. Depending on config
 * switches and that state, it makes at most one listener call: error, postponing, adult, minor or
 * guest. The private generator methods turn the parsed config sections into restriction objects. A
 * timestamp taken from server or device time goes along with guest and minor results.
 */
package com.syvitia.sdk.compliance

import android.content.Context

import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.bean.IGGAppConfigBackup
import com.syvitia.sdk.bean.IGGEasternStandardTime
import com.syvitia.sdk.compliance.bean.IGGComplianceConfig
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction
import com.syvitia.sdk.realname.IGGRealNameVerification
import com.syvitia.sdk.realname.IGGVerificationPanelListener
import com.syvitia.sdk.realname.IGGVerificationStateListener
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState
import com.syvitia.sdk.service.IGGAppConfigService
import com.syvitia.util.LogUtils

/**
 * IGG 中国版号
 *
 */
class IGGCompliance {

    /**
     * Read only when check starts, so setConfigName must be called before check to change which
     * config entry is loaded.
     */
    private var configName: String = CONFIG_NAME
    /**
     * One verification instance is shared by the panel methods and by check's state request.
     */
    private val realNameVerification = IGGRealNameVerification()

    /**
     * 中国版号回调事件
     */
    interface IGGComplianceClearListener {
        /**
         * 报错
         */
        fun onError(ex: IGGException?)

        /**
         * 暂缓执行
         */

        fun onPostponing(status: IGGComplianceStatus?)

        /**
         * 成人, 可以不做任何限制
         */

        fun onAdult(status: IGGComplianceStatus?)

        /**
         * 未成年人
         */
        fun onMinor(status: IGGComplianceStatus?, restrictions: IGGComplianceRestrictions?)

        /**
         * 游客
         */
        fun onGuest(status: IGGComplianceStatus?, restrictions: IGGComplianceRestrictions?)
    }


    /**
     * 显示 IGG 实名认证面板, 仅适用中国版号
     *
     * @param context 上下文
     * @param listener 实名认证回调事件
     */
    fun showRealNameVerificationPanel(context: Context, listener: IGGVerificationPanelListener) {
        realNameVerification.showPanel(context, listener)
    }

    fun closeRealNameVerificationPanel(){
        realNameVerification.closePanel()
    }

    /**
     * 设置应用配置中的中国版号字段名称
     *
     * @param configName 应用配置中的中国版号字段名称
     */
    fun setConfigName(configName: String) {
        // Affects only later check calls; a check already in flight keeps the name it started
        // with.
        this.configName = configName
    }

    /**
     * 检查中国版号
     */
    fun check(listener: IGGComplianceClearListener? = null) {
        // A new config service is created on each call. With a null listener every outcome is only
        // logged.
        IGGAppConfigService().loadConfig(configName, object : IGGAppConfigService.AppConfigListener {

            override fun onAppConfigLoadFinished(appconfig: IGGAppConfig?, serverTime: IGGEasternStandardTime) {
                process(appconfig, serverTime)
            }

            override fun onAppConfigLoadFailed(appConfigBackup: IGGAppConfigBackup?, currentTime: IGGEasternStandardTime, ex: IGGException) {

                // Without a backup, onError is sent only when ex reports an error; otherwise the
                // method returns with no callback at all.
                if (appConfigBackup == null) {
                    LogUtils.d(TAG, "load AppConf Error.")

                    if (ex.isOccurred) {
                        listener?.onError(IGGException.exception("330102", null, "20", ex))
                    }
                    return
                }

                LogUtils.d(TAG, "load from backup.")
                // The backup path passes the current time it was given, where the success path
                // passes server time.
                process(appConfigBackup.appConf, currentTime)
            }

            private fun process(appconfig: IGGAppConfig?, time: IGGEasternStandardTime) {

                // A null config becomes an empty string. If the parser returns null for it,
                // onError is sent with code 330103 and no state request is made.
                val rawString = appconfig?.getRawString() ?: ""
                val complianceConfig = IGGComplianceConfig.parseFromJson(rawString) ?: kotlin.run {
                    listener?.onError(IGGException.exception("330103", "20"))
                    return
                }

                LogUtils.d(TAG, complianceConfig.toString())

                // 请求 玩家信息
                LogUtils.d(TAG, "RealName Verification request.")

                // The request is asynchronous; its callback captures complianceConfig, appconfig
                // and time from this call.
                realNameVerification.requestState(object : IGGVerificationStateListener {
                    override fun onResult(ex: IGGException, result: IGGRealNameVerificationResult?) {
                        // An error takes precedence over any result. When there is no error and
                        // the result is null, no listener method is called.
                        if (ex.isOccurred) {
                            listener?.onError(IGGException.exception("330101", null, "20", ex))
                        } else if (result != null) {
                            // 开关 没有打开 直接回调暂缓执行处理

                            val on = complianceConfig.getOn()
                            val status = IGGComplianceStatus()
                            status.setRealNameVerificationResult(result)

                            // The master switch is off, so every sub-switch is forced off and the
                            // player is postponed regardless of state. No timestamp is set in this
                            // case.
                            if (!on) {
                                status.setRealNameVerficationEnable(false)
                                status.setRealNameVerficationMode(IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY)
                                status.setGuestRestrictEnable(false)
                                status.setMinorsRestrictEnable(false)
                                listener?.onPostponing(status)

                                return
                            }

                            // 开关打开

                            // 实名开关处理
                            if (complianceConfig.getRealNameConfig() == null) {
                                status.setRealNameVerficationEnable(false)
                                status.setRealNameVerficationMode(IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY)
                            } else {
                                complianceConfig.getRealNameConfig()?.also {
                                    status.setRealNameVerficationEnable(it.getOn())
                                    status.setRealNameVerficationMode(IGGComplianceStatus.RealnameMode.getMode(it.getMode()))
                                }
                            }

                            // 游客配置
                            if (complianceConfig.getGuestComplianceConfig() == null) {
                                status.setGuestRestrictEnable(false)
                            } else {
                                complianceConfig.getGuestComplianceConfig()?.also {
                                    status.setGuestRestrictEnable(it.getOn())
                                }
                            }

                            // 未成年人配置
                            if (complianceConfig.getMinorsComplianceConfig() == null) {
                                status.setMinorsRestrictEnable(false)
                            } else {
                                complianceConfig.getMinorsComplianceConfig()?.also {
                                    status.setMinorsRestrictEnable(it.getOn())
                                }
                            }

                            // 处理 不同状态

                            val playerState = result.getState()
                            // Every state other than Authorized is treated as a guest. The
                            // timestamp is set even when guest restrictions are disabled; in that
                            // case restrictions stays null.
                            if (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != playerState) {
                                // 非授权/未实名 按游客处理

                                var restrictions: IGGComplianceRestrictions? = null
                                if (status.isGuestRestrictEnable()) {
                                    restrictions = generatorGuestRestrictions(result, complianceConfig)
                                }
                                status.setTimestamp(generatorTimestamp(appconfig, time))

                                LogUtils.d(TAG, "player is guest.")
                                listener?.onGuest(status, restrictions)
                                return
                            }

                            // Authorized adults get the status without restrictions or a
                            // timestamp.
                            if (!result.isMinor()) {
                                // 成年人不做限制
                                LogUtils.d(TAG, "player is adult.")
                                listener?.onAdult(status)
                                return
                            }


                            var restrictions: IGGComplianceRestrictions? = null

                            // Unlike the guest branch, a minor gets a timestamp only when minors
                            // restrictions are enabled.
                            if (status.isMinorsRestrictEnable()) {
                                restrictions = generatorMinorRestrictions(result, complianceConfig)
                                status.setTimestamp(generatorTimestamp(appconfig, time))
                            }

                            LogUtils.d(TAG, "player is minor.")
                            listener?.onMinor(status, restrictions)
                        }

                    }
                })

            }
        })
    }

    /**
     * 生成时间戳
     *
     * @return Long
     */
    private fun generatorTimestamp(appconfig: IGGAppConfig?, time: IGGEasternStandardTime): Long {
        // A missing config counts as local, so the device clock is used.
        val isUseLocalTimeJudge = if (appconfig == null) true else appconfig.isLocalConfig()

        LogUtils.d(TAG, "using server time judge? $isUseLocalTimeJudge")

        // Both sources yield milliseconds. A server value of 100 seconds becomes 100000, and the
        // device clock is used whenever the config is local or the server timestamp is null.
        var timestamp = System.currentTimeMillis()
        if (!isUseLocalTimeJudge && time.getTimestamp() != null) {
            timestamp = time.getTimestamp()!! * 1000
        }

        return timestamp
    }

    /**
     * 游客特征生成
     *
     * @return IGGComplianceRestrictions
     */
    private fun generatorGuestRestrictions(result: IGGRealNameVerificationResult, complianceConfig: IGGComplianceConfig): IGGComplianceRestrictions {
        val restrictions = IGGComplianceRestrictions()

        // 获取游客配置
        if (complianceConfig.getGuestComplianceConfig() == null) {
            LogUtils.d(TAG, "Do not find guest compliance config.")

            restrictions.setDuration(null)
            restrictions.setTime(null)
            restrictions.setPurchase(null)
            return restrictions
        }

        // 游戏时长限制
        val guestConfig = complianceConfig.getGuestComplianceConfig()
        // Duration and time restrictions are set before the payment check, so they survive an
        // early return when there is no payment cap.
        if (guestConfig != null) {
            restrictions.setDuration(generatorDurationRestriction(result, guestConfig.getDurationAllowed()))
            restrictions.setTime(generatorTimeRestriction(guestConfig.getPeriodAllowed()))
        }

        // 防沉迷配置
        if (guestConfig?.getPaymentCap() == null) {
            // 关闭了防沉迷
            restrictions.setPurchase(null)
            return restrictions
        }

        // 生成
        guestConfig.getPaymentCap()?.also {
            // generatorCapRestriction returns null for a null cap, and the safe call then skips
            // setting the tips.
            restrictions.setPurchase(generatorCapRestriction(it.getCap()))
            restrictions.getPurchase()?.setTips(it.getText())
        }

        return restrictions
    }

    /**
     * 生成未成年特征
     */
    private fun generatorMinorRestrictions(result: IGGRealNameVerificationResult, complianceConfig: IGGComplianceConfig): IGGComplianceRestrictions {
        val restrictions = IGGComplianceRestrictions()

        // 获取 未成年人配置
        if (complianceConfig.getMinorsComplianceConfig() == null) {
            LogUtils.d(TAG, "Do not find minors compliance config.")

            restrictions.setDuration(null)
            restrictions.setTime(null)
            restrictions.setPurchase(null)
            return restrictions
        }

        // 游戏时长限制
        val minorConfig = complianceConfig.getMinorsComplianceConfig()
        // As with guests, duration and time are filled before the purchase limit is resolved.
        if (minorConfig != null) {
            restrictions.setDuration(generatorDurationRestriction(result, minorConfig.getDurationAllowed()))
            restrictions.setTime(generatorTimeRestriction(minorConfig.getPeriodAllowed()))
        }

        // 防沉迷配置
        if (minorConfig?.getStagedPaymentCap() == null) {
            // 关闭了防沉迷
            restrictions.setPurchase(null)
            return restrictions
        } else {

            minorConfig.getStagedPaymentCap()?.also { staged ->
                if (!staged.getStages().containsKey(result.getJuvenilesLevel())) {
                    LogUtils.e(TAG, "Do not find stage in config.${result.getJuvenilesLevel()}")

                    restrictions.setPurchase(null)
                    return restrictions
                }

                // If the level exists but maps to null, the also block is skipped and purchase
                // stays null.
                staged.getStages()[result.getJuvenilesLevel()]?.also {
                    restrictions.setPurchase(generatorCapRestriction(it.getCap()))
                    restrictions.getPurchase()?.setTips(it.getText())
                }
            }
        }


        return restrictions
    }

    /**
     * Copies both purchase caps from config into a purchase restriction object; a null cap gives
     * null.
     */
    private fun generatorCapRestriction(cap: IGGComplianceConfig.Cap?): IGGPurchaseRestriction? {
        cap ?: return null

        val restriction = IGGPurchaseRestriction()

        // Each branch stores the config value unchanged, so 0.0, -1.0 and any other number all
        // pass through as they are; monthly below works the same way.
        if (cap.getSingle() == 0.0) {
            restriction.setSingle(0.0)
        } else if (cap.getSingle() == -1.0) {
            restriction.setSingle(-1.0)
        } else {
            restriction.setSingle(cap.getSingle())
        }

        if (cap.getMonthly() == 0.0) {
            restriction.setMonthly(0.0)
        } else if (cap.getMonthly() == -1.0) {
            restriction.setMonthly(-1.0)
        } else {
            restriction.setMonthly(cap.getMonthly())
        }

        return restriction
    }

    /**
     * Builds the play-time limit; a null config section gives null.
     */
    private fun generatorDurationRestriction(result: IGGRealNameVerificationResult, durationAllowed: IGGComplianceConfig.DurationAllowed?): IGGComplianceDurationRestriction? {
        durationAllowed ?: return null

        val restriction = IGGComplianceDurationRestriction()

        // 文本提示
        restriction.setTips(durationAllowed.getText())
        restriction.setRotation(durationAllowed.getRotation())

        //游戏时长限制
        if (result.isHoliday()) {
            if (0.0 == durationAllowed.getLegalHolidays()) {
                restriction.setDuration(IGGComplianceDurationRestriction.UNLIMITED)
            } else {
                restriction.setDuration(durationAllowed.getLegalHolidays())
            }
        } else {
            if (0.0 == durationAllowed.getGeneral()) {
                restriction.setDuration(IGGComplianceDurationRestriction.UNLIMITED)
            } else {
                restriction.setDuration(durationAllowed.getGeneral())
            }
        }

        return restriction
    }

    /**
     * Copies the allowed period's start, end and text unchanged; a null period gives null.
     */
    private fun generatorTimeRestriction(periodAllowed: IGGComplianceConfig.PeriodAllowed?): IGGComplianceTimeRestriction? {
        periodAllowed ?: return null

        val restriction = IGGComplianceTimeRestriction()
        restriction.setStart(periodAllowed.getFrom())
        restriction.setEnd(periodAllowed.getTo())
        restriction.setTips(periodAllowed.getText())

        return restriction
    }


    companion object {

        /**
         * TAG labels every log line here; CONFIG_NAME is the config entry loaded until
         * setConfigName is called.
         */
        const val TAG = "IGGCompliance"
        const val CONFIG_NAME = "compliance"
    }
}
