/*
 * Names the four SDK components; declaration order fixes ordinal() and values().
 */
package cn.jiguang.api;

/** The SDK components whose versions the login reports. */
public enum SdkType {
    JCORE, JANALYTICS, JSHARE, JPUSH
}
