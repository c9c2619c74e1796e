/*
 * Runs the pinball play screen. Each frame, update() advances delayed events, the ball and the
 * level, then render() draws the score bar, an optional timing readout, the table and the ball in
 * layers. Key presses and releases record flipper, nudge and plunger state in the static arrays
 * indexed by the four button constants, and they also drive pausing and phase changes. Delayed
 * level events are pairs of event type and remaining milliseconds in a static Vector; tickTimers
 * counts them down and hands them to state.finishEvent. saveState and loadState write and read one
 * identical field sequence.
 */
package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;


public final class GameScreen2 extends GameScreen
{
	/**
	 * Each element is an int[2] holding {event type, remaining milliseconds}.
	 */
	private static Vector			timers = new Vector();

	/**
	 * update() sets this to elapsed frame time in 16.16 seconds, and render() turns it into a
	 * frame rate.
	 */
	public static int timeStep = 0;
	public static boolean	showDebug;
	/**
	 * True after loadState restores a game. While set, update() freezes the ball and level; the
	 * next gameplay key press, or resetGame, clears it.
	 */
	public static boolean	loaded;
	/**
	 * When set, every render() forces a full repaint.
	 */
	public static boolean	redraw;
	public static PhysicsBody			ball = new PhysicsBody();
	public static Level			state = new Level();
	/**
	 * The four constants below index keyDown, keyPressTime and keyReleaseTime.
	 */
	public static int flipperLeft = 0;
	public static int flipperRight = 1;
	public static int nudgeButton = 2;
	public static int plungerButton = 3;
	public static boolean keyDown[];
	public static long keyPressTime[];
	public static long keyReleaseTime[];
	/**
	 * Counts nudges that each came within 500 ms of the previous one. Going above 3 locks input.
	 */
	public static int nudgeCount = 0;
	
	/**
	 * One slot per button index 0 to 3. Press times start at 0, so the first nudge never counts as
	 * rapid.
	 */
	static
    {
		keyDown = (new boolean[] {
             false, false, false, false
        });
        keyPressTime = (new long[] {
             0L, 0L, 0L, 0L
        });
        keyReleaseTime = (new long[] {
             0L, 0L, 0L, 0L
        });
    }

    public GameScreen2()
    {
    	super(false);
    	// The level's top offset is set to the score bar height before state.reset() runs.
    	Level.topOffset = BallScoreDisplay.totalHeight;
    	state.reset();
    	PhysicsBody.init();
        super.active = true;
    }

    /**
     * Clearing loaded lets update() run physics again, and needsRedraw forces a full repaint of
     * the emptied table.
     */
    public final static void resetGame()
    {
    	GameScreen.needsRedraw = true;
        loaded = false;
        ball.reset();
        state.clear();
        System.gc();
    }

    /**
     * Phase 2 is live play: the phase saveState stores and the one where keys reach the flippers.
     * Phases 0 and 3 wait for a confirm key, and phase 1 ignores input.
     */
    public final static boolean isRunning(){
    	if(Level.phase == 2) return true;
    	return false;
    }

    public final void updateCamera()
    {
        // fixed-point product of the ball position and the horizontal scale
        int ballX = ((ball.position[0] ^ PhysicsBody.scaleX) & 0x8000000) != 0 ? -(int)((long)-ball.position[0] * PhysicsBody.scaleX >> 16) : (int)((long)ball.position[0] * PhysicsBody.scaleX >> 16);
        // Drops the 16 fractional bits toward zero, negating around the shift for negative values.
        if(ballX < 0) ballX = -(-ballX>>16);
        else ballX>>=16;
        // Centres the view on the ball and clamps it to 0..levelWidth - screenWidth. With screen
        // 240, level 320 and ball at 300, 300 - 120 = 180 exceeds 80, so x becomes 80.
        GameScreen.viewport.x = ballX - GameScreen.screenWidth / 2 >= 0 ? ballX - GameScreen.screenWidth / 2 <= Level.levelWidth - GameScreen.screenWidth ? ballX - GameScreen.screenWidth / 2 : Level.levelWidth - GameScreen.screenWidth : 0;
        GameScreen.viewport.y = Level.topOffset +BallScoreDisplay.totalHeight;
        GameScreen.viewport.width = GameScreen.screenWidth;
        GameScreen.viewport.height = GameScreen.screenHeight - GameScreen.viewport.y;
    }

    public final void update()
    {
        GameScreen.tick =Pinball.frameMillis;
    	timeStep =Pinball.deltaTime;
    	// Timers tick before physics, so events due this frame fire before the ball and level
    	// move.
    	tickTimers();
        // tick converted to 16.16 fixed point, then scaled by 66
        int tickFixed = GameScreen.tick < 0 ? -(-GameScreen.tick << 16) : GameScreen.tick << 16;
    	// (tick << 16) * 66 >> 16 is tick * 66, which read as 16.16 approximates seconds because
    	// 66/65536 is about 1/1000. A 20 ms frame gives 1320, about 0.020.
    	timeStep = ((tickFixed ^ 66) & 0x8000000) != 0 ? -(int)((long)-tickFixed * 66L >> 16) : (int)((long)tickFixed * 66L >> 16);
        if(!loaded)
        {
            ball.update();
            state.advance();
        }
        BallScoreDisplay.update();
    }

    public final void render(Graphics g)
    {
    	// The score bar is drawn with a zero viewport, in screen coordinates.
    	GameScreen.viewport.x = 0;
        GameScreen.viewport.y = 0;
        BallScoreDisplay.render(g);
        if(showDebug)
        {
        	g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0xFF3F3F3F);
            g.fillRect(0, 0, 80, 16);
            g.setColor(0xffffffff);
            // 2^32 / timeStep is the reciprocal in 16.16. A timeStep of 1320 gives 3253763, which
            // shifts down to 49 fps.
            int fps = timeStep !=0?(int)(0x100000000L / timeStep):0;
            if(fps < 0) fps = -(-fps>>16);
            else fps>>=16;
            g.drawString(Pinball.padLeft(GameScreen.tick, 3, ' ') + "ms, " + Pinball.padLeft(fps, 3, ' ') + "fps", 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        GameScreen.viewport.height = GameScreen.screenHeight;
        GameScreen.viewport.width = GameScreen.screenWidth;
        // When flipped, only y is reset, and x keeps the 0 set above.
        if(SpriteSheet.flipped)
            GameScreen.viewport.y = 0;
        else
        if(Level.levelWidth > GameScreen.screenWidth)
            GameScreen.viewport.x = (Level.levelWidth - GameScreen.screenWidth) / 2;
        else
            GameScreen.viewport.x = 0;
        if(redraw)
        	GameScreen.needsRedraw=true;
        state.paintScene(g);
        // Ball mode chooses its layer: mode 0 draws under the front overlay and mode 1 above it.
        if(ball.mode == 0)
            ball.render(g);
        state.paintFront(g);
        if(ball.mode == 1)
            ball.render(g);
        // The forced repaint lasts one frame unless redraw keeps setting it.
        GameScreen.needsRedraw = false;
    }

    public final void onKeyPressed(int key)
    {
    	GameScreen.keyState = 0;
    	super.onKeyPressed(key);
        if(Level.menuOpen)
        {
            // With the menu open, confirm keys fire all pending timed events at once, and every
            // key is consumed.
            if(key == Canvas.KEY_NUM5 || gameAction(key) == Canvas.FIRE || key == -6 || key == -7)
                flushTimers();
            return;
        }
        // These raw codes and '#' pause the game and queue the menu music in place of play input.
        if(key == -6 || key == -11 || key == Canvas.KEY_POUND)
        {
        	Pinball.engine.pauseGame();
            SoundPlayer.queueTrack(Pinball.menuTrack, true, 0);
            return;
        }
        if(Level.phase == 1)
            return;
        if(Level.phase == 0 || Level.phase == 3)
        {
            if(key == Canvas.KEY_NUM5 || gameAction(key) == Canvas.FIRE || key == -7)
            {
                int nextPhase;
                // Wraps the next phase into 0..3, so confirming in phase 3 gives 4 and then 0.
                for(nextPhase = Level.phase + 1; nextPhase < 0; nextPhase += 4);
                for(; nextPhase > 3; nextPhase -= 4);
                state.selectPhase(nextPhase);
            }
            return;
        }
        long time = System.currentTimeMillis();
        // The first gameplay key after a restore unfreezes the table.
        if(loaded)
        {
            loaded = false;
            GameScreen.needsRedraw = true;
        }
        switch(key)
        {
        case Canvas.KEY_NUM3:
        	if(Level.inputLocked) break;
            // The press time is stamped only on an up-to-down change, so key repeat does not move
            // it.
            if(!keyDown[flipperRight])
                keyPressTime[flipperRight] = time;
            keyDown[flipperRight] = true;
            state.rightFlipperDown(2);
            break;

        case Canvas.KEY_NUM1:
        	if(Level.inputLocked) break;
            if(!keyDown[flipperLeft])
                keyPressTime[flipperLeft] = time;
            keyDown[flipperLeft] = true;
            state.leftFlipperDown(2);
            break;

        // Marks both flippers held. Unlike keys 1 and 3, it does not call leftFlipperDown or
        // rightFlipperDown.
        case Canvas.KEY_NUM2:
        	if(Level.inputLocked) break;
            if(!keyDown[flipperLeft])
                keyPressTime[flipperLeft] = time;
            if(!keyDown[flipperRight])
                keyPressTime[flipperRight] = time;
            keyDown[flipperLeft] = true;
            keyDown[flipperRight] = true;
            break;

        case Canvas.KEY_NUM4:
        	keyDown[nudgeButton] = true;
        	// While locked, nudges do nothing but still refresh the press time.
        	if(Level.inputLocked){
        		keyPressTime[nudgeButton] = time;
        		break;
        	}
            ball.nudge(0);
            // Presses at t, t+300, t+600, t+900 and t+1200 give counts 0, 1, 2, 3 and 4. The fifth
            // press shows notice 62 for 5000 ms and locks input.
            if(time - keyPressTime[nudgeButton] < 500L)
            {
                nudgeCount++;
                if(nudgeCount > 3)
                {
                    BallScoreDisplay.addNotice(new Notice(1, Strings.getString(62), 4, 5000));
                    keyDown[nudgeButton] = false;
                    Level.inputLocked = true;
                }
            } else
            {
                nudgeCount = 0;
            }
            keyPressTime[nudgeButton] = time;
            break;

        case Canvas.KEY_NUM6:
        	keyDown[nudgeButton] = true;
        	if(Level.inputLocked){
        		keyPressTime[nudgeButton] = time;
        		break;
        	}
            ball.nudge(1);
            if(time - keyPressTime[nudgeButton] < 500L)
            {
                nudgeCount++;
                if(nudgeCount > 3)
                {
                    BallScoreDisplay.addNotice(new Notice(1, Strings.getString(62), 4, 5000));
                    keyDown[nudgeButton] = false;
                    Level.inputLocked = true;
                }
            } else
            {
                nudgeCount = 0;
            }
            keyPressTime[nudgeButton] = time;
            break;
        }
        // The plunger is read from the DOWN game action outside the switch, so it is tracked
        // whatever digit the key also maps to.
        int action = gameAction(key);
        if(action == Canvas.DOWN)
        {
            keyPressTime[plungerButton] = time;
            keyDown[plungerButton] = true;
        }
    }

    public final void onKeyReleased(int keyCode)
    {
        super.onKeyReleased(keyCode);
        long time = System.currentTimeMillis();
        switch(keyCode)
        {
        case Canvas.KEY_NUM1:
        	// Flipper releases are ignored while input is locked.
        	if(Level.inputLocked) break;
            keyReleaseTime[flipperLeft] = time;
            keyDown[flipperLeft] = false;
            break;

        case Canvas.KEY_NUM3:
        	if(Level.inputLocked) break;
            keyReleaseTime[flipperRight] = time;
            keyDown[flipperRight] = false;
            break;

        case Canvas.KEY_NUM2:
        	if(Level.inputLocked) break;
            keyReleaseTime[flipperLeft] = time;
            keyReleaseTime[flipperRight] = time;
            keyDown[flipperLeft] = false;
            keyDown[flipperRight] = false;
            break;

        // Nudge release always clears, even while locked.
        case Canvas.KEY_NUM4:
        case Canvas.KEY_NUM6:
        	keyDown[nudgeButton] = false;
            break;
        }
        int action = gameAction(keyCode);
        if(action == Canvas.DOWN)
        {
            keyReleaseTime[plungerButton] = time;
            keyDown[plungerButton] = false;
        }
    }

    public final void saveState(DataOutputStream out)
    {
        try{
        	// Outside phase 2 only a false flag is written, and loadState then restores nothing.
        	if(Level.phase == 2)
            {
                // Timers are not written. Pending events fire now, so their effects are included
                // in the snapshot.
                flushTimers();
                out.writeBoolean(true);
                out.writeInt(ball.mode);
                out.writeInt(ball.heading[0]);
                out.writeInt(ball.heading[1]);
                out.writeInt(ball.prevHeading[0]);
                out.writeInt(ball.prevHeading[1]);
                out.writeInt(ball.velocity[0]);
                out.writeInt(ball.velocity[1]);
                out.writeInt(ball.prevVelocity[0]);
                out.writeInt(ball.prevVelocity[1]);
                out.writeInt(ball.position[0]);
                out.writeInt(ball.position[1]);
                out.writeInt(ball.prevPosition[0]);
                out.writeInt(ball.prevPosition[1]);
                out.writeInt(Level.points);
                out.writeBoolean(Level.ballLocked);
                out.writeBoolean(Level.bonusActive);
                out.writeInt(Level.ballsLeft);
                out.writeBoolean(Level.tiltWarned);
                out.writeBoolean(Level.hasExtraBall);
                out.writeBoolean(Level.bumperLit);
                out.writeBoolean(Level.slingActive);
                out.writeBoolean(Level.rampClosed);
                out.writeBoolean(Level.drainActive);
                out.writeBoolean(Level.inputLocked);
                out.writeBoolean(Level.showSprite);
                out.writeInt(Level.ballNumber);
                out.writeInt(state.savedX);
                out.writeInt(state.savedY);
                out.writeInt(Level.multiplier);
                out.writeInt(Level.targetPos[0]);
                out.writeInt(Level.targetPos[1]);
                out.writeInt(Level.ballsSaved);
                out.writeInt(Level.stage);
                out.writeInt(Level.combo);
                out.writeInt(Level.kickPos[0]);
                out.writeInt(Level.kickPos[1]);
                out.writeInt(Level.flipperPos[0]);
                out.writeInt(Level.flipperPos[1]);
                out.writeInt(Level.extraCount);
                out.writeInt(Level.multiHits);
                out.writeInt(Level.timeLeft);
                out.writeInt(Level.speed);
                out.writeInt(Level.phase);
                // No lengths are stored: ballHistory's length and tableCount must match when
                // loading. Any exception is printed and swallowed, which can leave a partial
                // record.
                for(int i = 0; i < Level.ballHistory.length; i++)
                    out.writeInt(Level.ballHistory[i]);

                for(int i = 0; i < Level.tableCount; i++)
                {
                    out.writeInt(Level.tableIds[i]);
                    out.writeInt(Level.tableValues[i]);
                }

            } else
            {
                out.writeBoolean(false);
            }}catch(Exception ex){
        		ex.printStackTrace();
        	}
    }

    public final void loadState(DataInputStream in) throws IOException
    {
        try{
        	if(in.readBoolean())
            {
            	// The game is reset first, then every field is overwritten in exactly the order
            	// saveState wrote them.
            	resetGame();
                ball.mode = in.readInt();
                ball.heading[0] = in.readInt();
                ball.heading[1] = in.readInt();
                ball.prevHeading[0] = in.readInt();
                ball.prevHeading[1] = in.readInt();
                ball.velocity[0] = in.readInt();
                ball.velocity[1] = in.readInt();
                ball.prevVelocity[0] = in.readInt();
                ball.prevVelocity[1] = in.readInt();
                ball.position[0] = in.readInt();
                ball.position[1] = in.readInt();
                ball.prevPosition[0] = in.readInt();
                ball.prevPosition[1] = in.readInt();
                Level.points = in.readInt();
                Level.ballLocked = in.readBoolean();
                Level.bonusActive = in.readBoolean();
                Level.ballsLeft = in.readInt();
                Level.tiltWarned = in.readBoolean();
                Level.hasExtraBall = in.readBoolean();
                Level.bumperLit = in.readBoolean();
                Level.slingActive = in.readBoolean();
                Level.rampClosed = in.readBoolean();
                Level.drainActive = in.readBoolean();
                Level.inputLocked = in.readBoolean();
                Level.showSprite = in.readBoolean();
                Level.ballNumber = in.readInt();
                state.savedX = in.readInt();
                state.savedY = in.readInt();
                Level.multiplier = in.readInt();
                Level.targetPos[0] = in.readInt();
                Level.targetPos[1] = in.readInt();
                Level.ballsSaved = in.readInt();
                Level.stage = in.readInt();
                Level.combo = in.readInt();
                Level.kickPos[0] = in.readInt();
                Level.kickPos[1] = in.readInt();
                Level.flipperPos[0] = in.readInt();
                Level.flipperPos[1] = in.readInt();
                Level.extraCount = in.readInt();
                Level.multiHits = in.readInt();
                Level.timeLeft = in.readInt();
                Level.speed = in.readInt();
                Level.phase = in.readInt();
                for(int i = 0; i < Level.ballHistory.length; i++)
                    Level.ballHistory[i] = in.readInt();

                for(int i = 0; i < Level.tableCount; i++)
                {
                    Level.tableIds[i] = in.readInt();
                    Level.tableValues[i] = in.readInt();
                }
                // After the raw fields are restored, the stage is reloaded, the sprite is
                // repositioned if shown, and the hint shows string 58 plus the ball number. loaded
                // = true then keeps play frozen until a key press.
                state.loadStage(0);
                if(Level.showSprite)
                    Level.sprites[0].setPosition(Level.ballPos[1], Level.pathTable[12][0], Level.pathTable[12][1]);
                BallScoreDisplay.hintLabel.setText(Strings.getString(58) + " " + Level.ballNumber);
                BallScoreDisplay.needsRepaint = true;
                loaded = true;
                // Timers are not part of the saved data, so event 7 is re-added for stage 2.
                if(Level.stage == 2)
                    addTimer(7, 1000);
            }}catch(Exception ex){
            	ex.printStackTrace();
            }
    }

    public final static void tickTimers()
    {
    	for(int i = 0; i < timers.size(); i++)
        {
            int curTimer[] = (int[])timers.elementAt(i);
            // A timer of 1000 ms with 20 ms ticks fires on the 50th frame.
            curTimer[1] -= GameScreen.tick;
            if(curTimer[1] <= 0)
            {
                state.finishEvent(curTimer[0]);
                // i-- stops the element shifted into slot i from being skipped.
                timers.removeElementAt(i--);
            }
        }
    }
    /**
     * Fires pending events in insertion order without waiting.
     */
    public final static void flushTimers()
    {
    	// --failsafe caps the loop at 19 events. Anything left after that stays queued.
    	for(int failsafe = 20; timers.size() > 0 && --failsafe > 0;)
        {	
            int curTimer[] = (int[])timers.elementAt(0);
            state.finishEvent(curTimer[0]);
            timers.removeElementAt(0);
        }
    }

    public final static void addTimer(int eventType, int delay)
    {
    	// A type other than 7 is kept unique: an existing timer of that type is restarted with the
    	// new delay. Type 7 is always appended, so several can be pending.
    	if(eventType != 7)
        {
            for(int j = 0; j < timers.size(); j++)
            {	
                int curTimer[] = (int[])timers.elementAt(j);
                if(curTimer[0] == eventType)
                {
                    curTimer[1] = delay;
                    return;
                }
            }
        }
        int newTimer[] = {
             eventType, delay
        };
        timers.addElement(newTimer);
    }
    /**
     * Drops all pending events without firing them.
     */
    public final static void clearTimers()
    {
    	timers.removeAllElements();
    }

}
