package com.ralnevan.android.social.common;

import com.ralnevan.android.Platform;
import com.ralnevan.android.jp.social.PeopleApi;
import com.ralnevan.android.social.PagingOption;
import com.ralnevan.android.social.User;

import java.util.ArrayList;

/**
 * OpenSocial People interface.
 *
 */
public class People {

    /**
     * Returns the current user.
     *
     * @param fields    Fields of data to retrieve, e.g. {THUMBNAIL_URL, PROFILE_URL, NAME}.
     * @param listener  Listener expected to receive results. See {@link People$OnGetUserComplete}.
     *
     */
    public static void getCurrentUser(User.Field[] fields, People$OnGetUserComplete listener) {
        // The public name getCurrentUser maps to PeopleApi.getMe. Outside Japan and Korea the
        // listener never receives a User or an error.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                PeopleApi.getMe(fields, listener);
            }
        } else {
            PeopleApi.getMe(fields, listener);
        }
    }

    /**
     * Returns a user's friends.
     *
     * @param userId        The userId of the user to fetch friends for.
     * @param fields        Fields of data to retrieve, e.g. {THUMBNAIL_URL, PROFILE_URL, NAME}.
     * @param pagingOption  For paging of the response.
     * @param listener      Listener expected to receive results. See {@link People$OnGetUsersComplete}.
     *
     */
    public static void getFriends(String userId, User.Field[] fields,
                                  PagingOption pagingOption, People$OnGetUsersComplete listener) {
        // The userId, the fields and the paging go through unchanged. Regions other than Japan and
        // Korea get no callback.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                PeopleApi.getFriends(userId, fields, pagingOption, listener);
            }
        } else {
            PeopleApi.getFriends(userId, fields, pagingOption, listener);
        }
    }

    /**
     * Returns friends of the given user who play the current game.
     *
     * @param userId        The userId of the user to fetch friends for.
     * @param fields        Fields of data to retrieve, e.g. {THUMBNAIL_URL, PROFILE_URL, NAME}.
     * @param pagingOption  For paging of the response.
     * @param listener      Listener expected to receive results. See {@link People$OnGetUsersComplete}.
     *
     */
    public static void getFriendsWithGame(String userId, User.Field[] fields,
                                          PagingOption pagingOption, People$OnGetUsersComplete listener) {
        // The public name getFriendsWithGame maps to PeopleApi.getFriendsWithApp. Outside Japan
        // and Korea nothing is requested and the listener stays silent.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                PeopleApi.getFriendsWithApp(userId, fields, pagingOption, listener);
            }
        } else {
            PeopleApi.getFriendsWithApp(userId, fields, pagingOption, listener);
        }
    }

    /**
     * Returns the User specified the userId parameter.
     *
     * @param userId    The userId of the user to fetch.
     * @param fields    Fields of data to retrieve, e.g. {THUMBNAIL_URL, PROFILE_URL, NAME}.
     * @param listener  Listener expected to receive results. See {@link People$OnGetUserComplete}.
     *
     */
    public static void getUser(String userId, User.Field[] fields, People$OnGetUserComplete listener) {
        // Outside the Japan and Korea regions the listener is never called.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                PeopleApi.getUser(userId, fields, listener);
            }
        } else {
            PeopleApi.getUser(userId, fields, listener);
        }
    }

    /**
     * Returns a list of Users specified the userIds parameter.
     *
     * @param userIds    An ArrayList of userIds of the users to fetch.
     * @param fields     Fields of user data to retrieve, e.g. {THUMBNAIL_URL, PROFILE_URL, NAME}.
     * @param listener   Listener expected to receive results. See {@link People$OnGetUsersComplete}.
     *
     */
    public static void getUsers(ArrayList userIds,
                                User.Field[] fields, People$OnGetUsersComplete listener) {
        // The userIds list goes through as is. Outside Japan and Korea no request is made and no
        // callback follows.
        if (!Platform.isJapanRegion()) {
            if (Platform.isKoreaRegion()) {
                PeopleApi.getUsers(userIds, fields, listener);
            }
        } else {
            PeopleApi.getUsers(userIds, fields, listener);
        }
    }

}
