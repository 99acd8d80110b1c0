/*
 * Stores the currently applied coupon as static fields, so one coupon is visible app-wide; the
 * constructor and the setters write the same shared values.
 */
package com.bradarix.passenger.data;

public class CouponCodeData {

    private static String couponCode = "";
    private static String couponId = "";
    private static String couponMessage = "";
    private static boolean hasCouponApplied = false;

    /**
     * Building an instance overwrites the shared coupon; the object itself holds no state of its
     * own.
     */
    public CouponCodeData(String couponCode, String couponId, String couponMessage, boolean hasCouponApplied) {
        setCouponCode(couponCode);
        setCouponId(couponId);
        setCouponMessage(couponMessage);
        setHasCouponApplied(hasCouponApplied);
    }

    /**
     * Returns all four fields to their initial values: empty strings and the applied flag false.
     */
    public static void clearCoupon() {
        setCouponCode("");
        setCouponId("");
        setCouponMessage("");
        setHasCouponApplied(false);
    }

    public static String getCouponCode() {
        return couponCode;
    }

    /**
     * No check is made on the value, so null can be stored and later returned by getCouponCode.
     */
    public static void setCouponCode(String couponCode) {
        CouponCodeData.couponCode = couponCode;
    }

    public static String getCouponId() {
        return couponId;
    }

    public static void setCouponId(String couponId) {
        CouponCodeData.couponId = couponId;
    }

    public static String getCouponMessage() {
        return couponMessage;
    }

    public static void setCouponMessage(String couponMessage) {
        CouponCodeData.couponMessage = couponMessage;
    }

    public static boolean isHasCouponApplied() {
        return hasCouponApplied;
    }

    public static void setHasCouponApplied(boolean hasCouponApplied) {
        CouponCodeData.hasCouponApplied = hasCouponApplied;
    }
}
