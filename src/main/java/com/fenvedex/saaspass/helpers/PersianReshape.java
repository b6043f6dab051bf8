/*
 * Swaps Arabic-script letters for presentation forms chosen by joining. For each letter found in
 * FORMS, reshape looks up the nearest letters on either side, skipping harakat, and picks a column
 * from whether each neighbour joins. Lam followed by an alef from LAM_ALEF becomes one ligature.
 * Characters not in the table, harakat included, are copied unchanged, and the output keeps the
 * input's order.
 */
package com.fenvedex.saaspass.helpers;

/**
 * Reshapes Arabic-script (Arabic and Persian) text for fonts that do not shape it themselves: each
 * letter is replaced by its isolated, final, initial or medial presentation form, depending on
 * whether it joins the letters around it, and lam + alef become one ligature. Text in other
 * scripts is returned unchanged. The logical order is kept.
 */
public final class PersianReshape {

    private PersianReshape() {
    }

    /**
     * Letter, isolated, final, initial, medial. Letters that join only to the right have no
     * initial and medial form (0).
     */
    private static final char[][] FORMS = {
            {0x0621, 0xFE80, 0, 0, 0},
            {0x0622, 0xFE81, 0xFE82, 0, 0},
            {0x0623, 0xFE83, 0xFE84, 0, 0},
            {0x0624, 0xFE85, 0xFE86, 0, 0},
            {0x0625, 0xFE87, 0xFE88, 0, 0},
            {0x0626, 0xFE89, 0xFE8A, 0xFE8B, 0xFE8C},
            {0x0627, 0xFE8D, 0xFE8E, 0, 0},
            {0x0628, 0xFE8F, 0xFE90, 0xFE91, 0xFE92},
            {0x0629, 0xFE93, 0xFE94, 0, 0},
            {0x062A, 0xFE95, 0xFE96, 0xFE97, 0xFE98},
            {0x062B, 0xFE99, 0xFE9A, 0xFE9B, 0xFE9C},
            {0x062C, 0xFE9D, 0xFE9E, 0xFE9F, 0xFEA0},
            {0x062D, 0xFEA1, 0xFEA2, 0xFEA3, 0xFEA4},
            {0x062E, 0xFEA5, 0xFEA6, 0xFEA7, 0xFEA8},
            {0x062F, 0xFEA9, 0xFEAA, 0, 0},
            {0x0630, 0xFEAB, 0xFEAC, 0, 0},
            {0x0631, 0xFEAD, 0xFEAE, 0, 0},
            {0x0632, 0xFEAF, 0xFEB0, 0, 0},
            {0x0633, 0xFEB1, 0xFEB2, 0xFEB3, 0xFEB4},
            {0x0634, 0xFEB5, 0xFEB6, 0xFEB7, 0xFEB8},
            {0x0635, 0xFEB9, 0xFEBA, 0xFEBB, 0xFEBC},
            {0x0636, 0xFEBD, 0xFEBE, 0xFEBF, 0xFEC0},
            {0x0637, 0xFEC1, 0xFEC2, 0xFEC3, 0xFEC4},
            {0x0638, 0xFEC5, 0xFEC6, 0xFEC7, 0xFEC8},
            {0x0639, 0xFEC9, 0xFECA, 0xFECB, 0xFECC},
            {0x063A, 0xFECD, 0xFECE, 0xFECF, 0xFED0},
            {0x0640, 0x0640, 0x0640, 0x0640, 0x0640},
            {0x0641, 0xFED1, 0xFED2, 0xFED3, 0xFED4},
            {0x0642, 0xFED5, 0xFED6, 0xFED7, 0xFED8},
            {0x0643, 0xFED9, 0xFEDA, 0xFEDB, 0xFEDC},
            {0x0644, 0xFEDD, 0xFEDE, 0xFEDF, 0xFEE0},
            {0x0645, 0xFEE1, 0xFEE2, 0xFEE3, 0xFEE4},
            {0x0646, 0xFEE5, 0xFEE6, 0xFEE7, 0xFEE8},
            {0x0647, 0xFEE9, 0xFEEA, 0xFEEB, 0xFEEC},
            {0x0648, 0xFEED, 0xFEEE, 0, 0},
            {0x0649, 0xFEEF, 0xFEF0, 0, 0},
            {0x064A, 0xFEF1, 0xFEF2, 0xFEF3, 0xFEF4},
            {0x067E, 0xFB56, 0xFB57, 0xFB58, 0xFB59},
            {0x0686, 0xFB7A, 0xFB7B, 0xFB7C, 0xFB7D},
            {0x0698, 0xFB8A, 0xFB8B, 0, 0},
            {0x06A9, 0xFB8E, 0xFB8F, 0xFB90, 0xFB91},
            {0x06AF, 0xFB92, 0xFB93, 0xFB94, 0xFB95},
            {0x06CC, 0xFBFC, 0xFBFD, 0xFBFE, 0xFBFF},
    };

    /**
     * Alef variant, lam-alef isolated, lam-alef final.
     */
    private static final char[][] LAM_ALEF = {
            {0x0622, 0xFEF5, 0xFEF6},
            {0x0623, 0xFEF7, 0xFEF8},
            {0x0625, 0xFEF9, 0xFEFA},
            {0x0627, 0xFEFB, 0xFEFC},
    };

    private static final char LAM = 0x0644;

    public static CharSequence reshape(String text) {
        if (text == null) {
            return null;
        }
        // Output is never longer than the input, because the lam-alef step writes one ligature for
        // two letters.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // null means the character is not a shapeable letter, and it is copied as is.
            char[] forms = forms(c);
            if (forms == null) {
                out.append(c);
                continue;
            }
            int prev = neighbour(text, i, -1);
            int next = neighbour(text, i, 1);
            char[] prevForms = prev < 0 ? null : forms(text.charAt(prev));
            // The previous letter connects to this one only if it has an initial form. After a
            // letter with zeros in columns 3 and 4, the next letter starts a new joined group.
            boolean joinsBefore = prevForms != null && prevForms[3] != 0;

            // Harakat between lam and alef are skipped by neighbour, so a lam, a haraka and then
            // an alef still become a ligature.
            if (c == LAM && next >= 0) {
                char[] ligature = lamAlef(text.charAt(next));
                if (ligature != null) {
                    // The ligature has only isolated and final forms, since alef never joins the
                    // letter after it; only the join before the lam decides which one is used.
                    out.append(joinsBefore ? ligature[2] : ligature[1]);
                    // The harakat between lam and alef stay, the alef is taken into the ligature.
                    out.append(text, i + 1, next);
                    // Moves to the alef, and the loop's i++ then steps past it. The letter after
                    // the alef sees the alef as its previous letter, and because the alef has no
                    // initial form it starts unjoined.
                    i = next;
                    continue;
                }
            }

            char[] nextForms = next < 0 ? null : forms(text.charAt(next));
            // This letter must be able to join forward, and the next letter must accept a join
            // from before.
            boolean joinsAfter = forms[3] != 0 && nextForms != null && nextForms[2] != 0;
            // Example with three letters that all have four forms: the first gets initial (column
            // 3), the middle one medial (column 4) and the last one final (column 2). A letter
            // with no final form that follows a joining letter falls through to isolated.
            if (joinsBefore && joinsAfter) {
                out.append(forms[4]);
            } else if (joinsBefore && forms[2] != 0) {
                out.append(forms[2]);
            } else if (joinsAfter) {
                out.append(forms[3]);
            } else {
                out.append(forms[1]);
            }
        }
        return out.toString();
    }

    private static char[] forms(char c) {
        for (char[] row : FORMS) {
            if (row[0] == c) {
                return row;
            }
        }
        return null;
    }

    private static char[] lamAlef(char c) {
        for (char[] row : LAM_ALEF) {
            if (row[0] == c) {
                return row;
            }
        }
        return null;
    }

    /**
     * Index of the nearest letter before (step -1) or after (step 1), skipping the harakat, which
     * do not break joining; -1 at the end of the text.
     */
    private static int neighbour(String text, int index, int step) {
        // The loop stops at either end of the text, so -1 also comes back when only harakat lie
        // between the index and that end.
        for (int j = index + step; j >= 0 && j < text.length(); j += step) {
            if (!isHaraka(text.charAt(j))) {
                return j;
            }
        }
        return -1;
    }

    /**
     * These marks are not in FORMS, so reshape copies them unchanged; neighbour skips them, so
     * they do not break joining.
     */
    private static boolean isHaraka(char c) {
        return (c >= 0x0610 && c <= 0x061A) || (c >= 0x064B && c <= 0x065F) || c == 0x0670
                || (c >= 0x06D6 && c <= 0x06ED);
    }
}
