package com.fenvedex.saaspass.enums;

public enum BLEListType {
    WHITE_LIST(1),
    BLACK_LIST(2),
    // Returned for any type id that is neither white nor black list.
    NOT_RECOGNIZED(0);

    private int typeID;

    BLEListType(int typeID) {
        this.typeID = typeID;
    }

    public int getTypeID() {
        return typeID;
    }

    /**
     * Each list type with a stored id needs its own case here, or it comes back as NOT_RECOGNIZED.
     */
    public static BLEListType getByTypeID(int typeID) {
        switch (typeID) {
            case 1:
                return WHITE_LIST;
            case 2:
                return BLACK_LIST;
        }

        return NOT_RECOGNIZED;
    }
}
