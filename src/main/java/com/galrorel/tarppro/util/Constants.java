/*
 * Holds shared string constants: the scheme and host name for the server, endpoint paths for club
 * list, login, logout, password reset, news, member pages, program reservation and history, a
 * stored key name, and text shown for connection errors, server errors and loading. The paths
 * start with "/" and carry no scheme or host, which httpHeader and baseURLDev hold separately.
 */
package com.galrorel.tarppro.util;

public class Constants {

    /*API Urls*/
    public static final String httpHeader = "https://";
    public static final String baseURLDev = "service.example";

    public static final String ClubListStringKey = "ClubListStringKey";

    public static final String clubListURL = "/user/mSystem/api/v2/user/club_list/";

    public static final String loginURL = "/user/mSystem/api/v2/user/auth/login/";

    public static final String logoutURL = "/user/mSystem/api/v2/user/auth/logout/";

    /**
     * Ends with "?club_id=", so the club id is appended directly, and any further query parameter
     * needs "&".
     */
    public static final String changePasswordURL = "/user/reset_password/?club_id=";

    /**
     * Same pattern as the reset path: the club id value goes right after the trailing "=".
     */
    public static final String  newsListInformationURL= "/user/mSystem/api/v2/user/news/?club_id=";

    public static final String  memberInformationURL = "/user/mSystem/api/v2/user/my_page/member_information/";

    public static final String  changeEmailAddressURL = "/user/mSystem/api/v2/user/my_page/change_email/";

    public static final String  programCategoryListURL = "/user/mSystem/api/v2/user/reservaion/category_list/";

    public static final String  programListURL = "/user/mSystem/api/v2/user/reservaion/program_list/";

    public static final String  programDetailURL = "/user/mSystem/api/v2/user/reservaion/program_detail/";

    public static final String  programReservationOrCancelURL = "/user/mSystem/api/v2/user/reservaion/reservation/";

    public static final String  programHistoryURL = "/user/mSystem/api/v2/user/my_page/program_history/";

    /**
     * The error texts and the loading label are Japanese, except error_server, whose title is
     * English.
     */
    public static final String error_internetConnection ="インターネット接続エラー";

    public static final String error_internetConnection_details ="インターネット接続を確認してもう一度お試しください。";

    public static final String error_server ="Information";

    public static final String error_server_details ="サーバーに接続できませんでした。しばらくしてからもう一度お試しください。";

    public static final String loging = "読み込み中";


}
