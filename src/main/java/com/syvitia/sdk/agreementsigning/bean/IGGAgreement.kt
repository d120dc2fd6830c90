/*
 * Holds one agreement's fields as a mutable data class whose every property defaults to zero or
 * empty.
 */
package com.syvitia.sdk.agreementsigning.bean

data class IGGAgreement(
    var id: Int = 0,
    var title: String = "",
    var type: Int = 0,
    var version: String = "",
    var url: String = "",
    /** 显示名称（用户显示使用）  */
    var localizedName: String = "",
    /** 内部版本号  */
    var innerVersion: Int = 0,
)
