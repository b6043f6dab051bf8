/*
 * Names the kind of change a revision records. Each constant carries a lower-case string, which
 * getAction returns and fromString maps back.
 */
package com.fenvedex.saaspass.enums;

public enum RevisionAction {
    CREATE("create"),
    UPDATE("update"),
    DELETE("delete"),
    NOT_DEFINED("not_defined");

    String action;

    private RevisionAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    /**
     * Exact, case-sensitive match. "Update" and "not_defined" both fall through to NOT_DEFINED,
     * and a null argument throws NullPointerException.
     */
    public static RevisionAction fromString(String action) {
        if (action.equals("create"))
            return CREATE;
        else if (action.equals("update"))
            return UPDATE;
        else if (action.equals("delete"))
            return DELETE;

        return NOT_DEFINED;
    }
}
