/*
 * Holds the relative endpoint paths of the API server as string constants, grouped by area:
 * authorization, sync, photos, profile, messages, search, actions and settings. Each path has no
 * leading slash and ends in "/?", so a caller can put it after a base URL ending in '/' and append
 * query parameters straight after it.
 */
package com.caldalin.caldalin.tags;

public class API {

    //-------------------------------------------------------------------------
    //  API SERVER
    //-------------------------------------------------------------------------
        /*---------------------  AUTHORIZE   ------------------------*/
        public static final String AUTHORIZE_VK = "api/authorizeVK/?";

        public static final String LOGOUT = "api/logout/?";

        /*---------------------  SYNCHRONIZE   ------------------------*/
        public static final String SYNC_PROFILE_VK = "api/syncProfileVK/?";
        public static final String SYNC_FRIENDS_VK = "api/syncFriendsVK/?";
        public static final String SYNC_GROUPS_VK = "api/syncGroupsVK/?";

        /*---------------------  PHOTOS   ------------------------*/

        public static final String SET_PHOTOS_VK = "api/setPhotosVK/?";
        /**
         * The path has no VK suffix, unlike the constant's name and the other photo paths.
         */
        public static final String REMOVE_PHOTO_VK = "api/removePhoto/?";
        public static final String GET_PHOTOS_VK = "api/getPhotosVK/?";


        /*---------------------  PROFILE   ------------------------*/
        public static final String REMOVE_PROFILE = "api/removeProfile/?";
        /**
         * GET_PROFILE maps to getUserProfile, not getProfile; the string, not the name, is what
         * the server sees.
         */
        public static final String GET_PROFILE = "api/getUserProfile/?";
        public static final String SET_ABOUT = "api/setAbout/?";
        public static final String UPDATE_PROFILE = "api/updateProfile/?";

        /*---------------------  MESSAGES   ------------------------*/
        public static final String GET_MESSAGES_WITH_USER = "api/getMessagesWithUser/?";
        public static final String SEND_MESSAGE_TO_USER = "api/sendMessageToUser/?";
        public static final String GET_MY_MESSAGES = "api/getMyMessages/?";

        /*---------------------  SEARCH   ------------------------*/
        public static final String SEARCH_AROUND = "api/searchAround/?";


        /*---------------------  ACTIONS   ------------------------*/
        public static final String BLOCK_USER = "api/blockUser/?";
        public static final String LIKE = "api/like/?";
        /**
         * The path casing differs from the constant name (checkIn); always send the string as
         * written.
         */
        public static final String CHECKIN = "api/checkIn/?";
        public static final String ABUSE = "api/abuse/?";

        /*---------------------  SETTINGS   ------------------------*/
        public static final String GET_MY_SETTINGS = "api/getMySettings/?";
        /**
         * The write counterpart of GET_MY_SETTINGS, pointing at setMySettings.
         */
        public static final String SET_SETTINGS = "api/setMySettings/?";



}
