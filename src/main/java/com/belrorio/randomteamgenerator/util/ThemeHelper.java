package com.belrorio.randomteamgenerator.util;

import android.content.Context;

/**
 * Picks the colours of groups, teams and controls
 */
public class ThemeHelper {

    /** The colours a group can take; teams take them in turn */
    public static final String[] COLORS = {Constants.STYLE_DEFAULT, "blue", "green", "amber",
            "purple", "teal", "orange", "brown"};

    /**
     * Return the group's colour for a player without a team (-1), else the colour of the team
     */
    public static String getColorResourceIdentifier(long teamId, String groupColor) {
        if (teamId == -1L) return groupColor;
        return COLORS[(int) (teamId % COLORS.length)];
    }

    /**
     * Return the drawable named colour_style, e.g. red_500_square_drawable, or 0 when absent
     */
    public static int getControlBackgroundResource(String colour, String style, Context context) {
        return context.getResources().getIdentifier(colour + "_" + style, "drawable",
                context.getPackageName());
    }
}
