/*
 * Names the ROM by reading vendor system properties in table order and returning the first
 * non-empty one after its label, else Build.DISPLAY. Order matters when a device sets several of
 * these properties.
 */
package com.netease.rum.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * ROM名称: the ROM family with its version, else Build.DISPLAY.
 */
public class RomNameUtil {
	private static final String[][] ROMS = {
			{"ro.miui.ui.version.name", "MIUI"},
			{"ro.build.version.emui", "EMUI"},
			{"ro.build.version.magic", "MagicOS"},
			{"ro.build.version.opporom", "ColorOS"},
			{"ro.vivo.os.version", "Funtouch"},
			{"ro.smartisan.version", "Smartisan"},
			{"ro.rom.version", "H2OS"},
			{"ro.build.display.id.flyme", "Flyme"}};

	public static String getRomName() {
		for (String[] rom : ROMS) {
			String version = Util.getSystemProperty(rom[0]);
			// isEmpty is true for null as well as for "", and getSystemProperty returns "" on any
			// failure.
			if (!TextUtils.isEmpty(version)) {
				return rom[1] + " " + version;
			}
		}
		return Build.DISPLAY;
	}
}
