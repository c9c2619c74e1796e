/*
 * Runs the pinball game's front end: the title screen, the main menu and its sub-screens (options,
 * help, language, tune choice, high scores, credits and a two-choice dialog), shown as a stack of
 * screens held by the ScreenHost base. Moving between screens takes two steps. pushScreen and
 * popScreen only record the target and call transitionTo, which queues slide tweens plus a timer
 * that later fires performAction(1); that action does the real push or pop through activateScreen
 * or handleExit, then starts the entry animation. Each frame, update advances timers, tweens,
 * particles and scrolling, while onScreenEntered sets keyFlags, which paintFrame reads to pick the
 * soft-button sprites.
 */
package unnamed;

import com.crazycorporation.j2me.lib.sys.Application;
import com.crazycorporation.j2me.pinball.Pinball;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MainMenuScreen extends ScreenHost {
    /**
     * Set by the constructor; the static transitionTo and updateTimers reach the screen stack and
     * performAction through it, so a MainMenuScreen must exist before they run.
     */
    public static MainMenuScreen instance;
    public static boolean soundEnabled = true;
    public static boolean musicOn = true;
    /**
     * Color of the two lines that paintFrame draws above and below the selected menu item.
     */
    public static int highlightColor = 0xC51301;
    private static ItemListScreen mainMenu = new ItemListScreen();
    private static ItemListScreen optionsMenu = new ItemListScreen();
    private static ItemListScreen helpMenu = new ItemListScreen();
    private static ItemListScreen tuneMenu = new ItemListScreen();
    /**
     * Holds the high-score title cell and the three-column scoreLayout; onScreenEntered refills
     * its columns with fresh scores each time it is shown.
     */
    public static ProportionalPanel scoreTable = new ProportionalPanel(2);
    public static ProportionalPanel scoreLayout = new ProportionalPanel(1);
    public static GameStatus nameEntry = new GameStatus();
    private static ItemListScreen languageMenu = new ItemListScreen();
    private static Cell languageItem = new Cell(languageMenu);
    private static Cell languageTitleItem = new Cell(false);
    /**
     * One cell per entry of Strings.languageNames, created in initialize; onActivate matches the
     * chosen cell against this array to find the new Strings.languageIndex.
     */
    private static Cell languageChoices[];
    private static GameBoard aboutPanel = new GameBoard();
    private static GameBoard tutorialPanel = new GameBoard();
    private static GameBoard versionPanel = new GameBoard();
    public static FlowPanel creditsText = new FlowPanel();
    public static Animation menuAnimation;
    public static SpriteSheet buttonSprite;
    public static SpriteSheet cursorSprite;
    public static SpriteSheet pressAnyKeySprite;
    public static SpriteSheet stickSprite;
    public static BitmapFont mainFont;
    public static BitmapFont titleFont;
    private static Cell menuTitleItem = new Cell(false);
    private static Cell continueItem = new Cell(true);
    private static Cell newGameItem = new Cell(true);
    private static Cell highScoresItem = new Cell(scoreTable);
    private static Cell optionsItem = new Cell(optionsMenu);
    private static Cell helpItem = new Cell(helpMenu);
    private static Cell exitItem = new Cell(true);
    private static Cell tuneTitleItem = new Cell(false);
    private static Cell tuneYesItem = new Cell(true);
    private static Cell tuneNoItem = new Cell(true);
    private static Cell highScoresTitleItem = new Cell(false);
    private static FlowPanel scoreRanks = new FlowPanel();
    private static FlowPanel scoreValues = new FlowPanel();
    private static FlowPanel scoreInitials = new FlowPanel();
    private static Cell optionsTitleItem = new Cell(false);
    private static Cell volumeItem = new Cell(true);
    private static Cell soundCheckItem = new Cell(true);
    private static Label soundLabel;
    private static SpriteItem soundCheckbox;
    private static Cell helpTitleItem = new Cell(false);
    private static Cell aboutItem = new Cell(aboutPanel);
    private static Cell howToPlayItem;
    private static Cell creditsItem;
    private static Cell versionItem;
    private static SpriteItem leftArrow;
    private static SpriteItem rightArrow;
    public boolean gameOver = false;
    /**
     * Screen that activateScreen will push; written by pushScreen, returnToMenu and showGameOver.
     */
    public static Entity nextScreen;
    /**
     * 0 while a screen's entry animation runs, 1 once it has settled (only then are the cursor and
     * highlight lines drawn), 2 while leaving to push nextScreen, 3 while leaving to pop.
     */
    public static int transitionState;
    /**
     * Tweens and pending timers are static, so they are shared across screens; each timer is an
     * [action, remaining ms] pair.
     */
    private static Vector activeTweens;
    private static Vector timers;
    public static FlowPanel dialogPanel;
    /**
     * Action codes handed to performAction when the dialog sees key bit 0x200 or 0x400; they
     * default to 1 and 2 until showDialog replaces them.
     */
    private int leftAction;
    private int rightAction;
    private static ParticleField particleField;
    /**
     * Milliseconds into the title screen's blink cycle; tick wraps it at 1000, and paintFrame
     * shows the press-any-key sprite only above 500.
     */
    private static int idleTimer;

    static {
	howToPlayItem = new Cell(tutorialPanel);
	creditsItem = new Cell(creditsText);
	versionItem = new Cell(versionPanel);
	transitionState = 0;
	activeTweens = new Vector();
	timers = new Vector();
	dialogPanel = new FlowPanel();
	idleTimer = 0;
    }

    /**
     * Rebuilds the shared dialogPanel with the given text, records which performAction codes its
     * two keys trigger, then moves to it through the normal push transition. Example: the exit
     * prompt passes 2, which quits, and 3, which pops back.
     */
    public final void showDialog(String text, int left, int right) {
        leftAction = left;
        rightAction = right;
        dialogPanel.clear();
        dialogPanel.alignment = 3;
        dialogPanel.lineSpacing = mainFont.getHeight();
        dialogPanel.addText(mainFont, text);
        pushScreen(dialogPanel);
    }

    public MainMenuScreen() {
        gameOver = false;
        leftAction = 1;
        rightAction = 2;
        instance = this;
    }

    /**
     * Loads fonts, sprites and the menu animation, lays out the high-score table and fills every
     * menu list. buildMenuTexts reads menuAnimation, leftArrow and rightArrow, so it must follow
     * their loading here; the animation needs an "arrow" sprite, or both arrows stay null.
     */
    public final void initialize() {
        mainFont = Fonts.main;
        mainFont.letterSpacing = 0;
        titleFont = Fonts.title;
        titleFont.letterSpacing = 0;
        particleField = new ParticleField();
        particleField.spawn(0, 20);
        loadBackground("/slglogo.png");
        menuAnimation = new Animation("/menu.is.anim", false, true);
        // Continue is offered only while a game is running; returnToMenu refreshes this flag on
        // each return.
        continueItem.hidden = !GameScreen2.isRunning();
        buttonSprite = menuAnimation.getSprite("button");
        // Reserves the height of the first button frame at the bottom of the screen, where
        // paintFrame draws the soft-button sprites.
        bottomMargin = buttonSprite.regions[0].height;
        cursorSprite = menuAnimation.getSprite("cursor");
        pressAnyKeySprite = menuAnimation.getSprite("press-any-key");
        stickSprite = menuAnimation.getSprite("stick");
        SpriteSheet arrows;
        if((arrows = menuAnimation.getSprite("arrow")) != null) {
            leftArrow = new SpriteItem(arrows, 0);
            rightArrow = new SpriteItem(arrows, 1);
        }
        languageChoices = new Cell[Strings.languageCount];
        for(int i = 0; i < Strings.languageCount; i++)
            languageChoices[i] = new Cell(true);

        // The title cell is weighted two line heights and the score rows eight, matching the eight
        // ranks written below.
        scoreTable.addChild(highScoresTitleItem, mainFont.getHeight() * 2);
        scoreTable.addChild(scoreLayout, mainFont.getHeight() * 8);
        scoreValues.alignment = scoreRanks.alignment = scoreInitials.alignment = 1;
        scoreRanks.lineSpacing = scoreValues.lineSpacing = scoreInitials.lineSpacing = mainFont.getHeight();
        scoreRanks.addText(mainFont, "1\n2\n3\n4\n5\n6\n7\n8");
        // Each column's weight is the pixel width of its widest expected text, so ranks, score
        // values and five-letter initials fit side by side.
        int rankWidth = mainFont.measureText("8").width;
        scoreLayout.addChild(scoreRanks, rankWidth);
        int scoreWidth = titleFont.measureText("888,888,888").width;
        scoreLayout.addChild(scoreValues, scoreWidth);
        int nameWidth = mainFont.measureText("ABCDE").width;
        scoreLayout.addChild(scoreInitials, nameWidth);
        int rowWidth = rankWidth + scoreWidth + nameWidth;
        // The table is centred only when the screen is wider than twice a row. Example: rowWidth
        // 100 on a 240-pixel screen gives width 200 at x = 20; on a 180-pixel screen the bounds
        // keep their previous values.
        if(screenWidth > rowWidth * 2) {
           	scoreTable.bounds.width = rowWidth * 2;
           	scoreTable.bounds.x = (screenWidth - rowWidth * 2) / 2;
        }
        // Centres eleven line heights vertically; with lineSpacing 12 and screenHeight 320, the
        // table starts at y = (320 - 132) / 2 = 94.
        if(screenHeight > scoreRanks.lineSpacing * 11)
           	scoreTable.bounds.y = (screenHeight - scoreRanks.lineSpacing * 11) / 2;
        scoreTable.layout();
        // Texts are built before the cells join their lists; the first cell added to every list is
        // its title.
        buildMenuTexts();
        mainMenu.addItem(menuTitleItem);
        mainMenu.addItem(continueItem);
        mainMenu.addItem(newGameItem);
        mainMenu.addItem(highScoresItem);
        mainMenu.addItem(optionsItem);
        mainMenu.addItem(helpItem);
        mainMenu.addItem(exitItem);
        tuneMenu.addItem(tuneTitleItem);
        tuneMenu.addItem(tuneYesItem);
        tuneMenu.addItem(tuneNoItem);
        optionsMenu.addItem(optionsTitleItem);
        optionsMenu.addItem(soundCheckItem);
        optionsMenu.addItem(volumeItem);
        optionsMenu.addItem(languageItem);
        languageMenu.addItem(languageTitleItem);
        for(int i = 0; i < Strings.languageCount; i++)
            languageMenu.addItem(languageChoices[i]);

        helpMenu.addItem(helpTitleItem);
        helpMenu.addItem(aboutItem);
        helpMenu.addItem(howToPlayItem);
        helpMenu.addItem(creditsItem);
        helpMenu.addItem(versionItem);
        active = true;
    }

    /**
     * Replaces every cell's content with new labels in the current language, so it can run again
     * after a language change; it also rebuilds the help panels and the credits. Requires
     * initialize to have loaded menuAnimation and both arrow sprites.
     */
    public final void buildMenuTexts() {
        menuTitleItem.content = new SpriteItem(menuAnimation.getSprite("menu-title"), 0);
        continueItem.content = new Label(mainFont, Strings.getString(3));
        newGameItem.content = new Label(mainFont, Strings.getString(1));
        highScoresItem.content = new Label(mainFont, Strings.getString(4));
        optionsItem.content = new Label(mainFont, Strings.getString(5));
        helpItem.content = new Label(mainFont, Strings.getString(6));
        exitItem.content = new Label(mainFont, Strings.getString(7));
        for(int i = 0; i < Strings.languageCount; i++)
            languageChoices[i].content = new Label(mainFont, Strings.languageNames[i]);

        languageTitleItem.content = new Label(mainFont, "LANGUAGE");
        languageItem.content = new Label(mainFont, "LANGUAGE");
        tuneTitleItem.content = new Label(mainFont, Strings.getString(8));
        tuneYesItem.content = new Label(mainFont, Strings.getString(9));
        tuneNoItem.content = new Label(mainFont, Strings.getString(10));
        highScoresTitleItem.content = new Label(mainFont, Strings.getString(4));
        optionsTitleItem.content = new Label(mainFont, Strings.getString(5));
        // The volume row is arrow, label, arrow, and each addChild offset is the midpoint of that
        // child's slot. Example: arrows 8 wide and a label 40 wide give midpoints 4, 28 and 52 in
        // a group 56 wide.
        Label label = new Label(mainFont, " " + Strings.getString(11) + " ");
        Group volumeGroup = new Group(1);
        volumeGroup.addChild(leftArrow, leftArrow.bounds.width / 2);
        volumeGroup.addChild(label, leftArrow.bounds.width + label.bounds.width / 2);
        volumeGroup.addChild(rightArrow, leftArrow.bounds.width + label.bounds.width + rightArrow.bounds.width / 2);
        volumeGroup.bounds.width = leftArrow.bounds.width + label.bounds.width + rightArrow.bounds.width;
        volumeGroup.bounds.height = label.bounds.height;
        volumeGroup.layoutChildren();
        volumeItem.content = volumeGroup;
        soundLabel = new Label(mainFont, Strings.getString(12) + " ");
        // Frame 1 of the check sprite shows sound enabled and frame 0 shows it off; onActivate and
        // loadState keep the frame in step with soundEnabled.
        soundCheckbox = new SpriteItem(menuAnimation.getSprite("check"), soundEnabled ? 1 : 0);
        Group soundGroup = new Group(1);
        soundGroup.addChild(soundLabel, soundLabel.bounds.width / 2);
        soundGroup.addChild(soundCheckbox, soundLabel.bounds.width + soundCheckbox.bounds.width / 2);
        soundGroup.bounds.width = soundLabel.bounds.width + soundCheckbox.bounds.width;
        // The group takes the height of the taller of label and checkbox.
        soundGroup.bounds.height = soundLabel.bounds.height <= soundCheckbox.bounds.height ? soundCheckbox.bounds.height : soundLabel.bounds.height;
        soundGroup.layoutChildren();
        soundCheckItem.content = soundGroup;
        helpTitleItem.content = new Label(mainFont, Strings.getString(6));
        aboutItem.content = new Label(mainFont, Strings.getString(14));
        howToPlayItem.content = new Label(mainFont, Strings.getString(15));
        creditsItem.content = new Label(mainFont, Strings.getString(16));
        versionItem.content = new Label(mainFont, Strings.getString(17));
        aboutPanel.text.alignment = 1;
        aboutPanel.text.lineSpacing = mainFont.getHeight();
        aboutPanel.text.clear();
        aboutPanel.text.addText(mainFont, Strings.getString(18));
        tutorialPanel.text.clear();
        tutorialPanel.text.addText(titleFont, Strings.getString(21));
        tutorialPanel.text.alignment = 1;
        tutorialPanel.text.lineSpacing = titleFont.getHeight();
        creditsText.alignment = 1;
        creditsText.lineSpacing = mainFont.getHeight();
        buildCreditsText();
        
        versionPanel.text.alignment = 1;
        versionPanel.text.lineSpacing = mainFont.getHeight();
        versionPanel.text.clear();
        versionPanel.text.addText(mainFont, Strings.getString(24));
        // The version line appends the MIDlet-Version attribute read from the application.
        versionPanel.text.addText(titleFont, Strings.getString(25) + "V" + Application.instance.getAppProperty("MIDlet-Version") + "\n\n\n");
        versionPanel.text.addText(mainFont, Strings.getString(26));
        versionPanel.text.addText(titleFont, Strings.getString(27));
    }

    /**
     * Rebuilds the scrolling credits. onScreenEntered calls it on every entry, so the game-over
     * block appears only while gameOver is set. That block shows the final score, its rating and
     * its rank from Pinball.scoreSource before the fixed credits.
     */
    public final void buildCreditsText() {
        creditsText.clear();
        creditsText.addText(mainFont, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        creditsText.addText(mainFont, Strings.getString(28));
        creditsText.addText(titleFont, Strings.getString(29));
        creditsText.addText(mainFont, Strings.getString(30));
        creditsText.addText(titleFont, "\n\n\n***\n\n\n\n");
        if(gameOver) {
            creditsText.addText(mainFont, Strings.getString(31));
            creditsText.addText(titleFont, Strings.getString(32));
            creditsText.addText(mainFont, Pinball.formatScore(nameEntry.scoreEntry.score) + "\n\n\n");
            int rank = Pinball.scoreSource.rankOf(nameEntry.scoreEntry);
            final String rating = GameStatus.rating(nameEntry.scoreEntry.score);
            creditsText.addText(titleFont, Strings.getString(33));
            creditsText.addText(mainFont, rating + "\n\n\n");
            creditsText.addText(mainFont, Strings.getString(34) + rank + "!\n");
            creditsText.addText(titleFont, "\n\n\n***\n\n\n\n");
        }
        creditsText.addText(mainFont, Strings.getString(16) + "\n\n\n\n");
        creditsText.addText(titleFont, "CODING\n\n");
        creditsText.addText(mainFont, "ALEX MORGAN\n\n\n\n");
        creditsText.addText(titleFont, "ART\n\n");
        creditsText.addText(mainFont, "SAM TAYLOR\n\n\n\n");
        creditsText.addText(titleFont, "SOUND\n\n");
        creditsText.addText(mainFont, "JORDAN BLAKE\n\n\n\n");
        creditsText.addText(titleFont, "PRODUCER\n\n");
        creditsText.addText(mainFont, "CASEY REED\n\n\n\n");
        creditsText.addText(titleFont, "QUALITY ASSURANCE");
        creditsText.addText(mainFont, "ROBIN\nDANA FOX\nKIM BELL\nLEE WARD\nMAX GRAY\nPAT STONE\nJO LANE\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
    }

    /**
     * Switches to the title picture. keyFlags 4 lets any key pop the top screen in phase 1, and a
     * non-null background keeps tick running the blink timer instead of pausing the game.
     */
    public final void showTitle() {
        background = null;
        Application.refresh();
        loadBackground("/title.png");
        keyFlags = 4;
        backgroundColor = 0;
    }

    /**
     * Empties the screen stack and pushes the main menu directly, with no leave animation, after
     * dropping the old screen's pending timers and tweens. The new-game label switches between
     * strings 2 and 1 depending on whether a game is running.
     */
    public final void returnToMenu() {
        screenStack.setSize(0);
        continueItem.hidden = !GameScreen2.isRunning();
        ((Label) newGameItem.content).setText(GameScreen2.isRunning() ? Strings.getString(2) : 
            Strings.getString(1));
        clearTimers();
    	clearTweens();
        nextScreen = mainMenu;
        mainMenu.layoutItems();
        activateScreen();
        transitionTo(0);
    }

    /**
     * Overrides the base pop to start only the leave animation; handleExit does the real pop when
     * the timer queued by transitionTo(3) fires performAction(1).
     */
    public final boolean popScreen() {
        transitionTo(3);
        return true;
    }

    /**
     * Called from performAction once the pop animation ends. If no game-over sequence is active
     * and the base pop returns false, the engine switches to mode 0. During game over, the stack
     * is reset to the main menu instead.
     */
    public final boolean handleExit() {
        boolean screenLeft = super.popScreen();
        if(gameOver)
            returnToMenu();
        else 
        	if(!screenLeft)
        		Pinball.engine.setMode(0);
        // gameOver is cleared before onScreenEntered so the uncovered screen gets its normal key
        // flags; after returnToMenu, this second call recomputes them for the main menu.
        gameOver = false;
        onScreenEntered(topScreen);
        return screenLeft;
    }

    /**
     * Only records the target and starts the leave animation; activateScreen pushes it later.
     */
    public final void pushScreen(Entity entity) {
        nextScreen = entity;
        transitionTo(2);
    }

    /**
     * Prepares keys and selection for nextScreen before the base push, so the new screen starts
     * with its own keyFlags.
     */
    public final void activateScreen() {
        keyFlags = 0;
        onScreenEntered(nextScreen);
        super.pushScreen(nextScreen);
    }

    /**
     * Prepares a screen as it reaches the top. The checks run in order, and later ones override
     * keyFlags: dialogPanel is a FlowPanel but ends at 3, and versionPanel and aboutPanel get 1
     * even during game over. Bit 1 draws the right button, bit 2 the left button, and bit 4 lets
     * any key pop the screen.
     */
    public final void onScreenEntered(Entity entity) {
        if(entity instanceof ItemListScreen) {
            ItemListScreen list;
            (list = (ItemListScreen) entity).selectedIndex = -1;
            // Resetting selectedIndex to -1 and then calling selectNextItem restarts the selection
            // from the top each time the list is shown.
            list.selectNextItem();
            keyFlags = list == mainMenu ? 2 : 3;
        }
        if(entity instanceof GameBoard || entity instanceof FlowPanel)
            keyFlags = gameOver ? 2 : 1;
        if(entity == nameEntry)
            keyFlags = 4;
        if(entity == versionPanel || entity == aboutPanel)
            keyFlags = 1;
        if(entity == creditsText) {
            keyFlags = gameOver ? 2 : 1;
            buildCreditsText();
        }
        if(entity == scoreTable) {
            // Centres the title content in its cell; subtraction binds tighter than >>, so this is
            // (cell - content) / 2.
            highScoresTitleItem.content.bounds.x = highScoresTitleItem.bounds.width - highScoresTitleItem.content.bounds.width >> 1;
            highScoresTitleItem.content.bounds.y = highScoresTitleItem.bounds.height - highScoresTitleItem.content.bounds.height >> 1;
            keyFlags = gameOver ? 2 : 1;
            scoreValues.clear();
            // The score and initials columns are refilled from Pinball.scoreSource on each entry,
            // so a new entry appears without rebuilding the layout.
            String s = Pinball.scoreSource.formatScores();
            scoreValues.addText(titleFont, s);
            scoreInitials.clear();
            s = Pinball.scoreSource.namesText();
            scoreInitials.addText(mainFont, s);
            Application.refresh();
        }
        if(entity == tuneMenu || entity == dialogPanel)
            keyFlags = 3;
    }

    /**
     * Enters the game-over flow by pushing entity at once, with no leave animation; the engine is
     * paused unless Pinball.phase is already 1.
     */
    public final void showGameOver(Entity entity) {
        gameOver = true;
        if(Pinball.phase != 1)
            Pinball.engine.pauseGame();
        nextScreen = entity;
        activateScreen();
    }

    /**
     * Phase 0 is the title, where any key moves the application on. Phase 1 routes keys by the top
     * screen; the base handler fills keyState, so every test on it must follow super.onKeyPressed.
     */
    public final void onKeyPressed(int keyCode) {
        if(!active)
            return;
        // Key code -6 on the game-over credits skips straight to name entry; it is checked before
        // the base handler, so nothing else handles that press.
        if(topScreen == creditsText && gameOver && keyCode == -6) {
            showGameOver(nameEntry);
            return;
        }
        super.onKeyPressed(keyCode);
        if(Pinball.phase == 0 && keyState != 0) {
            if(Application.ready)
                Application.instance.proceed();
            background = null;
            return;
        }
        if(Pinball.phase == 1) {
            if((keyFlags & 4) != 0 && keyState != 0 && topScreen != nameEntry)
                popScreen();
            if(topScreen == scoreTable && (keyState & 0x200) != 0)
                popScreen();
            if(topScreen == dialogPanel) {
                if((keyState & 0x200) != 0)
                    performAction(leftAction);
                if((keyState & 0x400) != 0)
                    performAction(rightAction);
            }
            if(topScreen == optionsMenu) {
                if(optionsMenu.getSelectedItem() == volumeItem) {
                    if((keyState & 2) != 0) {
                        int volume = SoundPlayer.savedVolume;
                        // Steps the volume by 10, clamped to 0..100. Example: 5 becomes -5 and is
                        // clamped to 0; 100 becomes 110 and is clamped to 100.
                        volume = (volume -= 10) < 0 ? 0 : volume > 100 ? 100 : volume;
                        SoundPlayer.setSavedVolume(volume);
                    }
                    if((keyState & 4) != 0) {
                        int volume = SoundPlayer.savedVolume;
                        volume = (volume += 10) < 0 ? 0 : volume > 100 ? 100 : volume;
                        SoundPlayer.setSavedVolume(volume);
                    }
                    if((keyState & 6) != 0)
                        repaint();
                }
                // Key bit 2 or 4 on the sound row toggles the checkbox, the same as activating the
                // item.
                if(optionsMenu.getSelectedItem() == soundCheckItem && (keyState & 6) != 0) {
                    onActivate(optionsMenu, soundCheckItem);
                    repaint();
                }
    		}
        }
    }

    /**
     * Handles a chosen cell. On the main menu, Continue starts the engine with the selected track,
     * or stops music when music is off. New Game asks for confirmation only while a game runs (4
     * opens the tune menu, 5 cancels). Exit asks with 2 to quit and 3 to cancel.
     */
    public final void onActivate(Entity entity, Cell cell) {
        if(entity == mainMenu) {
            if(cell == continueItem && GameScreen2.isRunning()) {
                if(musicOn)
                    SoundPlayer.queueTrack(Tracks.selectedTrack, true, 0);
                else
                    SoundPlayer.requestStop();

                Pinball.engine.startGame();
            }
            if(cell == newGameItem)
                if(GameScreen2.isRunning())
                    showDialog(Strings.getString(35), 4, 5);
                else
                    performAction(4);
            if(cell == exitItem)
                showDialog(Strings.getString(36), 2, 3);
        }
        // Either tune choice sets Tracks.selectedTrack, restarts sound, resets the game to phase 0
        // and starts it.
        if(entity == tuneMenu)
            if(cell == tuneYesItem || cell == tuneNoItem) {
                if(cell == tuneYesItem)
                    Tracks.selectedTrack = Tracks.trackOne;
                else
                    Tracks.selectedTrack = Tracks.trackTwo;
                Pinball.sound.restart();
                GameScreen2.state.selectPhase(0);
                Pinball.engine.startGame();
            }
        if(entity == optionsMenu && cell == soundCheckItem) {
            // Flips the sound flag, updates the checkbox frame and the sound player, then
            // re-queues the menu track.
            soundEnabled = !soundEnabled;
            soundCheckbox.frameIndex = soundEnabled ? 1 : 0;
            SoundPlayer.setEnabled(soundEnabled);
            SoundPlayer.queueTrack(Pinball.menuTrack, true, 0);
        }
        if(entity == languageMenu) {
            // language
            for(int i = 0; i < Strings.languageCount; i++) {
                if(cell != languageChoices[i])
                    continue;
                // Texts are rebuilt in the new language before the pop, so the screen beneath is
                // already translated when it slides back in.
                Strings.languageIndex = i;
                buildMenuTexts();
                popScreen();
            }

        }
    }

    /**
     * Timers run before tweens, so a transition started by a fired timer has its new tweens
     * advanced in the same frame.
     */
    public final void update() {
        updateTimers();
        updateTweens();
        particleField.update();
        if(topScreen instanceof GameBoard) {
            GameBoard board = (GameBoard) topScreen;
            // 16.16 pixels to scroll this frame: 128 a second
            int step = ((Pinball.deltaTime ^ 0x800000) & 0x8000000) != 0 ? -(int) (-Pinball.deltaTime * 8388608L >> 16)
                    : (int) (Pinball.deltaTime * 8388608L >> 16);
            // Key bit 1 scrolls one way and bit 8 the other; the scroller is then set to the
            // negated scrollY so it follows the text.
            if((keyState & 1) != 0)
                board.text.scroll(step);
            else 
            	if((keyState & 8) != 0)
            		board.text.scroll(-step);
            board.scroller.setOffset(-board.text.scrollY);
        }
        if(topScreen == creditsText) {
            FlowPanel panel = (FlowPanel) topScreen;
            // Same fixed-point form with 2^21, which is 32 pixels a second, a quarter of the
            // board's speed.
            int step = ((Pinball.deltaTime ^ 0x200000) & 0x8000000) != 0 ? -(int) (-Pinball.deltaTime * 2097152L >> 16)
                    : (int) (Pinball.deltaTime * 2097152L >> 16);
            // When scroll reports false, the credits have run out: during game over the flow goes
            // on to name entry, otherwise the screen pops.
            if(!panel.scroll(-step)) 
            	if(gameOver)
            		showGameOver(nameEntry);
            	else
            		popScreen();
        }
        if(topScreen == nameEntry)
            nameEntry.advance();

        repaint();
    }

    /**
     * Action codes: 1 ends the current transition phase, 2 quits, 3 and 5 pop, 4 opens the tune
     * menu. For action 1, state 0 settles into 1, state 2 pushes nextScreen and state 3 pops; each
     * then starts the new top screen's entry animation. In state 1, action 1 does nothing.
     */
    public final void performAction(int action) {
        switch(action) {
        	case 1:
	            switch(transitionState) {
	                case 0:
	    	            transitionTo(1);
	                    break;
	                case 2:
	                    instance.activateScreen();
	                    transitionTo(0);
	                	break;
	                case 3:
	                    instance.handleExit();
	                    transitionTo(0);
	                	break;
	            }
            	break;
            case 2: 
            	Application.quit();
            	break;
            case 3: 
            	popScreen();
            	break;
            case 4: 
            	pushScreen(tuneMenu);
            	break;
            case 5: 
            	popScreen(); 
            	break;
        }
    }

	/**
	 * Queues the slide tweens for the top screen and one timer that fires action 1 when they end,
	 * then records the new state. Only list screens and the score table animate; any other screen
	 * gets a zero-delay timer, which fires on the next updateTimers pass.
	 */
	public static final void transitionTo(int state) {
	    // Leaving in the middle of an entry animation drops its tweens and timer; otherwise the
	    // pending action 1 would fire under the new state and switch screens before the leave
	    // animation ends.
	    if(transitionState == 0 && (state == 2 || state == 3)) {
			clearTweens();
	        clearTimers();
	    }
	    switch(state) {
		    case 0:
		        if(instance.topScreen instanceof ItemListScreen) {
		            int i;
		            ItemListScreen list;
		            (list = (ItemListScreen) instance.topScreen).layoutItems();
		            // On entry, the title cell is moved up by its bottom edge and tweened back
		            // over 100 ms. Each other item is moved left by its right edge and slides
		            // back, starting i * 75 ms later, over 250 ms.
		            for(i = 0; i < list.items.size(); i++) {
		                Cell cell = (Cell) list.items.elementAt(i);
		                if(i == 0) {
		                    int offset = cell.bounds.y + cell.bounds.height;
		                    cell.bounds.y -= offset;
		                    addTween(new Tween(0, 100, cell, 0, 0, offset));
		                } else {
		                    int offset = cell.bounds.x + cell.bounds.width;
		                    cell.bounds.x -= offset;
		                    addTween(new Tween(i * 75, 250, cell, 0, offset, 0));
		                }
		            }
	
		            // i ends at the item count, so the timer matches the last item's start plus
		            // 250. Example: the main menu's 7 cells give 6 * 75 + 250 = 700 ms.
		            addTimer(1, (i - 1) * 75 + 250);
		            break;
		        }
		        if(instance.topScreen == scoreTable) {
		            scoreTable.layout();
		            Cell title = highScoresTitleItem;
		            int titleOffset = title.bounds.y + title.bounds.height;
		            title.bounds.y -= titleOffset;
		            addTween(new Tween(0, 100, title, 0, 0, titleOffset));
		            int nameIndex = 0;
		            int row;
		            // Each row is moved down by screenHeight - y, which puts it at the bottom
		            // edge, then rises back; rows start 75 ms apart. Each column must hold at
		            // least eight children.
		            for(row = 0; row < 8; row++) {
		                Cell rank = (Cell) scoreRanks.children.elementAt(row);
		                int rowOffset = screenHeight - rank.bounds.y;
		                rank.bounds.y += rowOffset;
		                addTween(new Tween(75 * row, 250, rank, 0, 0, -rowOffset));
		                Cell score = (Cell) scoreValues.children.elementAt(row);
		                score.bounds.y += rowOffset;
		                addTween(new Tween(75 * row, 250, score, 0, 0, -rowOffset));
		                // A row's initials may be split across several children; following
		                // children with the same y belong to that row and move with it.
		                Cell initials = (Cell) scoreInitials.children.elementAt(nameIndex++);
		                for(; nameIndex < scoreInitials.children.size(); nameIndex++) {
		                    Cell sameRow = (Cell) scoreInitials.children.elementAt(nameIndex);
		                    if(sameRow.bounds.y != initials.bounds.y)
		                        break;
		                    sameRow.bounds.y += rowOffset;
		                    addTween(new Tween(75 * row, 250, sameRow, 0, 0, -rowOffset));
		                }
		
		                initials.bounds.y += rowOffset;
		                addTween(new Tween(75 * row, 250, initials, 0, 0, -rowOffset));
		            }
		
		            // row ends at 8, so the timer fires at 8 * 75 + 250 = 850 ms.
		            addTimer(1, row * 75 + 250);
		            break;
		        }
		        addTimer(1, 0);
		        break;
		    case 2: 
		        if(instance.topScreen instanceof ItemListScreen) {
		            ItemListScreen list;
		            (list = (ItemListScreen) instance.topScreen).layoutItems();
		            // farthest is the larger distance from the selection to either end. Items
		            // farther from the selection start sooner, and the selected item itself stays
		            // put. Example: 7 items with 2 selected give farthest 5; item 6 starts at (5 -
		            // 4) * 75 = 75, item 3 at 300, and the timer fires at 625.
		            int farthest = list.selectedIndex <= list.items.size() - list.selectedIndex ? list.items.size() - list.selectedIndex : list.selectedIndex;
		            for(int i = 0; i < list.items.size(); i++) {
		                Cell cell = (Cell) list.items.elementAt(i);
		                if(i == 0) {
		                    int offset = cell.bounds.y + cell.bounds.height;
		                    addTween(new Tween(0, 100, cell, 0, 0, -offset));
		                } else if(list.selectedIndex != i) {
		                    // Moves the item right just far enough to bring its left edge to the
		                    // screen's right edge.
		                    int offset = screenWidth - cell.bounds.x;
		                    addTween(new Tween((farthest - (list.selectedIndex - i < 0 ? -(list.selectedIndex - i) : list.selectedIndex - i)) * 75, 250, cell, 0, offset, 0));
		                }
		            }
	
		            addTimer(1, farthest * 75 + 250);
		            break;
		        }
		        addTimer(1, 0);
		        break;
		    case 3: 
		        if(instance.topScreen instanceof ItemListScreen) {
		            ItemListScreen list;
		            (list = (ItemListScreen) instance.topScreen).layoutItems();
		            int i;
		            // On pop, items slide left by their right edge, last item first. The delays
		            // are (size - i - 1) * 75, so with 7 items, item 6 starts at 0 and item 1 at
		            // 375.
		            for(i = 0; i < list.items.size(); i++) {
		                Cell cell = (Cell) list.items.elementAt(i);
		                if(i == 0) {
		                    int offset = cell.bounds.y + cell.bounds.height;
		                    addTween(new Tween(0, 100, cell, 0, 0, -offset));
		                } else {
		                    int offset = cell.bounds.x + cell.bounds.width;
		                    addTween(new Tween((list.items.size() - i - 1) * 75, 250, cell, 0, -offset, 0));
		                }
		            }
	
		            addTimer(1, (i - 1) * 75 + 250);
		            break;
		        }
		        if(instance.topScreen == scoreTable) {
		            scoreTable.layout();
		            Cell title = highScoresTitleItem;
		            int titleOffset = title.bounds.y + title.bounds.height;
		            // The title leaves last, at 675 ms, after the rows; order = 7 - row makes the
		            // bottom row drop first.
		            addTween(new Tween(675, 100, title, 0, 0, -titleOffset));
		            int nameIndex = 0;
		            int row;
		            for(row = 0; row < 8; row++) {
		                Cell rank = (Cell) scoreRanks.children.elementAt(row);
		                int order = 7 - row;
		                int rowOffset = screenHeight - rank.bounds.y;
		                addTween(new Tween(75 * order, 250, rank, 0, 0, rowOffset));
		                Cell score = (Cell) scoreValues.children.elementAt(row);
		                addTween(new Tween(75 * order, 250, score, 0, 0, rowOffset));
		                Cell initials = (Cell) scoreInitials.children.elementAt(nameIndex++);
		                for(; nameIndex < scoreInitials.children.size(); nameIndex++) {
		                    Cell sameRow = (Cell) scoreInitials.children.elementAt(nameIndex);
		                    if(sameRow.bounds.y != initials.bounds.y)
		                        break;
		                    addTween(new Tween(75 * order, 250, sameRow, 0, 0, rowOffset));
		                }
	
		                addTween(new Tween(75 * order, 250, initials, 0, 0, rowOffset));
		            }
	
		            // As on entry, the timer fires at 850 ms, once the last row's tween has had
		            // its 250 ms.
		            addTimer(1, row * 75 + 250);
		            break;
		        }
			    addTimer(1, 0);
		        break;
		    default:
		        break;
	    }
	    // Stored last, so the clearing check at the top compares against the previous state.
	    transitionState = state;
	}

    /**
     * While a background picture is shown, repaints when idleTimer crosses 500 and when it wraps
     * past 1000, so the press-any-key sprite blinks without a repaint every frame. Example:
     * frameMillis 40 with idleTimer at 480 gives 480 < 500 and 520 > 500, so one repaint. Without
     * a background, the engine is paused.
     */
    public final void tick() {
        if(background != null) {
            if(idleTimer < 500 && idleTimer + Pinball.frameMillis > 500)
                repaint();
            idleTimer += Pinball.frameMillis;
            if(idleTimer > 1000) {
                idleTimer -= 1000;
                repaint();
            }
        } else {
            Pinball.engine.pauseGame();
        }
    }

    /**
     * In phase 1, once the menu sprites are loaded, clears to backgroundColor and draws particles,
     * the selection marker, the soft buttons and the stick hint before the base class draws the
     * screens. In phase 0, draws the title and, in the second half of each blink cycle, the
     * press-any-key sprite.
     */
    public final void paintFrame(Graphics g) {
        if(!active)
            return;
        if(Pinball.phase == 1 && cursorSprite != null) {
            if(particleField != null) {
                g.setColor(backgroundColor);
                g.fillRect(0, 0, screenWidth, screenHeight);
                particleField.render(g);
            }
            ItemListScreen list = null;
            // stick picks a frame of the stick sprite: 0 on the volume row, 1 on the sound row or
            // name entry, 2 on lists other than options, 3 on text boards, and -1 for none,
            // including the other options rows.
            int stick = -1;
            if(topScreen != null && (topScreen instanceof ItemListScreen)) {
                list = (ItemListScreen) topScreen;
                if(transitionState == 1) {
                    Rect rect = list.getSelectedItem().bounds;
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(highlightColor);
                    // Each cursor sits 5 pixels from the item, and the lines reach 6 pixels past
                    // both cursors, so the width is the item's width plus 2 * (5 + cursor width +
                    // 6).
                    int lineX = rect.x - 5 - cursorSprite.regions[0].width - 6;
                    int lineY = rect.y - 1;
                    int lineWidth = rect.width + 10 + cursorSprite.regions[0].width * 2 + 12;
                    int lineHeight = rect.height + 1;
                    g.drawLine(lineX, lineY, lineX + lineWidth, lineY);
                    g.drawLine(lineX, lineY + lineHeight, lineX + lineWidth, lineY + lineHeight);
                    cursorSprite.drawFrame(g, 0, rect.x - cursorSprite.regions[0].width - 5, rect.y + (rect.height >> 1) - (cursorSprite.regions[0].height >> 1));
                    cursorSprite.drawFrame(g, 0, rect.x + rect.width + 5, rect.y + (rect.height >> 1) - (cursorSprite.regions[0].height >> 1));
                }
                if(list == optionsMenu) {
                	if(list.getSelectedItem() == volumeItem)
                        stick = 0;
                	if(list.getSelectedItem() == soundCheckItem)
                        stick = 1;
                } else {
                	stick = 2;
                }
            }
            if(topScreen != null && (topScreen instanceof GameBoard))
                stick = 3;
    		if(topScreen == nameEntry) {
                stick = 1;
                buttonSprite.drawFrame(g, 1, 0, screenHeight - buttonSprite.regions[1].height);
                buttonSprite.drawFrame(g, 3, screenWidth - buttonSprite.regions[3].width, screenHeight - buttonSprite.regions[3].height);
            } else 
    		    if(topScreen == dialogPanel) {
                    buttonSprite.drawFrame(g, 5, 0, screenHeight - buttonSprite.regions[5].height);
                    buttonSprite.drawFrame(g, 4, screenWidth - buttonSprite.regions[4].width, screenHeight - buttonSprite.regions[4].height);
                } else {
    	            if((keyFlags & 1) != 0)
    	                buttonSprite.drawFrame(g, 0, screenWidth - buttonSprite.regions[0].width, screenHeight - buttonSprite.regions[0].height);
    	            // The left button is drawn only with no stick hint or the generic list hint 2;
    	            // it uses frame 1 during game over and frame 2 otherwise.
    	            if((keyFlags & 2) != 0 && (stick == -1 || stick == 2)) {
    	                int button = gameOver ? 1 : 2;
    	                buttonSprite.drawFrame(g, button, 0, screenHeight - buttonSprite.regions[button].height);
    	            }
                }

            if(stick != -1)
                if(stickSprite != null)
                    stickSprite.drawFrame(g, stick, (screenWidth - stickSprite.regions[stick].width) / 2, screenHeight - stickSprite.regions[stick].height);
            super.paintFrame(g);
            return;
        }
        if(Pinball.phase == 0) {
	        super.paintFrame(g);
	        if(pressAnyKeySprite != null && idleTimer > 500)
	            pressAnyKeySprite.drawFrame(g, 0, (screenWidth - pressAnyKeySprite.regions[0].width) / 2, scaleToScreen(175));
        }
    }

    /**
     * Writes the volume, sound flag and music flag in the order loadState reads them; write errors
     * are printed and dropped.
     */
    public final void saveState(DataOutputStream out) {
		try {
		    out.writeInt(SoundPlayer.savedVolume);
		    out.writeBoolean(soundEnabled);
		    out.writeBoolean(musicOn);
		} catch(Exception e) {
		    e.printStackTrace();
		}
    }

    /**
     * Reads in saveState's order. The flags are stored as they are read, but SoundPlayer gets them
     * only after all three reads succeed, so a short stream can change a field yet leave the sound
     * player untouched. soundCheckbox stays null until buildMenuTexts has run.
     */
    public final void loadState(DataInputStream in) throws IOException {
        try {
            int volume = in.readInt();
            soundEnabled = in.readBoolean();
            musicOn = in.readBoolean();
	        if(soundCheckbox != null)
	            soundCheckbox.frameIndex = soundEnabled ? 1 : 0;
            SoundPlayer.setEnabled(soundEnabled);
            SoundPlayer.setSavedVolume(volume);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
	/**
	 * Counts each timer down by frameMillis and fires its action once it reaches zero or below.
	 * The i-- after removal keeps the next timer from being skipped; a timer that the fired action
	 * adds is appended and reached later in the same pass.
	 */
	public static final void updateTimers()
	{
	    for(int i = 0; i < timers.size(); i++)
	    {
	        int timer[] = (int[])timers.elementAt(i);
	        timer[1] -= Pinball.frameMillis;
	        if(timer[1] <= 0)
	        {
	            instance.performAction(timer[0]);
	            timers.removeElementAt(i--);
	        }
	    }
	
	}

	/**
	 * A timer is a two-element array: action code, then remaining milliseconds.
	 */
	public static final void addTimer(int action, int delay)
	{
	    int timer[] = {
	        action, delay
	    };
	    timers.addElement(timer);
	}

	public static final void clearTimers()
	{
	    timers.removeAllElements();
	}
	
	public static final void addTween(Tween tween)
	{
	 	activeTweens.addElement(tween);
	}
	
	public static final void clearTweens()
	{
	 	activeTweens.removeAllElements();
	}

	public static final void removeTween(Tween tween)
	{
	 	activeTweens.removeElement(tween);
	}

	/**
	 * Walks from the end, so a tween that removes itself during its update through removeTween
	 * does not shift the indices still to be visited.
	 */
	public static final void updateTweens()
	{
	    for(int i = activeTweens.size() - 1; i >= 0; i--)
	    {
	        ((Tween) activeTweens.elementAt(i)).update();
	    }
	
	}
}
