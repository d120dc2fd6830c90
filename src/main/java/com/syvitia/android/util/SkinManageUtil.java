/*
 * Resolves skin-dependent UI resources and localized SDK messages from the SDK's generated R class
 * through two stateless static lookups. getImageResource takes one of the view, background or
 * text-color kind constants and a skin number from 0 to 4 and returns a drawable or color resource
 * id, falling back to R.color.common_white when the kind or the skin is unmatched. getCharString
 * takes one of the string kind constants and a language code and loads the matching localized text
 * through the Context's Resources, using the unsuffixed resource for unrecognised languages.
 * Nothing is cached or shared between calls, so the two methods can be called in any order and
 * from any number of places. Some kinds yield a drawable id and others a color id, so a caller has
 * to apply each result as the kind it belongs to.
 */
package com.syvitia.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.wegamers.sns.sdk.R;

/**
 * 皮肤管理类
 * 存放对应皮肤的图片资源，String资源
 */
public class SkinManageUtil {
    //图片资源
    //webview加载时loading
    public static final int VIEW_WEB_LOADING = 0;
    //当前webview 背景资源
    public static final int BG_HOME = 1;
    //webview后退
    public static final int VIEW_BACK_BTN = 2;
    //webview前进
    public static final int VIEW_FORWARD_BTN = 3;
    //webview刷新
    public static final int VIEW_REFRESH_BTN = 4;
    //sdk关闭按钮
    public static final int VIEW_CLOSE_BTN = 5;
    //sdk无网络，空数据提示图标
    public static final int VIEW_NO_NET_ICON = 6;
    //sdk加载时loading
    public static final int VIEW_SDK_LOADING = 7;
    //背景单色 资源
    public static final int BG_HEAD_ICON = 8;
    /**
     * BG_COMMENT resolves to a color resource from the bg_line_c5 family, like the other BG_
     * kinds, and never to a drawable.
     */
    public static final int BG_COMMENT = 9;
    /**
     * BG_BOTTOM_MENU resolves to the bg_line_c3 color family. A caller that sets it as a drawable
     * must handle a color id.
     */
    public static final int BG_BOTTOM_MENU = 10;
    //回到游戏
    public static final int VIEW_HOME_BTN = 11;
    //空数据界面的刷新按钮
    public static final int VIEW_EMPTY_BTN = 12;
    //空数据提示图标
    public static final int VIEW_EMPTY_DATA_IMG = 13;
    //no internet image
    public static final int VIEW_NO_INTERNET_IMG = 14;
    //大按钮锁定横屏
    public static final int VIEW_SCREEN_LOCK_HOR = 15;
    //大按钮锁定纵屏
    public static final int VIEW_SCREEN_LOCK_VER = 16;

    //字符串资源
    //空数据时提示
    public static final int STRING_EMPTY_DATA = 0;
    //无网络时提示
    public static final int STRING_NO_INTERNET = 1;
    //重新加载按钮
    public static final int STRING_RELOAD = 2;
    //版本检测提示更新
    public static final int STRING_VER = 3;
    //暂时不支持，重新加载 Notice Dialog
    public static final int STRING_NOTICE_DIALOG = 4;
    //跳转白名单提示
    public static final int STRING_URL_WHITE_MESSAGE =5;
    //Notice Dialog 按钮 OK
    public static final int STRING_OK = 6;
    //Notice Dialog 按钮 Cancel
    public static final int STRING_CANCEL = 7;

    //color
    public static final int TXT_COMMON = 20;
    /**
     * The color kinds start at 20 because they share the switch in getImageResource with the image
     * kinds 0 to 16. Java rejects duplicate case labels, so a new kind there needs a value not
     * already used. The string kinds 0 to 7 reuse the same numbers without conflict because only
     * getCharString reads them.
     */
    public static final int TXT_CLICK = 21;
    /**
     * TXT_GRAY maps to the txt_c6 family, while TXT_COMMON and TXT_CLICK map to txt_c4 and txt_c5.
     */
    public static final int TXT_GRAY = 22;

    /**
     * 根据类型，获取当前皮肤下对应的图片id
     * @param type 资源类型
     * @param skinType 当前皮肤类型
     * @return 资源id，未匹配时为 common_white
     */
    public static int getImageResource(final int type,final int skinType){
        // The result keeps this value when nothing matches. It is then a color id even for kinds
        // that otherwise yield a drawable. For example, getImageResource(VIEW_BACK_BTN, 7) returns
        // R.color.common_white, not a back selector.
        int imageID = R.color.common_white;
        // Each case tests the skin number in the same way. 0 picks the base resource, and 1, 2, 3
        // and 4 pick the women, dark, lm and cc variants. Any other skin number, including a
        // negative one, leaves the default.
        switch (type){
            // Both loading kinds share one branch by fall-through, so for a given skin they always
            // resolve to the same barcolor drawable.
            case VIEW_WEB_LOADING:
            case VIEW_SDK_LOADING:
                if(skinType==0){
                    imageID = R.drawable.ic_igg_web_default_barcolor;
                }else if(skinType==1){
                    imageID = R.drawable.ic_igg_web_women_barcolor;
                }else if(skinType==2){
                    imageID = R.drawable.ic_igg_web_dark_barcolor;
                }else if(skinType==4){
                    // Skin 4 is tested before skin 3 here and in every case below. The tests are
                    // exclusive equality checks, so this order does not change any result.
                    imageID = R.drawable.ic_igg_web_cc_barcolor;
                }else if(skinType==3){
                    imageID = R.drawable.ic_igg_web_lm_barcolor;
                }
                // Without this break, the loading case would fall into BG_HOME and overwrite its
                // drawable with a bg_line_c2 color id.
                break;
            // BG_HOME yields a color id, not a drawable. With skin 1, for instance, it returns
            // R.color.bg_line_c2_women.
            case BG_HOME:
                if(skinType==0){
                    imageID = R.color.bg_line_c2;
                }else if(skinType==1){
                    imageID = R.color.bg_line_c2_women;
                }else if(skinType==2){
                    imageID = R.color.bg_line_c2_dark;
                }else if(skinType==4){
                    imageID = R.color.bg_line_c2_cc;
                }else if(skinType==3){
                    imageID = R.color.bg_line_c2_lm;
                }
                break;
            // The head-icon background also resolves to a color, from the bg_line_c4 family.
            case BG_HEAD_ICON:
                if(skinType==0){
                    imageID = R.color.bg_line_c4;
                }else if(skinType==1){
                    imageID = R.color.bg_line_c4_women;
                }else if(skinType==2){
                    imageID = R.color.bg_line_c4_dark;
                }else if(skinType==4){
                    imageID = R.color.bg_line_c4_cc;
                }else if(skinType==3){
                    imageID = R.color.bg_line_c4_lm;
                }
                break;
            // The comment background follows the same skin ladder with bg_line_c5. With skin 3 it
            // returns R.color.bg_line_c5_lm.
            case BG_COMMENT:
                if(skinType==0){
                    imageID = R.color.bg_line_c5;
                }else if(skinType==1){
                    imageID = R.color.bg_line_c5_women;
                }else if(skinType==2){
                    imageID = R.color.bg_line_c5_dark;
                }else if(skinType==4){
                    imageID = R.color.bg_line_c5_cc;
                }else if(skinType==3){
                    imageID = R.color.bg_line_c5_lm;
                }
                break;
            // The bottom menu uses bg_line_c3, so the numeric suffix of the color family does not
            // follow the order of the constants.
            case BG_BOTTOM_MENU:
                if(skinType==0){
                    imageID = R.color.bg_line_c3;
                }else if(skinType==1){
                    imageID = R.color.bg_line_c3_women;
                }else if(skinType==2){
                    imageID = R.color.bg_line_c3_dark;
                }else if(skinType==4){
                    imageID = R.color.bg_line_c3_cc;
                }else if(skinType==3){
                    imageID = R.color.bg_line_c3_lm;
                }
                break;
            // The back and forward kinds return drawables from the _selector families. The
            // base-skin names are spelled "defualt" exactly as in the resources, so that spelling
            // must be kept when these lines are edited.
            case VIEW_BACK_BTN:
                if(skinType==0){
                    imageID = R.drawable.ic_igg_back_defualt_selector;
                }else if(skinType==1){
                    imageID = R.drawable.ic_igg_back_women_selector;
                }else if(skinType==2){
                    imageID = R.drawable.ic_igg_back_dark_selector;
                }else if(skinType==4){
                    imageID = R.drawable.ic_igg_back_cc_selector;
                }else if(skinType==3){
                    imageID = R.drawable.ic_igg_back_lm_selector;
                }
                break;
            case VIEW_FORWARD_BTN:
                if(skinType==0){
                    imageID = R.drawable.ic_igg_forward_defualt_selector;
                }else if(skinType==1){
                    imageID = R.drawable.ic_igg_forward_women_selector;
                }else if(skinType==2){
                    imageID = R.drawable.ic_igg_forward_dark_selector;
                }else if(skinType==4){
                    imageID = R.drawable.ic_igg_forward_cc_selector;
                }else if(skinType==3){
                    imageID = R.drawable.ic_igg_forward_lm_selector;
                }
                break;
            // The refresh kind names its variants with the skin word after the ic_ prefix, such as
            // ic_dark_refresh, unlike the suffix pattern of the selectors above. The base skin
            // uses plain ic_refresh.
            case VIEW_REFRESH_BTN:
                if(skinType==0){
                    imageID = R.drawable.ic_refresh;
                }else if(skinType==1){
                    imageID = R.drawable.ic_women_refresh;
                }else if(skinType==2){
                    imageID = R.drawable.ic_dark_refresh;
                }else if(skinType==4){
                    imageID = R.drawable.ic_cc_refresh;
                }else if(skinType==3){
                    imageID = R.drawable.ic_lm_refresh;
                }
                break;
            // VIEW_CLOSE_BTN resolves to the back_game drawables. The constant name and the
            // drawable name differ, so tracing a close-button image means searching for back_game.
            case VIEW_CLOSE_BTN:
                if(skinType==0){
                    imageID = R.drawable.ic_back_game;
                }else if(skinType==1){
                    imageID = R.drawable.ic_women_back_game;
                }else if(skinType==2){
                    imageID = R.drawable.ic_dark_back_game;
                }else if(skinType==4){
                    imageID = R.drawable.ic_cc_back_game;
                }else if(skinType==3){
                    imageID = R.drawable.ic_lm_back_game;
                }
                break;
            // VIEW_NO_NET_ICON returns the ic_no_data drawables, the same drawables as
            // VIEW_EMPTY_DATA_IMG for every skin. The no_internet images are reached only through
            // VIEW_NO_INTERNET_IMG.
            case VIEW_NO_NET_ICON:
                if(skinType==0){
                    imageID = R.drawable.ic_no_data;
                }else if(skinType==1){
                    imageID = R.drawable.ic_women_no_data;
                }else if(skinType==2){
                    imageID = R.drawable.ic_dark_no_data;
                }else if(skinType==4){
                    imageID = R.drawable.ic_cc_no_data;
                }else if(skinType==3){
                    imageID = R.drawable.ic_lm_no_data;
                }
                break;
            // The home kind follows the prefix pattern: ic_home for skin 0, ic_women_home for skin
            // 1, ic_cc_home for skin 4.
            case VIEW_HOME_BTN:
                if(skinType==0){
                    imageID = R.drawable.ic_home;
                }else if(skinType==1){
                    imageID = R.drawable.ic_women_home;
                }else if(skinType==2){
                    imageID = R.drawable.ic_dark_home;
                }else if(skinType==4){
                    imageID = R.drawable.ic_cc_home;
                }else if(skinType==3){
                    imageID = R.drawable.ic_lm_home;
                }
                break;
            // The empty-data button uses ic_igg_btn drawables with the skin word as suffix. Its
            // base name is spelled "default", unlike the selectors above.
            case VIEW_EMPTY_BTN:
                if(skinType==0){
                    imageID = R.drawable.ic_igg_btn_default;
                }else if(skinType==1){
                    imageID = R.drawable.ic_igg_btn_women;
                }else if(skinType==2){
                    imageID = R.drawable.ic_igg_btn_dark;
                }else if(skinType==4){
                    imageID = R.drawable.ic_igg_btn_cc;
                }else if(skinType==3){
                    imageID = R.drawable.ic_igg_btn_lm;
                }
                break;
            // This is the same mapping as VIEW_NO_NET_ICON, so changing an ic_no_data drawable
            // affects both kinds.
            case VIEW_EMPTY_DATA_IMG:
                if(skinType==0){
                    imageID = R.drawable.ic_no_data;
                }else if(skinType==1){
                    imageID = R.drawable.ic_women_no_data;
                }else if(skinType==2){
                    imageID = R.drawable.ic_dark_no_data;
                }else if(skinType==4){
                    imageID = R.drawable.ic_cc_no_data;
                }else if(skinType==3){
                    imageID = R.drawable.ic_lm_no_data;
                }
                break;
            // Only this kind reaches the ic_no_internet drawables, with the skin word placed after
            // ic_ for skins 1 to 4.
            case VIEW_NO_INTERNET_IMG:
                if(skinType==0){
                    imageID = R.drawable.ic_no_internet;
                }else if(skinType==1){
                    imageID = R.drawable.ic_women_no_internet;
                }else if(skinType==2){
                    imageID = R.drawable.ic_dark_no_internet;
                }else if(skinType==4){
                    imageID = R.drawable.ic_cc_no_internet;
                }else if(skinType==3){
                    imageID = R.drawable.ic_lm_no_internet;
                }
                break;
            // The text-color kinds return color ids. With skin 2, TXT_COMMON yields
            // R.color.txt_c4_dark, and an unmatched skin yields common_white.
            case TXT_COMMON:
                if(skinType==0){
                    imageID = R.color.txt_c4;
                }else if(skinType==1){
                    imageID = R.color.txt_c4_women;
                }else if(skinType==2){
                    imageID = R.color.txt_c4_dark;
                }else if(skinType==4){
                    imageID = R.color.txt_c4_cc;
                }else if(skinType==3){
                    imageID = R.color.txt_c4_lm;
                }
                break;
            // TXT_CLICK follows the txt_c5 family through the same skin ladder.
            case TXT_CLICK:
                if(skinType==0){
                    imageID = R.color.txt_c5;
                }else if(skinType==1){
                    imageID = R.color.txt_c5_women;
                }else if(skinType==2){
                    imageID = R.color.txt_c5_dark;
                }else if(skinType==4){
                    imageID = R.color.txt_c5_cc;
                }else if(skinType==3){
                    imageID = R.color.txt_c5_lm;
                }
                break;
            // TXT_GRAY follows the txt_c6 family. With skin 0 it returns R.color.txt_c6.
            case TXT_GRAY:
                if(skinType==0){
                    imageID = R.color.txt_c6;
                }else if(skinType==1){
                    imageID = R.color.txt_c6_women;
                }else if(skinType==2){
                    imageID = R.color.txt_c6_dark;
                }else if(skinType==4){
                    imageID = R.color.txt_c6_cc;
                }else if(skinType==3){
                    imageID = R.color.txt_c6_lm;
                }
                break;
            // The screen-lock kinds use drawables whose names spell "screem". Skins 1 to 4 append
            // the skin word after "lock", as in ic_screem_hor_lock_dark.
            case VIEW_SCREEN_LOCK_HOR:
                if(skinType==0){
                    imageID = R.drawable.ic_screem_hor_lock;
                }else if(skinType==1){
                    imageID = R.drawable.ic_screem_hor_lock_women;
                }else if(skinType==2){
                    imageID = R.drawable.ic_screem_hor_lock_dark;
                }else if(skinType==4){
                    imageID = R.drawable.ic_screem_hor_lock_cc;
                }else if(skinType==3){
                    imageID = R.drawable.ic_screem_hor_lock_lm;
                }
                break;
            // The vertical lock mirrors the horizontal case, with ver in place of hor in each
            // drawable name.
            case VIEW_SCREEN_LOCK_VER:
                if(skinType==0){
                    imageID = R.drawable.ic_screem_ver_lock;
                }else if(skinType==1){
                    imageID = R.drawable.ic_screem_ver_lock_women;
                }else if(skinType==2){
                    imageID = R.drawable.ic_screem_ver_lock_dark;
                }else if(skinType==4){
                    imageID = R.drawable.ic_screem_ver_lock_cc;
                }else if(skinType==3){
                    imageID = R.drawable.ic_screem_ver_lock_lm;
                }
                // The switch has no default branch, so an unknown kind such as 17 skips every case
                // and keeps the common_white value.
                break;
        }
        // The id is returned without being loaded. This method takes no Context and does no
        // resource lookup of its own.
        return imageID;
    }

    /**
     * 获取string 资源
     *
     * @param context 上下文
     * @param type  字符串类型
     * @param language sdk语言
     * @return 对应语言的字符串；未知类型时，语言为空返回 "en"，否则返回空字符串
     */
    public static String getCharString(final Context context, final int type, String language) {
        // The fallback for an unmatched type is fixed before language is normalized: a null or
        // empty language makes it "en", and any other language makes it "". For example, type 9
        // with a null language returns the text "en", while type 9 with "fr" returns "". If this
        // line moved below the normalization, the fallback would always be "".
        String result = TextUtils.isEmpty(language) ? "en" : "";
        // 语言为空时统一默认为en
        if (TextUtils.isEmpty(language)) {
            // This normalization keeps the equals calls below from throwing on a null language,
            // since TextUtils.isEmpty treats null and "" alike. A null or empty language therefore
            // selects the same resources as "en".
            language = "en";
        }

        // Types are tested in order by equality. Each known type, 0 to 7, reads one string through
        // context.getResources(), so context must be non-null for those types. An unknown type
        // never touches context.
        if(type==STRING_EMPTY_DATA){//空数据提示信息
            // Language codes are compared exactly and case-sensitively, so "EN" or "zh-TW" miss
            // every branch and fall through to the unsuffixed resource. Each type recognises the
            // same 16 codes.
            if(language.equals("en")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception);
            }else if(language.equals("ru")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_ru);
            }else if(language.equals("zh_TW")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_tw);
            }else if(language.equals("zh_CN")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_cn);
            }else if(language.equals("de")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_de);
            }else if(language.equals("es")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_es);
            }else if(language.equals("fr")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_fr);
            }else if(language.equals("in")){
                // The code "in" selects the _id resource variant, so the code and the resource
                // suffix differ here.
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_id);
            }else if(language.equals("it")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_it);
            }else if(language.equals("kr")){
                // The code "kr" is compared as given and maps to the _kr resource.
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_kr);
            }else if(language.equals("pt")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_pt);
            }else if(language.equals("th")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_th);
            }else if(language.equals("tr")){
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_tr);
            }else if(language.equals("vn")){
                // The code "vn" maps to _vn, and the next branch maps "arb" to _ar.
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_vn);
            }else if(language.equals("arb")){
                // Like "in", the code "arb" differs from its resource suffix: it maps to _ar.
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_ar);
            }else if(language.equals("jp")){  //日本语言
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception_jp);
            }else {
                // An unrecognised language gets the same unsuffixed resource as "en". The first
                // branch and this one must be changed together to keep them consistent.
                result = context.getResources().getString(R.string.wg_h5_txt_dataloadexception);
            }
        }else if(type==STRING_NO_INTERNET){//无网络提示信息
            if(language.equals("en")){
                result = context.getResources().getString(R.string.notice_tip_txt_network);
            }else if(language.equals("ru")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_ru);
            }else if(language.equals("zh_TW")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_tw);
            }else if(language.equals("zh_CN")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_cn);
            }else if(language.equals("de")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_de);
            }else if(language.equals("es")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_es);
            }else if(language.equals("fr")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_fr);
            }else if(language.equals("in")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_id);
            }else if(language.equals("it")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_it);
            }else if(language.equals("kr")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_kr);
            }else if(language.equals("pt")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_pt);
            }else if(language.equals("th")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_th);
            }else if(language.equals("tr")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_tr);
            }else if(language.equals("vn")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_vn);
            }else if(language.equals("arb")){
                result = context.getResources().getString(R.string.notice_tip_txt_network_ar);
            }else if(language.equals("jp")){  //日本语言
                result = context.getResources().getString(R.string.notice_tip_txt_network_jp);
            }else {
                result = context.getResources().getString(R.string.notice_tip_txt_network);
            }
        }else if(type==STRING_RELOAD){//空数据重新加载提示信息
            // The reload label comes from the newuser_btn_loadagain family. For example, "de"
            // reads R.string.newuser_btn_loadagain_de.
            if(language.equals("en")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain);
            }else if(language.equals("ru")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_ru);
            }else if(language.equals("zh_TW")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_tw);
            }else if(language.equals("zh_CN")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_cn);
            }else if(language.equals("de")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_de);
            }else if(language.equals("es")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_es);
            }else if(language.equals("fr")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_fr);
            }else if(language.equals("in")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_id);
            }else if(language.equals("it")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_it);
            }else if(language.equals("kr")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_kr);
            }else if(language.equals("pt")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_pt);
            }else if(language.equals("th")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_th);
            }else if(language.equals("tr")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_tr);
            }else if(language.equals("vn")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_vn);
            }else if(language.equals("arb")){
                result = context.getResources().getString(R.string.newuser_btn_loadagain_ar);
            }else if(language.equals("jp")){  //日本语言
                result = context.getResources().getString(R.string.newuser_btn_loadagain_jp);
            }else {
                result = context.getResources().getString(R.string.newuser_btn_loadagain);
            }
        }else if(type==STRING_VER){//版本检测提示更新信息
            if(language.equals("en")){
                result = context.getResources().getString(R.string.sdk_err_version_and);
            }else if(language.equals("ru")){
                result = context.getResources().getString(R.string.sdk_err_version_and_ru);
            }else if(language.equals("zh_TW")){
                result = context.getResources().getString(R.string.sdk_err_version_and_tw);
            }else if(language.equals("zh_CN")){
                result = context.getResources().getString(R.string.sdk_err_version_and_cn);
            }else if(language.equals("de")){
                result = context.getResources().getString(R.string.sdk_err_version_and_de);
            }else if(language.equals("es")){
                result = context.getResources().getString(R.string.sdk_err_version_and_es);
            }else if(language.equals("fr")){
                result = context.getResources().getString(R.string.sdk_err_version_and_fr);
            }else if(language.equals("in")){
                result = context.getResources().getString(R.string.sdk_err_version_and_id);
            }else if(language.equals("it")){
                result = context.getResources().getString(R.string.sdk_err_version_and_it);
            }else if(language.equals("kr")){
                result = context.getResources().getString(R.string.sdk_err_version_and_kr);
            }else if(language.equals("pt")){
                result = context.getResources().getString(R.string.sdk_err_version_and_pt);
            }else if(language.equals("th")){
                result = context.getResources().getString(R.string.sdk_err_version_and_th);
            }else if(language.equals("tr")){
                result = context.getResources().getString(R.string.sdk_err_version_and_tr);
            }else if(language.equals("vn")){
                result = context.getResources().getString(R.string.sdk_err_version_and_vn);
            }else if(language.equals("arb")){
                result = context.getResources().getString(R.string.sdk_err_version_and_ar);
            }else if(language.equals("jp")){  //日本语言
                result = context.getResources().getString(R.string.sdk_err_version_and_jp);
            }else {
                result = context.getResources().getString(R.string.sdk_err_version_and);
            }
        }else if(type==STRING_NOTICE_DIALOG){//重新加载Notice Dialog信息
            if(language.equals("en")){
                result = context.getResources().getString(R.string.sdk_txt_view);
            }else if(language.equals("ru")){
                result = context.getResources().getString(R.string.sdk_txt_view_ru);
            }else if(language.equals("zh_TW")){
                result = context.getResources().getString(R.string.sdk_txt_view_tw);
            }else if(language.equals("zh_CN")){
                result = context.getResources().getString(R.string.sdk_txt_view_cn);
            }else if(language.equals("de")){
                result = context.getResources().getString(R.string.sdk_txt_view_de);
            }else if(language.equals("es")){
                result = context.getResources().getString(R.string.sdk_txt_view_es);
            }else if(language.equals("fr")){
                result = context.getResources().getString(R.string.sdk_txt_view_fr);
            }else if(language.equals("in")){
                result = context.getResources().getString(R.string.sdk_txt_view_id);
            }else if(language.equals("it")){
                result = context.getResources().getString(R.string.sdk_txt_view_it);
            }else if(language.equals("kr")){
                result = context.getResources().getString(R.string.sdk_txt_view_kr);
            }else if(language.equals("pt")){
                result = context.getResources().getString(R.string.sdk_txt_view_pt);
            }else if(language.equals("th")){
                result = context.getResources().getString(R.string.sdk_txt_view_th);
            }else if(language.equals("tr")){
                result = context.getResources().getString(R.string.sdk_txt_view_tr);
            }else if(language.equals("vn")){
                result = context.getResources().getString(R.string.sdk_txt_view_vn);
            }else if(language.equals("arb")){
                result = context.getResources().getString(R.string.sdk_txt_view_ar);
            }else if(language.equals("jp")){  //日本语言
                result = context.getResources().getString(R.string.sdk_txt_view_jp);
            }else {
                result = context.getResources().getString(R.string.sdk_txt_view);
            }
        }else if(type==STRING_URL_WHITE_MESSAGE){//跳转外部浏览器，但是不在白名单上，弹出对话框提示信息
            if(language.equals("en")){
                result = context.getResources().getString(R.string.chat_openurl_prompt);
            }else if(language.equals("ru")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_ru);
            }else if(language.equals("zh_TW")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_tw);
            }else if(language.equals("zh_CN")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_cn);
            }else if(language.equals("de")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_de);
            }else if(language.equals("es")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_es);
            }else if(language.equals("fr")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_fr);
            }else if(language.equals("in")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_id);
            }else if(language.equals("it")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_it);
            }else if(language.equals("kr")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_kr);
            }else if(language.equals("pt")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_pt);
            }else if(language.equals("th")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_th);
            }else if(language.equals("tr")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_tr);
            }else if(language.equals("vn")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_vn);
            }else if(language.equals("arb")){
                result = context.getResources().getString(R.string.chat_openurl_prompt_ar);
            }else if(language.equals("jp")){  //日本语言
                result = context.getResources().getString(R.string.chat_openurl_prompt_jp);
            }else {
                result = context.getResources().getString(R.string.chat_openurl_prompt);
            }
        }else if(type==STRING_OK) {//Notice Dialog OK按钮
            if(language.equals("en")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes);
            }else if(language.equals("ru")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_ru);
            }else if(language.equals("zh_TW")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_tw);
            }else if(language.equals("zh_CN")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_cn);
            }else if(language.equals("de")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_de);
            }else if(language.equals("es")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_es);
            }else if(language.equals("fr")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_fr);
            }else if(language.equals("in")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_id);
            }else if(language.equals("it")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_it);
            }else if(language.equals("kr")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_kr);
            }else if(language.equals("pt")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_pt);
            }else if(language.equals("th")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_th);
            }else if(language.equals("tr")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_tr);
            }else if(language.equals("vn")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_vn);
            }else if(language.equals("arb")){
                result = context.getResources().getString(R.string.web_group_txt_more_yes_ar);
            }else if(language.equals("jp")){  //日本语言
                result = context.getResources().getString(R.string.web_group_txt_more_yes_jp);
            }else {
                result = context.getResources().getString(R.string.web_group_txt_more_yes);
            }
        }else if(type==STRING_CANCEL){//Notice Dialog Cancel按钮
            if(language.equals("en")){
                result = context.getResources().getString(R.string.web_group_txt_more_no);
            }else if(language.equals("ru")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_ru);
            }else if(language.equals("zh_TW")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_tw);
            }else if(language.equals("zh_CN")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_cn);
            }else if(language.equals("de")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_de);
            }else if(language.equals("es")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_es);
            }else if(language.equals("fr")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_fr);
            }else if(language.equals("in")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_id);
            }else if(language.equals("it")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_it);
            }else if(language.equals("kr")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_kr);
            }else if(language.equals("pt")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_pt);
            }else if(language.equals("th")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_th);
            }else if(language.equals("tr")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_tr);
            }else if(language.equals("vn")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_vn);
            }else if(language.equals("arb")){
                result = context.getResources().getString(R.string.web_group_txt_more_no_ar);
            }else if(language.equals("jp")){  //日本语言
                result = context.getResources().getString(R.string.web_group_txt_more_no_jp);
            }else {
                result = context.getResources().getString(R.string.web_group_txt_more_no);
            }
        }
        // The result is either a loaded string or the initial fallback. An unknown type returns ""
        // for a non-empty language and "en" for an empty one, so callers cannot rely on getting a
        // real message back.
        return result;
    }
}
