package unnamed;

import com.crazycorporation.j2me.pinball.Pinball;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BallScoreDisplay {
    public static Animation bigDisplay;
    public static Animation smallDisplay;

    public static int totalHeight;

    public static BitmapFont primaryFont;
    public static BitmapFont secondaryFont;

    public static Label digitLabel;
    public static Label titleLabel;
    public static Label hintLabel;
    public static Label ballLabel;

    private static Vector ballQueue = new Vector();
    public static int stateTimer = 0;

    public static int elapsedTicks = 0;

    private static int ballState = 0;
    public static boolean needsRepaint = false;
    public static boolean ballInMotion = false;

    private static int currentBallIndex = 0;
    private static boolean movingRight = true;
    private static int lastStepTick = 0;

    public static final void initDisplays() {
        bigDisplay = new Animation("/display-big.is.anim", false, true);
        smallDisplay = new Animation("/display-small.is.anim", false, true);

        secondaryFont = new BitmapFont(smallDisplay, "display-small");

        if (bigDisplay.getSprite("display-big") != null)
            primaryFont = new BitmapFont(bigDisplay, "display-big");
        else
            primaryFont = secondaryFont;

        totalHeight = primaryFont.getHeight() + secondaryFont.getHeight();

        digitLabel = new Label(primaryFont, "0123456789");
        titleLabel = new Label(primaryFont, "" + Strings.getString(57) + "");
        hintLabel = new Label(secondaryFont, "" + Strings.getString(58) + " 1");
        ballLabel = new Label(secondaryFont, "");
    }

    public static final void refreshLabels() {
        switch (Level.phase) {
        case 0:
            titleLabel.setText(" " + Strings.getString(55) + " ");

            hintLabel.setText("" + Strings.getString(56) + "");
            break;

        case 1:
        case 2:
            digitLabel.setText("0");
            titleLabel.setText("" + Strings.getString(57) + "");

            hintLabel.setText("" + Strings.getString(58) + " 1");
            needsRepaint = true;
            break;
        }
    }

    public static final void updateBalls() {
        int delta = Pinball.frameMillis;

        int j = 0;

        while (j < ballQueue.size()) {
            Notice notice = (Notice) ballQueue.elementAt(j);

            notice.level -= delta;

            if (notice.level <= 0) {
                ballQueue.removeElementAt(j);

                if (currentBallIndex == j)
                    currentBallIndex = -1;

                if (currentBallIndex > j)
                    currentBallIndex--;
            } else
                j++;
        }

        stateTimer -= delta;

        switch (ballState) {
        case 0:
            if (currentBallIndex != -1 && stateTimer > 0) {
                if (ballInMotion) {
                    break;
                }
                needsRepaint = true;
                return;
            }

            if (ballInMotion)
                selectNextBall();
            else if (allOtherBallsIdle()) {
                Notice current = (Notice) ballQueue.elementAt(currentBallIndex);

                stateTimer = current.level >= 1000 ? (current.level > 3000 ? 3000 : current.level) : 1000;
            } else {
                stateTimer = 350;
                ballState = 2;
            }

            needsRepaint = true;
            return;

        case 1:
            if (stateTimer <= 0)
                if (currentBallIndex == -1)
                    ballState = 0;
                else
                    selectBall(currentBallIndex);

            needsRepaint = true;
            return;

        case 2:
            if (stateTimer <= 0)
                selectNextBall();

            needsRepaint = true;
            return;

        case 3:
            selectNextBall();
            break;
        }
    }

    private static boolean allOtherBallsIdle() {
        if (currentBallIndex == -1 || ballQueue.size() == 0)
            return false;

        for (int i = 0; i < ballQueue.size(); i++)
            if (i != currentBallIndex) {
                Notice notice = (Notice) ballQueue.elementAt(i);

                if (notice.code != 0)
                    return false;
            }

        return true;
    }

    private static void selectNextBall() {
        int firstIdle = -1;
        int firstActive = -1;

        for (int k = 0; k < ballQueue.size(); k++) {
            int index = (k + (currentBallIndex < 0 ? 0 : currentBallIndex)) % ballQueue.size();

            if (index < 0)
                continue;

            Notice notice = (Notice) ballQueue.elementAt(index);

            if (notice.code == 0 && firstIdle == -1)
                firstIdle = index;

            if (notice.code != 0 && firstActive == -1)
                firstActive = index;
        }

        if (firstActive >= 0) {
            Notice active = (Notice) ballQueue.elementAt(firstActive);

            stateTimer = 350;
            ballState = 1;

            ballLabel.setText(active.label);

            ballLabel.bounds.x = 0;

            currentBallIndex = firstActive;
            ballInMotion = false;
        } else if (firstIdle >= 0) {
            Notice idle = (Notice) ballQueue.elementAt(firstIdle);

            ballLabel.setText(idle.label);

            ballState = 0;
            stateTimer = idle.level;

            currentBallIndex = firstIdle;
            ballInMotion = true;
        } else {
            currentBallIndex = -1;
            ballState = 3;
        }
    }

    private static void selectBall(int i) {
        Notice notice = (Notice) ballQueue.elementAt(i);

        stateTimer = notice.level >= 1000 ? (notice.level > 3000 ? 3000 : notice.level) : 1000;
        ballState = 0;
        elapsedTicks = 0;
        lastStepTick = 0;

        ballLabel.bounds.x = 0;
    }

    public static final void renderBalls(Graphics g) {
        if (Level.phase == 0) {
            g.setColor(0xff000000);

            g.setClip(0, 0, GameScreen.screenWidth, totalHeight);
            g.fillRect(0, 0, GameScreen.screenWidth, totalHeight);

            int scrollRange = GameScreen.screenWidth - titleLabel.bounds.width;

            if (scrollRange < 0)
                scrollRange = -scrollRange;

            // ping-pong scroll of the title across the display
            long frame = System.currentTimeMillis() / 50L;
            long scroll = frame % (scrollRange * 2);

            if (scroll >= scrollRange)
                scroll = scrollRange * 2 - scroll;

            titleLabel.bounds.x = (int) (-scroll);
            titleLabel.paint(g);

            hintLabel.bounds.x = (GameScreen.screenWidth - hintLabel.bounds.width) / 2;
            hintLabel.bounds.y = primaryFont.getHeight();
            hintLabel.paint(g);
        } else if (needsRepaint || GameScreen.needsRedraw) {
            g.setColor(0xff000000);

            g.setClip(0, 0, GameScreen.screenWidth, totalHeight);
            g.fillRect(0, 0, GameScreen.screenWidth, totalHeight);

            digitLabel.bounds.x = GameScreen.screenWidth - digitLabel.bounds.width;
            digitLabel.bounds.y = 0;

            titleLabel.bounds.x = 0;
            titleLabel.bounds.y = 0;

            hintLabel.bounds.x = 0;
            hintLabel.bounds.y = primaryFont.getHeight();

            titleLabel.paint(g);
            digitLabel.paint(g);

            if (GameScreen2.loaded && Level.phase == 2) {
                Rect textSize = secondaryFont.measureText("" + Strings.getString(61) + "");
                Rect area = new Rect(0, 0, GameScreen.screenWidth, primaryFont.getHeight() + secondaryFont.getHeight());

                secondaryFont.drawText(g, "" + Strings.getString(61) + "", (GameScreen.screenWidth - textSize.width) / 2, primaryFont.getHeight(), area);
            } else {
                Notice notice = null;

                if (currentBallIndex >= 0 && ballQueue.size() > 0)
                    notice = (Notice) ballQueue.elementAt(currentBallIndex);

                ballLabel.bounds.y = primaryFont.getHeight();
                ballLabel.bounds.height = secondaryFont.getHeight();

                int textY = primaryFont.getHeight();

                switch (ballState) {
                case 0:
                    elapsedTicks += Pinball.frameMillis;

                    int step = 0;

                    if (notice != null) {
                        int offset = GameScreen.screenWidth - ballLabel.bounds.width;

                        switch (notice.code) {
                        case 0:
                            ballLabel.bounds.x = offset;

                            hintLabel.paint(g);

                            secondaryFont.drawSpacedText(g, ballLabel.text, ballLabel.bounds.x, textY, ballLabel.bounds, ballLabel.spacing);
                            break;

                        case 1:
                        case 2:
                            step = elapsedTicks / 50;
                            int stepDelta = step - lastStepTick;

                            int maxX = offset < 0 ? 0 : offset;
                            int minX = offset < 0 ? offset : 0;

                            if (movingRight) {
                                ballLabel.bounds.x += stepDelta;

                                if (ballLabel.bounds.x > maxX) {
                                    ballLabel.bounds.x = maxX;
                                    movingRight = false;
                                }
                            } else {
                                ballLabel.bounds.x -= stepDelta;

                                if (ballLabel.bounds.x < minX) {
                                    ballLabel.bounds.x = minX;
                                    movingRight = true;
                                }
                            }

                            secondaryFont.drawSpacedText(g, ballLabel.text, ballLabel.bounds.x, textY, ballLabel.bounds, ballLabel.spacing);
                            break;
                        }

                    }

                    lastStepTick = step;
                    break;

                case 1:
                    int slideIn = secondaryFont.getHeight() * stateTimer / 350;

                    textY += slideIn;

                    secondaryFont.drawSpacedText(g, ballLabel.text, ballLabel.bounds.x, textY, ballLabel.bounds, ballLabel.spacing);
                    break;

                case 2:
                    int progress = 350 - stateTimer;

                    int slideOut = secondaryFont.getHeight() * progress / 350;

                    textY -= slideOut;

                    secondaryFont.drawSpacedText(g, ballLabel.text, ballLabel.bounds.x, textY, ballLabel.bounds, ballLabel.spacing);
                    break;

                case 3:
                    hintLabel.paint(g);
                    break;

                default:
                    break;
                }
            }
        }

        needsRepaint = false;
    }

    public static final void addBall(Notice notice) {
        if (notice.code == 0) {
            for (int i = 0; i < ballQueue.size(); i++) {
                Notice existing = (Notice) ballQueue.elementAt(i);

                if (existing.code == 0) {
                    existing.level = notice.level;
                    existing.label = notice.label;

                    if (ballInMotion)
                        selectNextBall();

                    return;
                }
            }

        }

        ballQueue.addElement(notice);

        if (ballQueue.size() == 1 || notice.code != 0) {
            currentBallIndex++;
            selectNextBall();
        }
    }
}
