/*
 * Timer callback that animates the intro screens and the vertical slide of a shared GameCanvas by
 * changing its public fields, then asks for a repaint. While state is nonzero, it counts ticks in
 * the static blinkTimer and every 31 ticks moves screen 13 to 14 to 12, or 0 to 4, and starts a
 * slide-out. When state is zero, it only repaints, or sets state 1 and screen 1 once the canvas is
 * hidden.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

public class AnimationTask extends TimerTask
{

	public GameCanvas game;

	public AnimationTask(GameCanvas canvas)
	{
		this.game = canvas;
	}

        // Periodic tick: advances the intro screens and the slide animations
	public final void run()
	{
		if (game.state != 0)
		{
			GameCanvas.blinkTimer++;
			// The timer is reset below, so the screen step fires once per 31 increments.
			if (GameCanvas.blinkTimer > 30)
			{
				if (game.screen == 14)
				{
					game.screen = 12;
				}
				else if (game.screen == 13)
				{
					try
					{
						game.game.logoImage = Image.createImage("/legal.png");
					}
					catch (Exception e)
					{
					}
					game.screen = 14;
				}
				else if (game.screen == 12)
				{
					game.titleFrames = 2;
					game.slidingOut = 1;
					game.slideOffsetY -= 120;
				}
				else if (game.screen == 0)
				{
					game.screen = 4;
					game.slidingOut = 1;
					game.slideOffsetY -= 5;
				}
				GameCanvas.blinkTimer = 0;
			}

			if (game.slidingOut != 1)
			{
				// Slides in toward centerX - 2 and clamps there; with centerX 60 the offset goes
				// 0, then 56, then 112, which is clamped to 58.
				if (game.slideOffsetY < game.centerX - 2)
				{
					game.slideOffsetY += 56;
				}
				if (game.slideOffsetY >= game.centerX - 2)
				{
					game.slideOffsetY = (byte) (game.centerX - 2);
				}
			}
			else if (game.slideOffsetY < -(game.centerX) + 3)
			{
				if (game.screen == ww_Main.exitState)
				{
					game.state = 0;
				}
				game.slidingOut = 0;
			}
			else
			{
				game.slideOffsetY -= 46;
			}

			if (game.screen == 0 && game.slidingOut != 1)
			{
				if (game.titleOffsetY < 64 && game.titleOffsetY < game.screenHeight - 64)
				{
					game.titleOffsetY += 6;
				}
				else
				{
					game.titleOffsetY = 64;
				}
			}
			if (game.titleOffsetY > -40 && game.slidingOut == 1)
			{
				game.titleOffsetY -= 30;
			}
			game.repaint();
		}
		else if (!game.isShown())
		{
			game.state = 1;
			game.screen = 1;
		}
		else
		{
			game.repaint();
		}
	}
}
