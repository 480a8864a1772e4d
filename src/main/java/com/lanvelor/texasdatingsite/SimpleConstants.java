/*
 * Holds the app's fixed configuration strings: server base addresses, REST endpoint URLs,
 * profile-image prefixes, socket addresses, package-prefixed message names, and ad and GCM
 * identifiers. Most values are built by concatenating earlier constants. Each SIMPLE_API endpoint
 * is therefore a base URL, the /api/1/ path, the app code and an action name. Every field is a
 * static final String constant expression, so javac inlines the values into the classes that use
 * them, and a change needs those classes recompiled as well.
 */
package com.lanvelor.texasdatingsite;

public class SimpleConstants {

    public static final String PACKAGE = "com.lanvelor.texasdatingsite";
    public static final String ANALYTICS_PROPERTY_ID = ".";

    public static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_AD_UNIT_ID_INTERSTITIAL";
    public static final String AD_UNIT_ID_BANNER = "YOUR_AD_UNIT_ID_BANNER";

    public static final String SIMPLE_DOMAIN = "chat-server.example:8082";
    public static final String SIMPLE_CODE = "halbersimple_texas";
    public static final String SIMPLE_URL =  "https://"+SIMPLE_DOMAIN;
    public static final String MELON_DOMAIN = "chat-server.example:8081";
    public static final String MELON_NAMESPACE = "halbersimple_texas";
    public static final String MELON_URL =  "https://"+MELON_DOMAIN;
    public static final String MELON_WS_URL =  "wss://"+MELON_DOMAIN+"/chatsocket";
    /**
     * Unlike MELON_WS_URL, this address is written out in full, so it does not follow MELON_DOMAIN
     * or any other constant.
     */
    public static final String CAYIR_URL =  "wss://chat-server.example:8083/chatsocket";
    public static final String CAYIR_CODE =  "halbersimple_texas";
    public static final String CAYIR_ROOM =  "halbersimple_texas.g";

    /**
     * Two prefixes for the same app code, full size and profile_50. The code shown appends
     * username plus ".jpg" to the full-size one; for example, user ann gives
     * .../images/profile/ann.jpg.
     */
    public static final String SIMPLE_IMAGE_PROFILE_URL = "https://profile-images.example/apps/"+SIMPLE_CODE+"/images/profile/";
    public static final String SIMPLE_IMAGE_PROFILE_50_URL = "https://profile-images.example/apps/"+SIMPLE_CODE+"/images/profile_50/";

    public static final String SIMPLE_API_FEEDBACK_ADD = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/feedback_add";
    public static final String SIMPLE_API_PROFILE_UPDATE = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/profile_update";
    public static final String SIMPLE_API_PROFILE_PHOTO_UPDATE = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/profile_photo_update";
    public static final String SIMPLE_API_LATEST_PROFILES = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/latest_profiles";
    public static final String SIMPLE_API_SEARCH_PROFILES_WITH_USERNAME = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/search_profile_with_username";
    public static final String SIMPLE_API_SEARCH_PROFILES = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/search_profiles";
    /**
     * The only endpoint here that ends in a slash, so whatever is appended becomes one more path
     * segment.
     */
    public static final String SIMPLE_API_GET_PROFILE_INFO = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/get_profile_info/";
    public static final String SIMPLE_API_DELETE_PROFILE = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/delete_profile";
    public static final String SIMPLE_API_FAVORITE_ADD = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/favorite_add";
    public static final String SIMPLE_API_FAVORITE_LIST = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/favorite_list";
    public static final String SIMPLE_API_FAVORITED_ME_LIST = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/favorited_me_list";
    public static final String SIMPLE_API_UPDATE_LAST_SEEN = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/update_last_seen";
    public static final String SIMPLE_API_NOTIFICATION_LIST = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/notification_list";
    public static final String SIMPLE_API_IS_FAVORITED = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/is_favorited";
    public static final String SIMPLE_API_MELON_SIGNIN = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/melon_signin";
    public static final String SIMPLE_API_GET_PLACES = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/get_places";
    public static final String SIMPLE_API_FAVORITE_DELETE = SIMPLE_URL+"/api/1/"+SIMPLE_CODE+"/favorite_delete";



    /**
     * Melon endpoints carry no app code in the path, unlike the SIMPLE_API ones; MELON_NAMESPACE
     * is held separately.
     */
    public static final String MELON_API_GET_USER_TOKEN = MELON_URL+"/api/1/get_user_token";
    public static final String MELON_API_CREATE_USER = MELON_URL+"/api/1/create_user";
    public static final String MELON_API_UPDATE_GCM_ID_WITH_NAMESPACE = MELON_URL+"/api/1/update_gcm_id_with_namespace";
    /**
     * Names built on PACKAGE, for example "com.lanvelor.texasdatingsite.message_to_server";
     * changing PACKAGE changes all four.
     */
    public static final String MELON_MESSAGE_TO_SERVER = PACKAGE + ".message_to_server";
    public static final String MELON_MESSAGE_TO_CLIENT = PACKAGE + ".message_to_client";
    public static final String CAYIR_MESSAGE_TO_SERVER = PACKAGE + ".cayir_message_to_server";
    public static final String CAYIR_MESSAGE_TO_CLIENT = PACKAGE + ".cayir_message_to_client";

    public static final String GCM_SENDER_ID_SIMPLE = "YOUR_GCM_SENDER_ID_SIMPLE";
    public static final String GCM_SENDER_ID_MELON_NEW = "YOUR_GCM_SENDER_ID_MELON_NEW";


}
