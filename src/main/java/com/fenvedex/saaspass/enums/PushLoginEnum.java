/*
 * Maps platform names to a flag saying whether push login is offered: only ANDROID and iOS carry
 * true. ifPushLoginSupport matches a name exactly, case included, and returns false for any name
 * it does not know.
 */
package com.fenvedex.saaspass.enums;

public enum PushLoginEnum {
    ANDROID(true),
    iOS(true),
    FireOS(false),
    BlackBerry10(false),
    UNKNOWN(false);


    private final Boolean value;

    PushLoginEnum(Boolean value){
        this.value=value;
    }

    public Boolean getValue() {
        return value;
    }

    public static Boolean ifPushLoginSupport(String os) {
        if(os.equals(ANDROID.name()))
        {return ANDROID.getValue();}
        else if(os.equals(iOS.name()))
        {return iOS.getValue();}
        else if(os.equals(FireOS.name()))
        {return FireOS.getValue();}
        else if(os.equals(BlackBerry10.name()))
        {return BlackBerry10.getValue();}
        else if(os.equals(UNKNOWN.name()))
        {return UNKNOWN.getValue();}
        else
        {return false;}
    }

    /**
     * Renders the flag, not the constant name, so it gives "true" or "false".
     */
    @Override
    public String toString(){
        return String.valueOf(value);
    }
}
