package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's API (com.siemens.mp.game.Light): the phone's backlight.
 * MicroEmulator has no backlight to switch, so this does nothing.
 */
public class Light
{
	public static void setLightOn()
	{
	}
}
