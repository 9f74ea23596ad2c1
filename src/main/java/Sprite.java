/*
 * Models the game's moving objects and keeps them in a static doubly linked list ordered by depth.
 * Positions are fixed point with 8 fraction bits. Each update eases velocity toward a target,
 * moves the sprite or follows its parent, ends sprites that leave the area, runs the BubbleScene
 * script and projects the sprite to the 88x56 view with depth-scaled scrolling. Rendering walks
 * head to tail, so larger depths draw later, on top. Hit tests walk tail to head, testing the last
 * drawn first. Bitmask flags set per type choose motion, display and what a hit does.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite
{
	private int frameId;
	private int frameSet;
	
	public int screenX;
	public int screenY;
	/**
	 * World position with 8 fraction bits: 256 is one pixel.
	 */
	public int worldX;
	public int worldY;
	public int depth;
	public int initialDepth;
	/**
	 * Scroll multiplier derived from depth in resetState.
	 */
	public int scaleFactor;
	public int velocityX;
	public int velocityY;
	public int targetVelocityX;
	public int targetVelocityY;
	/**
	 * Subtracted from the projected screen position; hitTest adds them back onto the hit box.
	 */
	public short offsetX;
	public short offsetY;
	/**
	 * Hit box edges for hitTest, relative to screenX + offsetX and screenY + offsetY.
	 */
	public short hitLeft;
	public short hitRight;
	public short hitTop;
	public short hitBottom;
	public short altHitLeft;
	public short altHitRight;
	public short altHitTop;
	public short altHitBottom;
	/**
	 * Bits as used here: 1 negates X velocity and goes to drawEffect, 16 is set on a hit, 32 marks
	 * a number sprite kept at the tail without depth shift, 128 freezes motion, 256 follows the
	 * parent, 512 resets to type defaults instead of dying, 2048 starts inactive.
	 */
	protected short flags;
	public byte hitCount;
	public byte flashTimer;
	public short width;
	public short height;
	public int frameIndex;
	public boolean visible;
	public boolean active;
	public boolean dead;
	public boolean onScreen;
	public boolean flashing;
	public byte stateOffset;
	/**
	 * Script state run by BubbleScene.runScript; -1 means no script.
	 */
	public byte spriteState;
	public byte statePos;
	public byte timer;
	/**
	 * Saved by hitTest before it switches to hitState, so the interrupted state, position and
	 * timer are kept.
	 */
	public byte previousState;
	public byte previousPos;
	public byte previousTimer;
	public byte points;
	public byte hitState;
	public byte altBoxState;
	public Sprite prev;
	public Sprite next;
	public Sprite parent;
	public int type;
	/**
	 * Set by addToList; nextId is never reset by resetStatics, so ids do not repeat across resets.
	 */
	public int id;
	/**
	 * Splat drawn over the sprite: x offset from the sprite, absolute y, and frames left to show
	 * it; -1 means no position set.
	 */
	private int splatOffsetX;
	private int splatY;
	private int splatCountdown;
	private int splatTimer;
	private int hitsToKill;
	private int hitsTaken;
	private int flashTime;
	private int splatSeed;
	public static Sprite current;
	public static int minDepth;
	private static long timeAccumulator;
	private static short hitStateFlag;
	public static int spriteCount;
	private static int nextId;
	public static Sprite head;
	public static Sprite tail;
	public static int pendingX;
	public static int pendingY;
	private static int drawHeight;
	private static int drawX;
	private static int drawY;
	private static int lastDrawY;
	public static final int[] laneTable = new int[] { 133631, 75169, 68905 };
	/**
	 * Spawn defaults per type: frame, script state, x, y, depth, flags. A frame of -1 becomes
	 * frame 0 in setFrame.
	 */
	private static final int[][] spriteTable = new int[][] { 
	{ 0, -1, 0, 0, 68904, 128 }, 
	{ 1, -1, 0, 0, 68904, 128 }, 
	{ 2, -1, 0, 0, 68904, 128 }, 
	{ 3, -1, 0, 0, 68904, 128 }, 
	{ 4, -1, 0, 0, 68904, 128 }, 
	{ 5, -1, 0, 0, 68904, 128 }, 
	{ 11, -1, 0, 0, 68904, 128 }, 
	{ 12, -1, 0, 0, 75168, 128 },
	{ -1, 3, 0, 0, 133631, 520 }, 
	{ -1, 3, 521, 3, 133631, 521 }, 
	{ -1, 13, 20, 40, 133631, 512 }, 
	{ -1, 13, 526, 40, 133631, 513 }, 
	{ 185, -1, 0, 40, 133631, 512 }
	};
	
	public Sprite(int frame, int state, int x, int y, int depth, int flags, int type)
	{
		this.type = type;

		int baseX;
		// Types 10 and 11 ignore x and start at a random x from MenuScreen.randomInt(0, 522).
		if (this.type >= 10 && this.type <= 11)
		{
			baseX = MenuScreen.randomInt(0, 522);
		}
		else
		{
			baseX = x;
		}

		// The minus binds tighter than the shift, so this is (baseX - depth / 512) pixels in fixed
		// point. Example: x 0, depth 68904 gives (0 - 134) << 8 = -34304. Flag 32 skips the depth
		// shift.
		if ((flags & 32) == 0)
		{
			this.worldX = baseX - (depth >> 9) << 8;
		}
		else
		{
			this.worldX = baseX << 8;
		}

		this.worldY = y << 8;
		this.depth = depth;
		this.initialDepth = this.depth;
		setFrame(frame);
		// Masking then casting keeps -1 as -1, because 255 as a byte is -1.
		this.spriteState = (byte) (state & 255);
		this.flags = (short) (flags & '\uffff');
		// Must run after depth is set, since scaleFactor comes from it; it forces active true,
		// which flag 2048 then undoes.
		resetState();
		if ((flags & 2048) != 0)
			this.active = false;
	}
	
	private void resetState()
	{
		// Example: depth 68904 gives 46376 / 434 = 106; depth 133631 gives 255.
		this.scaleFactor = (depth - 22528) / 434; 
		this.offsetX = 0;      
		this.offsetY = 0;      
		this.dead = false;    
		this.stateOffset = 0;  
		this.statePos = 0;
		this.timer = 0;      
		this.active = true;   
		this.visible = true;   
		this.points = 0;  
		this.flashing = false; 
		this.hitCount = 0;    
		this.flashTimer = 0;   
		this.targetVelocityY = 0; 
		this.targetVelocityX = 0; 
		this.velocityX = 0;   
		this.velocityY = 0;   
		this.splatOffsetX = -1;
		this.splatY = -1;    
		this.splatCountdown = 0;     
		this.splatTimer = 0;  
		this.parent = null;    
	}
	
	private void useTypeDefaults()
	{
	    // Back to the table spawn point with the same x formula as the constructor, but without
	    // the random x of types 10 and 11.
	    this.worldX = spriteTable[this.type][2] - (spriteTable[this.type][4] >> 9) << 8;
	    this.worldY = spriteTable[this.type][3] << 8;
	    this.depth = spriteTable[this.type][4];
	    this.setFrame(spriteTable[this.type][0]);
	    this.spriteState = (byte)(spriteTable[this.type][1] & 255);  // Mask again
	    this.flags = (short)(spriteTable[this.type][5] & 65535);     // Mask to short
	    this.resetState();
	}
	
	/**
	 * Empties the list head and tail without unlinking nodes; nextId is left alone.
	 */
	public static void resetStatics()
	{
		hitStateFlag = 0;
		timeAccumulator = 0;
		spriteCount = 0;
		head = null;
		tail = null;
		pendingX = 0;
		pendingY = 0;
	}
	
	public void addSplat(int offset, int y, int countdown)
	{
		System.out.println("Add splat ");
		this.splatOffsetX = offset;
		this.splatY = y;
		this.splatCountdown = countdown;
		this.splatTimer = 4;
	}
	
	/**
	 * With flag 1 set the sign is reversed, so callers pass speeds relative to the sprite's own
	 * facing.
	 */
	public void setTargetVelocityX(int velocity)
	{
		if ((flags & 1) == 1)
		{
			targetVelocityX = -velocity;
		}
		else
		{
			targetVelocityX = velocity;
		}
	}
	
	public void setVelocityX(int velocity)
	{
		if ((flags & 1) == 1)
		{
			velocityX = -velocity;
		}
		else
		{
			velocityX = velocity;
		}
	}
	
	/**
	 * Caches size and the EffectPlayer frame ids that render passes to drawEffect.
	 */
	public void setFrame(int index)
	{
		if (index == -1)
		{
			index = 0;
		}
		
		this.width = EffectPlayer.getFrameWidth(index);
		this.height = EffectPlayer.getFrameHeight(index);
		this.frameId = EffectPlayer.getFrameId(index);
		this.frameSet = EffectPlayer.getFrameSet(index);
		this.frameIndex = index;
	}
	
	public void update()
	{
		if ((flags & 128) == 0)
		{
			if ((flags & 256) == 0)
			{				
				// X eases by 64 (a quarter pixel) per update and Y by 128, never overshooting.
				// Example: velocityX 200 toward 0 goes 136, 72, 8, 0.
				if (velocityX > targetVelocityX)
				{
					velocityX -= 64;
					if (velocityX < targetVelocityX)
					{
						velocityX = targetVelocityX;
					}
				}
				else if (velocityX < targetVelocityX)
				{
					velocityX += 64;
					if (velocityX > targetVelocityX)
					{
						velocityX = targetVelocityX;
					}
				}
				
				if (velocityY > targetVelocityY)
				{
					velocityY -= 128;
					if (velocityY < targetVelocityY)
					{
						velocityY = targetVelocityY;
					}
				}
				else if (velocityY < targetVelocityY)
				{
					velocityY += 128;
					if (velocityY > targetVelocityY)
					{
						velocityY = targetVelocityY;
					}
				}
				
				worldX += velocityX;
				worldY += velocityY;
			}
			else
			{									
				// Follow the parent sprite at a fixed offset
				int dx = width >> 2 << 8;
				// Placed a quarter of its own width right and half its height down from the
				// parent, at the parent's depth; parent must be set while flag 256 is on.
				int dy = height >> 1 << 8;
				worldX = parent.worldX + dx;
				worldY = parent.worldY + dy;
				depth = parent.depth;
			}
			
			// Exit tests: below 96 px (24576) moving down, fully above 0 moving up, or past a side
			// bound of 50 px (12800) plus half the depth, in world units, moving outward.
			if (worldY > 24576 && velocityY > 0 || worldY + (height << 8) < 0 && velocityY < 0)
			{
				// Only types below 12 end. A type 8 or 9 with a parent also kills the parent, and
				// BubbleScene.onCapture runs when that parent is below type 12.
				if (type < 12)
				{
					if ((type == 8 || type == 9) && parent != null)
					{
						if (parent.type < 12)
						{
							BubbleScene.onCapture();
						}
						parent.dead = true;
						onHit();
					}
					else
					{
						onHit();
					}
				}	
				BubbleScene.releaseReady = true;
			}			
			else if (velocityX < 0 && worldX + 12800 < -(depth >> 1))
			{
				if (type < 12)
				{
					if ((type == 8 || type == 9) && parent != null)
					{
						if (parent.type < 12)
						{
							BubbleScene.onCapture();
						}
						parent.dead = true;
						onHit();
					}
					else
					{
						onHit();
					}
				}	
				BubbleScene.releaseReady = true;
			}
			
			else if (velocityX > 0 && worldX - 12800 > depth >> 1)
			{
				if (type < 12)
				{
					if ((type == 8 || type == 9) && parent != null)
					{
						if (parent.type < 12)
						{
							BubbleScene.onCapture();
						}
						parent.dead = true;	
						onHit();
					}
					else
					{
						onHit();
					}
				}
				BubbleScene.releaseReady = true;
			}
		}
		
		if (spriteState != -1)
		{
			BubbleScene.runScript(this);
		}
		
		// The scroll moves a sprite by scaleFactor * scrollX / 65536 px, so larger depths shift
		// more; 44 is half the 88 px view.
		screenX = (worldX >> 8) - (scaleFactor * BubbleScene.scrollX >> 16) + 44 - offsetX;
		screenY = (worldY >> 8) - offsetY - (BubbleScene.panOffset >> 8);
				
		// Visibility is judged against the 88x56 small view.
		if (screenX > 88 || screenY > 56 || screenX + width < 0 || screenY + height < 0)
		{
			onScreen = false;
			BubbleScene.releaseReady = true;
		}
		else
		{
			onScreen = true;
			BubbleScene.releaseReady = true;
		}
	}
	
	public void onHit()
	{
		// Without flag 512 the sprite is marked for removal by updateAll; with it, the sprite
		// respawns from its table defaults.
		if ((flags & 512) == 0)
		{
			dead = true;
		}
		else
		{
			useTypeDefaults();
		}
	}	
		
	/**
	 * Example: hitsToKill 2 returns false twice, with flashTime 8 and then 4, and true on the
	 * third call.
	 */
	public boolean checkDead()
	{
		System.out.println("Checking twatted - hits " + hitsTaken + " hits to kill " + hitsToKill);
		System.out.println("Hitscript " + hitState);
		
		if (hitsTaken < hitsToKill)
		{
			System.out.println("Not this time");
			flashing = true;
			flashTime = (hitsToKill - hitsTaken) << 2;
			System.out.println("Flash time " + flashTime);
			splatSeed = 0;
			hitsTaken++;
			return false;
		}
		else
		{
			System.out.println("Yup, he dead");
			flashing = false;
			return true;
		}
	}		

	public void render(Graphics graphics)
	{	
		// Flashing sprites skip every even tick, so they blink.
		if (!visible || (flashing && (GameCanvas.tickCounter & 1) == 0))
		{
			return;
		}
		
		if (active && onScreen)
		{
			// Flag 32 sprites draw their points value as digits instead of a frame.
			if ((flags & 32) != 0)
			{
				BubbleScene.drawNumber(graphics, points, 173, screenX, screenY, true);
			}
			else
			{
				drawHeight = height;
				drawX = screenX;
				drawY = screenY;
				lastDrawY = screenY;
				
				if (type == 12)
				{
					EffectPlayer.drawEffect(graphics, screenX, screenY, 0, 0, 34);
				}
				else
				{
					EffectPlayer.drawEffect(graphics, screenX, screenY, frameSet, flags & 1, frameId);
				}
			}
			// The splat frame is countdown / 10, so a countdown of 40 shows frames 4, 3, 2, 1, 0
			// over 40 renders; types below 5 use effect 37, others 36.
			if (splatCountdown > 0)
			{
				int i;
				if (type < 5)
				{
					i = 37;
				}
				else
				{
					i = 36;
				}
				EffectPlayer.drawEffect(graphics, drawX + splatOffsetX - 2, splatY + 1, splatCountdown / 10, 0, i);
				splatCountdown--;
			}
		}
	}
	
	/**
	 * Marks the first type 1-5 sprite from the tail whose 18x36 box holds the point; expects a
	 * non-empty list.
	 */
	public static boolean splatAt(int x, int y)
	{
		Sprite current = Sprite.tail;
		
		do
		{
			if (current.type >= 1 && current.type <= 5 && x >= current.screenX && x <= current.screenX + 18 && y >= current.screenY && y <= current.screenY + 36)
			{		
				// Offsets beyond 14 are clamped. Example: screenX 10, x 27 gives offset 14.
				if (x > current.screenX + 14)
				{
					x = current.screenX + 14;
				}
				current.addSplat(x - current.screenX, y, 40);
				EffectPlayer.play(7);
				System.out.println("Splat offset " + (x - current.screenX));
				return true;
			}
		} while ((current = current.prev) != null);
		
		return false;
	}
	
	/**
	 * Same walk for types 6 and 7, with the box from (5, 4) to (25, 28) in sprite pixels.
	 */
	public static boolean hitTestSecondary(int x, int y)
	{
		Sprite spr = Sprite.tail;
		
		for (;;)
		{
			if ((spr.type == 7 || spr.type == 6) && x >= spr.screenX + 5 && x <= spr.screenX + 25 && y >= spr.screenY + 4 && y <= spr.screenY + 28)
			{
				spr.addSplat(x - spr.screenX, y, 40);
				EffectPlayer.play(7);
				return true;
			}
			if ((spr = spr.prev) == null)
			{
				return false;
			}
		}
	}	
	
	
	public static boolean isHitTarget(Sprite sprite)
	{
		// Types 8 and 9 can be hit only in script states 3 and 5 to 9.
		if ((sprite.type == 8 || sprite.type == 9) && (sprite.spriteState == 3 || sprite.spriteState == 5 || sprite.spriteState == 6 || sprite.spriteState == 7 || sprite.spriteState == 8 || sprite.spriteState == 9))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isSpecialTarget(Sprite s)
	{
		if (s.type == 12 && s.parent == null)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true on the first hit sprite from the tail, so only the top one reacts; expects a
	 * non-empty list.
	 */
	public static boolean hitTest(int x, int y)
	{
		Sprite spr = tail;
		
		do
		{
			if (isHitTarget(spr))
			{
				if (x >= spr.screenX + spr.offsetX + spr.hitLeft && x <= spr.screenX + spr.offsetX + spr.hitRight && y >= spr.screenY + spr.offsetY + spr.hitTop && y <= spr.screenY + spr.offsetY + spr.hitBottom)
				{
					// In a do-while, continue jumps to the loop test, so a -1 hitState skips to
					// the previous sprite.
					if (spr.hitState == -1)
					{
						continue;
					}
					
					spr.previousState = spr.spriteState;
					spr.previousPos = spr.statePos;
					spr.previousTimer = spr.timer;
					
					// The script restarts at position 0 of the hit state, and flag 16 records the
					// hit.
					spr.spriteState = spr.hitState;
					spr.statePos = 0;
					spr.flags |= 16;
					
					return true;
				}
			}
			else
			{
				// A parentless type 12 in an 11x16 box costs 60 points and queues both strips for
				// redraw.
				if (isSpecialTarget(spr))
				{
					if (x >= spr.screenX && x <= spr.screenX + 11 && y >= spr.screenY && y <= spr.screenY + 16)
					{
						BubbleScene.score -= 60;
						GameCanvas.panelPending = true;
						GameCanvas.overlayPending = true;
						return true;
					}
				}
			}
		} while ((spr = spr.prev) != null);
		
		hitStateFlag = 0;
		return false;
	}
	
	/**
	 * Finds another type 10-12 sprite at the same depth whose span holds s's center x. Example:
	 * screenX 20, width 10 tests x 25; -1 if none.
	 */
	public static int findOverlapId(Sprite s)
	{
		Sprite current = Sprite.head;
		
		while (current != null)
		{
			int centerX = s.screenX + (s.width >> 1);
			
			if (current.id != s.id &&
				current.type >= 10 && current.type <= 12 &&
				current.depth == s.depth &&
				centerX >= current.screenX &&
				centerX <= current.screenX + current.width)
			{
				return current.id;
			}
			
			current = current.next;
		}
		
		return -1;
	}
	
	public static Sprite findById(int id)
	{
		Sprite current = head;
		
		while (current != null)
		{
			if (current.id == id)
			{
				return current;
			}
			
			current = current.next;
		}
		
		return null;
	}
	
	/**
	 * Clears follow flag 256 and parent links, including the parent's own parent, for every
	 * sprite.
	 */
	public static void clearFlags()
	{
		Sprite spr = head;

		while (spr != null)
		{
			spr.flags &= ~256;

			if (spr.parent != null)
			{
				if (spr.parent.parent != null)
				{
					spr.parent.parent = null;
				}
				spr.parent = null;
			}
			spr = spr.next;
		}
	}
	

	/**
	 * Like spawn, but x, y and depth come from the caller instead of the table.
	 */
	public static Sprite spawnAt(int type, short x, short y, int depth)
	{
		return addToList(new Sprite(spriteTable[type][0], spriteTable[type][1], x, y, depth, spriteTable[type][5], type));
	}
	
	public static Sprite spawn(int type)
	{	
		return addToList(new Sprite(spriteTable[type][0], spriteTable[type][1], spriteTable[type][2], spriteTable[type][3], spriteTable[type][4], spriteTable[type][5], type));
	}
	

	/**
	 * Inserts after every sprite of equal or smaller depth, so equal depths keep spawn order; flag
	 * 32 sprites always go to the tail.
	 */
	public static Sprite addToList(Sprite sprite)
	{
		if (head == null)
		{
			head = sprite;
			tail = sprite;
		}
		else 
		{
			Sprite spr = head;
			Sprite prev = spr;
			
			if ((sprite.flags & 32) != 0)
			{
				while (spr != null)
				{
					prev = spr;
					spr = spr.next;
				}
			}
			else
			{
				while (spr != null && spr.depth <= sprite.depth)
				{
					prev = spr;
					spr = spr.next;
				}
			}
			
			// spr still being head means the new sprite goes in front of it.
			if (spr != head)
			{
				prev.next = sprite;
				
				if (spr != null)
				{
					spr.prev = sprite;
				}	
				else
				{
					tail = sprite;
				}
			}
			else
			{
				spr.prev = sprite;
				head = sprite;
			}
			
			sprite.next = spr;
			if (head != sprite)
			{
				sprite.prev = prev;
			}
		}
		
		spriteCount++;
		sprite.id = ++nextId;
		
		return sprite;
	}
	
	/**
	 * Unlinks every node and leaves head null.
	 */
	public static void clearList()
	{
		Sprite sprite = head;
		
		while (sprite != null)
		{
			head = sprite.next;
			sprite.prev = null;
			sprite.next = null;
			sprite = head;
		}
	}
	
	public static void setDifficulty(int difficulty)
	{
		// Difficulty 0-1 gives range 0, 2-4 gives 1, 5-7 gives 2, 8-10 gives 3, higher gives 4.
		int range = 0;
		Sprite sprite = head;

		switch (difficulty)
		{
		case 1:
		case 0:
			break;
		case 2:
		case 3:
		case 4:
			range = 1;
			break;
		case 5:
		case 6:
		case 7:
			range = 2;
			break;
		case 8:
		case 9:
		case 10:
			range = 3;
			break;
		default:
			range = 4;
			break;
		}

		while (sprite != null)
		{
			if (sprite.type == 8 || sprite.type == 9)
			{
				// Each type 8 or 9 gets its own random hit allowance from randomInt(0, range); see
				// checkDead.
				sprite.hitsToKill = MenuScreen.randomInt(0, range);
				sprite.hitsTaken = 0;
			}
			sprite = sprite.next;
		}
	}
	

	public static void renderAll(Graphics graphics, int offsetX, int offsetY)
	{
		// Sprites draw in offset space; the translate is undone afterwards.
		graphics.translate(offsetX, offsetY);
		
		Sprite sprite = head;
		
		while (sprite != null)
		{
			sprite.render(graphics);
			sprite = sprite.next;
		}
		
		graphics.translate(-offsetX, -offsetY);
	}

	/**
	 * Removes dead sprites in place while updating the rest, fixing head, tail and prev links as
	 * it goes; expects a non-empty list.
	 */
	public static void updateAll()
	{
		current = null;
		minDepth = Integer.MAX_VALUE;
		pendingX = 0;
		pendingY = 0;
		
		Sprite sprite = head;
		Sprite prev = null;
		
		for (;;)
		{
			if (sprite.dead)
			{
				if (prev == null)
				{
					head = sprite.next;
				}
				else
				{
					prev.next = sprite.next;
				}
				if (sprite.next == null)
				{
					tail = prev;
				}
				else
				{
					sprite.next.prev = prev;
				}
				spriteCount--;
				sprite = sprite.next;
			}
			else
			{
				sprite.update();
				prev = sprite;
				sprite = sprite.next;
			}
			if (sprite == null)
			{
				break;
			}
		}
	}

}
