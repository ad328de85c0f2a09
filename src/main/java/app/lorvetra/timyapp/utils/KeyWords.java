/*
 * Constants whose name() supplies preference file and key strings.
 */
package app.lorvetra.timyapp.utils;

public enum KeyWords {
    SHARED_PREFERENCES, TOKEN, COOKIE, FIREBASE_TOKEN, URL, MAIN_CAT, SUB_CAT, SUB_ID, IMAGE_LINK, NAME, BADGE_CART, JSON_CATEGORIES, SEARCH_HISTORY
}
