import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

public final class EffectPlayer
{
	// BubbleScene.drawFade shows the loading bar full at this loadProgress.
	static final int fullProgress = 53;
	
	// Each row is a strip id and the width and height of its frames. The strip image "/strip<id>.png"
	// holds the frames side by side, and a second row of mirrored frames for the strips that face
	// left and right.
	private static final short[][] stripTable = {
		{ 0, 36, 18 }, { 1, 18, 36 }, { 2, 18, 6 }, { 3, 30, 32 }, { 8, 18, 14 }, { 24, 13, 13 },
		{ 27, 10, 16 }, { 31, 9, 10 }, { 32, 8, 9 }, { 33, 7, 9 }, { 34, 11, 16 }, { 35, 9, 9 },
		{ 36, 5, 5 }, { 37, 5, 5 }
	};
	
	// Each row is the first frame index, the number of frames and the strip that holds them, from
	// its frame 0 on: scenery (0-5, 11, 12), enemies (16-23) and people (24-27) as Sprite and
	// harry.scr set them, the digits and minus (173-184) and the object (185).
	private static final short[][] frameTable = {
		{ 0, 1, 0 }, { 1, 5, 1 }, { 11, 1, 2 }, { 12, 1, 3 }, { 16, 8, 8 }, { 24, 4, 27 },
		{ 173, 12, 33 }, { 185, 1, 34 }
	};
	
	// The notes (MIDI numbers) of each sound effect, one note a tick: 0 title, 1 shot, 2 empty gun,
	// 3 reload, 4 carrier hit, 5 enemy hit, 6 swoop, 7 splat, 8 level start and game over, 9 capture.
	private static final byte[][] effects = {
		{ 72, 76, 79, 84 }, { 90, 80 }, { 40 }, { 60, 64 }, { 70, 65, 60 }, { 84, 72 },
		{ 84, 81, 78, 75, 72 }, { 45, 43 }, { 60, 64, 67, 72, 67, 72 }, { 72, 67, 64, 60 }
	};
	
	private static Image[] strips;
	static int effect = -1;
	private static int note;
	
	public static void start()
	{
		// Strip ids run up to 37.
		strips = new Image[38];
		
		for (int i = 0; i < stripTable.length; i++)
		{
			try
			{
				strips[stripTable[i][0]] = Image.createImage("/strip" + stripTable[i][0] + ".png");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			BubbleScene.loadProgress += (fullProgress - BubbleScene.loadProgress) / (stripTable.length - i);
		}
	}
	
	public static void reset()
	{
		stop();
		strips = null;
		System.gc();
	}
	
	public static void drawEffect(Graphics graphics, int x, int y, int frame, int flip, int stripId)
	{
		short[] strip = findStrip(stripId);
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		
		// The frame is cut out of the strip by the clip, which is then put back as it was.
		graphics.clipRect(x, y, strip[1], strip[2]);
		graphics.drawImage(strips[stripId], x - frame * strip[1], y - flip * strip[2], Graphics.TOP | Graphics.LEFT);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	private static short[] findStrip(int stripId)
	{
		int i = 0;
		
		while (stripTable[i][0] != stripId)
		{
			i++;
		}
		return stripTable[i];
	}
	
	private static short[] findFrame(int index)
	{
		int i = 0;
		
		while (index < frameTable[i][0] || index >= frameTable[i][0] + frameTable[i][1])
		{
			i++;
		}
		return frameTable[i];
	}
	
	public static int getFrameId(int index)
	{
		return findFrame(index)[2];
	}
	
	public static int getFrameSet(int index)
	{
		return index - findFrame(index)[0];
	}
	
	public static short getFrameWidth(int index)
	{
		return findStrip(getFrameId(index))[1];
	}
	
	public static short getFrameHeight(int index)
	{
		return findStrip(getFrameId(index))[2];
	}
	
	public static int glyphWidth(int index)
	{
		return getFrameWidth(index);
	}
	
	public static void play(int n)
	{
		if (MenuScreen.soundOn == 1)
		{
			effect = n;
			note = 0;
		}
	}
	
	// Plays the title sound, to be heard once sound is switched on.
	public static void play()
	{
		play(0);
	}
	
	public static void update()
	{
		if (effect == -1)
		{
			return;
		}
		
		try
		{
			Manager.playTone(effects[effect][note], 80, 60);
		}
		catch (Exception e)
		{
			// A phone without audio plays no sound and goes on.
		}
		
		if (++note == effects[effect].length)
		{
			effect = -1;
		}
	}
	
	public static void stop()
	{
		effect = -1;
	}
}
