/*
 * Plain data classes holding one SSO script: the start page and an ordered list of steps, each
 * with a type name and a data object. The classes have no logic, and any field missing from the
 * JSON is left null.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import java.util.List;

/**
 * Gson model of a service's SSO script: the page to open and the steps to run on it,
 * {"url":..., "instructions":[{"type":..., "data":{"url":..., "code":..., "time":...}}]}.
 * type is an AuthenticatorInstructionsType name; which data fields a step uses depends on it.
 */
public class ModelInstruction {

    private String url;
    /**
     * Steps keep the order they have in the JSON array.
     */
    private List<Instructions> instructions;

    public String getUrl() {
        return url;
    }

    public List<Instructions> getInstructions() {
        return instructions;
    }

    public static class Instructions {

        /**
         * Kept as a string, so a name that matches no AuthenticatorInstructionsType value still
         * parses.
         */
        private String type;
        /**
         * Public, unlike the other fields, so callers read it directly; it is null when the step
         * has no data.
         */
        public Data data;

        public String getType() {
            return type;
        }
    }

    public static class Data {

        private String url;
        private String code;
        private String time;

        public String getUrl() {
            return url;
        }

        public String getCode() {
            return code;
        }

        public String getTime() {
            return time;
        }
    }
}
