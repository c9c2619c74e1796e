package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;


public final class GameScreen2 extends GameScreen
{
	private static Vector			timers = new Vector();

	public static int frameDelay = 0;
	public static boolean	showDebug;
	public static boolean	loaded;
	public static boolean	redraw;
	public static PhysicsBody			table = new PhysicsBody();
	public static Level			state = new Level();
	public static int flipperLeft = 0;
	public static int flipperRight = 1;
	public static int nudgeButton = 2;
	public static int plungerButton = 3;
	public static boolean keyDown[];
	public static long keyPressTime[];
	public static long keyReleaseTime[];
	public static int repeatCount = 0;
	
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
    	Level.topOffset = BallScoreDisplay.totalHeight;
    	state.reset();
    	PhysicsBody.init();
        super.active = true;
    }

    public final static void reset2()
    {
    	GameScreen.needsRedraw = true;
        loaded = false;
        table.reset();
        state.clear();
        System.gc();
    }

    public final static boolean isRunning(){
    	if(Level.phase == 2) return true;
    	return false;
    }

    public final void updateCamera()
    {
        // fixed-point product of the table position and the horizontal scale
        int tableXPos = ((table.position[0] ^ PhysicsBody.scaleX) & 0x8000000) != 0 ? -(int)((long)-table.position[0] * PhysicsBody.scaleX >> 16) : (int)((long)table.position[0] * PhysicsBody.scaleX >> 16);
        if(tableXPos < 0) tableXPos = -(-tableXPos>>16);
        else tableXPos>>=16;
        GameScreen.viewport.x = tableXPos - GameScreen.screenWidth / 2 >= 0 ? tableXPos - GameScreen.screenWidth / 2 <= Level.levelWidth - GameScreen.screenWidth ? tableXPos - GameScreen.screenWidth / 2 : Level.levelWidth - GameScreen.screenWidth : 0;
        GameScreen.viewport.y = Level.topOffset +BallScoreDisplay.totalHeight;
        GameScreen.viewport.width = GameScreen.screenWidth;
        GameScreen.viewport.height = GameScreen.screenHeight - GameScreen.viewport.y;
    }

    public final void update()
    {
        GameScreen.tick =Pinball.frameMillis;
    	frameDelay =Pinball.deltaTime;
    	tickTimers();
        // tick converted to 16.16 fixed point, then scaled by 66
        int tickFixed = GameScreen.tick < 0 ? -(-GameScreen.tick << 16) : GameScreen.tick << 16;
    	frameDelay = ((tickFixed ^ 66) & 0x8000000) != 0 ? -(int)((long)-tickFixed * 66L >> 16) : (int)((long)tickFixed * 66L >> 16);
        if(!loaded)
        {
            table.update();
            state.advance();
        }
        BallScoreDisplay.update();
    }

    public final void render(Graphics g)
    {
    	GameScreen.viewport.x = 0;
        GameScreen.viewport.y = 0;
        BallScoreDisplay.render(g);
        if(showDebug)
        {
        	g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0xFF3F3F3F);
            g.fillRect(0, 0, 80, 16);
            g.setColor(0xffffffff);
            int fps = frameDelay !=0?(int)(0x100000000L / frameDelay):0;
            if(fps < 0) fps = -(-fps>>16);
            else fps>>=16;
            g.drawString((new StringBuffer()).append(Pinball.padLeft(GameScreen.tick, 3, ' ')).append("ms, ").append(Pinball.padLeft(fps, 3, ' ')).append("fps").toString(), 0, 0, 20);
        }
        GameScreen.viewport.height = GameScreen.screenHeight;
        GameScreen.viewport.width = GameScreen.screenWidth;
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
        if(table.mode == 0)
            table.render(g);
        state.paintFront(g);
        if(table.mode == 1)
            table.render(g);
        GameScreen.needsRedraw = false;
    }

    public final void onKeyPressed(int key)
    {
    	GameScreen.keyState = 0;
    	super.onKeyPressed(key);
        if(Level.menuOpen)
        {
            if(key == 53 || gameAction(key) == 8 || key == -6 || key == -7)
                flushTimers();
            return;
        }
        if(key == -6 || key == -11 || key == 35)
        {
        	Pinball.engine.pauseGame();
            SoundPlayer.queueTrack(Pinball.menuTrack, true, 0);
            return;
        }
        if(Level.phase == 1)
            return;
        if(Level.phase == 0 || Level.phase == 3)
        {
            if(key == 53 || gameAction(key) == 8 || key == -7)
            {
                int nextStage;
                for(nextStage = Level.phase + 1; nextStage < 0; nextStage += 4);
                for(; nextStage > 3; nextStage -= 4);
                state.selectStage(nextStage);
            }
            return;
        }
        long time = System.currentTimeMillis();
        if(loaded)
        {
            loaded = false;
            GameScreen.needsRedraw = true;
        }
        switch(key)
        {
        case 51: // '3'
        	if(Level.inputLocked) break;
            if(!keyDown[flipperRight])
                keyPressTime[flipperRight] = time;
            keyDown[flipperRight] = true;
            state.rightFlipperDown(2);
            break;

        case 49: // '1'
        	if(Level.inputLocked) break;
            if(!keyDown[flipperLeft])
                keyPressTime[flipperLeft] = time;
            keyDown[flipperLeft] = true;
            state.leftFlipperDown(2);
            break;

        case 50: // '2'
        	if(Level.inputLocked) break;
            if(!keyDown[flipperLeft])
                keyPressTime[flipperLeft] = time;
            if(!keyDown[flipperRight])
                keyPressTime[flipperRight] = time;
            keyDown[flipperLeft] = true;
            keyDown[flipperRight] = true;
            break;

        case 52: // '4'
        	keyDown[nudgeButton] = true;
        	if(Level.inputLocked){
        		keyPressTime[nudgeButton] = time;
        		break;
        	}
            table.turn(0);
            if(time - keyPressTime[nudgeButton] < 500L)
            {
                repeatCount++;
                if(repeatCount > 3)
                {
                    BallScoreDisplay.addNotice(new Notice(1, (new StringBuffer()).append("").append(Strings.getString(62)).append("").toString(), 4, 5000));
                    keyDown[nudgeButton] = false;
                    Level.inputLocked = true;
                }
            } else
            {
                repeatCount = 0;
            }
            keyPressTime[nudgeButton] = time;
            break;

        case 54: // '6'
        	keyDown[nudgeButton] = true;
        	if(Level.inputLocked){
        		keyPressTime[nudgeButton] = time;
        		break;
        	}
            table.turn(1);
            if(time - keyPressTime[nudgeButton] < 500L)
            {
                repeatCount++;
                if(repeatCount > 3)
                {
                    BallScoreDisplay.addNotice(new Notice(1, (new StringBuffer()).append("").append(Strings.getString(62)).append("").toString(), 4, 5000));
                    keyDown[nudgeButton] = false;
                    Level.inputLocked = true;
                }
            } else
            {
                repeatCount = 0;
            }
            keyPressTime[nudgeButton] = time;
            break;
        }
        int action = gameAction(key);
        if(action == 6)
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
        case 49: // '1'
        	if(Level.inputLocked) break;
            keyReleaseTime[flipperLeft] = time;
            keyDown[flipperLeft] = false;
            break;

        case 51: // '3'
        	if(Level.inputLocked) break;
            keyReleaseTime[flipperRight] = time;
            keyDown[flipperRight] = false;
            break;

        case 50: // '2'
        	if(Level.inputLocked) break;
            keyReleaseTime[flipperLeft] = time;
            keyReleaseTime[flipperRight] = time;
            keyDown[flipperLeft] = false;
            keyDown[flipperRight] = false;
            break;

        case 52: // '4'
        case 54: // '6'
        	keyDown[nudgeButton] = false;
            break;
        }
        int action = gameAction(keyCode);
        if(action == 6)
        {
            keyReleaseTime[plungerButton] = time;
            keyDown[plungerButton] = false;
        }
    }

    public final void saveState(DataOutputStream out)
    {
        try{
        	if(Level.phase == 2)
            {
                flushTimers();
                out.writeBoolean(true);
                out.writeInt(table.mode);
                out.writeInt(table.heading[0]);
                out.writeInt(table.heading[1]);
                out.writeInt(table.prevHeading[0]);
                out.writeInt(table.prevHeading[1]);
                out.writeInt(table.velocity[0]);
                out.writeInt(table.velocity[1]);
                out.writeInt(table.prevVelocity[0]);
                out.writeInt(table.prevVelocity[1]);
                out.writeInt(table.position[0]);
                out.writeInt(table.position[1]);
                out.writeInt(table.prevPosition[0]);
                out.writeInt(table.prevPosition[1]);
                out.writeInt(Level.bonusScore);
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
                out.writeInt(Level.score);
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
        	boolean hasData;
            if(hasData = in.readBoolean())
            {
            	reset2();
                table.mode = in.readInt();
                table.heading[0] = in.readInt();
                table.heading[1] = in.readInt();
                table.prevHeading[0] = in.readInt();
                table.prevHeading[1] = in.readInt();
                table.velocity[0] = in.readInt();
                table.velocity[1] = in.readInt();
                table.prevVelocity[0] = in.readInt();
                table.prevVelocity[1] = in.readInt();
                table.position[0] = in.readInt();
                table.position[1] = in.readInt();
                table.prevPosition[0] = in.readInt();
                table.prevPosition[1] = in.readInt();
                Level.bonusScore = in.readInt();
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
                Level.score = in.readInt();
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
                state.loadStage(0);
                if(Level.showSprite)
                    Level.sprites[0].setPosition(Level.ballPos[1], Level.pathTable[12][0], Level.pathTable[12][1]);
                String str = (new StringBuffer()).append("").append(Strings.getString(58)).append(" ").append(Level.score).toString();
                BallScoreDisplay.hintLabel.setText(str);
                BallScoreDisplay.needsRepaint = true;
                loaded = true;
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
            curTimer[1] -= GameScreen.tick;
            if(curTimer[1] <= 0)
            {
                state.finishEvent(curTimer[0]);
                timers.removeElementAt(i--);
            }
        }
    }
    public final static void flushTimers()
    {
    	for(int failsafe = 20; timers.size() > 0 && --failsafe > 0;)
        {	
            int curTimer[] = (int[])timers.elementAt(0);
            state.finishEvent(curTimer[0]);
            timers.removeElementAt(0);
        }
    }

    public final static void addTimer(int eventType, int delay)
    {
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
    public final static void clearTimers()
    {
    	timers.removeAllElements();
    }

}
