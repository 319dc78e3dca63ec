/*
 * Maps a Yahoo condition code to one drawable id with a switch. Several codes share each icon, and
 * every code from 0 to 47 falls in exactly one case.
 */
package com.obmevia.eltiempo.utils;

import com.obmevia.eltiempoencordoba.R;

public class Images {

    /**
     * Icon for a Yahoo condition code, one a kind of weather; codes outside 0-47 get ic_no_disponible.
     */
    public static int drawableIconCode(int code) {
        switch (code) {
            // Case labels must stay unique across the groups, because Java rejects a duplicate
            // label. To move a code, remove it from its old group.
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45:
                return R.drawable.ic_tormenta;
            case 5: case 6: case 7: case 13: case 14: case 15: case 16: case 18: case 25:
            case 41: case 42: case 43: case 46:
                return R.drawable.ic_nieve;
            case 8: case 9: case 10: case 11: case 12: case 17: case 35: case 40: case 47:
                return R.drawable.ic_lluvia;
            case 19: case 20: case 21: case 22:
                return R.drawable.ic_niebla;
            case 23: case 24:
                return R.drawable.ic_viento;
            case 26:
                return R.drawable.ic_nublado;
            case 27: case 28: case 29: case 30: case 44:
                return R.drawable.ic_parcial;
            case 31: case 32: case 33: case 34: case 36:
                return R.drawable.ic_despejado;
            default:
                return R.drawable.ic_no_disponible;
        }
    }
}
