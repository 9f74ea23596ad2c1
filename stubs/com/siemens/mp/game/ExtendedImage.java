package com.siemens.mp.game;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Siemens phone's API (com.siemens.mp.game.ExtendedImage): wraps an image and
 * copies it straight onto the phone's screen, without the canvas' paint. Here the screen is
 * MicroEmulator's display image, found in its window; without a window nothing is drawn.
 */
public class ExtendedImage
{
	// MicroEmulator's default phone shows its status line above the canvas.
	private static final int CANVAS_TOP = 22;

	private static Component display;

	private final Image image;

	public ExtendedImage(Image image)
	{
		this.image = image;
	}

	public void blitToScreen(int x, int y)
	{
		if (display == null)
		{
			Frame[] frames = Frame.getFrames();
			for (int i = 0; i < frames.length && display == null; i++)
			{
				display = findDisplay(frames[i]);
			}
			if (display == null)
			{
				return;
			}
		}
		try
		{
			// The component's class comes from MicroEmulator's own loader, so it is reached by name.
			Image screen = (Image) display.getClass().getMethod("getDisplayImage", new Class[0]).invoke(display, new Object[0]);
			screen.getGraphics().drawImage(image, x, y + CANVAS_TOP, Graphics.TOP | Graphics.LEFT);
			display.repaint();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static Component findDisplay(Component component)
	{
		if (component.getClass().getName().endsWith("SwingDisplayComponent"))
		{
			return component;
		}
		if (component instanceof Container)
		{
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++)
			{
				Component found = findDisplay(children[i]);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
