/*
 * Numbers recovery delete outcomes from 0 to 6 and maps a value back to its constant.
 */
package com.fenvedex.saaspass.enums;

public enum RecoveryDeleteType {

    FALSE(0), NORMAL_DELETE(1), RECOVERY_DELETE_NO_RECOVERY_SET(2), RECOVERY_DELETE_NEW_RECOVERY_SET(3),
    REMOVE_RECOVERY(4), TURN_OFF_RECOVERY(5), ADD_RECOVERY(6);

    Integer value;

    RecoveryDeleteType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * The switch unboxes the argument, so null throws NullPointerException. 1 to 6 map to their
     * constants, and 0 or any other value, such as 7, gives FALSE.
     */
    public static RecoveryDeleteType getStatus(Integer value) {
        switch(value) {
            case 1: return NORMAL_DELETE;
            case 2: return RECOVERY_DELETE_NO_RECOVERY_SET;
            case 3: return RECOVERY_DELETE_NEW_RECOVERY_SET;
            case 4: return REMOVE_RECOVERY;
            case 5: return TURN_OFF_RECOVERY;
            case 6: return ADD_RECOVERY;
            case 0: return FALSE;
            default: return FALSE;
        }
    }



}
