/*
 * Contract for anything that can report its security checkup screen item type.
 */
package com.fenvedex.saaspass.model;

import com.fenvedex.saaspass.enums.SecurityCheckupScreenItemType;

public interface SecurityCheckupItemView {

    public SecurityCheckupScreenItemType getSecurityCheckupItemType();

  }
