/*
 * Runs a tile-pushing action game on a 176×176 MIDP canvas, with title, settings and pause menus,
 * level transitions, a game-over screen and saved progress. The constructor starts a thread whose
 * run loop asks for a repaint every 100 ms. paint acts as the game loop: it switches on
 * screenState, consumes the key buffered by keyPressed, and in the play state calls
 * updateLevelFlow before the draw routines. The level is held in static shared state: an 8×8
 * tileGrid of 35-px cells, eight enemy slots, a linked spriteList, one cannon sprite, the hero and
 * the camera offsets, all rebuilt by resetStage, which needs hero to exist first. Soft keys are
 * swapped as the screen changes, leftCommand and rightCommand remember the pair on show, and
 * progress is four ints kept in record 1 of the record store named Aimee.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Implements CommandListener so the soft keys and the help and about forms report to
 * commandAction, and Runnable for the repaint thread the constructor starts. Most game state is
 * static, which lets the static saveProgress read level, score and musicOff directly.
 */
public class AimeeGameCanvas extends Canvas implements CommandListener, Runnable {
    // 图片资源区：菜单按钮图片、游戏背景图等
    public Image helpImage;
    public Image aboutImage;
    public Image backMenuImage;
    public Image continueImage;
    public Image setImage;
    public Image exitImage;
    public Image newGameImage;
    public Image toolbarImage;
    public Image toolbarSelectImage;
    public Image backgroundImage;
    public Image arrowLeftImage;
    Image coverImage;
    /**
     * One player slot. run loads the title music into slot 0 through loadMusic, and loadMenuImages
     * starts it with playMusic; the gameplay track is the separate bgmPlayer.
     */
    private static Player[] musicPlayers = new Player[1];
    /**
     * 0xb0 is 176 px. The title, settings and pause screens also use 176 literally for their line
     * widths, so these values and those literals go together.
     */
    public static int screenWidth = 0xb0;
    public static int screenHeight = 0xb0;
    public static int viewWidth = 0xb0;
    public static int viewHeight = 0xb0;
    /**
     * Computed once during class initialization from the sizes above, so both offsets are 0 here.
     * drawFrame, fillArea and drawText add them to every position they draw.
     */
    public static int offsetY = (screenHeight - viewHeight) / 2;
    public static int offsetX = (screenWidth - viewWidth) / 2;
    /**
     * 0 plays music and 1 silences it. The settings screen toggles it, saveProgress stores it as
     * the fourth int and loadProgress restores it when the canvas is built.
     */
    static int musicOff = 0;
    Image nurseImage;
    Image floorImage;
    Image logo1Image;
    Image logo2Image;
    /**
     * Filled from /res/p00.png to /res/p23.png. Indexes read elsewhere include 13 as a 6×8 digit
     * strip, 22 as a 10×13 digit strip, 19 for the transition banner, 20 for a 10×10 effect, 21
     * and 23 for HUD labels, 15 for the cannon and 17 for the 56×56 explosion; sprites also index
     * this array by their frame number.
     */
    Image[] tileImages = new Image[24];
    /**
     * Indexed by enemy type 0 to 11, with slot 12 holding the 42×42 burst drawn where an enemy is
     * defeated. loadResources makes slot 8 share slot 7's image.
     */
    Image[] monsterImages = new Image[13];
    static String creditsText;
    /**
     * Each '|' becomes a line break when the about form appends this text.
     */
    static String gameInfoText = "游戏名称：|艾米的冒险|游戏版本号：V1.0.0|发行：样板工作室|www.publisher.example";
    static String quitPromptText = "是否真的要退出游戏?";
    static String gameTitle = "艾米的冒险";
    /**
     * Order matches titleMenuIndex 0 to 5 on the title screen. Entry 3 also titles the help form
     * and entry 4 the about form.
     */
    static String[] mainMenuItems = { "新游戏", "继续", "设置", "帮助", "关于", "退出" };
    /**
     * Order matches the five pause buttons drawn top to bottom for pauseMenuIndex 0 to 4.
     */
    static String[] pauseMenuItems = { "继续", "设置", "帮助", "回主菜单", "退出" };
    static String[] levelMenuItems = { "接关", "主菜单" };
    static String[] musicMenuItems = { "音乐" };
    static String[] onOffLabels = { "开", "关" };
    public static Display display;
    public static Thread gameThread;
    /**
     * Rows read by index: 0 is the help text, 1 to 8 are the level intro texts shown during
     * transitions, 20 the credits, 22 the main list title and 23 the back command label.
     */
    public static StringTable textResource;
    public static Random random = new Random();
    public static RecordStore recordStore;
    public static DataInputStream levelInput;
    public static List mainMenuList;
    public static List pauseList;
    public static List startList;
    public static Form tipForm;
    public static Form aboutForm;
    public static Form helpForm;
    public static Command formBackCommand;
    public static Command pickCommand;
    public static Command exitCommand;
    public static Command yesCommand;
    public static Command noCommand;
    public static Command formOkCommand;
    /**
     * hero.state is the facing (0 up, 4 down, 8 left, 12 right) or 13 while dying. kind keeps the
     * facing held before the last key press, frame counts ticks of the current step, animFrame is
     * the base column in nurseImage, and speed, stepSize, power and invul carry pickups, attack
     * pose and blinking.
     */
    static Entity hero;
    /**
     * The pushable cannon. resetStage hides it by setting color to -1 and only level 30 sets color
     * to 1, resting in cell (3,3). type 0 means resting, 1 to 4 flying after a push into the board
     * edge, and 5 to 8 bouncing back while slowing.
     */
    static Sprite cannonSprite = new Sprite();
    /**
     * setExitBar stores the exit position and orientation in these Bounds fields; setupStage sets
     * maxX to 0 first, which hides the exit and disables its test on levels that do not place one.
     */
    static Bounds exitBar = new Bounds();
    /**
     * Holds pickups, enemy bullets, bombs and their explosions, floating score digits and exit
     * markers. sprite.color 1 marks a live entry and -1 one that has expired and waits to be
     * unlinked.
     */
    static ItemList spriteList = new ItemList();
    /**
     * Each Point is one 35-px cell, read as: x the tile kind (7 blocks movement), y -1 for a
     * covered cell and 0 or more once revealed, w the state (0 to 3 a push or reveal direction, 4
     * armed, 5 idle), z a tick counter and h the picture column.
     */
    static Point[][] tileGrid = new Point[8][8];
    /**
     * Eight actor slots rebuilt by loadLevel. type 13 marks an empty slot, and every loop over the
     * array skips it.
     */
    static Actor[] enemies = new Actor[8];
    /**
     * cameraX and cameraY are the world pixel at the view's top-left corner in a 280×280 world.
     * scrollMode 0 holds the camera still over the right five columns and 1 lets it follow the
     * hero. frameCount is incremented on every paint and serves as the animation clock.
     */
    static int cameraX = 75, cameraY = 0, frameCount = 0, scrollMode = 0;
    /**
     * -1 means no time limit. Otherwise updateHero subtracts one per update while the hero is
     * alive, and the HUD shows the value divided by 10.
     */
    static int countdown = -1;
    static int unusedCounterB = 0;
    static int unusedCounterC = 0;
    /**
     * Selects what paint draws: 0 and 15 the two logos, 1 the title, 2 settings, 5 play, 7 pause,
     * 9 the return from credits, 13 the level transition, 14 game over, 16 the paused notice, and
     * 4 exits the game.
     */
    static int screenState = 0;
    static int unusedCounterD = 0;
    static int bestLevel = 0;
    /**
     * Levels 5, 10, 15, 20 and 25 are split into stages, each loaded from its own map file;
     * clearing level 30 shows the credits.
     */
    static int level = 0;
    static int stage = 0;
    static boolean playing = false;
    static boolean loadingFlag = true;
    static boolean gameActive = false;
    static boolean keyDown = false;
    static boolean unusedFlagA;
    static boolean unusedFlagB;
    /**
     * Key held down during play. paint calls handleKey with it on every frame while keyDown stays
     * true.
     */
    static int lastKey = 0;
    static int score = 0;
    /**
     * Counts lives lost: it starts at 0, each respawn adds one and the game ends on the third.
     * Taking a frame-8 pickup subtracts one.
     */
    static int lives = 0;
    /**
     * -1 while the stage runs and 0 once it is cleared. updateLevelFlow acts on 0 and then either
     * sets it back to -1 or leaves play.
     */
    static int levelResult = 0;
    /**
     * Explosion spread set when the hero takes a pickup: the cell it starts from, explosionState
     * (0 ring, 1 cross, 100 idle), the distance reached so far and a tick counter that grows the
     * distance every third update.
     */
    static int explodeRow = 0;
    static int explodeCol = 0;
    static int explosionState = 0;
    static int explosionRadius = 0;
    static int explosionTick = 0;
    static boolean unusedFlagC = false;
    private int[] unusedBuffer = new int[1];
    /**
     * Cleared whenever play resumes, so the next play frame calls bgmPlayer.start once and sets it
     * back to true.
     */
    public boolean musicStarted;
    InputStream midiStream;
    /**
     * Gameplay track loaded from /res/BGM01.mid and prefetched to loop forever (-1). It is stopped
     * on pause, level transitions, game over and quitting.
     */
    public Player bgmPlayer;

    /**
     * Soft-key commands are compared by identity in commandAction, so each screen must add these
     * very instances rather than new ones.
     */
    private static final Command selectCommand = new Command("选择", Command.SCREEN, 1);
    private static final Command quitCommand = new Command("退出", Command.SCREEN, 1);
    private static final Command yesPromptCommand = new Command("是", Command.SCREEN, 1);
    private static final Command noPromptCommand = new Command("否", Command.SCREEN, 1);
    private static final Command backCommand = new Command("返回", Command.SCREEN, 1);
    private static final Command blankCommand = new Command("  ", Command.SCREEN, 1);
    private static final Command menuCommand = new Command("菜单", Command.SCREEN, 1);
    private static final Command homeCommand = new Command("首页", Command.SCREEN, 1);

    /**
     * 加载指定资源文件
     */
    public void loadMusic(int slot, String path, boolean flag) {
        // Closes any player already in the slot unless it is CLOSED, so a reload
        // releases the previous player first.
        if (musicPlayers[slot] != null && musicPlayers[slot].getState() != Player.CLOSED) {
            musicPlayers[slot].close();
        }
        boolean tried = false;
        // This makes a single attempt, because tried is set true before the try. If creation
        // fails, the slot keeps its old reference, and any exception from realize() below is
        // swallowed.
        while (!tried) {
            tried = true;
            try {
                // The resource is opened afresh each call. A missing path gives a null stream,
                // which Manager.createPlayer rejects with an exception that is printed here.
                musicPlayers[slot] = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
            } catch (Exception ex1) {
                System.out.println("e>" + ex1);
            }
        }

        try {
            musicPlayers[slot].realize();
        } catch (Exception ex) {
        }
    }

    /**
     * 播放指定音乐
     */
    public static final void playMusic(int slot, int loopCount, boolean flag) {
        // Blocks the caller until the player reports STARTED; an exception from prefetch or start
        // ends the attempt. The slot must already hold a player from loadMusic, or this throws a
        // NullPointerException.
        while (musicPlayers[slot].getState() != Player.STARTED) {
            try {
                musicPlayers[slot].prefetch();
                // A loop count of 0 becomes -1, which makes the player repeat forever.
                // loadMenuImages passes 1, so the title music plays once.
                if (loopCount == 0) {
                    loopCount = -1;
                }
                musicPlayers[slot].setLoopCount(loopCount);
                musicPlayers[slot].start();
            } catch (Exception ex1) {
                System.out.println("2e>" + ex1);
                return;
            }
        }

    }

    /**
     * menuX matches the x of 55 at which paint draws the pause buttons.
     */
    final int menuX = 55;
    final int menuSpacing = 8;

    /**
     * Order matters: loadProgress runs first so musicOff, level and score start from the record,
     * then the gameplay player, display and text table are set up, and the thread starts last so
     * run finds display set. Any exception ends the sequence early and is printed, leaving later
     * steps, the thread included, undone.
     */
    public AimeeGameCanvas(Display display) {
        menuOffset = 28;
        menuAnimTimer = 0;
        titleMenuIndex = 0;
        cloudImage = null;
        cloud2Image = null;
        unusedFlagOne = 1;
        // The cloud starts one screen width left of the view; drawClouds moves it right by 1 px
        // per title frame.
        cloudX = -176;
        // These match the pause menu geometry used in paint: buttons at x 55, the first at y 33,
        // one every 28 px.
        cursorX = 55;
        cursorY = 33;
        cursorHeight = 28;
        unusedCounterA = 0;
        pauseMenuIndex = 0;
        gameOverFrame = 0;
        savedScreen = 0;
        hiddenFlag = 0;
        repaintEnabled = true;
        pendingKey = 0;

        // Its result is not checked here; without a record the static defaults stay in place.
        loadProgress();
        unusedFlagB = false;
        unusedFlagA = false;
        setCommandListener(this);

        try {
            midiStream = getClass().getResourceAsStream("/res/BGM01.mid");
            bgmPlayer = Manager.createPlayer(midiStream, "audio/midi");
            bgmPlayer.prefetch();
            bgmPlayer.setLoopCount(-1);
            AimeeGameCanvas.display = display;
            // Text rows come from this file; loadResources, the help form, the credits and the
            // level intro texts read textResource.lines by index.
            AimeeGameCanvas.textResource = new StringTable("/res/language/Aimee.txt", 0);
            backgroundImage = Image.createImage("/backgroundImg.png");
            gameThread = new Thread(this);
            gameThread.start();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * 加载资源
     */
    public void loadResources() {
        // Must run before the title or play screens draw, since they read the images built here.
        // One try covers every load, so the first missing file skips every image after it.
        try {
            // Kept for level 30, where updateLevelFlow splits it on '|' for the credits screen.
            creditsText = textResource.lines[20];
            mainMenuList = new List(textResource.lines[22], List.IMPLICIT, mainMenuItems, null);
            formBackCommand = new Command(textResource.lines[23], Command.BACK, 1);
            pickCommand = new Command("选择", Command.OK, 0);
            exitCommand = new Command("退出", Command.BACK, 0);
            yesCommand = new Command("是", Command.OK, 1);
            noCommand = new Command("否", Command.BACK, 1);
            formOkCommand = new Command(" ", Command.OK, 1);

            // Two characters of the path are overwritten with decimal digits (48 is '0'), so i =
            // 17 gives /res/p17.png.
            StringBuffer sb = new StringBuffer("/res/p00.png");
            for (int i = 0; i < 24; i++) {
                sb.setCharAt(6, (char) (i / 10 + 48));
                sb.setCharAt(7, (char) (i % 10 + 48));
                tileImages[i] = Image.createImage(sb.toString());
            }
            sb = new StringBuffer("/res/v00.png");
            for (int j = 0; j < 13; j++) {

                // There is no v08 image; slot 8 reuses slot 7's image and the loop carries on with
                // v09.
                if (j == 8) {
                    monsterImages[8] = monsterImages[7];
                    continue;
                }
                sb.setCharAt(6, (char) (j / 10 + 48));
                sb.setCharAt(7, (char) (j % 10 + 48));
                monsterImages[j] = Image.createImage(sb.toString());
            }

            nurseImage = Image.createImage("/res/nurse.png");
            floorImage = Image.createImage("/res/floor.png");
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }

    }

    /**
     * 加载关卡
     */
    public void loadLevel() {
        // Rebuilds enemies and tileGrid from a map file of 64 two-byte cells in row order, then
        // closes the stream. resetStage calls it after setupStage, which has already placed the
        // hero and exit.
        try {
            String path;
            // Staged levels read a per-stage file: level 10 stage 2 reads /res/map/lev10_2.txt,
            // while level 7 reads /res/map/lev7.txt and level 30 /res/map/lev30.txt.
            if (level % 5 == 0 && level != 30) {
                path = new StringBuffer().append("/res/map/lev").append(level).append("_").append(stage).append(".txt").toString();
            } else {
                path = new StringBuffer().append("/res/map/lev").append(level).append(".txt").toString();
            }

            // A missing resource makes the first read throw, and the catch below prints it.
            // enemies is then already reset to empty, while tileGrid stays as the previous level
            // left it.
            levelInput = new DataInputStream(path.getClass().getResourceAsStream(path));
            // Next free enemy slot; actors fill slots in the order their cells are read.
            int slot = 0;
            // All eight slots are emptied (type 13, inactive) before reading, so actors from the
            // previous level never carry over.
            for (int j = 0; j < 8; j++) {
                enemies[j] = new Actor();
                enemies[j].type = 13;
                enemies[j].active = -1;
                enemies[j].state = 0;
            }
            
            for (int row = 0; row < 8; row++) {
                for (int col = 0; col < 8; col++) {
                    // The first byte of each cell describes its actor and the second its tile;
                    // both are read even when the cell holds no actor, which keeps the stream
                    // aligned.
                    int actorBits = levelInput.readUnsignedByte();
                    int cellBits = levelInput.readUnsignedByte();
                    tileGrid[row][col] = new Point();
                    // Bits 7-5 of cellBits give the tile kind and bit 4 the covered flag (set
                    // means -1), read back elsewhere as the cell's x and y; w 5 starts every cell
                    // idle. Example: 0x35 gives kind 1, covered, actor type 5.
                    tileGrid[row][col].setPosition((cellBits & 0xe0) >> 5, (cellBits & 0x10) >> 4 == 0 ? 0 : -1);
                    tileGrid[row][col].w = 5;
                    // The low nibble is the actor type; 13 means no actor in this cell.
                    int actorType = cellBits & 0xf;
                    if (actorType != 13) {
                        // Actors start 3 px inside their cell. Bit 7 of actorBits picks 1 or -1,
                        // bits 6-4 are passed twice and the low nibble once. A map holds at most
                        // eight actors; a ninth would index past the array, and the catch would
                        // end loading with the rest of the grid unread.
                        enemies[slot].init(col * 35 + 3, row * 35 + 3, 0, actorBits & 0xf, row, col, actorType,
                                (actorBits & 0x80) >> 7 != 0 ? 1 : -1, (actorBits & 0x70) >> 4, 0, col * 35 + 3,
                                row * 35 + 3, (actorBits & 0x70) >> 4, 0, 0);
                        // Type 10 counts angle up each update and acts when it reaches frame2,
                        // here a random 100 to 199 ticks away.
                        if (actorType == 10) {
                            enemies[slot].frame2 = randomInt(100) % 100 + 100;
                            enemies[slot].angle = 0;
                        }
                        slot++;
                    }
                    
                }
            }
            levelInput.close();
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * 行判定
     */
    int rowAt(int y, int h) {
        // Returns the row of the point 2 px above the bottom of a box at y with height h, -1 above
        // the world and 8 below 280. Example: y 137, h 38 gives 173, under 175, the lower edge of
        // row 4.
        for (int r = 0; r < 8; r++) {
            if (y + h - 2 < 0)
                return -1;
            else if (y + h - 2 < 35 + r * 35)
                return r;
            else if (y + h - 2 > 280)
                return 8;
        }
        return 8 - 1;
    }

    /**
     * 列判定
     */
    int colAt(int x, int w) {
        // Same scheme for columns, using the box's horizontal centre. Example: x 109, width 23
        // gives 120, under 140, so column 3.
        for (int c = 0; c < 8; c++) {
            if (x + w / 2 < 0)
                return -1;
            else if (x + w / 2 < 35 + c * 35)
                return c;
            else if (x + w / 2 > 280)
                return 8;
        }
        return 8 - 1;
    }

    /**
     * 地图处理,建立相关关系
     */
    void setupStage() {
        // Places the hero, camera, exit and cannon for the current level and stage; the grid
        // itself comes afterwards from loadLevel. hero must already exist.
        scrollMode = 0;
        exitBar.maxX = 0;
        // Multiples of 5 keep their timer so it runs across stages; stage 1 of such a level sets
        // it afresh in the switch below.
        if (level % 5 != 0) {
            countdown = -1;
        }
        switch (level) {
        default:
            break;

        // These levels use the scrolling camera.
        case 3:
        case 9:
        case 11:
        case 12:
        case 17:
        case 19:
        case 21:
        case 23:
        case 24:
        case 26:
        case 27:
        case 28:
            scrollMode = 1;
            break;

        // Level 30 shows the cannon, resting at pixel (108,108) in cell (3,3).
        case 30:
            cannonSprite.y = cannonSprite.x = 108;
            cannonSprite.row = cannonSprite.col = 3;
            cannonSprite.color = 1;
            break;

        // Timed levels place an exit with setExitBar and a marker sprite 6 px past the exit's
        // corner, and stage 1 also starts the timer. 1009 shows as 100 in the HUD (countdown /
        // 10).
        case 5:
            if (stage == 1) {
                countdown = 1009;
                setExitBar(175, 0, 4, 1, 1);
                spriteList.add(new Sprite(181, 6, 0, 0, 0, 0, 10, 1, 0, 0));
                break;
            }
            if (stage == 2) {
                setExitBar(175, 0, 4, 1, 1);
                spriteList.add(new Sprite(181, 6, 0, 0, 0, 0, 10, 1, 0, 0));
                break;
            }
            scrollMode = 1;
            setExitBar(0, 0, 4, 1, 1);
            spriteList.add(new Sprite(6, 6, 0, 0, 0, 0, 10, 1, 0, 0));
            break;

        case 10:
            if (stage == 1) {
                countdown = 809;
                setExitBar(245, 0, 4, 1, 1);
                spriteList.add(new Sprite(251, 3, 0, 0, 0, 0, 10, 1, 0, 0));
                break;
            }
            if (stage == 2) {
                setExitBar(245, 0, 4, 1, 1);
                spriteList.add(new Sprite(251, 3, 0, 0, 0, 0, 10, 1, 0, 0));
                break;
            }
            scrollMode = 1;
            setExitBar(245, 0, 4, 1, 1);
            spriteList.add(new Sprite(251, 3, 0, 0, 0, 0, 10, 1, 0, 0));
            break;

        case 15:
            if (stage == 1) {
                scrollMode = 1;
                countdown = 2009;
                setExitBar(245, 105, 5, 1, 1);
                spriteList.add(new Sprite(251, 111, 0, 0, 0, 0, 10, 1, 0, 3));
                break;
            }
            scrollMode = 1;
            setExitBar(105, 105, 4, 1, 1);
            spriteList.add(new Sprite(111, 111, 0, 0, 0, 0, 10, 1, 0, 1));
            break;

        case 20:
            if (stage == 1) {
                countdown = 1509;
                setExitBar(175, 70, 5, 1, 1);
                spriteList.add(new Sprite(181, 76, 0, 0, 0, 0, 10, 1, 0, 3));
                break;
            }
            scrollMode = 1;
            setExitBar(140, 35, 4, 1, 1);
            spriteList.add(new Sprite(146, 41, 0, 0, 0, 0, 10, 1, 0, 0));
            break;

        case 25:
            if (stage == 1) {
                countdown = 3009;
                scrollMode = 1;
                setExitBar(140, 140, 5, 1, 1);
                spriteList.add(new Sprite(146, 146, 0, 0, 0, 0, 10, 1, 0, 2));
                break;
            }
            scrollMode = 1;
            setExitBar(175, 64, 4, 1, 1);
            spriteList.add(new Sprite(181, 41, 0, 0, 0, 0, 10, 1, 0, 1));
            break;
        }
        // Stages after the first of a timed level keep the hero's stepSize and speed from the
        // previous stage.
        if (level % 5 != 0 || stage == 1) {
            hero.stepSize = 3;
            hero.speed = 1;
        }
        // Fixed camera: cameraX 105 shows columns 3 to 7, and the hero starts at (109,137), which
        // rowAt and colAt place in row 4, column 3.
        if (scrollMode == 0) {
            cameraX = 105; 
            cameraY = 0;
            hero.x = cameraX + 4;
            hero.y = 137;
            hero.frame = 5;
            hero.row = 3;
            hero.col = 7; 
            hero.invul = 0;
            hero.power = 0;
            hero.animFrame = 0;
            if (level == 5 && stage == 1)
                hero.x += 35;
            if (level == 5 && stage == 2)
                hero.x += 70;
            if (level == 22) {
                hero.x += 70;
                hero.y -= 70;
            }
        } else {
            // Scrolling camera: the hero starts in the bottom-left cell at (4,242) with the view
            // over the bottom rows, and some levels move the start up or right.
            cameraX = 0;
            cameraY = 105;
            hero.x = cameraX + 4;
            hero.y = 242;
            hero.frame = 5;
            hero.row = 7;
            hero.col = 0;
            hero.invul = 0;
            hero.power = 0;
            hero.animFrame = 0;
            if (level == 21)
                hero.x += 70;
            else if (level == 23) {
                hero.x += 35;
                hero.y -= 35;
            } else if (level == 24) {
                hero.x += 105;
                hero.y -= 105;
            } else if (level == 28) {
                hero.x += 105;
                hero.y -= 140;
            }
            // The camera keeps the hero 70 px from the view edge while that stays inside the
            // world, so cameraX and cameraY stay between 0 and 105. Example: level 28 puts the
            // hero at (109,102), giving camera (39,32).
            if (hero.y <= 175 && hero.y >= 70)
                cameraY = hero.y - 70;
            if (hero.x <= 175 && hero.x >= 70)
                cameraX = hero.x - 70;
        }
        // Overwrites the preset row and column with ones derived from the pixel position, using
        // the hero's 23×38 box.
        hero.row = rowAt(hero.y, 38);
        hero.col = colAt(hero.x, 23);
    }

    /**
     * 重置关卡
     */
    public void resetStage() {
        // Sprites and the explosion are cleared before setupStage so the exit markers it adds
        // survive. levelResult -1 marks the stage as running.
        levelResult = -1;
        spriteList.clear();
        explosionState = 100;
        // The cannon is reset and hidden; setupStage shows it again only on level 30.
        cannonSprite.hp = cannonSprite.width = cannonSprite.y = cannonSprite.x = 0;
        cannonSprite.color = -1;
        cannonSprite.type = 0;
        setupStage();
        loadLevel();
    }

    /**
     * 新游戏
     */
    public void startNewGame() {
        // Creates a fresh hero before resetStage, which reads and moves it. Callers set
        // screenState to 5 and the soft keys themselves.
        level = 1;
        stage = 1;
        score = 0;
        hero = new Entity(3, 1, 0);
        resetStage();
        frameCount = 60;
        playing = true;
        loadingFlag = false;
        gameActive = true;
    }

    /**
     * A 136×22 black box with a white border and red prompt, drawn over the title or pause screen
     * while exitPromptShown is set.
     */
    public void drawExitPrompt(Graphics g) {
        g.setColor(0);
        g.fillRect(20, 130, 136, 22);
        g.setColor(255, 255, 255);
        g.drawRect(20, 130, 136, 22);
        g.setColor(255, 0, 0);
        g.drawString("是否退出游戏？", 31, 133, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Switches to the title screen: loads its images, shows the select and quit keys and, with
     * music on, plays the title track once. Load errors are ignored and leave null images.
     */
    public void loadMenuImages() {
        screenState = 1;
        try {
            arrowheadImage = Image.createImage("/arrowheadRLImg.png");
            coverImage = Image.createImage("/res/cover.png");
            newGameImage = Image.createImage("/newGameImg.png");
            continueImage = Image.createImage("/continueImg.png");
            setImage = Image.createImage("/setImg.png");
            helpImage = Image.createImage("/helpImg.png");
            aboutImage = Image.createImage("/aboutImg.png");
            exitImage = Image.createImage("/exitImg.png");
            cloudImage = Image.createImage("/cloudImg.png");
            cloud2Image = Image.createImage("/cloud2Img.png");
        } catch (Exception ex1) {
        }
        addCommand(selectCommand);
        addCommand(quitCommand);
        leftCommand = selectCommand;
        rightCommand = quitCommand;
        // playMusic waits until the player reports it has started, so this call can block.
        if (musicOff == 0)
            playMusic(0, 1, true);
    }

    /**
     * 释放菜单图片
     */
    public void releaseMenuImages() {
        // Drops the title images so they can be collected once the title is left.
        arrowheadImage = null;
        coverImage = null;
        newGameImage = null;
        continueImage = null;
        setImage = null;
        helpImage = null;
        aboutImage = null;
        exitImage = null;
        cloudImage = null;
        cloud2Image = null;
    }

    /**
     * 画云
     */
    public void drawClouds(Graphics g) {
        // The top cloud moves 1 px per paint and wraps from x 176 back to -176, crossing in 352
        // frames; the lower cloud stays at y 129.
        if (cloudX < 176)
            cloudX++;
        else
            cloudX = -176;
        g.drawImage(cloudImage, cloudX, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(cloud2Image, 0, 129, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Opens the pause menu: state 7, music stopped, toolbar and label images loaded, and the menu
     * and blank keys swapped for select and back.
     */
    public void showPauseMenu() {
        screenState = 7;
        loadingFlag = true;
        try {
            bgmPlayer.stop();
        } catch (Exception ex) {
        }
        try {
            toolbarImage = Image.createImage("/Toolbar2.png");
            toolbarSelectImage = Image.createImage("/Toolbar4.png");
            continueImage = Image.createImage("/continueImg.png");
            setImage = Image.createImage("/setImg.png");
            helpImage = Image.createImage("/helpImg.png");
            backMenuImage = Image.createImage("/backMenuImg.png");
            exitImage = Image.createImage("/exitImg.png");
        } catch (Exception ex1) {
        }
        removeCommand(menuCommand);
        removeCommand(blankCommand);
        addCommand(selectCommand);
        addCommand(backCommand);
        leftCommand = selectCommand;
        rightCommand = backCommand;
        repaint();
    }

    /**
     * 释放菜单图片
     */
    public void releasePauseImages() {
        // Drops the pause images once the pause menu is left.
        toolbarImage = null;
        toolbarSelectImage = null;
        continueImage = null;
        setImage = null;
        helpImage = null;
        backMenuImage = null;
        exitImage = null;
    }

    /**
     * Called by the platform when the canvas is hidden. hiddenFlag stops a second pause before
     * resumeGame clears it, and repaintEnabled is false while the help or about form is current,
     * so opening a form does not pause.
     */
    public void hideNotify() {
        if (hiddenFlag == 0 && repaintEnabled) {
            keyDown = false;
            pauseGame();
            hiddenFlag = 1;
        }
    }

    /**
     * 加载游戏结束画面图像
     */
    public void loadGameOverImages() {
        // Game-over images load silently; on failure the game-over screen draws with null images.
        try {
            overImage = Image.createImage("/overImg.png");
            tear1Image = Image.createImage("/tear1Img.png");
            tear2Image = Image.createImage("/tear2Img.png");
            tear3Image = Image.createImage("/tear3Img.png");
        } catch (Exception ex1) {
        }
        // Enters the game-over screen (state 14) with only the blank and home keys; gameOverFrame
        // restarts the tear animation.
        removeCommand(menuCommand);
        removeCommand(blankCommand);
        addCommand(blankCommand);
        addCommand(homeCommand);
        leftCommand = blankCommand;
        rightCommand = homeCommand;
        screenState = 14;
        gameOverFrame = 0;
    }

    /**
     * 重新恢复游戏
     */
    public void resumeGame() {
        // Undoes pauseGame: removes its keys, restores the pair kept in leftCommand and
        // rightCommand and the screen kept in savedScreen, and restarts gameplay music when that
        // screen was play and music is on.
        removeCommand(okCommand);
        removeCommand(blankCommand);
        addCommand(leftCommand);
        addCommand(rightCommand);
        screenState = savedScreen;
        if (screenState == 5 && musicOff == 0)
            try {
                bgmPlayer.start();
            } catch (Exception ex) {
            }
        hiddenFlag = 0;
        repaint();
    }

    /**
     * 暂停游戏
     */
    public void pauseGame() {
        // Stops gameplay music, records the current screen and swaps in the OK and blank keys;
        // state 16 then only shows the continue message until OK calls resumeGame.
        if (screenState == 5 && musicOff == 0)
            try {
                bgmPlayer.stop();
            } catch (Exception ex) {
            }
        removeCommand(leftCommand);
        removeCommand(rightCommand);
        addCommand(okCommand);
        addCommand(blankCommand);
        savedScreen = screenState;
        screenState = 16;
    }

    /**
     * 主事件
     */
    public void paint(Graphics g) {
        // Called for each repaint, at least every 100 ms from run. The whole body is in one try,
        // so an exception ends that frame and is printed.
        try {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            // Counted before the state switch so every screen sees a new value on each paint.
            frameCount++;

            // State 4 exits through quitGame before anything is drawn.
            if (screenState == 4) {
                quitGame();
                return;
            }

            switch (screenState) {
            // The logo image is loaded for each paint and dropped after drawing, so it is never
            // kept between frames.
            case 15:
                logo2Image = Image.createImage("/res/logo/logo2.png");
                g.setColor(16777215);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logo2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                logo2Image = null;
                break;

            case 0:
                logo1Image = Image.createImage("/res/logo/logo1.png");
                g.setColor(16777215);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logo1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                logo1Image = null;
                break;

            case 1:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawClouds(g);
                g.drawImage(coverImage, 28, 30, Graphics.TOP | Graphics.LEFT);
                // The arrow image holds both arrows side by side. Each clip is 7×11, and the right
                // one draws the image from x 119, so its columns 7 to 13 fall in the clip at 126.
                g.setClip(50, 147, 7, 11);
                g.drawImage(arrowheadImage, 50, 147, Graphics.TOP | Graphics.LEFT);
                g.setClip(126, 147, 7, 11);
                g.drawImage(arrowheadImage, 119, 147, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
                
                switch (titleMenuIndex) {
                case 0:
                    g.drawImage(newGameImage, 67, 145, Graphics.TOP | Graphics.LEFT);
                    break;

                case 1:
                    g.drawImage(continueImage, 74, 145, Graphics.TOP | Graphics.LEFT);
                    break;

                case 2:
                    g.drawImage(setImage, 74, 145, Graphics.TOP | Graphics.LEFT);
                    break;

                case 3:
                    g.drawImage(helpImage, 74, 145, Graphics.TOP | Graphics.LEFT);
                    break;

                case 4:
                    g.drawImage(aboutImage, 74, 145, Graphics.TOP | Graphics.LEFT);
                    break;

                case 5:
                    g.drawImage(exitImage, 74, 145, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                if (exitPromptShown)
                    drawExitPrompt(g);
                // The negative values are device key codes accepted alongside the number keys. The
                // index wraps between 0 and 5.
                if (!exitPromptShown)
                    if (pendingKey == -4 || pendingKey == Canvas.KEY_NUM4) {
                        if (titleMenuIndex > 0)
                            titleMenuIndex--;
                        else
                            titleMenuIndex = 5;
                        pendingKey = 0;
                    } else if (pendingKey == -3 || pendingKey == Canvas.KEY_NUM6) {
                        if (titleMenuIndex < 5)
                            titleMenuIndex++;
                        else
                            titleMenuIndex = 0;
                        pendingKey = 0;
                    } else if (pendingKey == -5 || pendingKey == Canvas.KEY_NUM5) {
                        // Title images stay loaded for settings, which draws setImage, and for the
                        // exit prompt, which keeps the title visible; every other choice leaves
                        // the title and releases them.
                        if (titleMenuIndex != 5 && titleMenuIndex != 2)
                            releaseMenuImages();
                        pendingKey = 0;
                        switch (titleMenuIndex) {
                        case 0:
                            titleMenuIndex = 0;
                            removeCommand(selectCommand);
                            removeCommand(quitCommand);
                            addCommand(menuCommand);
                            addCommand(blankCommand);
                            leftCommand = menuCommand;
                            rightCommand = blankCommand;
                            musicStarted = false;
                            lives = 0;
                            mainMenuList = null;
                            screenState = 5;
                            startNewGame();
                            break;

                        // Continue: with no saved record it starts a new game exactly as entry 0
                        // does. Otherwise it resumes the saved level, which loadProgress sets to
                        // the best level reached, at stage 1 with a fresh hero and the saved
                        // score; a saved level of 0 or less starts over.
                        case 1:
                            titleMenuIndex = 0;
                            removeCommand(selectCommand);
                            removeCommand(quitCommand);
                            addCommand(menuCommand);
                            addCommand(blankCommand);
                            leftCommand = menuCommand;
                            rightCommand = blankCommand;
                            if (!loadProgress()) {
                                titleMenuIndex = 0;
                                removeCommand(selectCommand);
                                removeCommand(quitCommand);
                                addCommand(menuCommand);
                                addCommand(blankCommand);
                                leftCommand = menuCommand;
                                rightCommand = blankCommand;
                                musicStarted = false;
                                lives = 0;
                                mainMenuList = null;
                                screenState = 5;
                                startNewGame();
                            } else {
                                musicStarted = false;
                                mainMenuList = null;
                                screenState = 5;
                                if (level <= 0) {
                                    startNewGame();
                                } else {
                                    hero = new Entity(3, 1, 0);
                                    stage = 1;
                                    resetStage();
                                    frameCount = 60;
                                    playing = true;
                                    loadingFlag = false;
                                    gameActive = true;
                                }
                            }
                            musicStarted = false;
                            break;

                        // Settings leave pauseMenuIndex as it is; commandAction later reads it to
                        // return to the title (0) or to the pause menu.
                        case 2:
                            screenState = 2;
                            removeCommand(selectCommand);
                            removeCommand(quitCommand);
                            addCommand(blankCommand);
                            addCommand(backCommand);
                            leftCommand = blankCommand;
                            rightCommand = backCommand;
                            try {
                                arrowLeftImage = Image.createImage("/leftRImg.png");
                            } catch (Exception ex3) {
                            }
                            break;

                        // Help opens a form. repaintEnabled false stops the run loop repainting
                        // and keeps hideNotify from pausing while the form is shown.
                        case 3:
                            repaintEnabled = false;
                            if (tipForm != null)
                                tipForm = null;
                            tipForm = new Form(mainMenuItems[3]);
                            tipForm.addCommand(formBackCommand);
                            tipForm.addCommand(formOkCommand);
                            leftCommand = formBackCommand;
                            rightCommand = formOkCommand;
                            tipForm.append(textResource.lines[0].replace('|', '\n'));
                            tipForm.setCommandListener(this);
                            display.setCurrent(tipForm);
                            break;

                        case 4:
                            repaintEnabled = false;
                            if (aboutForm != null)
                                aboutForm = null;
                            aboutForm = new Form(mainMenuItems[4]);
                            aboutForm.addCommand(formBackCommand);
                            aboutForm.addCommand(formOkCommand);
                            leftCommand = formBackCommand;
                            rightCommand = formOkCommand;
                            aboutForm.append(gameInfoText.replace('|', '\n'));
                            aboutForm.setCommandListener(this);
                            display.setCurrent(aboutForm);
                            break;

                        // Exit only shows the prompt; the yes and no keys decide in commandAction.
                        case 5:
                            exitPromptShown = true;
                            removeCommand(selectCommand);
                            removeCommand(quitCommand);
                            addCommand(yesCommand);
                            addCommand(noCommand);
                            leftCommand = yesCommand;
                            rightCommand = noCommand;
                            break;
                        }
                    }
                // Asking for another paint from inside paint keeps the title animating faster than
                // the 100 ms clock.
                repaint();
                break;

            // Settings screen: a bar of alternating rules across the top, then the music label
            // between two arrows with the current on or off word.
            case 2:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(66, 115, 165);
                g.drawLine(0, 0, 176, 0);
                g.setColor(207, 239, 255);
                g.drawLine(0, 1, 176, 1);
                g.setColor(66, 115, 165);
                g.drawLine(0, 2, 176, 2);
                g.setColor(207, 239, 255);
                g.drawRect(0, 3, 176, 20);
                g.setColor(66, 115, 165);
                g.drawLine(0, 20, 176, 20);
                g.setColor(207, 239, 255);
                g.drawLine(0, 21, 176, 21);
                g.setColor(66, 115, 165);
                g.drawLine(0, 22, 176, 22);
                g.drawImage(setImage, 10, 4, Graphics.TOP | Graphics.LEFT);
                g.setColor(0, 0, 0);
                g.drawString("音乐", 40, 80, Graphics.TOP | Graphics.LEFT);
                // As on the title, one image holds both arrows; the right clip at 135 shows it
                // from x 130, 5 px into the image.
                g.setClip(100, 83, 6, 8);
                g.drawImage(arrowLeftImage, 100, 83, Graphics.TOP | Graphics.LEFT);
                g.setClip(135, 83, 6, 8);
                g.drawImage(arrowLeftImage, 130, 83, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0, 0, 0);
                if (musicOff == 0)
                    g.drawString("开", 112, 78, Graphics.TOP | Graphics.LEFT);
                else
                    g.drawString("关", 112, 78, Graphics.TOP | Graphics.LEFT);
                // Left or right flips musicOff. Playback is not touched here, and the value is
                // saved when back is pressed.
                if (pendingKey == -4 || pendingKey == Canvas.KEY_NUM4 || pendingKey == -3
                        || pendingKey == Canvas.KEY_NUM6) {
                    pendingKey = 0;
                    if (musicOff == 0)
                        musicOff = 1;
                    else
                        musicOff = 0;
                }
                repaint();
                break;

            // Pause menu: five toolbar buttons at y 33, 61, 89, 117 and 145, with the selected one
            // redrawn using the highlight image and framed by two rectangles.
            case 7:
                g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.setColor(66, 115, 165);
                g.drawLine(0, 0, 176, 0);
                g.setColor(207, 239, 255);
                g.drawLine(0, 1, 176, 1);
                g.setColor(66, 115, 165);
                g.drawLine(0, 2, 176, 2);
                g.setColor(207, 239, 255);
                g.drawRect(0, 3, 176, 24);
                g.setColor(66, 115, 165);
                g.drawLine(0, 24, 176, 24);
                g.setColor(207, 239, 255);
                g.drawLine(0, 25, 176, 25);
                g.setColor(66, 115, 165);
                g.drawLine(0, 26, 176, 26);
                g.drawString("菜单", 2, 4, Graphics.TOP | Graphics.LEFT);
                for (int l = 0; l < 5; l++)
                    g.drawImage(toolbarImage, 55, 33 + l * 28, Graphics.TOP | Graphics.LEFT);

                g.drawImage(toolbarSelectImage, 55, 33 + pauseMenuIndex * 28, Graphics.TOP | Graphics.LEFT);
                g.setColor(207, 239, 255);
                g.drawRect(55, 33 + pauseMenuIndex * 28, 63, 20);
                g.setColor(66, 115, 165);
                g.drawRect(54, 33 + pauseMenuIndex * 28 - 1, 65, 22);
                g.drawImage(continueImage, 66, 37, Graphics.TOP | Graphics.LEFT);
                g.drawImage(setImage, 66, 65, Graphics.TOP | Graphics.LEFT);
                g.drawImage(helpImage, 66, 93, Graphics.TOP | Graphics.LEFT);
                g.drawImage(backMenuImage, 60, 121, Graphics.TOP | Graphics.LEFT);
                g.drawImage(exitImage, 66, 149, Graphics.TOP | Graphics.LEFT);
                if (exitPromptShown)
                    drawExitPrompt(g);
                // Up and down, as number keys or device codes, move the highlight with wrap-around
                // between 0 and 4.
                if (!exitPromptShown)
                    if (pendingKey == -1 || pendingKey == Canvas.KEY_NUM2) {
                        menuAnimTimer = 8;
                        if (pauseMenuIndex > 0)
                            pauseMenuIndex--;
                        else
                            pauseMenuIndex = 4;
                        pendingKey = 0;
                    } else if (pendingKey == -2 || pendingKey == Canvas.KEY_NUM8) {
                        menuAnimTimer = 8;
                        if (pauseMenuIndex < 4)
                            pauseMenuIndex++;
                        else
                            pauseMenuIndex = 0;
                        pendingKey = 0;
                    } else if (pendingKey == -5 || pendingKey == Canvas.KEY_NUM5) {
                        // Images stay loaded for settings (1), which reuses setImage, and for exit
                        // (4), whose prompt is drawn over this screen.
                        if (pauseMenuIndex != 4 && pauseMenuIndex != 1)
                            releasePauseImages();
                        pendingKey = 0;
                        menuAnimTimer = 8;
                        switch (pauseMenuIndex) {
                        // Continue returns to play; musicStarted false lets the next play frame
                        // restart the music.
                        case 0:
                            pauseMenuIndex = 0;
                            musicStarted = false;
                            pauseList = null;
                            loadingFlag = false;
                            screenState = 5;
                            removeCommand(selectCommand);
                            removeCommand(backCommand);
                            addCommand(menuCommand);
                            addCommand(blankCommand);
                            leftCommand = menuCommand;
                            rightCommand = blankCommand;
                            break;

                        case 1:
                            screenState = 2;
                            removeCommand(selectCommand);
                            removeCommand(backCommand);
                            addCommand(blankCommand);
                            addCommand(backCommand);
                            leftCommand = blankCommand;
                            rightCommand = backCommand;
                            try {
                                arrowLeftImage = Image.createImage("/leftRImg.png");
                            } catch (Exception ex4) {
                            }
                            break;

                        // Help from the pause menu; pauseMenuIndex stays 2, so closing the form
                        // comes back to the pause menu.
                        case 2:
                            repaintEnabled = false;
                            if (tipForm != null)
                                tipForm = null;
                            tipForm = new Form(mainMenuItems[3]);
                            tipForm.addCommand(formBackCommand);
                            tipForm.addCommand(formOkCommand);
                            leftCommand = formBackCommand;
                            rightCommand = formOkCommand;
                            tipForm.append(textResource.lines[0].replace('|', '\n'));
                            tipForm.setCommandListener(this);
                            display.setCurrent(tipForm);
                            break;

                        // Back to title zeroes lives and saves first, which records the best
                        // level.
                        case 3:
                            pauseMenuIndex = 0;
                            lives = 0;
                            saveProgress();
                            pauseList = null;
                            removeCommand(selectCommand);
                            removeCommand(backCommand);
                            loadMenuImages();
                            break;

                        // Exit saves first, then shows the prompt in place.
                        case 4:
                            saveProgress();
                            pauseList = null;
                            if (helpForm != null)
                                helpForm = null;
                            exitPromptShown = true;
                            removeCommand(selectCommand);
                            removeCommand(backCommand);
                            addCommand(yesCommand);
                            addCommand(noCommand);
                            leftCommand = yesCommand;
                            rightCommand = noCommand;
                            break;
                        }
                    }
                repaint();
                break;

            // Play: update first, then draw floor, sprites, enemies, tile effects, hero and HUD in
            // that order, so later layers cover earlier ones.
            case 5:
                // While a key is held it is applied again after drawing each frame, so holding a
                // direction keeps the hero walking.
                if (keyDown) {
                    updateLevelFlow();
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // Music starts on the first play frame after musicStarted was cleared, and
                    // only with music on.
                    if (!musicStarted && musicOff == 0) {
                        bgmPlayer.start();
                        musicStarted = true;
                    }
                    drawFloor(g);
                    drawSprites(g);
                    drawEnemies(g);
                    drawTileEffects(g);
                    drawHero(g);
                    drawOverlay(g);
                    drawHud(g);
                    handleKey(lastKey);
                    break;
                }
                updateLevelFlow();
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                if (!musicStarted && musicOff == 0) {
                    bgmPlayer.start();
                    musicStarted = true;
                }
                drawFloor(g);
                drawSprites(g);
                drawEnemies(g);
                drawTileEffects(g);
                drawHero(g);
                drawOverlay(g);
                drawHud(g);
                break;

            // Reached when the canvas is shown again after the credits; it removes the play keys
            // and returns to the title.
            case 9:
                removeCommand(menuCommand);
                removeCommand(blankCommand);
                loadMenuImages();
                break;

            // Level transition paced by frameCount, which updateLevelFlow reset to 0: frames 0 to
            // 29 play the clear animation, 30 to 59 load the next stage and show its text, and 60
            // to 108 show the level number.
            case 13:
                if (frameCount < 30) {
                    // For a later stage of a staged level the stage reloads at once and the count
                    // restarts, skipping the animation.
                    if (level % 5 == 0 && stage != 1) {
                        levelResult = -1;
                        resetStage();
                        frameCount = 0;
                    } else {
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        drawFloor(g);
                        drawEnemies(g);
                        drawTileEffects(g);
                        // The hero alternates every two frames between columns 4 (92 px) and 7
                        // (161 px) of the nurse image, then holds column 4 from frame 24 to 29.
                        if (frameCount < 2 || (frameCount >= 4 && frameCount < 6)
                                || (frameCount >= 8 && frameCount < 10) || (frameCount >= 12 && frameCount < 14)
                                || (frameCount >= 16 && frameCount < 18) || (frameCount >= 20 && frameCount < 22)
                                || (frameCount >= 24 && frameCount < 30))
                            drawFrame(g, nurseImage, (hero.x - cameraX) + 1, (hero.y - cameraY) + 1, 92, 0, 23, 38);
                        if (frameCount >= 2 && frameCount < 4 || (frameCount >= 6 && frameCount < 8)
                                || (frameCount >= 10 && frameCount < 12) || (frameCount >= 14 && frameCount < 16)
                                || (frameCount >= 18 && frameCount < 20) || (frameCount >= 22 && frameCount < 24))
                            drawFrame(g, nurseImage, (hero.x - cameraX) + 1, (hero.y - cameraY) + 1, 161, 0, 23, 38);
                        drawOverlay(g);
                        // slide grows by one per frame and stops at 6: the right banner half moves
                        // from x 176 to 116 and the left from -50 to 46, meeting in the middle.
                        int slide = frameCount >= 6 ? 6 : frameCount;
                        drawFrame(g, tileImages[19], screenWidth - 10 * slide, (screenHeight - 13) / 2, 0, 13, 50, 13);
                        // Level 31 uses the third row of the banner image instead of the first.
                        if (level != 31)
                            drawFrame(g, tileImages[19], 16 * slide - 50, (screenHeight - 13) / 2, 0, 0, 50, 13);
                        else
                            drawFrame(g, tileImages[19], 16 * slide - 50, (screenHeight - 13) / 2, 0, 26, 50, 13);
                    }
                } else if (frameCount < 60) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // Frame 30 loads the new level once, with loadingFlag set around the call.
                    if (frameCount == 30) {
                        loadingFlag = true;
                        resetStage();
                        loadingFlag = false;
                    }
                    switch (level) {
                    case 2:
                        drawLines(g, textResource.lines[1]);
                        break;

                    case 3:
                        drawLines(g, textResource.lines[2]);
                        break;

                    case 4:
                        drawLines(g, textResource.lines[3]);
                        break;

                    case 5:
                    case 10:
                    case 15:
                    case 20:
                    case 25:
                        if (stage == 1)
                            drawLines(g, textResource.lines[4]);
                        break;

                    case 6:
                        drawLines(g, textResource.lines[5]);
                        break;

                    case 7:
                        drawLines(g, textResource.lines[6]);
                        break;

                    case 18:
                        drawLines(g, textResource.lines[7]);
                        break;

                    case 30:
                        drawLines(g, textResource.lines[8]);
                        break;

                    // Levels without intro text jump ahead to frame 50, so their black pause lasts
                    // 10 frames instead of 30.
                    default:
                        if (frameCount < 50)
                            frameCount = 50;
                        break;
                    }
                } else if (frameCount < 110) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // Frame 109 ends the transition: play resumes with the menu keys, and music
                    // restarts on the next frame.
                    if (frameCount == 109) {
                        frameCount = 0;
                        levelResult = -1;
                        screenState = 5;
                        addCommand(menuCommand);
                        addCommand(blankCommand);
                        leftCommand = menuCommand;
                        rightCommand = blankCommand;
                        musicStarted = false;
                    } else {
                        int slide = 0;
                        drawFloor(g);
                        drawEnemies(g);
                        drawTileEffects(g);
                        drawHero(g);
                        drawOverlay(g);
                        // slide runs 0 to 5 over frames 60 to 65, holds 6 until 93, then falls
                        // from 6 through 0 and below by frame 108, carrying the number off to the
                        // right. While it holds, the number's last digit sits at x 116.
                        if (frameCount < 66)
                            slide = frameCount - 60;
                        else if (frameCount < 94)
                            slide = 6;
                        else
                            slide = 100 - frameCount;
                        drawNumber(g, tileImages[22], level, screenWidth - 10 * slide, (screenHeight - 13) / 2, 10, 13);
                        drawFrame(g, tileImages[19], 16 * slide - 50, (screenHeight - 13) / 2, 0, 0, 50, 13);
                    }
                }
                break;

            // Game over: gameOverFrame cycles 0 to 11, showing tear images 1, 2, 3 and 2 for three
            // frames each, one step per paint.
            case 14:
                g.drawImage(overImage, 63, 40, Graphics.TOP | Graphics.LEFT);
                if (gameOverFrame <= 2)
                    g.drawImage(tear1Image, 79, 72, Graphics.TOP | Graphics.LEFT);
                else if (gameOverFrame <= 5)
                    g.drawImage(tear2Image, 79, 75, Graphics.TOP | Graphics.LEFT);
                else if (gameOverFrame <= 8)
                    g.drawImage(tear3Image, 79, 73, Graphics.TOP | Graphics.LEFT);
                else if (gameOverFrame <= 11)
                    g.drawImage(tear2Image, 79, 77, Graphics.TOP | Graphics.LEFT);
                if (gameOverFrame < 11)
                    gameOverFrame++;
                else
                    gameOverFrame = 0;
                g.setColor(16777215);
                g.drawString("游戏失败！", 60, 90, Graphics.TOP | Graphics.LEFT);
                break;

            // Paused after the canvas was hidden; commandAction's OK calls resumeGame.
            case 16:
                g.setColor(255, 255, 255);
                g.drawString("按确定键继续游戏！", 15, 70, Graphics.TOP | Graphics.LEFT);
                break;
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }

    /**
     * 检测关卡
     */
    public int checkLevelClear() {
        // Returns 0 only when every slot is empty or defeated and has waited long enough: a timer
        // of 6 for ordinary actors and 72 for type 11, so the defeat animations finish first.
        // Example: a type-0 actor defeated 4 updates ago still holds the level open.
        for (int i1 = 0; i1 < 8; i1++) {
            if (enemies[i1].type != 13 && enemies[i1].state != 5)
                return -1;
            if (enemies[i1].type != 11 && enemies[i1].state == 5 && enemies[i1].timer < 6)
                return -1;
            if (enemies[i1].type == 11 && enemies[i1].state == 5 && enemies[i1].timer < 72)
                return -1;
        }

        return 0;
    }

    /**
     * Except for level 30, multiples of 5 skip checkLevelClear and are cleared only through
     * checkExitReached.
     */
    void updateLevelFlow() {
        if (levelResult != 0 && (level % 5 != 0 || level == 30))
            levelResult = checkLevelClear();
        // A cleared stage restarts frameCount, which the transition screen uses as its clock.
        if (levelResult == 0) {
            frameCount = 0;
            switch (level) {
            // An ordinary level advances to the next at stage 1 through the transition screen,
            // with the play keys removed and music stopped.
            default:
                level++;
                stage = 1;
                screenState = 13;
                removeCommand(menuCommand);
                removeCommand(blankCommand);
                try {
                    bgmPlayer.stop();
                } catch (Exception ex1) {
                }
                break;

            // Levels 5 and 10 have three stages and 15, 20 and 25 have two. Before the last one
            // the next stage loads immediately and play continues in state 5 with no transition.
            case 5:
            case 10:
                // stage keeps its last value when moving on; only staged levels read it, and the
                // next ordinary clear sets it to 1.
                if (stage == 3) {
                    level++;
                    screenState = 13;
                    removeCommand(menuCommand);
                    removeCommand(blankCommand);
                    try {
                        bgmPlayer.stop();
                    } catch (Exception ex2) {
                    }
                    break;
                }
                stage++;
                levelResult = -1;
                screenState = 5;
                loadingFlag = true;
                resetStage();
                loadingFlag = false;
                break;

            case 15:
            case 20:
            case 25:
                if (stage == 2) {
                    level++;
                    screenState = 13;
                    removeCommand(menuCommand);
                    removeCommand(blankCommand);
                    try {
                        bgmPlayer.stop();
                    } catch (Exception ex3) {
                    }
                    break;
                }
                stage++;
                levelResult = -1;
                screenState = 5;
                loadingFlag = true;
                resetStage();
                loadingFlag = false;
                break;

            // Level 30 ends the game: the credits text is split on '|' into the credits screen's
            // lines and that screen takes the display. State 9 sends the canvas back to the title
            // when it is shown again, and the return skips this frame's updates.
            case 30:
                levelResult = -1;
                frameCount = 0;
                screenState = 9;
                String creditLines[] = new String[countChar(creditsText, "|") + 1];
                splitString(creditsText, "|", creditLines);
                CreditsScreen.lines = creditLines;
                display.setCurrent(new CreditsScreen(display, this, 0));
                return;
            }
        }
        // Movement and tile state come first, then projectiles, then the collision tests on the
        // new positions, and the exit test last.
        if (levelResult == -1) {
            updateHero();
            updateTiles();
            updateEnemies();
            updateProjectiles();
            checkCollisions();
            checkExitReached();
        }
    }

    /**
     * Draws each cell's floor at (col*35 − cameraX + 1, row*35 − cameraY + 1). Covered cells are
     * blacked out later by drawTileEffects; while one is being revealed, its tile picture is drawn
     * here from row x*35 of the floor image.
     */
    public void drawFloor(Graphics g) {
        for (int i1 = 0; i1 < 8; i1++) {
            for (int j1 = 0; j1 < 8; j1++) {
                if (tileGrid[i1][j1].y == -1 && tileGrid[i1][j1].w != 5)
                    drawFrame(g, floorImage, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1, 0,
                            tileGrid[i1][j1].x * 35, 35, 35);
                // Kind 0 is plain floor whose column h changes while a push animates.
                if (tileGrid[i1][j1].x == 0 && tileGrid[i1][j1].y >= 0)
                    drawFrame(g, floorImage, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1,
                            tileGrid[i1][j1].h * 35, 0, 35, 35);
                // Kind 1 runs on a 200-frame cycle: shown for 80 frames, flickering for 20, armed
                // and drawn as the trap picture for 80, then flickering for 20 more.
                if (tileGrid[i1][j1].x == 1 && tileGrid[i1][j1].y >= 0)
                    if (tileGrid[i1][j1].w != 4) {
                        if (frameCount % 200 < 80 || frameCount % 200 >= 80 && frameCount % 200 < 100
                                && frameCount % 4 / 2 == 1 || frameCount % 200 >= 180 && frameCount % 200 <= 199
                                && frameCount % 4 / 2 == 0)
                            drawFrame(g, floorImage, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1,
                                    tileGrid[i1][j1].h * 35, 35, 35, 35);
                    } else {
                        drawFrame(g, floorImage, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1, 35, 105, 35, 35);
                    }
                // Kind 2 arms when stepped on. Its counter z makes it flicker from 10 to 29, shows
                // the trap picture from 30 to 99 and flickers again from 100 to 109.
                if (tileGrid[i1][j1].x == 2 && tileGrid[i1][j1].y >= 0)
                    // 踩下后闪烁，然后变为陷阱
                    if (tileGrid[i1][j1].w == 4 && tileGrid[i1][j1].z >= 10
                            && (tileGrid[i1][j1].z < 10 || tileGrid[i1][j1].z >= 30 || frameCount % 2 != 1)
                            && (tileGrid[i1][j1].z < 100 || tileGrid[i1][j1].z >= 110 || frameCount % 2 != 0)) {
                        if (tileGrid[i1][j1].z >= 30 && tileGrid[i1][j1].z < 100)
                            drawFrame(g, floorImage, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1, 35, 105, 35,
                                    35);
                    } else {
                        drawFrame(g, floorImage, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1,
                                tileGrid[i1][j1].h * 35, 70, 35, 35);
                    }
                // Kind 3 always draws the same picture.
                if (tileGrid[i1][j1].x == 3 && tileGrid[i1][j1].y >= 0)
                    drawFrame(g, floorImage, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1, 0, 105, 35, 35);
            }

        }

    }

    /**
     * 画道具与子弹
     */
    public void drawSprites(Graphics g) {
        // Prunes expired sprites, then ages and draws each live one; sprite.width serves as the
        // age and is incremented once per drawn frame.
        updateSpriteList();
        for (Node node = spriteList.head; node != null; node = node.next) {
            Sprite sprite = node.item;
            sprite.width++;
            int i1 = sprite.x;
            int j1 = sprite.y;
            if (sprite.color == 1) {
                if (sprite.frame == 11) {
                    drawFrame(g, tileImages[sprite.frame], sprite.x - cameraX, sprite.y - cameraY, sprite.hp * 20, 0,
                            20, 14);
                    continue;
                }
                if (sprite.frame == 12) {
                    drawFrame(g, tileImages[sprite.frame], sprite.x - cameraX, sprite.y - cameraY, 0, 0, 28, 28);
                    continue;
                }
                // Pickups are drawn steadily for 100 frames, flicker for the next 30 and expire
                // after frame 130; frame 0 also alternates between two columns.
                if (sprite.width <= 100 || sprite.width > 100 && sprite.width <= 130 && frameCount % 2 > 0) {
                    if (sprite.frame == 0)
                        drawFrame(g, tileImages[sprite.frame], i1 - cameraX, j1 - cameraY,
                                (sprite.hp + frameCount % 4 / 2) * 25, 0, 25, 25);
                    if (sprite.frame == 1 || sprite.frame == 2 || sprite.frame == 4 || sprite.frame == 5
                            || sprite.frame == 6 || sprite.frame == 7 || sprite.frame == 8 || sprite.frame == 9)
                        drawFrame(g, tileImages[sprite.frame], i1 - cameraX, j1 - cameraY, sprite.hp * 25, 0, 25, 25);
                }
                if (sprite.width > 130
                        && (sprite.frame == 0 || sprite.frame == 1 || sprite.frame == 2 || sprite.frame == 4
                                || sprite.frame == 5 || sprite.frame == 6 || sprite.frame == 7 || sprite.frame == 8 || sprite.frame == 9))
                    sprite.color = -1;
                if (sprite.frame == 3)
                    drawFrame(g, tileImages[sprite.frame], i1 - cameraX, j1 - cameraY, 0, 0, 25, 25);
                if (sprite.frame == 17)
                    drawFrame(g, tileImages[sprite.frame], i1 - cameraX, j1 - cameraY, 0, 0, 56, 56);
                // The explosion keeps the age its bomb reached, 31, so it expires at 38, about
                // seven frames later.
                if (sprite.frame == 17 && sprite.width == 38)
                    sprite.color = -1;
                // Floating digits and the 15×10 icon rise by height px per frame for 10 frames and
                // then expire; each is drawn at the position it had before this frame's move.
                if (sprite.frame == 13)
                    if (sprite.width <= 10) {
                        sprite.y -= sprite.height;
                        drawFrame(g, tileImages[sprite.frame], i1 - cameraX, j1 - cameraY, sprite.hp * 6, 0, 6, 8);
                    } else {
                        sprite.color = -1;
                    }
                if (sprite.frame == 14)
                    if (sprite.width <= 10) {
                        sprite.y -= sprite.height;
                        drawFrame(g, tileImages[sprite.frame], i1 - cameraX, j1 - cameraY, 0, 0, 15, 10);
                    } else {
                        sprite.color = -1;
                    }
                // Exit markers blink, shown for 4 frames and hidden for 4.
                if (sprite.frame == 10 && frameCount / 4 % 2 == 0)
                    drawFrame(g, tileImages[sprite.frame], i1 - cameraX, j1 - cameraY, sprite.hp * 25, 0, 25, 25);
            }
        }
    }

    /**
     * Draws each occupied enemy slot by type, state and timer, then the cannon. State 5 is
     * defeated, 4 attacking or special, 6 a pause and 7 stunned.
     */
    public void drawEnemies(Graphics g) {
        for (int i1 = 0; i1 < 8; i1++) {
            // A defeated ordinary actor shows two frames of the 42×42 burst over its cell: timer
            // 0, then timers 1 and 2.
            if (enemies[i1].type != 11 && enemies[i1].state == 5 && enemies[i1].timer < 1)
                drawFrame(g, monsterImages[12], (enemies[i1].col * 35 - cameraX) + 1, (enemies[i1].row * 35 - cameraY)
                        + 1, 0, 0, 42, 42);
            else if (enemies[i1].type != 11 && enemies[i1].state == 5 && enemies[i1].timer < 3)
                drawFrame(g, monsterImages[12], (enemies[i1].col * 35 - cameraX) + 1, (enemies[i1].row * 35 - cameraY)
                        + 1, 42, 0, 42, 42);
            if (enemies[i1].state != 5
                    && (enemies[i1].type == 0 || enemies[i1].type == 1 || enemies[i1].type == 2
                            || enemies[i1].type == 3 || enemies[i1].type == 4)) {
                // Types 0 to 4 show the attack pose (frame + 2) from timer 7 to 14 of state 4;
                // otherwise they alternate two columns every 2 frames.
                if (enemies[i1].state == 4 && enemies[i1].timer > 6 && enemies[i1].timer < 15) {
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1,
                            (enemies[i1].y - cameraY) + 1, (enemies[i1].frame + 2) * 25, 0, 25, 25);
                } else
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y
                            - cameraY)
                            + 1, (enemies[i1].frame + frameCount % 4 / 2) * 25, 0, 25, 25);
                if (enemies[i1].state != 5 && enemies[i1].state != 4
                        && (enemies[i1].type == 0 || enemies[i1].type == 1 || enemies[i1].type == 2 || enemies[i1].type == 3))
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y
                            - cameraY)
                            + 1, (enemies[i1].frame + frameCount % 4 / 2) * 25, 0, 25, 25);
            }
            // Type 5 is drawn twice: a fixed image 5 px low, then the moving one, which in state 4
            // sinks by timer + 1 px over 5 ticks, stays 5 px down until 24 and rises back by 29.
            if (enemies[i1].state != 5 && enemies[i1].type == 5) {
                drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, ((enemies[i1].y - cameraY) + 1 + 5), (enemies[i1].frame + 2) * 25, 0, 25, 25);
                if (enemies[i1].state == 4 && enemies[i1].timer < 5)
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, ((enemies[i1].y
                            - cameraY)
                            + 1 + enemies[i1].timer + 1), (enemies[i1].frame + frameCount % 4 / 2) * 25, 0, 25, 25);
                else if (enemies[i1].state == 4 && enemies[i1].timer >= 5 && enemies[i1].timer < 25)
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, ((enemies[i1].y
                            - cameraY)
                            + 1 + 5), (enemies[i1].frame + frameCount % 4 / 2) * 25, 0, 25, 25);
                else if (enemies[i1].state == 4 && enemies[i1].timer >= 25 && enemies[i1].timer < 30)
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, ((enemies[i1].y
                            - cameraY)
                            + 1 + 30 - enemies[i1].timer), (enemies[i1].frame + frameCount % 4 / 2) * 25, 0, 25, 25);
                else
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y
                            - cameraY)
                            + 1, (enemies[i1].frame + frameCount % 4 / 2) * 25, 0, 25, 25);
            }
            // Type 6 shakes by 1 px on alternate frames during the first 20 ticks of state 4, then
            // animates.
            if (enemies[i1].state != 5 && enemies[i1].type == 6) {
                if (enemies[i1].state == 4 && enemies[i1].timer <= 20)
                    drawFrame(g, monsterImages[enemies[i1].type], ((enemies[i1].x - cameraX) + 1) + frameCount % 2,
                            (enemies[i1].y - cameraY) + 1, enemies[i1].frame * 25, 0, 25, 25);
                if (enemies[i1].state == 4 && enemies[i1].timer > 20)
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y
                            - cameraY)
                            + 1, frameCount % 4 / 2 * 25, 0, 25, 25);
                if (enemies[i1].state != 5 && enemies[i1].state != 4)
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y - cameraY)
                            + 1, enemies[i1].frame * 25, 0, 25, 25);
            }
            if (enemies[i1].state != 5 && (enemies[i1].type == 9 || enemies[i1].type == 7 || enemies[i1].type == 8)
                    && enemies[i1].state != 5 && enemies[i1].state != 4)
                drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y - cameraY)
                        + 1, frameCount % 4 / 2 * 25, 0, 25, 25);
            // Type 10 uses 18×29 frames; state 4 shows columns 8 and 9.
            if (enemies[i1].state != 5 && enemies[i1].type == 10)
                if (enemies[i1].state != 4)
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y
                            - cameraY)
                            + 1, (enemies[i1].frame + frameCount % 4 / 2) * 18, 0, 18, 29);
                else
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y
                            - cameraY)
                            + 1, (frameCount % 4 / 2 + 8) * 18, 0, 18, 29);
            // A stunned actor gets four 10×10 markers around the top of its cell.
            if (enemies[i1].type != 11 && enemies[i1].state == 7) {
                drawFrame(g, tileImages[20], ((enemies[i1].col * 35 - cameraX) + 1 + 12),
                    ((enemies[i1].row * 35 - cameraY) + 1 + 12), 0, 0, 10, 10);
                drawFrame(g, tileImages[20], (enemies[i1].col * 35 - cameraX) + 1,
                        (enemies[i1].row * 35 - cameraY) + 1, 0, 0, 10, 10);
                drawFrame(g, tileImages[20], ((enemies[i1].col * 35 - cameraX) + 1 + 18),
                        (enemies[i1].row * 35 - cameraY) + 1, 0, 0, 10, 10);
                drawFrame(g, tileImages[20], ((enemies[i1].col * 35 - cameraX) + 1 + 12),
                        ((enemies[i1].row * 35 - cameraY) + 1 - 6), 0, 0, 10, 10);
            }
            // The 56×56 type-11 actor animates between columns 0 and 1 while moving or pausing.
            if (enemies[i1].type == 11 && enemies[i1].state != 5) {
                if (enemies[i1].state == 2 || enemies[i1].state == 3 || enemies[i1].state == 6)
                    enemies[i1].frame = frameCount % 4 / 2;
                drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y - cameraY)
                        + 1, enemies[i1].frame * 56, 0, 56, 56);
            }
            
            // Its defeat runs on timer up to 70: the body is solid until 60 and then flickers,
            // bursts appear at shifting offsets in set timer windows, and the explosion image
            // shows from 60 to 70.
            if (enemies[i1].type == 11 && enemies[i1].state == 5 && enemies[i1].active == 1) {
                if (enemies[i1].timer < 60)
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y
                            - cameraY)
                            + 1, enemies[i1].frame * 56, 0, 56, 56);
                else if (enemies[i1].timer % 4 / 2 == 0)
                    drawFrame(g, monsterImages[enemies[i1].type], (enemies[i1].x - cameraX) + 1, (enemies[i1].y
                            - cameraY)
                            + 1, enemies[i1].frame * 56, 0, 56, 56);
                if (enemies[i1].timer >= 0 && enemies[i1].timer < 2 || enemies[i1].timer >= 15
                        && enemies[i1].timer < 17 || enemies[i1].timer >= 30 && enemies[i1].timer < 32
                        || enemies[i1].timer >= 45 && enemies[i1].timer < 47 || enemies[i1].timer >= 60
                        && enemies[i1].timer < 62)
                    drawFrame(g, monsterImages[12], (enemies[i1].x - cameraX) + 1 + 3, (enemies[i1].y - cameraY) + 1, 0,
                            0, 42, 42);
                if (enemies[i1].timer >= 2 && enemies[i1].timer < 5 || enemies[i1].timer >= 17
                        && enemies[i1].timer < 20 || enemies[i1].timer >= 32 && enemies[i1].timer < 35
                        || enemies[i1].timer >= 47 && enemies[i1].timer < 50 || enemies[i1].timer >= 62
                        && enemies[i1].timer < 65)
                    drawFrame(g, monsterImages[12], (enemies[i1].x - cameraX) + 1 + 3, (enemies[i1].y - cameraY) + 1,
                            42, 0, 42, 42);
                if (enemies[i1].timer >= 5 && enemies[i1].timer < 7 || enemies[i1].timer >= 20
                        && enemies[i1].timer < 22 || enemies[i1].timer >= 35 && enemies[i1].timer < 37
                        || enemies[i1].timer >= 50 && enemies[i1].timer < 52)
                    drawFrame(g, monsterImages[12], (enemies[i1].x + 14 - cameraX) + 1, (enemies[i1].y + 28 - cameraY)
                            + 1, 0, 0, 42, 42);
                if (enemies[i1].timer >= 7 && enemies[i1].timer < 10 || enemies[i1].timer >= 22
                        && enemies[i1].timer < 25 || enemies[i1].timer >= 37 && enemies[i1].timer < 40
                        || enemies[i1].timer >= 52 && enemies[i1].timer < 55)
                    drawFrame(g, monsterImages[12], (enemies[i1].x + 14 - cameraX) + 1, (enemies[i1].y + 28 - cameraY)
                            + 1, 42, 0, 42, 42);
                if (enemies[i1].timer >= 10 && enemies[i1].timer < 12 || enemies[i1].timer >= 30
                        && enemies[i1].timer < 32 || enemies[i1].timer >= 45 && enemies[i1].timer < 47) {
                    drawFrame(g, monsterImages[12], (enemies[i1].x + 28 - cameraX) + 1, (enemies[i1].y + 14 - cameraY)
                            + 1, 0, 0, 42, 42);
                    drawFrame(g, monsterImages[12], (enemies[i1].x + 28 - cameraX) + 1, (enemies[i1].y + 14 - cameraY)
                            + 1, 0, 0, 42, 42);
                }
                if (enemies[i1].timer >= 12 && enemies[i1].timer < 15 || enemies[i1].timer >= 32
                        && enemies[i1].timer < 35 || enemies[i1].timer >= 47 && enemies[i1].timer < 50) {
                    drawFrame(g, monsterImages[12], (enemies[i1].x - cameraX) + 1, (enemies[i1].y + 14 - cameraY) + 1,
                            42, 0, 42, 42);
                    drawFrame(g, monsterImages[12], (enemies[i1].x - cameraX) + 1, (enemies[i1].y + 14 - cameraY) + 1,
                            42, 0, 42, 42);
                }
                if (enemies[i1].timer >= 55 && enemies[i1].timer < 60)
                    drawFrame(g, monsterImages[12], (enemies[i1].x + 14 - cameraX) + 1,
                            (enemies[i1].y + 14 - cameraY) + 1, 0, 0, 42, 42);
                if (enemies[i1].timer >= 60 && enemies[i1].timer <= 70)
                    drawFrame(g, tileImages[17], (enemies[i1].x - cameraX) + 4, (enemies[i1].y - cameraY) + 4, 0, 0,
                            56, 56);
            }
        }

        // The cannon's column comes from hp, which updateProjectiles sets for the first updates
        // after a launch.
        if (cannonSprite.color == 1)
            drawFrame(g, tileImages[15], cannonSprite.x - cameraX, cannonSprite.y - cameraY, cannonSprite.hp * 25, 0,
                    25, 25);
    }

    /**
     * Draws the exit bar, then the black covers over hidden and revealing cells.
     */
    public void drawTileEffects(Graphics g) {
        if (exitBar.maxX == 1) {
            // maxY 4 draws a 35×4 horizontal bar and 5 a 4×35 vertical one, both from row 105 of
            // the floor image.
            if (exitBar.maxY == 4)
                drawFrame(g, floorImage, exitBar.minX - cameraX, exitBar.minY - cameraY, 105, 105, 35, 4);
            else if (exitBar.maxY == 5)
                drawFrame(g, floorImage, exitBar.minX - cameraX, exitBar.minY - cameraY, 70, 105, 4, 35);
        }
        for (int i1 = 0; i1 < 8; i1++) {
            for (int j1 = 0; j1 < 8; j1++) {
                // Covered idle cells, and any with w 7, are solid black.
                if (tileGrid[i1][j1].y == -1 && tileGrid[i1][j1].w == 5 || tileGrid[i1][j1].w == 7)
                    fillArea(g, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1, 35, 35, 0);
                // A cell being revealed keeps a black strip that shrinks by 7 px per tick
                // (z*35/5). w 0 keeps the top, so floor appears from the bottom edge upward; 1
                // from the top down, 2 from the right edge leftward, 3 from the left edge
                // rightward. Example: z 2 leaves 21 px.
                if (tileGrid[i1][j1].y == -1 && tileGrid[i1][j1].w != 5) {
                    if (tileGrid[i1][j1].w == 0)
                        fillArea(g, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1, 35, 35 - (tileGrid[i1][j1].z * 35) / 5, 0);
                    if (tileGrid[i1][j1].w == 1)
                        fillArea(g, (j1 * 35 - cameraX) + 1, ((i1 * 35 - cameraY) + 1 + (tileGrid[i1][j1].z * 35) / 5), 35, 35 - (tileGrid[i1][j1].z * 35) / 5, 0);
                    if (tileGrid[i1][j1].w == 2)
                        fillArea(g, (j1 * 35 - cameraX) + 1, (i1 * 35 - cameraY) + 1, 35 - (tileGrid[i1][j1].z * 35) / 5, 35, 0);
                    if (tileGrid[i1][j1].w == 3)
                        fillArea(g, ((j1 * 35 - cameraX) + 1 + (tileGrid[i1][j1].z * 35) / 5), (i1 * 35 - cameraY) + 1, 35 - (tileGrid[i1][j1].z * 35) / 5, 35, 0);
                }
            }

        }

    }

    /**
     * Picks the hero's column in the 23×38 nurse image. While walking, walkOffsets adds 0, 2, 0,
     * 1, 0, 0 to the facing column for step ticks 0 to 5; example: facing right (12) on tick 1
     * draws column 14.
     */
    public void drawHero(Graphics g) {
        int walkOffsets[] = { 0, 2, 0, 1, 0, 0 };
        if (hero.state == 13) {
            // Dying spins through the four facings, two frames each, for 16 frames, then shows
            // column 16 and rises 5 px per frame until updateHero respawns the hero once it is
            // above the view.
            int dyingColumns[] = { 0, 12, 4, 8, 0, 12, 4, 8 };
            if (hero.frame < 16)
                hero.animFrame = dyingColumns[hero.frame / 2];
            else {
                hero.animFrame = 16;
                hero.y -= 5;
            }
            drawFrame(g, nurseImage, (hero.x - cameraX) + 1, (hero.y - cameraY) + 1, hero.animFrame * 23, 0, 23, 38);
        }
        // While invulnerable the hero is drawn only on odd frames, so it blinks.
        if (hero.state != 13 && hero.invul > 0 && frameCount % 2 > 0)
            if (hero.power == 0)
                drawFrame(g, nurseImage, (hero.x - cameraX) + 1, (hero.y - cameraY) + 1,
                        (hero.animFrame + walkOffsets[hero.frame]) * 23, 0, 23, 38);
            else
                drawFrame(g, nurseImage, (hero.x - cameraX) + 1, (hero.y - cameraY) + 1, hero.animFrame * 23, 0, 23, 38);
        if (hero.state != 13 && hero.invul == 0) {
            if (hero.power == 0)
                drawFrame(g, nurseImage, (hero.x - cameraX) + 1, (hero.y - cameraY) + 1,
                        (hero.animFrame + walkOffsets[hero.frame]) * 23, 0, 23, 38);
            else
                drawFrame(g, nurseImage, (hero.x - cameraX) + 1, (hero.y - cameraY) + 1, hero.animFrame * 23, 0, 23, 38);
            // At speed 4 or more, six 10×10 effects surround the hero: every other frame below 40,
            // and two patterns alternating every 4 frames from 40 up.
            if (hero.speed >= 4) {
                if (hero.speed >= 40 && frameCount / 4 % 2 == 0 || hero.speed >= 4 && hero.speed < 40
                        && frameCount % 2 == 0) {
                    drawFrame(g, tileImages[20], (hero.x - cameraX) + 11 - 3, hero.y - cameraY - 5, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], (hero.x - cameraX) + 11 - 3, hero.y - cameraY + 38, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], hero.x - cameraX - 5, hero.y - cameraY + 9, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], hero.x - cameraX - 5, hero.y - cameraY + 28, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], (hero.x - cameraX) + 23, hero.y - cameraY + 9, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], (hero.x - cameraX) + 23, hero.y - cameraY + 28, 0, 0, 10, 10);
                }
                if (hero.speed >= 40 && frameCount / 4 % 2 == 1) {
                    drawFrame(g, tileImages[20], hero.x - cameraX - 3, hero.y - cameraY - 5, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], hero.x - cameraX - 3, hero.y - cameraY + 38, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], hero.x - cameraX - 3, hero.y - cameraY + 19, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], (hero.x - cameraX) + 23, hero.y - cameraY + 19, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], (hero.x - cameraX) + 23, hero.y - cameraY - 5, 0, 0, 10, 10);
                    drawFrame(g, tileImages[20], (hero.x - cameraX) + 23, hero.y - cameraY + 38, 0, 0, 10, 10);
                }
            }
        }
    }

    public void drawOverlay(Graphics g) {
    }

    public void drawHud(Graphics g) {
        // HUD row at y 18: lives icon at x 15, the lives digit at 47, score right-aligned at 155
        // and the level label and number around x 110.
        int hudY = 8 + 10;
        drawFrame(g, tileImages[21], 15, hudY - 11, 0, 0, 17, 10);
        // The lives digit is 3 − lives − 1, so 2 at the start; once more than 3 lives are lost,
        // column 12 is used.
        if (3 - lives < 0)
            drawFrame(g, tileImages[13], 47, hudY - 12, 12, 0, 6, 8);
        else
            drawFrame(g, tileImages[13], 47, hudY - 12, (3 - lives - 1) * 6, 0, 6, 8);
        drawNumber(g, tileImages[13], score, 155, hudY - 12, 6, 8);
        // (2*176)/5 + 40 = 110: the label starts at 74 and the level number's last digit sits at
        // 110.
        int levelX = (2 * screenHeight) / 5 + 40;
        drawFrame(g, tileImages[23], levelX - 36, hudY - 12, 0, 0, 28, 11);
        drawNumber(g, tileImages[13], level, levelX, hudY - 12, 6, 8);
        // Example: countdown 1009 shows 100, and the shown value drops by one every 10 updates.
        if (countdown > 0) {
            drawNumber(g, tileImages[22], countdown / 10, screenWidth - 20, 160, 10, 13);
        }
    }

    /**
     * 更新主角
     */
    public void updateHero() {
        // Runs once per play update: timer, position clamps, camera, speed decay, the attack pose,
        // stepping, and the dying and respawn sequence. The timer stops while the hero is dying.
        if (countdown != -1 && hero.state != 13)
            countdown--;
        // When time runs out the hero dies with lives forced to 2, so the respawn below brings it
        // to 3 and ends the game whatever lives were left.
        if (countdown == 0) {
            hero.state = 13;
            lives = 2;
            hero.frame = 0;
            countdown = -1;
        }
        // Fixed camera: the hero stays within the shown columns (x 105 to 258) and rows (y -5 to
        // 130, its bottom at 168).
        if (hero.state != 13 && scrollMode == 0) {
            if (hero.x <= cameraX + 1)
                hero.x = cameraX;
            if (hero.x >= 258)
                hero.x = 258;
            if (hero.y <= -5)
                hero.y = -5;
            if (hero.y >= 130)
                hero.y = 130;
        }
        // Scrolling camera: the view follows first, then the hero is clamped to the world, y up to
        // 241 so its bottom stays at 279.
        if (hero.state != 13 && scrollMode == 1) {
            if (hero.y <= 175 && hero.y >= 70)
                cameraY = hero.y - 70;
            if (hero.x <= 175 && hero.x >= 70)
                cameraX = hero.x - 70;
            if (hero.x <= 1)
                hero.x = 1;
            if (hero.x >= 258)
                hero.x = 258;
            if (hero.y <= -5)
                hero.y = -5;
            if (hero.y >= 241)
                hero.y = 241;
        }
        if (hero.state != 13) {
            // A speed above 4 counts down by one per update and snaps to 1 on reaching 4, so the
            // 150 from a frame-9 pickup lasts 146 updates; speeds 2 and 3 stay until a respawn
            // resets speed.
            if (hero.speed > 4)
                hero.speed--;
            if (hero.speed == 4)
                hero.speed = 1;
            // The attack pose from handleKey lasts three updates (frame 0, 1, 2), then animFrame
            // returns to the facing column.
            if (hero.power == 1) {
                if (hero.frame >= 2) {
                    hero.power = 0;
                    hero.frame = 5;
                    hero.animFrame = hero.state;
                } else {
                    hero.frame++;
                }
            } else if (hero.frame < 5) {
                // A step runs while frame is below 5. Only a press in the direction already faced
                // (kind equal to state) moves the hero, stepSize px per update over five updates,
                // 15 px at stepSize 3; a new direction only turns the hero and ends the step after
                // two updates.
                if (hero.state == 0 && hero.kind == hero.state) {
                    hero.y -= hero.stepSize;
                    // Moving up checks the tile at the hero's feet (y + 28); a wall (kind 7)
                    // undoes the step.
                    if (tileGrid[(hero.y + 28) / 35][hero.col].x == 7)
                        hero.y += hero.stepSize;
                    rowAt(hero.y, 38);
                }
                if (hero.state == 4 && hero.kind == hero.state) {
                    hero.y += hero.stepSize;
                    // Moving down checks the row of the new bottom edge, capped at 7, and undoes a
                    // step past 280 or into a wall.
                    int row = (hero.y + 38) / 35;
                    if (row > 7)
                        row = 7;
                    if (hero.y + 38 > 280 || tileGrid[row][hero.col].x == 7)
                        hero.y -= hero.stepSize;
                    rowAt(hero.y, 38);
                }
                if (hero.state == 8 && hero.kind == hero.state) {
                    hero.x -= hero.stepSize;
                    if (tileGrid[hero.row][hero.x / 35].x == 7)
                        hero.x += hero.stepSize;
                    colAt(hero.x, 23);
                }
                if (hero.state == 12 && hero.kind == hero.state) {
                    hero.x += hero.stepSize;
                    // Moving right checks the column of the new right edge, capped at 7, and
                    // undoes a step past 280 or into a wall.
                    int col = (hero.x + 23) / 35;
                    if (col > 7)
                        col = 7;
                    if (hero.x + 23 > 280 || tileGrid[hero.row][col].x == 7)
                        hero.x -= hero.stepSize;
                    colAt(hero.x, 23);
                }
                if (scrollMode == 1 && hero.y <= 175 && hero.y >= 70)
                    cameraY = hero.y - 70;
                if (scrollMode == 1 && hero.x <= 175 && hero.x >= 70)
                    cameraX = hero.x - 70;
                hero.frame++;
                if (hero.kind != hero.state && hero.frame > 1)
                    hero.frame = 5;
            }
        }
        // While dying, frame drives the spin in drawHero. Once the hero has risen fully above the
        // view it respawns at the cell where it died, facing up, with stepSize 2, speed 1, 30
        // updates of invulnerability and one more life lost.
        if (hero.state == 13 && lives <= 3) {
            hero.frame++;
            if (hero.y + 38 < cameraY) {
                hero.x = hero.col * 35 + 4;
                hero.y = hero.row * 35 - 10;
                hero.frame = 5;
                hero.stepSize = 2;
                hero.speed = 1;
                hero.invul = 30;
                hero.kind = hero.state = 0;
                hero.animFrame = 0;
                hero.power = 0;
                lives++;
                if (scrollMode == 1 && hero.y <= 175 && hero.y >= 70)
                    cameraY = hero.y - 70;
                if (scrollMode == 1 && hero.x <= 175 && hero.x >= 70)
                    cameraX = hero.x - 70;
            }
        }
        // invul is 30 only on the update of a respawn, since it is decremented just after, so this
        // runs once, on the third respawn: progress is saved, music stopped and the game-over
        // screen shown.
        if (lives == 3 && hero.invul == 30) {
            saveProgress();
            try {
                bgmPlayer.stop();
            } catch (Exception ex2) {
            }
            loadGameOverImages();
            return;
        }
        if (hero.invul > 0)
            hero.invul--;
        if (hero.state != 13) {
            hero.row = rowAt(hero.y, 38);
            hero.col = colAt(hero.x, 23);
        }
    }

    /**
     * Advances every cell's timers: starts reveals under the hero, cycles and arms the two trap
     * kinds, plays push animations and finishes reveals.
     */
    public void updateTiles() {
        // Picture columns for each push direction over its four animation ticks; example: w 2
        // shows columns 0, 4, 3, 0.
        int pushColumns[][] = { { 0, 2, 1, 0 }, { 0, 1, 2, 0 }, { 0, 4, 3, 0 }, { 0, 3, 4, 0 } };
        for (int i1 = 0; i1 < 8; i1++) {
            for (int j1 = 0; j1 < 8; j1++) {
                // A covered cell under either of the hero's rows (y + 19, y + 38) and columns (x,
                // x + 23) starts revealing in the facing direction; hero.state / 4 maps 0, 4, 8,
                // 12 to 0 to 3.
                if (tileGrid[i1][j1].y == -1 && tileGrid[i1][j1].w == 5 && hero.state != 13) {
                    if ((hero.y + 19) / 35 == i1 || (hero.y + 38) / 35 == i1)
                        if (hero.x / 35 == j1 || (hero.x + 23) / 35 == j1) {
                            tileGrid[i1][j1].w = hero.state / 4;
                            tileGrid[i1][j1].z = 0;
                        }
                }
                // Kind 1 is armed from frame 100 to 179 of each 200-frame cycle.
                if (tileGrid[i1][j1].x == 1 && tileGrid[i1][j1].y >= 0) {
                    if (tileGrid[i1][j1].w != 4 && frameCount % 200 >= 100 && frameCount % 200 < 180)
                        tileGrid[i1][j1].w = 4;
                    if (tileGrid[i1][j1].w == 4 && frameCount % 200 == 180)
                        tileGrid[i1][j1].w = 5;
                }
                // Kind 2 arms while the hero stands on it and z counts up each update. Leaving
                // before z reaches 20 disarms it; after that it runs on, deadly from 31 to 99, and
                // resets at 110 whether the hero stays or not.
                if (tileGrid[i1][j1].x == 2 && tileGrid[i1][j1].y >= 0) {
                    if (tileGrid[i1][j1].w != 4 && hero.row == i1 && hero.col == j1) {
                        tileGrid[i1][j1].w = 4;
                        tileGrid[i1][j1].z = 0;
                    }
                    if (tileGrid[i1][j1].w == 4)
                        tileGrid[i1][j1].z++;
                    if (tileGrid[i1][j1].w == 4 && tileGrid[i1][j1].z < 20 && (hero.row != i1 || hero.col != j1)) {
                        tileGrid[i1][j1].w = 5;
                        tileGrid[i1][j1].z = 0;
                    }
                    if (tileGrid[i1][j1].z == 110) {
                        tileGrid[i1][j1].w = 5;
                        tileGrid[i1][j1].z = 0;
                    }
                }
                // setTile gives a revealed kind-3 cell y 1, idle w 5 and picture 0, so this runs
                // once per cell.
                if (tileGrid[i1][j1].x == 3 && tileGrid[i1][j1].y == 0)
                    setTile(i1, j1, 0, 3, 1, 5, 0);
                // A revealed cell other than kind 3 with a push direction shows four animation
                // columns and then returns to idle.
                if (tileGrid[i1][j1].w != 5 && tileGrid[i1][j1].w != 4 && tileGrid[i1][j1].x != 3
                        && tileGrid[i1][j1].y >= 0)
                    if (tileGrid[i1][j1].z <= 3) {
                        tileGrid[i1][j1].h = pushColumns[tileGrid[i1][j1].w][tileGrid[i1][j1].z];
                        tileGrid[i1][j1].z++;
                    } else {
                        tileGrid[i1][j1].w = 5;
                        tileGrid[i1][j1].z = 0;
                    }
                // A reveal takes five updates (z 0 to 5); the cell then becomes idle and revealed
                // with y 0.
                if (tileGrid[i1][j1].y < 0 && tileGrid[i1][j1].w != 5)
                    if (tileGrid[i1][j1].z < 5) {
                        tileGrid[i1][j1].z++;
                    } else {
                        tileGrid[i1][j1].w = 5;
                        tileGrid[i1][j1].y = 0;
                        tileGrid[i1][j1].z = 0;
                    }
            }

        }

    }

    /**
     * Moves every occupied slot by its type's rules. power holds the state to return to after a
     * pause (6), stun (7) or attack (4), timer counts ticks within a state, and angle and frame2
     * hold an anchor position or tick count that triggers attacks.
     */
    public void updateEnemies() {
        for (int i1 = 0; i1 < 8; i1++)
            if (enemies[i1].type != 13) {
                if (enemies[i1].type != 11) {
                    enemies[i1].row = rowAt(enemies[i1].y, 25);
                    enemies[i1].col = colAt(enemies[i1].x, 25);
                    // An actor stays dormant until the cell it stands on is revealed; it then
                    // pauses for 6 updates before moving in its starting direction.
                    if (tileGrid[enemies[i1].row][enemies[i1].col].y >= 0 && enemies[i1].active == -1) {
                        enemies[i1].power = enemies[i1].state;
                        enemies[i1].state = 6;
                        enemies[i1].timer = 0;
                        enemies[i1].active = 1;
                    }
                    // link marks an actor already moved by a pushed tile so checkCollisions moves
                    // it once; it clears when the actor leaves the pause and stun states.
                    if (enemies[i1].state != 6 && enemies[i1].state != 7)
                        enemies[i1].link = 0;
                    // With the fixed camera, slots from 3 up are confined to the shown area, rows
                    // 0 to 4 and columns 3 to 7. Leaving it defeats the actor, and its cell is
                    // clamped so the burst is drawn on the edge.
                    if (scrollMode == 0 && i1 > 2) {
                        if ((enemies[i1].row < 0 || enemies[i1].row > 4 || enemies[i1].col < 3 || enemies[i1].col > 7)
                                && enemies[i1].state != 5 && enemies[i1].state != 7) {
                            enemies[i1].state = 5;
                            enemies[i1].timer = 0;
                            enemies[i1].row = enemies[i1].row >= 0 ? enemies[i1].row : 0;
                            enemies[i1].row = enemies[i1].row <= 4 ? enemies[i1].row : 4;
                            enemies[i1].col = enemies[i1].col >= 3 ? enemies[i1].col : 3;
                            enemies[i1].col = enemies[i1].col <= 7 ? enemies[i1].col : 7;
                        }
                    } else if ((enemies[i1].row < 0 || enemies[i1].row > 7 || enemies[i1].col < 0
                            || enemies[i1].col > 7)
                            && enemies[i1].state != 5 && enemies[i1].state != 7) {
                        enemies[i1].state = 5;
                        enemies[i1].timer = 0;
                        enemies[i1].row = enemies[i1].row >= 0 ? enemies[i1].row : 0;
                        enemies[i1].row = enemies[i1].row <= 7 ? enemies[i1].row : 7;
                        enemies[i1].col = enemies[i1].col >= 0 ? enemies[i1].col : 0;
                        enemies[i1].col = enemies[i1].col <= 7 ? enemies[i1].col : 7;
                    }
                }
                // Some types survive defeats, counted in score: types 1 and 3 once, type 9 four
                // times and type 11 twice. A survivor is stunned and, for non-boss types, snapped
                // to its cell corner. Kills that set score to 10 or 3 bypass this when the count
                // is past the limit; example: a dash kill (score 3) still leaves type 9 one
                // survival.
                if ((enemies[i1].type == 1 || enemies[i1].type == 3) && enemies[i1].state == 5 && enemies[i1].score < 1) {
                    enemies[i1].state = 7;
                    enemies[i1].score++;
                    enemies[i1].x = enemies[i1].col * 35 + 1;
                    enemies[i1].y = enemies[i1].row * 35 + 1;
                } else if (enemies[i1].type == 9 && enemies[i1].state == 5 && enemies[i1].score < 4) {
                    enemies[i1].state = 7;
                    enemies[i1].score++;
                    enemies[i1].x = enemies[i1].col * 35 + 1;
                    enemies[i1].y = enemies[i1].row * 35 + 1;
                } else if (enemies[i1].type == 11 && enemies[i1].state == 5 && enemies[i1].score < 2) {
                    enemies[i1].state = 7;
                    enemies[i1].score++;
                    enemies[i1].timer = 0;
                }
                try {
                    // A moving actor about to run into a wall, an edge or the area limit reverses:
                    // power takes the opposite direction (0 and 1 swap, as do 2 and 3) and it
                    // pauses first.
                    if (enemies[i1].type != 11) {
                        // The left limit is x 106 with the fixed camera, just inside column 3, and
                        // 1 when scrolling.
                        if (enemies[i1].state == 2
                                && (enemies[i1].x <= (scrollMode <= 0 ? 106 : 1) || tileGrid[clampIndex((enemies[i1].y + 3
                                        * enemies[i1].speed) / 35)][clampIndex((enemies[i1].x + enemies[i1].speed) / 35)].x == 7 || tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex((enemies[i1].x + enemies[i1].speed) / 35)].x == 7)) {
                            enemies[i1].power = 3;
                            enemies[i1].state = 6;
                            enemies[i1].timer = 0;
                        }
                        if (enemies[i1].state == 3
                                && (enemies[i1].x + 25 >= 280 || tileGrid[clampIndex((enemies[i1].y + 3
                                        * enemies[i1].speed) / 35)][clampIndex((enemies[i1].x + 25 - enemies[i1].speed) / 35)].x == 7 || tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex((enemies[i1].x + 25 - enemies[i1].speed) / 35)].x == 7)) {
                            enemies[i1].power = 2;
                            enemies[i1].state = 6;
                            enemies[i1].timer = 0;
                        }
                        if (enemies[i1].state == 0
                                && (enemies[i1].y <= 1 || tileGrid[clampIndex((enemies[i1].y + 2 * enemies[i1].speed) / 35)][clampIndex((enemies[i1].x + 2
                                        * enemies[i1].speed) / 35)].x == 7 || tileGrid[clampIndex((enemies[i1].y + 2
                                        * enemies[i1].speed) / 35)][clampIndex((enemies[i1].x + 25 - 2 * enemies[i1].speed) / 35)].x == 7)) {
                            enemies[i1].power = 1;
                            enemies[i1].state = 6;
                            enemies[i1].timer = 0;
                        }
                        if (enemies[i1].state == 1
                                && (enemies[i1].y + 25 + enemies[i1].speed >= 280 || tileGrid[clampIndex((enemies[i1].y
                                        + 25 + enemies[i1].speed) / 35)][clampIndex((enemies[i1].x + 2 * enemies[i1].speed) / 35)].x == 7 || tileGrid[clampIndex((enemies[i1].y
                                        + 25 + enemies[i1].speed) / 35)][clampIndex((enemies[i1].x + 25 - 2 * enemies[i1].speed) / 35)].x == 7)) {
                            enemies[i1].power = 0;
                            enemies[i1].state = 6;
                            enemies[i1].timer = 0;
                        }
                    } else {
                        // Type 11 moves only left and right, reversing at 106 (or 0) and at 224,
                        // where its 56-px body ends at 280.
                        if (enemies[i1].state == 2 && enemies[i1].x <= (scrollMode <= 0 ? 106 : 0)) {
                            enemies[i1].power = 3;
                            enemies[i1].state = 6;
                            enemies[i1].timer = 0;
                        }
                        if (enemies[i1].state == 3 && enemies[i1].x >= 224) {
                            enemies[i1].power = 2;
                            enemies[i1].state = 6;
                            enemies[i1].timer = 0;
                        }
                    }
                } catch (IndexOutOfBoundsException ex3) {
                    // clampIndex only caps indexes at 7, so a negative index throws and lands
                    // here, where the actor reverses the same way.
                    switch (enemies[i1].state) {
                    case 0:
                        enemies[i1].power = 1;
                        break;

                    case 1:
                        enemies[i1].power = 0;
                        break;

                    case 2:
                        enemies[i1].power = 3;
                        break;

                    case 3:
                        enemies[i1].power = 2;
                        break;
                    }
                    enemies[i1].state = 6;
                    enemies[i1].timer = 0;
                }
                // Defeated actors count timer up to 100. Score is awarded once at timer 5 by type,
                // or at 70 for type 11 (1000 points).
                if (enemies[i1].state == 5 && enemies[i1].timer < 100) {
                    enemies[i1].timer++;
                    if (enemies[i1].type == 0 && enemies[i1].timer == 5)
                        score += 10;
                    if ((enemies[i1].type == 1 || enemies[i1].type == 2) && enemies[i1].timer == 5)
                        score += 20;
                    if (enemies[i1].type == 3 && enemies[i1].timer == 5)
                        score += 30;
                    if ((enemies[i1].type == 4 || enemies[i1].type == 5) && enemies[i1].timer == 5)
                        score += 50;
                    if (enemies[i1].type == 6 && enemies[i1].timer == 5)
                        score += 60;
                    if (enemies[i1].type == 10 && enemies[i1].timer == 5)
                        score += 70;
                    if ((enemies[i1].type == 7 || enemies[i1].type == 8 || enemies[i1].type == 9)
                            && enemies[i1].timer == 5)
                        score += 80;
                    if (enemies[i1].type == 11 && enemies[i1].timer == 70)
                        score += 1000;
                }
                // Types 0 and 1 walk straight in the state's direction at speed px per update,
                // using two-column animations starting at columns 0, 2, 4 or 6.
                if ((enemies[i1].type == 0 || enemies[i1].type == 1) && enemies[i1].active == 1
                        && enemies[i1].state != 5) {
                    if (enemies[i1].state == 0) {
                        enemies[i1].frame = 0;
                        enemies[i1].y -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 1) {
                        enemies[i1].frame = 2;
                        enemies[i1].y += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 2) {
                        enemies[i1].frame = 4;
                        enemies[i1].x -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 3) {
                        enemies[i1].frame = 6;
                        enemies[i1].x += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].state == 7)
                        if (enemies[i1].timer < 3) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                }
                // Type 2 walks like type 0, with animations starting at columns 0, 3, 6 and 9, and
                // shoots as described below.
                if (enemies[i1].type == 2 && enemies[i1].active == 1 && enemies[i1].state != 5) {
                    if (enemies[i1].state == 0) {
                        enemies[i1].frame = 0;
                        enemies[i1].y -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 1) {
                        enemies[i1].frame = 3;
                        enemies[i1].y += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 2) {
                        enemies[i1].frame = 6;
                        enemies[i1].x -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 3) {
                        enemies[i1].frame = 9;
                        enemies[i1].x += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].state == 7)
                        if (enemies[i1].timer < 3) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    // After moving a random one to three cells (35 to 105 px) from the anchor it
                    // enters the attack state; the anchor follows it during the attack, so the
                    // next shot needs another run.
                    if (absValue(enemies[i1].x - enemies[i1].angle) >= (randomInt(100) % 3 + 1) * 35
                            || absValue(enemies[i1].y - enemies[i1].frame2) >= (randomInt(100) % 3 + 1) * 35) {
                        if (enemies[i1].state != 6)
                            enemies[i1].power = enemies[i1].state;
                        enemies[i1].state = 4;
                        enemies[i1].timer = 0;
                    }
                    if (enemies[i1].state == 4) {
                        enemies[i1].angle = enemies[i1].x;
                        enemies[i1].frame2 = enemies[i1].y;
                        if (enemies[i1].timer == 10) {
                            // At timer 10 of the attack a frame-11 bullet starts 3 px inside the
                            // actor, aimed by the stored direction.
                            Sprite sprite = new Sprite(enemies[i1].x + 3, enemies[i1].y + 3, 0, 6, enemies[i1].row, enemies[i1].col, 11, 1, enemies[i1].power, 0);
                            spriteList.add(sprite);
                        }
                        if (enemies[i1].timer < 15)
                            enemies[i1].timer++;
                        else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                } else if ((enemies[i1].type == 3 || enemies[i1].type == 4) && enemies[i1].active == 1
                        && enemies[i1].state != 5) {
                    // Types 3 and 4 wander and pause after a random one to five cells. When the
                    // hero shares their row or column within 70 px they face the hero and attack
                    // at once.
                    if (enemies[i1].state != 6 && enemies[i1].state != 7
                            && (absValue(enemies[i1].x - enemies[i1].angle) >= (randomInt(100) % 5 + 1) * 35
                                    || absValue(enemies[i1].y - enemies[i1].frame2) >= (randomInt(100) % 5 + 1) * 35)) {
                        enemies[i1].state = 6;
                        enemies[i1].angle = enemies[i1].x;
                        enemies[i1].frame2 = enemies[i1].y;
                    }
                    if (enemies[i1].state != 6 && enemies[i1].state != 4 && enemies[i1].state != 7) {
                        if (enemies[i1].row == hero.row && absValue(enemies[i1].x - hero.x) <= 70)
                            enemies[i1].state = enemies[i1].x <= hero.x ? 3 : 2;
                        if (enemies[i1].col == hero.col && absValue(enemies[i1].y - hero.y) <= 70)
                            enemies[i1].state = enemies[i1].y <= hero.y ? 1 : 0;
                        enemies[i1].power = enemies[i1].state;
                    }
                    if (enemies[i1].state == 0) {
                        enemies[i1].frame = 0;
                        enemies[i1].y -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 1) {
                        enemies[i1].frame = 3;
                        enemies[i1].y += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 2) {
                        enemies[i1].frame = 6;
                        enemies[i1].x -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 3) {
                        enemies[i1].frame = 9;
                        enemies[i1].x += enemies[i1].speed;
                    }
                    // After a pause these types pick a random direction 0 to 3 instead of
                    // returning to power.
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6)
                            enemies[i1].timer++;
                        else {
                            enemies[i1].state = randomInt(100) % 4;
                            enemies[i1].timer = 0;
                        }
                    } else if (enemies[i1].state == 7)
                        if (enemies[i1].timer < 3) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    if (enemies[i1].state != 6 && enemies[i1].state != 4 && enemies[i1].state != 7
                            && (enemies[i1].row == hero.row && absValue(enemies[i1].x - hero.x) <= 70 || enemies[i1].col == hero.col
                                    && absValue(enemies[i1].y - hero.y) <= 70)) {
                        enemies[i1].power = enemies[i1].state;
                        enemies[i1].state = 4;
                        enemies[i1].angle = enemies[i1].x;
                        enemies[i1].frame2 = enemies[i1].y;
                        enemies[i1].timer = 0;
                    }
                    if (enemies[i1].state == 4) {
                        // Type 4's bullet differs from type 3's only in the fourth argument, 20
                        // instead of 6, which updateProjectiles compares with the bullet's age.
                        if (enemies[i1].timer == 10)
                            if (enemies[i1].type == 3) {
                                Sprite sprite1 = new Sprite(enemies[i1].x + 3, enemies[i1].y + 3, 0, 6, enemies[i1].row, enemies[i1].col, 11, 1, enemies[i1].power, 0);
                                spriteList.add(sprite1);
                            } else {
                                Sprite sprite2 = new Sprite(enemies[i1].x + 3, enemies[i1].y + 3, 0, 20, enemies[i1].row, enemies[i1].col, 11, 1, enemies[i1].power, 0);
                                spriteList.add(sprite2);
                            }
                        if (enemies[i1].timer < 25) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                } else if (enemies[i1].type == 5 && enemies[i1].active == 1 && enemies[i1].state != 5) {
                    // Type 5 walks without animation. Every 25 updates it has an even chance to
                    // enter state 4 for 30 updates, and after a pause one chance in five.
                    enemies[i1].frame = 0;
                    if (enemies[i1].state == 0)
                        enemies[i1].y -= enemies[i1].speed;
                    if (enemies[i1].state == 1)
                        enemies[i1].y += enemies[i1].speed;
                    if (enemies[i1].state == 2)
                        enemies[i1].x -= enemies[i1].speed;
                    if (enemies[i1].state == 3)
                        enemies[i1].x += enemies[i1].speed;
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = randomInt(100) % 5 != 0 ? enemies[i1].power : 4;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].state != 6 && enemies[i1].state != 4)
                        enemies[i1].timer++;
                    if (enemies[i1].timer == 25 && enemies[i1].state != 4) {
                        if (enemies[i1].state != 6)
                            enemies[i1].power = enemies[i1].state;
                        enemies[i1].state = randomInt(100) % 2 <= 0 ? enemies[i1].state : 4;
                        enemies[i1].timer = 0;
                    }
                    if (enemies[i1].state == 4)
                        if (enemies[i1].timer < 30) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                } else if (enemies[i1].type == 6 && enemies[i1].active == 1 && enemies[i1].state != 5) {
                    // Type 6 attacks (state 4) for 50 updates when it shares the hero's cell;
                    // checkCollisions lets it hurt the hero only after 20 of them.
                    if (enemies[i1].state == 0) {
                        enemies[i1].frame = 2;
                        enemies[i1].y -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 1) {
                        enemies[i1].frame = 2;
                        enemies[i1].y += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 2) {
                        enemies[i1].frame = 2;
                        enemies[i1].x -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 3) {
                        enemies[i1].frame = 2;
                        enemies[i1].x += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].row == hero.row && enemies[i1].col == hero.col && enemies[i1].state != 4) {
                        if (enemies[i1].state != 6)
                            enemies[i1].power = enemies[i1].state;
                        enemies[i1].state = 4;
                        enemies[i1].timer = 0;
                    }
                    if (enemies[i1].state == 4)
                        if (enemies[i1].timer < 50) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                } else if (enemies[i1].type == 9 && enemies[i1].active == 1 && enemies[i1].state != 5) {
                    // Type 9 chases the hero on both axes every other frame, moving only where
                    // both leading corners are clear of walls.
                    enemies[i1].frame = 0;
                    if (frameCount % 2 > 0) {
                        if (enemies[i1].x > hero.x && tileGrid[clampIndex((enemies[i1].y
                                + enemies[i1].speed) / 35)][clampIndex(enemies[i1].x / 35)].x != 7
                                && tileGrid[clampIndex((enemies[i1].y + 25 - enemies[i1].speed) / 35)][clampIndex(enemies[i1].x / 35)].x != 7)
                            enemies[i1].x -= enemies[i1].speed;
                        if (enemies[i1].x < hero.x && tileGrid[clampIndex((enemies[i1].y
                                + enemies[i1].speed) / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7
                                && tileGrid[clampIndex((enemies[i1].y + 25 - enemies[i1].speed) / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7)
                            enemies[i1].x += enemies[i1].speed;
                        if (enemies[i1].y > hero.y + 25 && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex((enemies[i1].x
                                + enemies[i1].speed) / 35)].x != 7
                                && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex((enemies[i1].x + 25 - enemies[i1].speed) / 35)].x != 7)
                            enemies[i1].y -= enemies[i1].speed;
                        if (enemies[i1].y < hero.y + 25 && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex((enemies[i1].x
                                + enemies[i1].speed) / 35)].x != 7
                                && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex((enemies[i1].x + 25 - enemies[i1].speed) / 35)].x != 7)
                            enemies[i1].y += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].state == 7)
                        if (enemies[i1].timer < 3) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                } else if ((enemies[i1].type == 7 || enemies[i1].type == 8) && enemies[i1].active == 1
                        && enemies[i1].state != 5) {
                    // Type 7 first lines up with the hero's x within 3 px and then closes in
                    // vertically; type 8 lines up on y and then closes in horizontally.
                    enemies[i1].frame = 0;
                    if (enemies[i1].type == 7) {
                        if (enemies[i1].x > hero.x - 3 && enemies[i1].x < hero.x + 3) {
                            if (enemies[i1].y > hero.y + 25 && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex(enemies[i1].x / 35)].x != 7
                                    && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7)
                                enemies[i1].y -= enemies[i1].speed;
                            if (enemies[i1].y < hero.y + 25 && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex(enemies[i1].x / 35)].x != 7
                                    && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7)
                                enemies[i1].y += enemies[i1].speed;
                        } else {
                            if (enemies[i1].x > hero.x && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex(enemies[i1].x / 35)].x != 7
                                    && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex(enemies[i1].x / 35)].x != 7)
                                enemies[i1].x -= enemies[i1].speed;
                            if (enemies[i1].x < hero.x && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7
                                    && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7)
                                enemies[i1].x += enemies[i1].speed;
                        }
                    }
                    if (enemies[i1].type == 8) {
                        if (enemies[i1].y > hero.y - 3 && enemies[i1].y < hero.y + 3) {
                            if (enemies[i1].x > hero.x && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex(enemies[i1].x / 35)].x != 7
                                    && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex(enemies[i1].x / 35)].x != 7)
                                enemies[i1].x -= enemies[i1].speed;
                            if (enemies[i1].x < hero.x && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7
                                    && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7)
                                enemies[i1].x += enemies[i1].speed;
                        } else {
                            if (enemies[i1].y > hero.y + 25 && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex(enemies[i1].x / 35)].x != 7
                                    && tileGrid[clampIndex(enemies[i1].y / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7)
                                enemies[i1].y -= enemies[i1].speed;
                            if (enemies[i1].y < hero.y + 25 && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex(enemies[i1].x / 35)].x != 7
                                    && tileGrid[clampIndex((enemies[i1].y + 25) / 35)][clampIndex((enemies[i1].x + 25) / 35)].x != 7)
                                enemies[i1].y += enemies[i1].speed;
                        }
                    }
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                } else if (enemies[i1].type == 10 && enemies[i1].active == 1 && enemies[i1].state != 5) {
                    // Type 10 counts angle up each update. On reaching frame2 it enters state 4
                    // with angle 200 and a new random target, and at 250, 50 updates later, turns
                    // its cell into kind 3 and counts again from 0.
                    enemies[i1].angle++;
                    if (enemies[i1].state == 0) {
                        enemies[i1].frame = 0;
                        enemies[i1].y -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 1) {
                        enemies[i1].frame = 2;
                        enemies[i1].y += enemies[i1].speed;
                    }
                    if (enemies[i1].state == 2) {
                        enemies[i1].frame = 4;
                        enemies[i1].x -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 3) {
                        enemies[i1].frame = 6;
                        enemies[i1].x += enemies[i1].speed;
                    }
                    if (enemies[i1].state != 4 && enemies[i1].angle == enemies[i1].frame2) {
                        enemies[i1].timer = 0;
                        enemies[i1].angle = 200;
                        if (enemies[i1].state != 6)
                            enemies[i1].power = enemies[i1].state;
                        enemies[i1].state = 4;
                        enemies[i1].frame2 = randomInt(100) % 100 + 100;
                    }
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].state == 4 && enemies[i1].angle == 250) {
                        setTile(enemies[i1].row, enemies[i1].col, 0, 3, 1, 5, 0);
                        enemies[i1].state = enemies[i1].power;
                        enemies[i1].angle = 0;
                        enemies[i1].timer = 0;
                    }
                } else if (enemies[i1].type == 11 && enemies[i1].active == 1) {
                    // Type 11 attacks when the hero's middle lies within its 56 px, dropping a
                    // frame-12 sprite below its left or right part, whichever side the hero is on.
                    // Its defeat changes frame at timer 1, 20 and 40 and deactivates the slot at
                    // 70.
                    if (enemies[i1].state == 6) {
                        if (enemies[i1].timer < 6) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].state == 2) {
                        enemies[i1].frame = 0;
                        enemies[i1].x -= enemies[i1].speed;
                    }
                    if (enemies[i1].state == 3) {
                        enemies[i1].frame = 0;
                        enemies[i1].x += enemies[i1].speed;
                    }
                    if (enemies[i1].state != 7 && enemies[i1].state != 5 && enemies[i1].state != 4
                            && hero.x + 5 >= enemies[i1].x && hero.x + 17 <= enemies[i1].x + 56 && hero.state != 13
                            && hero.invul == 0) {
                        if (enemies[i1].state != 6)
                            enemies[i1].power = enemies[i1].state;
                        enemies[i1].state = 4;
                        enemies[i1].timer = 0;
                    }
                    if (enemies[i1].state == 4) {
                        if (enemies[i1].timer == 0)
                            enemies[i1].frame = 2;
                        if (enemies[i1].timer == 10) {
                            enemies[i1].frame = 3;
                            Sprite sprite3 = new Sprite(hero.x <= enemies[i1].x + 28 ? enemies[i1].x + 5 : enemies[i1].x + 15, enemies[i1].y + 56, 0, 3, 0, 0, 12, 1, 0, 0);
                            spriteList.add(sprite3);
                        }
                        if (enemies[i1].timer < 15) {
                            enemies[i1].timer++;
                        } else {
                            enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].state == 7) {
                        if (enemies[i1].timer == 0)
                            enemies[i1].frame = 4;
                        if (enemies[i1].timer < 5) {
                            enemies[i1].timer++;
                        } else {
                            if (enemies[i1].state != 4)
                                enemies[i1].state = enemies[i1].power;
                            enemies[i1].timer = 0;
                        }
                    }
                    if (enemies[i1].state == 5) {
                        if (enemies[i1].timer == 1)
                            enemies[i1].frame = 4;
                        if (enemies[i1].timer == 20)
                            enemies[i1].frame = 5;
                        if (enemies[i1].timer == 40)
                            enemies[i1].frame = 6;
                        if (enemies[i1].timer == 70)
                            enemies[i1].active = -1;
                    }
                }
            }
    }

    /**
     * 位置判断处理
     */
    public int clampIndex(int index) {
        // Caps an index at 7; negative values are returned unchanged.
        if (index > 7)
            index = 7;
        return index;
    }

    /**
     * Moves the cannon, the sprites and the spreading explosion once per update.
     */
    public void updateProjectiles() {
        if (cannonSprite.color == 1) {
            // At rest the cannon is still. A push into the board edge launches it the opposite way
            // at 2*stepSize px per update.
            if (cannonSprite.type == 0) {
                cannonSprite.hp = cannonSprite.height = cannonSprite.width = 0;
            } else if (cannonSprite.width < 2) {
                // hp picks the launch image for the first two updates after a launch or bounce:
                // column 1 for vertical types, 2 for horizontal ones, then 0.
                if (cannonSprite.type == 1 || cannonSprite.type == 5 || cannonSprite.type == 2
                        || cannonSprite.type == 6)
                    cannonSprite.hp = 1;
                if (cannonSprite.type == 3 || cannonSprite.type == 7 || cannonSprite.type == 4
                        || cannonSprite.type == 8)
                    cannonSprite.hp = 2;
                cannonSprite.width++;
            } else {
                cannonSprite.hp = 0;
                cannonSprite.width++;
            }
            // 静止的炮弹被推动的方块击出
            if (cannonSprite.type == 0 && tileGrid[cannonSprite.row][cannonSprite.col].w != 5
                    && tileGrid[cannonSprite.row][cannonSprite.col].w != 4
                    && tileGrid[cannonSprite.row][cannonSprite.col].x != 3
                    && tileGrid[cannonSprite.row][cannonSprite.col].y >= 0) {
                // A push up moves the resting cannon one cell up; at row 0 it launches as type 2,
                // which travels down.
                if (tileGrid[cannonSprite.row][cannonSprite.col].w == 0) {
                    if (cannonSprite.row > 0) {
                        cannonSprite.row = cannonSprite.row - 1;
                        cannonSprite.y = cannonSprite.row * 35 + 3;
                        cannonSprite.height = 6;
                    } else {
                        cannonSprite.type = 2;
                        cannonSprite.y = 0;
                        cannonSprite.height = 2 * hero.stepSize;
                        cannonSprite.width = 0;
                    }
                }
                if (tileGrid[cannonSprite.row][cannonSprite.col].w == 1) {
                    // The bottom limit is row 4 with the fixed camera and 7 when scrolling; the
                    // left limit below is column 3 or 0.
                    if (cannonSprite.row < (scrollMode <= 0 ? 4 : 7)) {
                        cannonSprite.row = cannonSprite.row + 1;
                        cannonSprite.y = cannonSprite.row * 35 + 3;
                        cannonSprite.height = 5;
                    } else {
                        cannonSprite.type = 1;
                        cannonSprite.y = ((scrollMode <= 0 ? 5 : 8) * 35) - 25;
                        cannonSprite.height = 2 * hero.stepSize;
                        cannonSprite.width = 0;
                    }
                }
                if (tileGrid[cannonSprite.row][cannonSprite.col].w == 2) {
                    if (cannonSprite.col > (scrollMode <= 0 ? 3 : 0)) {
                        cannonSprite.col = cannonSprite.col - 1;
                        cannonSprite.x = cannonSprite.col * 35 + 3;
                        cannonSprite.height = 8;
                    } else {
                        cannonSprite.type = 4;
                        cannonSprite.x = (scrollMode <= 0 ? 3 : 0) * 35;
                        cannonSprite.height = 2 * hero.stepSize;
                        cannonSprite.width = 0;
                    }
                }
                if (tileGrid[cannonSprite.row][cannonSprite.col].w == 3) {
                    if (cannonSprite.col < 7) {
                        cannonSprite.col = cannonSprite.col + 1;
                        cannonSprite.x = cannonSprite.col * 35 + 3;
                        cannonSprite.height = 7;
                    } else {
                        cannonSprite.type = 3;
                        cannonSprite.x = 255;
                        cannonSprite.height = 2 * hero.stepSize;
                        cannonSprite.width = 0;
                    }
                }
            }
            // Each flying type moves to the far side, where it turns into a bouncing type heading
            // back. Example: type 2 from y 0 at speed 6 stops at y 150 (175 − 25) with the fixed
            // camera and becomes type 5.
            if (cannonSprite.type == 1 || cannonSprite.type == 5) {
                cannonSprite.y = cannonSprite.y - cannonSprite.height > 0 ? cannonSprite.y - cannonSprite.height
                        : 0;
                cannonSprite.row = (cannonSprite.y + 12) / 35;
                if (cannonSprite.y == 0) {
                    cannonSprite.type = 6;
                    cannonSprite.width = 0;
                }
            }
            if (cannonSprite.type == 2 || cannonSprite.type == 6) {
                cannonSprite.y = cannonSprite.y + cannonSprite.height + 25 < (scrollMode <= 0 ? 5 : 8) * 35 ? cannonSprite.y
                        + cannonSprite.height
                        : (scrollMode <= 0 ? 5 : 8) * 35 - 25;
                cannonSprite.row = (cannonSprite.y + 12) / 35;
                if (cannonSprite.y == (scrollMode <= 0 ? 5 : 8) * 35 - 25) {
                    cannonSprite.type = 5;
                    cannonSprite.width = 0;
                }
            }
            if (cannonSprite.type == 3 || cannonSprite.type == 7) {
                cannonSprite.x = cannonSprite.x - cannonSprite.height > (scrollMode <= 0 ? 3 : 0) * 35 ? cannonSprite.x
                        - cannonSprite.height
                        : ((scrollMode <= 0 ? 3 : 0) * 35);
                cannonSprite.col = (cannonSprite.x + 12) / 35;
                if (cannonSprite.x == (scrollMode <= 0 ? 3 : 0) * 35) {
                    cannonSprite.type = 8;
                    cannonSprite.width = 0;
                }
            }
            if (cannonSprite.type == 4 || cannonSprite.type == 8) {
                cannonSprite.x = cannonSprite.x + cannonSprite.height + 25 < 280 ? cannonSprite.x
                        + cannonSprite.height
                        : 255;
                cannonSprite.col = (cannonSprite.x + 12) / 35;
                if (cannonSprite.x == 255) {
                    cannonSprite.type = 7;
                    cannonSprite.width = 0;
                }
            }
            // A bouncing cannon slows by 1 px each update until height reaches 0, then rests as
            // type 0.
            if (cannonSprite.type == 5 || cannonSprite.type == 6 || cannonSprite.type == 7
                    || cannonSprite.type == 8)
                if (cannonSprite.height > 0) {
                    cannonSprite.height--;
                    if (cannonSprite.type == 5)
                        cannonSprite.y -= cannonSprite.height;
                    if (cannonSprite.type == 6)
                        cannonSprite.y += cannonSprite.height;
                    if (cannonSprite.type == 7)
                        cannonSprite.x -= cannonSprite.height;
                    if (cannonSprite.type == 8)
                        cannonSprite.x += cannonSprite.height;
                    cannonSprite.row = (cannonSprite.y + 12) / 35;
                    cannonSprite.col = (cannonSprite.x + 12) / 35;
                } else {
                    cannonSprite.type = 0;
                    cannonSprite.height = 0;
                }
        }
        // Projectile pass over the sprite list, run before drawSprites ages them.
        for (Node node = spriteList.head; node != null; node = node.next) {
            Sprite sprite = node.item;
            // Any other live sprite older than 5 updates, pickups included, is removed when the
            // tile under it starts a push.
            if (sprite.color == 1 && sprite.width >= 5 && sprite.frame != 11 && sprite.frame != 12
                    && sprite.frame != 13 && sprite.frame != 3 && sprite.frame != 15 && sprite.frame != 10
                    && tileGrid[sprite.row][sprite.col].w != 5 && tileGrid[sprite.row][sprite.col].w != 4
                    && tileGrid[sprite.row][sprite.col].x != 3 && tileGrid[sprite.row][sprite.col].y >= 0)
                sprite.color = -1;
            // Bombs, and frame-13 sprites whose type is 0, ride a pushed tile one cell (35 px)
            // when the next cell is in bounds and not a wall.
            if ((sprite.frame == 3 || sprite.frame == 13 && sprite.type == 0)
                    && tileGrid[sprite.row][sprite.col].w != 5 && tileGrid[sprite.row][sprite.col].w != 4
                    && tileGrid[sprite.row][sprite.col].x != 3 && tileGrid[sprite.row][sprite.col].y >= 0) {
                if (tileGrid[sprite.row][sprite.col].w == 0 && (sprite.y + 3 - 35) >= 0 && tileGrid[(sprite.y + 3 - 35) / 35][sprite.x / 35].x != 7)
                    sprite.y -= 35;
                if (tileGrid[sprite.row][sprite.col].w == 1 && (sprite.y + 3 + 35 + 25) <= (scrollMode <= 0 ? 175 : 280) && tileGrid[(sprite.y + 3 + 35 + 25) / 35][sprite.x / 35].x != 7)
                    sprite.y += 35;
                if (tileGrid[sprite.row][sprite.col].w == 2 && (sprite.x + 3 - 35) >= (scrollMode <= 0 ? 105 : 0) && tileGrid[sprite.y / 35][(sprite.x + 3 - 35) / 35].x != 7)
                    sprite.x -= 35;
                if (tileGrid[sprite.row][sprite.col].w == 3 && (sprite.x + 3 + 35 + 25) <= 280 && tileGrid[sprite.y / 35][(sprite.x + 3 + 35 + 25) / 35].x != 7)
                    sprite.x += 35;
                sprite.row = (sprite.y + 3) / 35;
                sprite.col = (sprite.x + 3) / 35;
            }
            // A bomb spawns countdown digits at ages 1, 11 and 21 (last arguments 3, 2, 1) and at
            // 31 becomes the 56×56 explosion, moved 11 px up and left.
            if (sprite.frame == 3) {
                if (sprite.width == 1) {
                    Sprite sprite4 = new Sprite(sprite.x + 6, sprite.y + 5, 0, 0, sprite.row, sprite.col, 13, 1, 0, 3);
                    spriteList.add(sprite4);
                }
                if (sprite.width == 11) {
                    Sprite sprite5 = new Sprite(sprite.x + 6, sprite.y + 5, 0, 0, sprite.row, sprite.col, 13, 1, 0, 2);
                    spriteList.add(sprite5);
                }
                if (sprite.width == 21) {
                    Sprite sprite6 = new Sprite(sprite.x + 6, sprite.y + 5, 0, 0, sprite.row, sprite.col, 13, 1, 0, 1);
                    spriteList.add(sprite6);
                }
                if (sprite.width == 31) {
                    sprite.x -= 11;
                    sprite.y -= 11;
                    sprite.frame = 17;
                }
            }
            // A bullet ends when its age equals its height, takes image column 1 after age 4,
            // moves 4 or 5 px on each of its first three updates and double that on the fourth
            // (horizontal ones also drop 6 px), then stays put.
            if (sprite.frame == 11) {
                if (sprite.width == sprite.height)
                    sprite.color = -1;
                if (sprite.width > 4 && sprite.width < sprite.height)
                    sprite.hp = 1;
                if (sprite.type == 0) {
                    if (sprite.width <= 3)
                        sprite.y -= 4;
                    if (sprite.width == 4)
                        sprite.y -= 8;
                }
                if (sprite.type == 1) {
                    if (sprite.width <= 3)
                        sprite.y += 5;
                    if (sprite.width == 4)
                        sprite.y += 10;
                }
                if (sprite.type == 2) {
                    if (sprite.width <= 3)
                        sprite.x -= 5;
                    if (sprite.width == 4) {
                        sprite.x -= 10;
                        sprite.y += 6;
                    }
                }
                if (sprite.type == 3) {
                    if (sprite.width <= 3)
                        sprite.x += 5;
                    if (sprite.width == 4) {
                        sprite.x += 10;
                        sprite.y += 6;
                    }
                }
            }
            // The falling sprite drops height px per update and expires below the bottom of the
            // area (175 or 280).
            if (sprite.frame == 12) {
                sprite.y += sprite.height;
                if (sprite.y > (scrollMode <= 0 ? 5 : 8) * 35)
                    sprite.color = -1;
            }
        }

        // 方块扩散：0 为方环，1 为十字
        if (explosionState == 0) {
            // The distance grows every third update, and the new ring is applied on the update
            // where the tick reaches 1. From distance 0, cells at distance 1 are hit at once and
            // each further distance three updates later, up to 6.
            if (explosionTick < 2)
                explosionTick++;
            else {
                explosionTick = 0;
                explosionRadius++;
            }
            if (explosionTick == 1 && explosionRadius < 6) {
                int radius = explosionRadius + 1;
                // The top and bottom edges span the whole square, the side edges skip the corners,
                // and each cell is pushed outward, away from the centre.
                for (int j1 = -radius; j1 < radius + 1; j1++) {
                    if (explodeRow - radius >= 0 && explodeCol + j1 >= 0 && explodeCol + j1 <= 7)
                        activateTile(explodeRow - radius, explodeCol + j1, 0);
                    if (explodeRow + radius <= 7 && explodeCol + j1 >= 0 && explodeCol + j1 <= 7)
                        activateTile(explodeRow + radius, explodeCol + j1, 1);
                }

                for (int k1 = 1 - radius; k1 < radius; k1++) {
                    if (explodeCol - radius >= 0 && explodeRow + k1 >= 0 && explodeRow + k1 <= 7)
                        activateTile(explodeRow + k1, explodeCol - radius, 2);
                    if (explodeCol + radius <= 7 && explodeRow + k1 >= 0 && explodeRow + k1 <= 7)
                        activateTile(explodeRow + k1, explodeCol + radius, 3);
                }

            }
            if (explosionRadius >= 6)
                explosionState = 100;
        }
        if (explosionState == 1) {
            if (explosionTick < 2)
                explosionTick++;
            else {
                explosionTick = 0;
                explosionRadius++;
            }
            // The cross variant hits only the four cells at that distance along the row and the
            // column.
            if (explosionTick == 1 && explosionRadius < 6) {
                int radius = explosionRadius + 1;
                if (explodeRow - radius >= 0)
                    activateTile(explodeRow - radius, explodeCol, 0);
                if (explodeRow + radius <= 7)
                    activateTile(explodeRow + radius, explodeCol, 1);
                if (explodeCol - radius >= 0)
                    activateTile(explodeRow, explodeCol - radius, 2);
                if (explodeCol + radius <= 7)
                    activateTile(explodeRow, explodeCol + radius, 3);
            }
            if (explosionRadius >= 6)
                explosionState = 100;
        }
    }

    /**
     * 碰撞处理
     */
    public void checkCollisions() {
        // Resolves this update's contacts: pushed tiles moving actors, sprites hitting the hero,
        // the explosion and cannon hitting actors, actors hitting the hero, and armed traps under
        // the hero.
        for (int i1 = 0; i1 < 8; i1++) {
            for (int j1 = 0; j1 < 8; j1++) {
                if (tileGrid[i1][j1].w != 5 && tileGrid[i1][j1].w != 4) {
                    for (int k1 = 0; k1 < 8; k1++) {
                        // A tile with a push or reveal direction moves each eligible actor on it
                        // one cell that way. Type 6 is moved only when not in its moving pose or
                        // after timer 22, and type 5 only while sunk (state 4, timer 5 to 24).
                        if (enemies[k1].link == 0 && enemies[k1].type != 13 && enemies[k1].active == 1
                                && enemies[k1].type != 11
                                && (enemies[k1].type != 6 && enemies[k1].type != 5
                                        || enemies[k1].type == 6 && (enemies[k1].frame != 2 || enemies[k1].timer > 22)
                                        || enemies[k1].type == 5 && enemies[k1].state == 4 && enemies[k1].timer >= 5
                                                && enemies[k1].timer < 25)
                                && enemies[k1].row == i1 && enemies[k1].col == j1 && enemies[k1].state != 5
                                && enemies[k1].state != 7) {
                            enemies[k1].y -= tileGrid[i1][j1].w != 0 ? 0 : 35;
                            enemies[k1].y += tileGrid[i1][j1].w != 1 ? 0 : 35;
                            enemies[k1].x -= tileGrid[i1][j1].w != 2 ? 0 : 35;
                            enemies[k1].x += tileGrid[i1][j1].w != 3 ? 0 : 35;
                            enemies[k1].link = 1;
                            // Types 1, 3, 7, 8 and 9 turn to walk back the way they were pushed;
                            // the others keep their direction, and all but type 10 reset their
                            // distance anchor.
                            if (!(enemies[k1].type == 0 || enemies[k1].type == 2 || enemies[k1].type == 4
                                    || enemies[k1].type == 5 || enemies[k1].type == 6 || enemies[k1].type == 10)) {
                                if (tileGrid[i1][j1].w == 0)
                                    enemies[k1].power = 1;
                                else if (tileGrid[i1][j1].w == 1)
                                    enemies[k1].power = 0;
                                else if (tileGrid[i1][j1].w == 2)
                                    enemies[k1].power = 3;
                                else if (tileGrid[i1][j1].w == 3)
                                    enemies[k1].power = 2;
                            } else {
                                if (enemies[k1].state != 4 && enemies[k1].state != 6)
                                    enemies[k1].power = enemies[k1].state;
                                if (enemies[k1].type != 10) {
                                    enemies[k1].angle = enemies[k1].x;
                                    enemies[k1].frame2 = enemies[k1].y;
                                }
                            }
                            int targetRow = rowAt(enemies[k1].y, 25);
                            int targetCol = colAt(enemies[k1].x, 25);
                            // A push into a wall or off the grid is undone and crushes the actor,
                            // though types 1, 3 and 9 with survivals left are only stunned.
                            if (targetRow >= 0 && targetCol >= 0 && targetRow <= 7 && targetCol <= 7
                                    && tileGrid[targetRow][targetCol].x != 7)
                                enemies[k1].state = 6;
                            else {
                                enemies[k1].y += tileGrid[i1][j1].w != 0 ? 0 : 35;
                                enemies[k1].y -= tileGrid[i1][j1].w != 1 ? 0 : 35;
                                enemies[k1].x += tileGrid[i1][j1].w != 2 ? 0 : 35;
                                enemies[k1].x -= tileGrid[i1][j1].w != 3 ? 0 : 35;
                                enemies[k1].state = 5;
                                enemies[k1].timer = 0;
                                if ((enemies[k1].type == 1 || enemies[k1].type == 3) && enemies[k1].state == 5 && enemies[k1].score < 1) {
                                    enemies[k1].state = 7;
                                    enemies[k1].score++;
                                }
                                if (enemies[k1].type == 9 && enemies[k1].state == 5 && enemies[k1].score < 4) {
                                    enemies[k1].state = 7;
                                    enemies[k1].score++;
                                }
                            }
                            enemies[k1].row = rowAt(enemies[k1].y, 25);
                            enemies[k1].col = colAt(enemies[k1].x, 25);
                            enemies[k1].timer = 0;
                            if (enemies[k1].type == 10)
                                enemies[k1].angle = 0;
                        }
                    }
                }
            }

        }

        for (Node node = spriteList.head; node != null; node = node.next) {
            Sprite sprite = node.item;
            // Frame 15 never hits; hitTest decides overlap for each sprite kind.
            if (sprite.frame != 15 && sprite.color == 1 && hitTest(sprite) == 1) {
                if (sprite.frame == 17) {
                    hero.state = 13;
                    hero.frame = 0;
                }
                // Bullets and falling sprites kill the hero only below speed 4.
                if (hero.speed < 4 && (sprite.frame == 11 || sprite.frame == 12)) {
                    hero.state = 13;
                    hero.frame = 0;
                }
                // Pickups: 4 gives speed 2 (reach two cells), 2 speed 3 (push all four
                // neighbours), 9 a 150 dash, 6 stepSize 6, 5 and 7 add 100 and 2000 with matching
                // digits, and 8 takes back one life lost, or adds 1000 once lives is at -8.
                if (sprite.frame != 11 && sprite.frame != 12 && sprite.frame != 13 && sprite.frame != 3) {
                    if (sprite.frame == 4)
                        hero.speed = 2;
                    if (sprite.frame == 2)
                        hero.speed = 3;
                    if (sprite.frame == 9)
                        hero.speed = 150;
                    if (sprite.frame == 6 && hero.stepSize < 5)
                        hero.stepSize = 6;
                    if (sprite.frame == 5) {
                        Sprite sprite1 = new Sprite(sprite.x, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 1);
                        spriteList.add(sprite1);
                        Sprite sprite1a = new Sprite(sprite.x + 6, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 0);
                        spriteList.add(sprite1a);
                        Sprite sprite1b = new Sprite(sprite.x + 12, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 0);
                        spriteList.add(sprite1b);
                        score += 100;
                    }
                    if (sprite.frame == 7) {
                        Sprite sprite2 = new Sprite(sprite.x, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 2);
                        spriteList.add(sprite2);
                        Sprite sprite2a = new Sprite(sprite.x + 6, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 0);
                        spriteList.add(sprite2a);
                        Sprite sprite2b = new Sprite(sprite.x + 12, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 0);
                        spriteList.add(sprite2b);
                        Sprite sprite2c = new Sprite(sprite.x + 18, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 0);
                        spriteList.add(sprite2c);
                        score += 2000;
                    }
                    if (sprite.frame == 8)
                        if (lives > -8) {
                            Sprite sprite3 = new Sprite(hero.x, hero.y - 12, 0, 2, sprite.row, sprite.col, 14, 1, 0, 0);
                            spriteList.add(sprite3);
                            lives--;
                        } else {
                            Sprite sprite3a = new Sprite(sprite.x, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 1);
                            spriteList.add(sprite3a);
                            Sprite sprite3b = new Sprite(sprite.x + 6, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 0);
                            spriteList.add(sprite3b);
                            Sprite sprite3c = new Sprite(sprite.x + 12, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 0);
                            spriteList.add(sprite3c);
                            Sprite sprite3d = new Sprite(sprite.x + 18, sprite.y, 0, 2, sprite.row, sprite.col, 13, 1, 1, 0);
                            spriteList.add(sprite3d);
                            score += 1000;
                        }
                    // Every pickup also sets the explosion from its frame and hp; only frames 0
                    // (ring) and 1 (cross) make updateProjectiles spread it.
                    explodeRow = sprite.row;
                    explodeCol = sprite.col;
                    explosionState = sprite.frame;
                    explosionRadius = sprite.hp;
                    explosionTick = 0;
                    sprite.color = -1;
                }
            }
            // A live explosion defeats every active actor overlapping its central area (14 to 42
            // px in) and sets score to 10, past every survival count.
            if (sprite.color == 1 && sprite.frame == 17) {
                for (int j2 = 0; j2 < 8; j2++)
                    if (enemies[j2].type != 13 && enemies[j2].state != 5 && enemies[j2].active == 1
                            && sprite.x + 42 > enemies[j2].x && sprite.x + 14 < enemies[j2].x + 25
                            && sprite.y + 42 > enemies[j2].y && sprite.y + 14 < enemies[j2].y + 25) {
                        enemies[j2].state = 5;
                        enemies[j2].timer = 0;
                        enemies[j2].score = 10;
                    }
            }
        }

        // A flying cannon hitting the type-11 actor defeats it and bounces back the opposite way
        // with its age reset.
        if (cannonSprite.color == 1) {
            for (int l1 = 0; l1 < 8; l1++)
                if (enemies[l1].type == 11 && enemies[l1].state != 5 && enemies[l1].active == 1
                        && (cannonSprite.type == 1 || cannonSprite.type == 2 || cannonSprite.type == 3 || cannonSprite.type == 4)
                        && cannonSprite.x + 25 > enemies[l1].x + 14 && cannonSprite.x < enemies[l1].x + 42
                        && cannonSprite.y + 25 > enemies[l1].y + 14 && cannonSprite.y < enemies[l1].y + 42) {
                    if (enemies[l1].state != 6 && enemies[l1].state != 4)
                        enemies[l1].power = enemies[l1].state;
                    enemies[l1].state = 5;
                    enemies[l1].timer = 0;
                    cannonSprite.width = 0;
                    if (cannonSprite.type == 0) {
                        cannonSprite.type = cannonSprite.height;
                        cannonSprite.height = 2 * hero.stepSize;
                        break;
                    }
                    switch (cannonSprite.type) {
                    case 1:
                    case 5:
                        cannonSprite.type = 6;
                        break;

                    case 2:
                    case 6:
                        cannonSprite.type = 5;
                        break;

                    case 3:
                    case 7:
                        cannonSprite.type = 8;
                        break;

                    case 4:
                    case 8:
                        cannonSprite.type = 7;
                        break;
                    }
                }

        }
        for (int i2 = 0; i2 < 8; i2++)
            if (hero.state != 13 && hero.invul == 0 && enemies[i2].type != 13 && enemies[i2].state != 5
                    && enemies[i2].active == 1) {
                // At normal speed the hero dies when its lower body overlaps an actor; at speed 4
                // or more it instead defeats actors within a 10-px margin and sets their score to
                // 3.
                if (enemies[i2].type != 11 && (enemies[i2].type != 6 || enemies[i2].type == 6 && enemies[i2].state == 4 && enemies[i2].timer > 20)) {
                    if (hero.speed < 4 && hero.x + 17 > enemies[i2].x && hero.x + 5 < enemies[i2].x + 25
                            && hero.y + 28 > enemies[i2].y && hero.y + 38 < enemies[i2].y + 25 + 4) {
                        hero.state = 13;
                        hero.frame = 0;
                    }
                    if (hero.speed >= 4 && hero.x + 23 + 10 > enemies[i2].x && hero.x - 10 < enemies[i2].x + 25
                            && hero.y + 38 + 10 > enemies[i2].y && hero.y - 10 < enemies[i2].y + 25) {
                        enemies[i2].state = 5;
                        enemies[i2].timer = 0;
                        enemies[i2].score = 3;
                    }
                }
                // Touching the type-11 actor always kills.
                if (enemies[i2].type == 11 && hero.x + 17 > enemies[i2].x && hero.x + 5 < enemies[i2].x + 56
                        && hero.y + 28 > enemies[i2].y && hero.y + 9 < enemies[i2].y + 56) {
                    hero.state = 13;
                    hero.frame = 0;
                }
            }

        // Standing on an armed kind-1 tile, or on a kind-2 tile with z from 31 to 99, kills the
        // hero.
        if (hero.state != 13 && hero.invul == 0 && tileGrid[hero.row][hero.col].w == 4
                && tileGrid[hero.row][hero.col].y >= 0
                && (tileGrid[hero.row][hero.col].x == 1 || tileGrid[hero.row][hero.col].x == 2
                        && tileGrid[hero.row][hero.col].z > 30 && tileGrid[hero.row][hero.col].z < 100)) {
            hero.state = 13;
            hero.frame = 0;
        }
    }

    /**
     * 检查主角是否触到出口
     */
    public void checkExitReached() {
        // Clears a staged level when the hero crosses the exit bar. Only setExitBar sets flags, so
        // the bar must have been placed this stage.
        if (exitBar.maxX == 1 && hero.state != 13 && exitBar.flags == 1) {
            // A horizontal bar needs its y between the hero's top and its bottom plus 2*stepSize,
            // and horizontal overlap. Example: the level 5 exit at (175,0) is reached with the
            // hero's top at 0 or above in column 5.
            if (exitBar.maxY == 4 && exitBar.minY >= hero.y && exitBar.minY + 4 <= hero.y + 38 + 2
                    * hero.stepSize && hero.x + 23 >= exitBar.minX && hero.x <= exitBar.minX + 35)
                levelResult = 0;
            // A vertical bar uses the same test turned sideways, on the hero's x and its lower
            // half.
            if (exitBar.maxY == 5 && exitBar.minX >= hero.x - 2 * hero.stepSize && exitBar.minX + 4 <= hero.x + 23
                    + 2 * hero.stepSize && hero.y + 38 >= exitBar.minY && hero.y + 19 <= exitBar.minY + 35)
                levelResult = 0;
        }
    }

    /**
     * One explosion step: uncovers a covered cell, otherwise pushes a revealed cell the way
     * direction gives (0-3, as w). Armed traps (w 4) and type-3 cells are left as they are.
     */
    void activateTile(int row, int col, int direction) {
        // Kind-3 cells and armed cells (w 4) are left as they are.
        if (tileGrid[row][col].w != 4 && tileGrid[row][col].x != 3) {
            if (tileGrid[row][col].y == -1)
                tileGrid[row][col].y = 0;
            else {
                tileGrid[row][col].w = direction;
                tileGrid[row][col].z = 0;
            }
        }
    }

    /**
     * Returns 1 when the sprite overlaps the hero while the hero can be hit (alive and not
     * invulnerable). Most sprites must also share the hero's cell.
     */
    int hitTest(Sprite sprite) {
        if (sprite.frame != 3 && sprite.frame != 11 && sprite.frame != 12) {
            if (hero.state != 13 && hero.invul == 0 && sprite.color != -1 && sprite.x + 25 > hero.x
                    && sprite.x < hero.x + 23 && sprite.y + 25 > hero.y + 9 && sprite.y < hero.y + 28
                    && hero.row == sprite.row && hero.col == sprite.col)
                return 1;
        } else {
            // Bullets and falling sprites test against the hero's feet band, y + 28 to y + 38,
            // with their own box trimmed by 5 px at the sides and 2 px at top and bottom.
            if (sprite.frame == 11) {
                if (hero.state != 13 && hero.invul == 0 && sprite.color != -1 && sprite.x + 20 - 5 > hero.x
                        && sprite.x + 5 < hero.x + 23 && sprite.y + 14 - 2 > hero.y + 28 && sprite.y + 2 < hero.y + 38)
                    return 1;
                return 0;
            }
            if (sprite.frame == 12) {
                if (hero.state != 13 && hero.invul == 0 && sprite.color != -1 && sprite.x + 28 - 5 > hero.x
                        && sprite.x + 5 < hero.x + 23 && sprite.y + 28 - 2 > hero.y + 28 && sprite.y + 2 < hero.y + 38)
                    return 1;
                return 0;
            }
            if (sprite.frame == 3 && sprite.frame == 17)
                if (hero.state != 13 && hero.invul == 0 && sprite.color != -1 && sprite.x + 42 > hero.x
                        && sprite.x + 14 < hero.x + 23 && sprite.y + 42 > hero.y + 9 && sprite.y + 14 < hero.y + 28)
                    return 1;
        }
        return 0;
    }

    /**
     * Splices sprites marked color -1 out of the list, with node1 trailing as the last node kept;
     * the walk stops at a node without an item.
     */
    void updateSpriteList() {

        Node node = spriteList.head;
        Node node1 = spriteList.head;
        while (node != null && node.item != null) {
            if (node.item.color == -1) {
                node1.next = node.next;
                node = node.next;
                continue;
            }
            node1 = node;
            node = node.next;
        }

    }

    /**
     * Coordinates are view-relative; the offsets place the view on the screen.
     */
    void fillArea(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x + offsetX, y + offsetY, width, height);
    }

    void drawText(Graphics g, String text, int x, int y, int color) {
        g.setColor(color);
        g.drawString(text, x + offsetX, y + offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws text split at '|' in white from (4,5), one line every 20 px; 'a|b' puts b at y 25.
     */
    void drawLines(Graphics g, String text) {
        String lines[] = new String[countChar(text, "|") + 1];
        splitString(text, "|", lines);
        int y = 5;
        g.setColor(0xffffff);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], 4, y, 0xffffff);
            y += 20;
        }

    }

    /**
     * Draws one width×height cell of a sprite sheet. The clip is the target rectangle, and the
     * sheet is shifted so source (srcX, srcY) lands on it. Example: srcX = 92 with 23-px frames
     * shows column 4. The clip is left reset to the full screen.
     */
    void drawFrame(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
        g.setClip(x + offsetX, y + offsetY, width, height);
        g.drawImage(image, (x - srcX) + offsetX, (y - srcY) + offsetY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Right-aligned: the last digit goes at x and each earlier one digitWidth px further left,
     * reading column digit × digitWidth of the strip. 305 at x 155 with 6-px digits draws 5 at 155,
     * 0 at 149 and 3 at 143. A value of 0 draws one zero, and negative values draw nothing.
     */
    void drawNumber(Graphics g, Image strip, int value, int x, int y, int digitWidth, int digitHeight) {
        int digits = 0;
        if (value == 0) {
            drawFrame(g, strip, x, y, 0, 0, digitWidth, digitHeight);
            return;
        }
        while (value > 0) {
            drawFrame(g, strip, x - digitWidth * digits, y, digitWidth * (value % 10), 0, digitWidth, digitHeight);
            digits++;
            value /= 10;
        }
    }

    /**
     * 处理命令事件
     */
    public void commandAction(Command command, Displayable displayable) {
        // Soft keys are read by screenState. On the title and settings screens select posts the
        // fire key for paint to handle, and quit, yes and no run the exit prompt.
        if (screenState == 1 || screenState == 2) {
            if (command == selectCommand) {
                pendingKey = -5;
            } else if (command == quitCommand) {
                exitPromptShown = true;
                removeCommand(selectCommand);
                removeCommand(quitCommand);
                addCommand(yesCommand);
                addCommand(noCommand);
                leftCommand = yesCommand;
                rightCommand = noCommand;
            } else if (command == yesCommand) {
                GameMIDlet.exit();
            } else if (command == noCommand) {
                exitPromptShown = false;
                removeCommand(yesCommand);
                removeCommand(noCommand);
                addCommand(selectCommand);
                addCommand(quitCommand);
                leftCommand = selectCommand;
                rightCommand = quitCommand;
            } else if (command == backCommand) {
                // Back from settings saves, which stores musicOff, then returns to the title when
                // pauseMenuIndex is 0 and otherwise to the pause menu.
                saveProgress();
                if (pauseMenuIndex == 0) {
                    screenState = 1;
                    removeCommand(blankCommand);
                    removeCommand(backCommand);
                    addCommand(selectCommand);
                    addCommand(quitCommand);
                    leftCommand = selectCommand;
                    rightCommand = quitCommand;
                } else {
                    screenState = 7;
                    loadingFlag = true;
                    removeCommand(blankCommand);
                    removeCommand(backCommand);
                    addCommand(selectCommand);
                    addCommand(backCommand);
                    leftCommand = selectCommand;
                    rightCommand = backCommand;
                }
                pendingKey = 0;
            }
        } else if (screenState == 7) {
            // In the pause menu, back resumes play the same way as choosing continue.
            if (command == selectCommand) {
                pendingKey = -5;
            } else if (command == backCommand) {
                pauseMenuIndex = 0;
                musicStarted = false;
                pauseList = null;
                loadingFlag = false;
                screenState = 5;
                removeCommand(selectCommand);
                removeCommand(backCommand);
                addCommand(menuCommand);
                addCommand(blankCommand);
                leftCommand = menuCommand;
                rightCommand = blankCommand;
            } else if (command == yesCommand) {
                GameMIDlet.exit();
            } else if (command == noCommand) {
                exitPromptShown = false;
                removeCommand(yesCommand);
                removeCommand(noCommand);
                addCommand(selectCommand);
                addCommand(backCommand);
                leftCommand = selectCommand;
                rightCommand = backCommand;
            }
        } else if (screenState == 14) {
            // From game over, home returns to the title and drops the game-over images.
            if (command == homeCommand) {
                removeCommand(blankCommand);
                removeCommand(homeCommand);
                loadMenuImages();
                overImage = null;
                tear1Image = null;
                tear2Image = null;
                tear3Image = null;
            }
        } else if (screenState == 16) {
            if (command == okCommand)
                resumeGame();
        } else if (command == menuCommand) {
            // During play the menu key opens the pause menu.
            showPauseMenu();
        }
        try {
            // Choice 0 replays the current level from stage 1 with score and lives at 0 and shows
            // the canvas; choice 1 saves with lives at 0.
            if (displayable == startList) {
                switch (startList.getSelectedIndex()) {
                case 0:
                    musicStarted = false;
                    startList = null;
                    score = 0;
                    lives = 0;
                    stage = 1;
                    resetStage();
                    screenState = 5;
                    loadingFlag = false;
                    AimeeGameCanvas.display.setCurrent(this);
                    break;

                case 1:
                    lives = 0;
                    saveProgress();
                    startList = null;
                    break;
                }
                startList = null;
            } else if (displayable == tipForm || displayable == aboutForm || displayable == helpForm) {
                // Back closes the form and returns to the pause menu if it was opened from there
                // (pauseMenuIndex non-zero), otherwise to the title. OK quits.
                if (command.getCommandType() == Command.BACK) {
                    if (pauseMenuIndex != 0) {
                        removeCommand(formBackCommand);
                        removeCommand(formOkCommand);
                        showPauseMenu();
                        AimeeGameCanvas.display.setCurrent(this);
                        repaintEnabled = true;
                    } else {
                        removeCommand(formBackCommand);
                        removeCommand(formOkCommand);
                        loadMenuImages();
                        AimeeGameCanvas.display.setCurrent(this);
                        repaintEnabled = true;
                    }
                    if (tipForm != null)
                        tipForm = null;
                    if (aboutForm != null)
                        aboutForm = null;
                    if (helpForm != null)
                        helpForm = null;
                }
                if (command.getCommandType() == Command.OK) {
                    quitGame();
                    helpForm = null;
                }
            }
        } catch (Exception ex4) {
            ex4.printStackTrace();
        }
    }

    /**
     * 按键按下
     */
    public void keyPressed(int keyCode) {
        // On menu screens a press is stored once in pendingKey and cleared by paint when used;
        // elsewhere keyDown and lastKey make paint apply the key every frame until release.
        if (screenState != 1 && screenState != 2 && screenState != 7) {
            keyDown = true;
            lastKey = keyCode;
        } else {
            pendingKey = keyCode;
        }
    }

    /**
     * 按键释放
     */
    public void keyReleased(int keyCode) {
        // Any release stops the repetition, even the release of a different key.
        keyDown = false;
    }

    public void handleKey(int keyCode) {
        // Number keys 2/4/6/8, device codes and game actions are all accepted. A
        // direction press turns the hero unless a step in that same direction is still running
        // (frame <= 4).
        int gameAction = getGameAction(keyCode);
        if (keyCode == Canvas.KEY_NUM6 || keyCode == -4 || gameAction == Canvas.RIGHT) {
            if (hero.state != 13 && (hero.state != 12 || hero.state == 12 && hero.frame > 4)) {
                hero.kind = hero.state;
                hero.state = 12;
                hero.animFrame = 12;
                hero.frame = 0;
            }
        } else if (keyCode == Canvas.KEY_NUM4 || keyCode == -3 || gameAction == Canvas.LEFT) {
            if (hero.state != 13 && (hero.state != 8 || hero.state == 8 && hero.frame > 4)) {
                hero.kind = hero.state;
                hero.state = 8;
                hero.animFrame = 8;
                hero.frame = 0;
            }
        } else if (keyCode == Canvas.KEY_NUM2 || keyCode == -1 || gameAction == Canvas.UP) {
            if (hero.state != 13 && (hero.state != 0 || hero.state == 0 && hero.frame > 4)) {
                hero.kind = hero.state;
                hero.state = 0;
                hero.animFrame = 0;
                hero.frame = 0;
            }
        } else if (keyCode == Canvas.KEY_NUM8 || keyCode == -2 || gameAction == Canvas.DOWN) {
            if (hero.state != 13 && (hero.state != 4 || hero.state == 4 && hero.frame > 4)) {
                hero.kind = hero.state;
                hero.state = 4;
                hero.animFrame = 4;
                hero.frame = 0;
            }
        } else if ((keyCode == Canvas.KEY_NUM5 || keyCode == -10 || gameAction == Canvas.FIRE)
                && hero.state != 13 && hero.power == 0) {
            // Fire shows the attack pose (facing column + 3, 15 when facing right) and pushes the
            // idle, non-wall neighbour in the facing direction; speed 3 pushes all four neighbours
            // and speed 2 also the cell two away.
            hero.power = 1;
            hero.animFrame = hero.state + 3;
            hero.frame = 0;
            if (hero.state == 0 || hero.speed == 3) {
                if (hero.row - 1 >= 0 && tileGrid[hero.row - 1][hero.col].w == 5
                        && tileGrid[hero.row - 1][hero.col].x != 7) {
                    // A covered cell only starts revealing in the push direction. A revealed cell
                    // other than kind 3 is pushed, counts the hit in y up to 100 and may drop a
                    // pickup.
                    if (tileGrid[hero.row - 1][hero.col].y == -1) {
                        tileGrid[hero.row - 1][hero.col].w = 0;
                        tileGrid[hero.row - 1][hero.col].z = 0;
                    }
                    if (tileGrid[hero.row - 1][hero.col].x != 3 && tileGrid[hero.row - 1][hero.col].y >= 0) {
                        tileGrid[hero.row - 1][hero.col].w = 0;
                        tileGrid[hero.row - 1][hero.col].z = 0;
                        if (tileGrid[hero.row - 1][hero.col].y < 100)
                            tileGrid[hero.row - 1][hero.col].y++;
                        spawnPickup(hero.row - 1, hero.col);
                    }
                }
                if (hero.speed == 2 && hero.row - 2 >= 0 && tileGrid[hero.row - 2][hero.col].w == 5
                        && tileGrid[hero.row - 2][hero.col].x != 7) {
                    if (tileGrid[hero.row - 2][hero.col].y == -1) {
                        tileGrid[hero.row - 2][hero.col].w = 0;
                        tileGrid[hero.row - 2][hero.col].z = 0;
                    }
                    if (tileGrid[hero.row - 2][hero.col].x != 3 && tileGrid[hero.row - 2][hero.col].y >= 0) {
                        tileGrid[hero.row - 2][hero.col].w = 0;
                        tileGrid[hero.row - 2][hero.col].z = 0;
                        if (tileGrid[hero.row - 2][hero.col].y < 100)
                            tileGrid[hero.row - 2][hero.col].y++;
                        spawnPickup(hero.row - 2, hero.col);
                    }
                }
            }
            if (hero.state == 4 || hero.speed == 3) {
                if (hero.row + 1 <= 7 && tileGrid[hero.row + 1][hero.col].w == 5
                        && tileGrid[hero.row + 1][hero.col].x != 7) {
                    if (tileGrid[hero.row + 1][hero.col].y == -1) {
                        tileGrid[hero.row + 1][hero.col].w = 1;
                        tileGrid[hero.row + 1][hero.col].z = 0;
                    }
                    if (tileGrid[hero.row + 1][hero.col].x != 3 && tileGrid[hero.row + 1][hero.col].y >= 0) {
                        tileGrid[hero.row + 1][hero.col].w = 1;
                        tileGrid[hero.row + 1][hero.col].z = 0;
                        if (tileGrid[hero.row + 1][hero.col].y < 100)
                            tileGrid[hero.row + 1][hero.col].y++;
                        spawnPickup(hero.row + 1, hero.col);
                    }
                }
                if (hero.speed == 2 && hero.row + 2 <= 7 && tileGrid[hero.row + 2][hero.col].w == 5
                        && tileGrid[hero.row + 2][hero.col].x != 7) {
                    if (tileGrid[hero.row + 2][hero.col].y == -1) {
                        tileGrid[hero.row + 2][hero.col].w = 1;
                        tileGrid[hero.row + 2][hero.col].z = 0;
                    }
                    if (tileGrid[hero.row + 2][hero.col].x != 3 && tileGrid[hero.row + 2][hero.col].y >= 0) {
                        tileGrid[hero.row + 2][hero.col].w = 1;
                        tileGrid[hero.row + 2][hero.col].z = 0;
                        if (tileGrid[hero.row + 2][hero.col].y < 100)
                            tileGrid[hero.row + 2][hero.col].y++;
                        spawnPickup(hero.row + 2, hero.col);
                    }
                }
            }
            if (hero.state == 8 || hero.speed == 3) {
                if (hero.col - 1 >= 0 && tileGrid[hero.row][hero.col - 1].w == 5
                        && tileGrid[hero.row][hero.col - 1].x != 7) {
                    if (tileGrid[hero.row][hero.col - 1].y == -1) {
                        tileGrid[hero.row][hero.col - 1].w = 2;
                        tileGrid[hero.row][hero.col - 1].z = 0;
                    }
                    if (tileGrid[hero.row][hero.col - 1].x != 3 && tileGrid[hero.row][hero.col - 1].y >= 0) {
                        tileGrid[hero.row][hero.col - 1].w = 2;
                        tileGrid[hero.row][hero.col - 1].z = 0;
                        if (tileGrid[hero.row][hero.col - 1].y < 100)
                            tileGrid[hero.row][hero.col - 1].y++;
                        spawnPickup(hero.row, hero.col - 1);
                    }
                }
                if (hero.speed == 2 && hero.col - 2 >= 0 && tileGrid[hero.row][hero.col - 2].w == 5
                        && tileGrid[hero.row][hero.col - 2].x != 7) {
                    if (tileGrid[hero.row][hero.col - 2].y == -1) {
                        tileGrid[hero.row][hero.col - 2].w = 2;
                        tileGrid[hero.row][hero.col - 2].z = 0;
                    }
                    if (tileGrid[hero.row][hero.col - 2].x != 3 && tileGrid[hero.row][hero.col - 2].y >= 0) {
                        tileGrid[hero.row][hero.col - 2].w = 2;
                        tileGrid[hero.row][hero.col - 2].z = 0;
                        if (tileGrid[hero.row][hero.col - 2].y < 100)
                            tileGrid[hero.row][hero.col - 2].y++;
                        spawnPickup(hero.row, hero.col - 2);
                    }
                }
            }
            if (hero.state == 12 || hero.speed == 3) {
                if (hero.col + 1 <= 7 && tileGrid[hero.row][hero.col + 1].w == 5
                        && tileGrid[hero.row][hero.col + 1].x != 7) {
                    if (tileGrid[hero.row][hero.col + 1].y == -1) {
                        tileGrid[hero.row][hero.col + 1].w = 3;
                        tileGrid[hero.row][hero.col + 1].z = 0;
                    }
                    if (tileGrid[hero.row][hero.col + 1].x != 3 && tileGrid[hero.row][hero.col + 1].y >= 0) {
                        tileGrid[hero.row][hero.col + 1].w = 3;
                        tileGrid[hero.row][hero.col + 1].z = 0;
                        if (tileGrid[hero.row][hero.col + 1].y < 100)
                            tileGrid[hero.row][hero.col + 1].y++;
                        spawnPickup(hero.row, hero.col + 1);
                    }
                }
                if (hero.speed == 2 && hero.col + 2 <= 7 && tileGrid[hero.row][hero.col + 2].w == 5
                        && tileGrid[hero.row][hero.col + 2].x != 7) {
                    if (tileGrid[hero.row][hero.col + 2].y == -1) {
                        tileGrid[hero.row][hero.col + 2].w = 3;
                        tileGrid[hero.row][hero.col + 2].z = 0;
                    }
                    if (tileGrid[hero.row][hero.col + 2].x != 3 && tileGrid[hero.row][hero.col + 2].y >= 0) {
                        tileGrid[hero.row][hero.col + 2].w = 3;
                        tileGrid[hero.row][hero.col + 2].z = 0;
                        if (tileGrid[hero.row][hero.col + 2].y < 100)
                            tileGrid[hero.row][hero.col + 2].y++;
                        spawnPickup(hero.row, hero.col + 2);
                    }
                }
            }
        }
    }

    int pickDropType() {
        // Maps a roll of 0 to 99 to a drop: 0→0, 1→1, 2-3→2, 4-5→3, 6-9→4, 10-11→5, 12-13→6, 14→7,
        // 15→8, 16→9 and any other roll to -1, so 17 rolls in 100 drop something.
        int roll = randomInt(100) % 100;
        return roll != 0 ? roll != 1 ? roll < 2 || roll > 3 ? roll < 4 || roll > 5 ? roll < 6 || roll > 9
                ? roll < 10 || roll > 11 ? roll < 12 || roll > 13 ? roll != 14 ? roll != 15 ? roll != 16 ? -1
                : 9 : 8 : 7 : 6 : 5 : 4 : 3 : 2 : 1 : 0;
    }

    /**
     * Drops sit 3 px inside the cell. Kinds 3 and 9 never drop on level 30, and -1 drops nothing.
     */
    void spawnPickup(int row, int col) {
        int kind = pickDropType();
        if (level != 30 && (kind == 3 || kind == 9)) {
            Sprite sprite1 = new Sprite(col * 35 + 3, row * 35 + 3, 0, 0, row, col, kind, 1, 0, 0);
            spriteList.add(sprite1);
        }
        if (kind != -1 && kind != 3 && kind != 9) {
            Sprite sprite = new Sprite(col * 35 + 3, row * 35 + 3, 0, 0, row, col, kind, 1, 0, 0);
            spriteList.add(sprite);
        }
    }

    /**
     * Writes a cell's fields: counter to z, kind to x, reveal to y, direction to w and picture to
     * h.
     */
    void setTile(int row, int col, int counter, int kind, int reveal, int direction, int picture) {
        tileGrid[row][col].z = counter;
        tileGrid[row][col].x = kind;
        tileGrid[row][col].y = reveal;
        tileGrid[row][col].w = direction;
        tileGrid[row][col].h = picture;
    }

    /**
     * x and y go to minX and minY, the top-left corner. orientation goes to maxY: 4 means
     * horizontal and 5 vertical. enabled goes to maxX: 1 enables drawing and the exit test, and
     * flags must be 1 for the test.
     */
    void setExitBar(int x, int y, int orientation, int enabled, int flags) {
        exitBar.minX = x;
        exitBar.minY = y;
        exitBar.maxY = orientation;
        exitBar.maxX = enabled;
        exitBar.flags = flags;
    }

    /**
     * The first run plays the startup: canvas shown, 1.5 s of the first logo, the second logo
     * while loadResources runs, 4 s more, then the title music and title screen.
     */
    public void run() {
        try {
            if (screenState == 0) {
                display.setCurrent(this);
                sleepMillis(1500L);
                screenState = 15;
                loadResources();
                repaint();
                sleepMillis(4000L);
                loadMusic(0, "/cong.mid", true);
                loadMenuImages();
                repaint();
            }
            // Repaint clock: one paint request, then 100 ms of sleep. With repaintEnabled false
            // the loop only sleeps.
            while (true) {
                if (repaintEnabled) {
                    repaint();
                }
                sleepMillis(100L);
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Interruptions are ignored, so a sleep may end early.
     */
    public void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex1) {
        }
    }

    public int randomInt(int bound) {
        // Non-negative for a positive bound, except when nextInt returns Integer.MIN_VALUE, whose
        // negation overflows to itself; for bound = 100 that gives -48.
        int value = random.nextInt();
        if (value < 0)
            value = -value;
        return value % bound;
    }

    public int absValue(int i) {
        return i < 0 ? -i : i;
    }

    public void splitString(String text, String separator, String parts[]) {
        // parts needs countChar(text, separator) + 1 slots, as its callers allocate, or the final
        // assignment throws. separator is compared one character at a time, so only
        // single-character separators split. "a||b" gives "a", "", "b".
        if (parts == null || text == null || separator == null)
            return;
        int count = 0;
        int start = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            if (text.substring(i, i + 1).equals(separator)) {
                if (count < parts.length) {
                    parts[count] = text.substring(start, i);
                    count++;
                }
                start = i + 1;
            }
        }

        parts[count] = text.substring(start, text.length());
    }

    /**
     * Counts single-character occurrences; 'a|b|' gives 2, so splitString needs three slots for
     * it.
     */
    public int countChar(String text, String separator) {
        int count = 0;
        if (text == null || separator == null)
            return 0;
        int length = text.length();
        for (int i = 0; i < length; i++)
            if (text.substring(i, i + 1).equals(separator))
                count++;

        return count;
    }

    /**
     * Stops the music, clears the play flags, waits one second and asks GameMIDlet to exit.
     */
    public void quitGame() {
        try {
            bgmPlayer.stop();
        } catch (Exception ex1) {
        }
        gameActive = false;
        loadingFlag = true;
        playing = false;
        sleepMillis(1000L);
        GameMIDlet.exit();
    }

    /**
     * Record 1 holds 16 bytes: bestLevel, lives, score and musicOff as little-endian ints. lives
     * is saved as 0, so a continued game always starts with no lives lost.
     */
    public static boolean saveProgress() {
        // bestLevel only grows, so saving from an earlier level keeps the best one.
        if (level > bestLevel) {
            bestLevel = level;
        }
        // Example: best level 7, score 305, music on gives the bytes 07 00 00 00, 00 00 00 00, 31
        // 01 00 00, 00 00 00 00.
        int values[] = { bestLevel, 0, score, musicOff };
        byte data[] = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++)
            writeInt(values[i], data, i * 4);

        try {
            // The store is opened without creating it; a missing store is created in the catch
            // below, and its first addRecord gets ID 1, which later saves overwrite. That path
            // returns false.
            recordStore = RecordStore.openRecordStore("Aimee", false);
            recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
            return true;
        } catch (RecordStoreNotFoundException ex1) {
            try {
                if (recordStore != null) {
                    try {
                        recordStore.closeRecordStore();
                    } catch (RecordStoreException ex2) {
                    }
                    recordStore = null;
                }
                recordStore = RecordStore.openRecordStore("Aimee", true);
                recordStore.addRecord(data, 0, data.length);
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex2) {
                ex2.printStackTrace();
            }
        } catch (Exception ex3) {
            ex3.printStackTrace();
        }
        return false;
    }

    /**
     * 加载记录
     */
    protected boolean loadProgress() {
        // Reads record 1 back into the statics and returns false when the store or record is
        // missing.
        try {
            recordStore = RecordStore.openRecordStore("Aimee", false);
            byte data[] = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            int values[] = new int[4];
            for (int i = 0; i < values.length; i++)
                values[i] = readInt(data, i * 4);

            // level and bestLevel both take the saved best level, so continuing resumes there.
            bestLevel = level = values[0];
            lives = values[1];
            score = values[2];
            musicOff = values[3];
            return true;
        } catch (RecordStoreException ex) {
        }
        return false;
    }

    /**
     * Little-endian, lowest byte first: 258 writes 02 01 00 00.
     */
    public static void writeInt(int value, byte buffer[], int offset) {
        for (int i = 0; i < 4; i++) {
            buffer[offset] = (byte) (value & 0xff);
            value >>= 8;
            offset++;
        }

    }

    /**
     * Reads bytes from offset + 3 down to offset, shifting each in at the bottom, which reverses
     * writeInt: 02 01 00 00 reads back as 258.
     */
    public static int readInt(byte buffer[], int offset) {
        int value = 0;
        for (int index = offset + 3, n = 0; n < 4; index--) {
            value = value << 8 | buffer[index] & 0xff;
            n++;
        }

        return value;
    }

    final int menuOffset;
    int menuAnimTimer;
    /**
     * Title selection 0 to 5, matching mainMenuItems.
     */
    int titleMenuIndex;

    Image cloudImage;

    Image cloud2Image;
    Image arrowheadImage;
    final int unusedFlagOne;
    /**
     * x of the moving cloud, from -176 to 176.
     */
    int cloudX;
    final int cursorX;
    final int cursorY;
    final int cursorHeight;
    int unusedCounterA;
    /**
     * Pause selection 0 to 4. It also tells settings and the help form where to return, 0 meaning
     * the title.
     */
    int pauseMenuIndex;
    Image overImage;
    Image tear1Image;
    Image tear2Image;
    Image tear3Image;
    public int gameOverFrame;
    /**
     * The screen pauseGame left, restored by resumeGame.
     */
    public int savedScreen;
    /**
     * 1 while paused from hideNotify, so a second hide does not pause again.
     */
    public int hiddenFlag;
    /**
     * The two soft keys currently added, kept so pauseGame can remove them and resumeGame add them
     * back.
     */
    public Command rightCommand;
    public Command leftCommand;
    /**
     * False while the help or about form is shown: the run loop stops repainting and hideNotify
     * does not pause.
     */
    public boolean repaintEnabled;
    private static final Command okCommand = new Command("确定", Command.SCREEN, 1);
    /**
     * Menu key press waiting for paint; 0 means none.
     */
    int pendingKey;

    /**
     * Set while the exit prompt covers the title or pause menu; paint then ignores the navigation
     * keys.
     */
    boolean exitPromptShown = false;
}
