/*
 * Pairs each server error number with a short message. getById turns a numeric code back into its
 * constant and falls back to UNKNOWN, whose code is 0, for null or any unlisted number.
 */
package com.fenvedex.saaspass.enums;

public enum ResponseCodes {
    ERR_101501("Invalid otp", 101501),
    ERR_101502("Device not valid", 101502),
    ERR_101503("Recovery process not valid", 101503),
    ERR_101504("Incorrect recovery action",101504),
    ERR_200015("Action not authorized", 200015),
    UNKNOWN("UNKNOWN", 0);

    String msg;
    Integer id;

    ResponseCodes (String msg, Integer code ) {
        this.msg = msg;
        this.id = code;
    }


    public int getId() {
        return id;
    }

    public void setId(int code) {
        this.id = code;
    }

    /**
     * Uses equals rather than ==, so boxed codes outside the small Integer cache still match. For
     * example, getById(200015) returns ERR_200015 and getById(101505) returns UNKNOWN.
     */
    public static ResponseCodes getById(Integer id) {
        if(id !=null){
            if (id.equals(ERR_101501.id)) return ERR_101501;
            if (id.equals(ERR_101502.id)) return ERR_101502;
            if (id.equals(ERR_101503.id)) return ERR_101503;
            if (id.equals(ERR_101504.id)) return ERR_101504;
            if (id.equals(ERR_200015.id)) return ERR_200015;
        }
        return UNKNOWN;
    }


}
