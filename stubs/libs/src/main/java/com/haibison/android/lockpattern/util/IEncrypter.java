/*
 * Stand-in for com.haibison.android.lockpattern.util.IEncrypter of android-lockpattern 3.x (not
 * served by any registry). Written from the app's callers (EnterPinActivity): turns a pattern into
 * the stored form and back.
 */
package com.haibison.android.lockpattern.util;

import android.content.Context;

import com.haibison.android.lockpattern.widget.LockPatternView;

import java.util.List;

public interface IEncrypter {

    char[] encrypt(Context context, List<LockPatternView.Cell> pattern);

    List<LockPatternView.Cell> decrypt(Context context, char[] encryptedPattern);
}
