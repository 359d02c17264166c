/*
 * Runs a tennis game on a full-screen MIDP canvas. A background thread loads the images, sounds
 * and saved records, then calls repaint every 100 ms. Each paint runs one game tick chosen by
 * _status and draws it into an offscreen image before copying that image to the screen. Key
 * presses move _status between the title, menu, stage, serve and rally screens, and during play
 * they set player 1's movement target or start a stroke. Ball flights are precomputed frame by
 * frame into _coorBall and _coorBallS; controlAI walks player 2 toward a predicted hit frame, and
 * drawText turns each finished rally into score, game and match changes. Almost all game state
 * lives in static fields that the static serve and score helpers also write, so every instance
 * shares one game.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * ＜TennisCanvasクラス＞
 * ゲーム画面処理クラス
 */
public class TennisCanvas extends FullCanvas implements Runnable, CommandListener {

    /****************
     *  初期化・設定
     ****************/

    /* メイン処理 */
    private Tennis _app;

    /* 描画関連 */
    private Image _scnOffscreen;          // オフスクリーン
    /**
     * Every draw method is handed this Graphics, so each frame is composed off screen and only
     * appears when paint copies _scnOffscreen to the real Graphics.
     */
    private Graphics _g;                  // グラフィックを描くためのオブジェクト

    /* 画面とキーの制御 */
    private static int _frameGame = 0;        // 画面切替フレーム
    /**
     * Cleared by checkStroke when player 1 commits to a stroke and set true again by controlAI
     * once that stroke's animation reaches frame 5; while false, GAME_PLAY ignores the number
     * keys.
     */
    private static boolean _objKeyEnable = true; // 移動キー
    /**
     * Holds one GAME_* value. It is written from the loader thread (run, loadResource) as well as
     * from key callbacks and paint itself.
     */
    private static int _status = 0;           // 画面の状態
    /**
     * Saves the serve or play state when the right soft key pauses a match, so that Back in the
     * menu can return to it while _menu is 1.
     */
    private static int _pausestate = 0;       // 画面制御用変数

    /**
     * Supplies random drop points and recovery spots; Math.abs(nextInt()) % n yields a value from
     * 0 to n - 1.
     */
    private Random _rnd;                  // 乱数の発生

    /**
     * Stays 0 until run has finished loading images, sounds and records; the logo screen only
     * counts frames once it is 1, so the logo cannot time out before loading ends.
     */
    public int nLoaded;
    /**
     * Counts images that loaded without an exception; the GAME_LOAD screen turns it into the
     * progress-bar width.
     */
    public int nProgress;

    /**
     * Both commands have empty labels. commandAction forwards them to keyPressed as KEY_SOFT1 and
     * KEY_SOFT2, and the visible soft-key text comes from drawCurrentCommands instead.
     */
    private Command cBlankL = new Command("", Command.SCREEN, 1); // 左ボタン
    private Command cBlankR = new Command("", Command.SCREEN, 1); // 右ボタン

    /**
     * A single space rather than null, so drawCurrentCommands still draws this slot and it shows
     * blank.
     */
    protected String COMMAND_NULL = " ";           // コマンドなし
    protected String COMMAND_OPTIONS = "Options";  // オプションコマンド
    protected String COMMAND_SELECT = "Select";    // 選択コマンド
    protected String COMMAND_PLAY = "Play";        // プレーコマンド
    protected String COMMAND_BACK = "Back";        // 戻るコマンド
    protected String COMMAND_CHANGE = "Change";    // 変更コマンド
    protected String COMMAND_CLOSE = "Close";      // クローズコマンド
    protected String COMMAND_RETRY = "Retry";      // リトライコマンド
    protected String COMMAND_OK = "OK";            // OKコマンド
    /**
     * Written only through setCommands and read by drawCurrentCommands, which skips a slot while
     * it is still null.
     */
    protected String strLeftCommand;                 // 左ボタンに表示する文字列
    protected String strRightCommand;                // 右ボタンに表示する文字列

    /* 画像管理に関する定数 */

    // 画像ファイル名
    private static String[] _imageFileName = {"0", "com2us", "back", "player1_stand",
                                              "player1_left1", "player1_left2", "player1_right1", "player1_right2",
                                              "player1_back1", "player1_back2", "player1_back3",
                                              "player1_for1", "player1_for2", "player1_for3",
                                              "player1_smash1", "player1_smash2", "player1_smash3",
                                              "ball",
                                              "player2_stand", "player2_right1", "player2_right2",
                                              "player2_left1", "player2_left2", "player2_back1",
                                              "player2_back2", "player2_back3", "player2_for1",
                                              "player2_for2", "player2_for3", "player2_smash1",
                                              "player2_smash2", "player2_smash3", "com", "1p",
                                              "num_love", "num_15", "num_30", "num_40", "num_a", 
                                              "title", "copyright", "cursor", "about", "win", "title_back"
                                              };
    /**
     * Parallel to _imageFileName and indexed by the IMG_* constants; an entry stays null when its
     * load throws, because loadResource swallows the exception.
     */
    private static Image[] _images = new Image[_imageFileName.length];

    // 画像管理用定数
    private static final int IMG_POWERED_BY = 0;
    /**
     * Each IMG_* value must equal the position of its name in _imageFileName; for example IMG_BALL
     * = 17 selects "ball", so inserting a file name shifts every later index.
     */
    private static final int IMG_COM2US = 1;
    private static final int IMG_BACK = 2;
    private static final int IMG_PLAYER1_STAND = 3;
    private static final int IMG_PLAYER1_LEFT1 = 4;
    private static final int IMG_PLAYER1_LEFT2 = 5;
    private static final int IMG_PLAYER1_RIGHT1 = 6;
    private static final int IMG_PLAYER1_RIGHT2 = 7;
    private static final int IMG_PLAYER1_BACK1 = 8; // player1回転1
    private static final int IMG_PLAYER1_BACK2 = 9; // player1回転2
    private static final int IMG_PLAYER1_BACK3 = 10; // player1回転3
    private static final int IMG_PLAYER1_FOR1 = 11;
    private static final int IMG_PLAYER1_FOR2 = 12;
    private static final int IMG_PLAYER1_FOR3 = 13;
    private static final int IMG_PLAYER1_SMASH1 = 14;
    private static final int IMG_PLAYER1_SMASH2 = 15;
    private static final int IMG_PLAYER1_SMASH3 = 16;
    private static final int IMG_BALL = 17; // ボール
    private static final int IMG_PLAYER2_STAND = 18;
    private static final int IMG_PLAYER2_LEFT1 = 19;
    private static final int IMG_PLAYER2_LEFT2 = 20;
    private static final int IMG_PLAYER2_RIGHT1 = 21;
    private static final int IMG_PLAYER2_RIGHT2 = 22;
    private static final int IMG_PLAYER2_BACK1 = 23; // player2回転1
    private static final int IMG_PLAYER2_BACK2 = 24; // player2回転2
    private static final int IMG_PLAYER2_BACK3 = 25; // player2回転3
    private static final int IMG_PLAYER2_FOR1 = 26;
    private static final int IMG_PLAYER2_FOR2 = 27;
    private static final int IMG_PLAYER2_FOR3 = 28;
    private static final int IMG_PLAYER2_SMASH1 = 29;
    private static final int IMG_PLAYER2_SMASH2 = 30;
    private static final int IMG_PLAYER2_SMASH3 = 31;
    private static final int IMG_COM = 32;
    private static final int IMG_1P = 33;
    /**
     * IMG_NUM_LOVE to IMG_NUM_40 are consecutive, so drawImageCourt can add a point score (0..3)
     * to IMG_NUM_LOVE to pick the digit image.
     */
    private static final int IMG_NUM_LOVE = 34; // 0
    private static final int IMG_NUM_15 = 35;
    private static final int IMG_NUM_30 = 36;
    private static final int IMG_NUM_40 = 37;
    private static final int IMG_NUM_A = 38;
    private static final int IMG_TITLE = 39;
    private static final int IMG_COPYRIGHT = 40;
    private static final int IMG_CURSOR = 41;
    private static final int IMG_ABOUT = 42;
    private static final int IMG_WIN = 43;
    private static final int IMG_TITLE_BACK = 44;
    // 人物補正値
    private static final int[][] _player1Revision =
        {{-5, -17}, {-6, -17}, {-8, -17}, {-5, -17}, // 直立 ←左+← ←左-← 直立
         {-4, -16}, {-6, -18}, {-14, -18}, {-6, -22},  // ←右+ ←右- →左-← →右+
         {-4, -18}, {-4, -17}, {-5, -19},   // 回転1〜3
         {-2, -16}, {-5, -29}, {-6, -18},               // フォアハンド
         {-9, -19}, {-7, -17}};                      // スマッシュ

    /**
     * Both tables hold pixel offsets added to a player's position divided by 10 to place each
     * sprite's top-left corner. drawPlayer1 reads row 0 for standing, 1-2 and 3-4 for running, 5-7
     * and 8-10 for the two stroke sides, 11-13 for serving and 14-15 for one volley; drawPlayer2
     * reads rows 0 to 13 of the second table the same way.
     */
    private static final int[][] _player2Revision =
         {{-4, -13}, {-4, -13}, {-4, -13}, {-4, -13}, // 直立 ←左+← ←左-← 直立
          {-6, -13}, {-4, -13}, {-4, -13}, {-6, -16}, // ←右+ ←右- →左-← →右+
          {-4, -13}, {-13, -13}, {-4, -13},             // 回転1〜3
          {-4, -12}, {-4, -22}, {-4, -12},             // フォアハンド
          {-6, -15}, {-5, -14}};                     // スマッシュ

    // ＜構成定義＞
    protected static final String STR_OK = "OK";
    protected static final String STR_OUT = "OUT";
    protected static final String STR_IN = "IN";
    protected static final String STR_GAME_1P = "GAME 1P";
    protected static final String STR_GAME_COM = "GAME COM";
    protected static final String STR_SERVICE_CHANGE = "SERVICE CHANGE";
    protected static final String STR_YOU_WIN = "YOU WIN";
    protected static final String STR_YOU_LOSE = "YOU LOSE";
    protected static final String STR_CHAMPION = "CHAMPION";
    protected static final String STR_DEUCE = "DEUCE";
    protected static final String STR_AD_1P = "AD 1P";
    protected static final String STR_AD_COM = "AD COM";
    /**
     * Round names for stages 1 to 3 are built by appending the stage number, e.g. stage 2 gives
     * "ROUND 2"; stages 4 to 6 use the named strings below.
     */
    protected static final String STR_ROUND_UPPER = "ROUND ";
    protected static final String STR_QUATER_FINAL = "QUATER FINAL";
    protected static final String STR_SEMI_FINAL = "SEMI FINAL";
    protected static final String STR_FINAL = "FINAL";
    protected static final String STR_SERVICE = "Service : ";
    protected static final String STR_VOLLEY = "Volley : ";
    protected static final String STR_STROKE = "Stroke : ";
    protected static final String STR_SPEED = "Speed : ";
    protected static final String STR_PLAY = "Play";
    protected static final String STR_INSTRUCTIONS = "Instructions";
    protected static final String STR_RECORD = "Record";
    protected static final String STR_ABOUT = "About";
    protected static final String STR_QUIT = "Quit";
    protected static final String STR_KEYS_123 = "1,2,3 : ";
    protected static final String STR_STROKE_DIRECTION = "Stroke direction";
    protected static final String STR_KEYS_456 = "4,5,6 : ";
    protected static final String STR_MOVING_NET = "Moving-net";
    protected static final String STR_KEYS_789 = "7,8,9 : ";
    protected static final String STR_MOVING_BASELINE = "Moving-baseline";
    protected static final String STR_ROUND = "Round";
    protected static final String STR_ROUNDS = "Rounds";
    protected static final String STR_OPTIONS = "Options";
    protected static final String STR_SELECT = "Select";
    protected static final String STR_BACK = "Back";
    protected static final String STR_CHANGE = "Change";
    protected static final String STR_CLOSE = "Close";
    protected static final String STR_RETRY = "Retry";
    protected static final String STR_SETTING = "Setting";
    protected static final String STR_SOUND = "Sound ";
    protected static final String STR_ON = "On";
    protected static final String STR_OFF = "Off";

    // ＜画面状態＞
    private static final int GAME_INIT = 0;           // 初期化中
    /**
     * Startup order in the shown code: GAME_INIT, then GAME_POWERED_BY as soon as image 0 loads,
     * GAME_LOAD if a key is pressed there, GAME_COM2US once run finishes loading, then GAME_TITLE
     * after the logo timer.
     */
    private static final int GAME_LOAD = 1;           // ロード中
    private static final int GAME_TITLE = 2;          // タイトル
    private static final int GAME_MENU = 3;           // メニュー
    private static final int GAME_STAGE = 4;          // ステージブリッジ
    private static final int GAME_PLAY = 5;           // ゲーム画面（サーブ後）
    private static final int GAME_FINISH = 6;         // 完了
    private static final int GAME_SERVE = 7;          // サーブ時
    private static final int GAME_INSTRUCTION = 8;    // 説明
    private static final int GAME_SCORE = 9;          // 記録
    private static final int GAME_SETTINGS = 10;      // 設定
    private static final int GAME_ABOUT = 11;         // 詳細
    private static final int GAME_COM2US = 12;        // ロゴ
    private static final int GAME_POWERED_BY = 13; // Powered by

    // ＜キーコード定義＞
    private static final int KEY_FIRE = 0;    // 実行
    /**
     * keyPressed compares the raw key code against these negative values for navigation and soft
     * keys, and against character literals such as '5' for the number keys.
     */
    private static final int KEY_UP = -1;     // 上
    private static final int KEY_DOWN = -2;   // 下
    private static final int KEY_SOFT1 = -6;  // 左ボタン
    private static final int KEY_SOFT2 = -7;  // 右ボタン
    private static final int KEY_END = -12;   // Endキー

    // ＜タイマー周期＞（ms）
    private static final int TIMER = 100;     // 10fps

    /**
     * Field initializers run before the constructor body, so the screen size, fonts and
     * VIEW_HEIGHT are fixed before the offscreen image is created from them.
     */
    private final int LCD_WIDTH  = getWidth();
    private final int LCD_HEIGHT = getHeight();
    protected Font fntSmall = Font.getFont(Font.FACE_SYSTEM,
                                         Font.STYLE_PLAIN,
                                         Font.SIZE_SMALL);
    protected Font fntNormal = Font.getFont(Font.FACE_SYSTEM,
                                          Font.STYLE_PLAIN,
                                          Font.SIZE_MEDIUM);
    protected Font fntBold = Font.getFont(Font.FACE_SYSTEM,
                                        Font.STYLE_BOLD,
                                        Font.SIZE_MEDIUM);
    /**
     * Reserves the bottom 11 rows for soft-key labels; drawBox and drawTitleBox fill only the rows
     * above it. On a 128-row screen VIEW_HEIGHT is 117, leaving rows 117 to 127 for the labels.
     */
    protected final int VIEW_HEIGHT = LCD_HEIGHT - 11;    // 表示領域


    /**
     * ＜TennisCanvas＞
     * 処理内容：画面グラフィックス生成、描画処理
     */
    public TennisCanvas(Tennis app) {
        // Adding the two blank commands and registering this canvas as their listener lets soft
        // keys reach keyPressed through commandAction.
        addCommand(cBlankL);
        addCommand(cBlankR);
        setCommandListener(this);

        this.nLoaded = 0;
        this.nProgress = 0;

        this._app = app;
        // The offscreen image is 7 rows taller than the screen; paint copies it at (0, 0), so
        // those extra rows are never shown.
        _scnOffscreen = Image.createImage(LCD_WIDTH, LCD_HEIGHT + 7);
        _g = _scnOffscreen.getGraphics();
        // The Random must exist before the thread starts, because game ticks in paint draw from
        // it.
        initializeThis();

        /* スレッドのスタート */
        Thread t = new Thread(this);
        // The constructor returns at once; loading and the repaint loop run on this thread.
        t.start();
    }

    // コマンド設定
    protected void setCommands(String left, String right) {
        // Only stores the labels; updateCommands decides whether they are painted right away.
        strLeftCommand = left;
        strRightCommand = right;
    }

    // コマンド更新
    protected void updateCommands(int newState) {
        // Maps each screen to its left and right soft-key labels, e.g. GAME_TITLE gets "Options"
        // on the left and "Play" on the right; any unlisted state gets two blanks.
        if(newState == GAME_MENU) {
            setCommands(COMMAND_SELECT, COMMAND_BACK);
        } else if(newState == GAME_FINISH) {
            setCommands(COMMAND_CLOSE, COMMAND_RETRY);
        } else if(newState == GAME_INSTRUCTION) {
            setCommands(COMMAND_NULL, COMMAND_BACK);
        } else if(newState == GAME_SCORE) {
            setCommands(COMMAND_NULL, COMMAND_BACK);
        } else if(newState == GAME_SETTINGS) {
            setCommands(COMMAND_CHANGE, COMMAND_BACK);
        } else if(newState == GAME_TITLE) {
            setCommands(COMMAND_OPTIONS, COMMAND_PLAY);
        } else if(newState == GAME_ABOUT) {
            setCommands(COMMAND_NULL, COMMAND_BACK);
        } else if (newState == GAME_SERVE) {
            setCommands(COMMAND_NULL, COMMAND_OPTIONS);
        } else if(newState == GAME_PLAY) {
            setCommands(COMMAND_NULL, COMMAND_OPTIONS);
        } else if(newState == GAME_STAGE) {
            setCommands(COMMAND_NULL, COMMAND_OK);
        } else {
            setCommands(COMMAND_NULL, COMMAND_NULL);
        }

        // Serve and rally screens skip the label strip because drawImageCourt draws the score rows
        // down into that bottom area.
        if(newState != GAME_SERVE && newState != GAME_PLAY) {
            drawCurrentCommands(_g, 0xFFFFFF);
        }
    }

    // コマンド表示
    private void drawCurrentCommands(Graphics g, int bgColor) {
        // The clip is widened to the full screen so the strip below VIEW_HEIGHT can be painted.
        g.setClip(0, 0, LCD_WIDTH, LCD_HEIGHT);

        g.setColor(bgColor);
        // The strip height is LCD_HEIGHT - VIEW_HEIGHT, always 11 rows.
        g.fillRect(0, VIEW_HEIGHT, LCD_WIDTH, LCD_HEIGHT - VIEW_HEIGHT);

        g.setColor(0, 0, 0);
        g.setFont(fntSmall);
        if(strLeftCommand != null) {
            // The left label is anchored top-left 2 pixels from the left edge, one row lower than
            // the strip top.
            g.drawString(strLeftCommand, 2, VIEW_HEIGHT + 1,
                         Graphics.TOP | Graphics.LEFT);
        }
        if(strRightCommand != null) {
            // Anchoring TOP|RIGHT at LCD_WIDTH - 2 makes the label end 2 pixels from the right
            // edge whatever its width.
            g.drawString(strRightCommand, LCD_WIDTH - 2, VIEW_HEIGHT + 2,
                         Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * Runs the whole loading phase on this thread, then becomes the frame clock for the rest of
     * the program.
     */
    public void run() {
        this._status = GAME_INIT;
        updateCommands(this._status);

        // Images load first because the powered-by and loading screens need them; sounds and
        // records follow, and nLoaded is set only after all three.
        loadResource();
        loadSound();
        // Sets the first stage before records load, so drawBridge can index _stageAbility with
        // _stage - 1 from the start.
        this._stage = 1;
        loadRecord();

        // Releases the logo screen's frame counter in paint.
        this.nLoaded = 1;
        // Switches to the logo whether the user is on the powered-by screen or the loading bar.
        this._status = GAME_COM2US;
        updateCommands(this._status);

        // Never exits: each pass asks for one paint and sleeps TIMER ms, and since the game logic
        // runs inside paint, the game advances about ten ticks a second.
        while(true) {
            repaint();
            try {
                // An interrupt only shortens one sleep; the loop carries on.
                Thread.sleep(TIMER);
            } catch(InterruptedException ie) {
            }
        }
    }

    /**
     * ＜loadResource＞
     * 処理内容：すべてのイメージファイルのロード。
     * 構文：loadResource()
     */
    private void loadResource() {
        // Each iteration first flushes pending repaints and asks for garbage collection, then
        // loads one PNG. A failed image is skipped without counting toward nProgress, and the
        // outer catch ends the loop on any other exception.
        int i = 0;
        try {
            // すべての画像をロード
            for(i = 0; i < _imageFileName.length; i++) {
                // 画面更新発生
                serviceRepaints();

                // ガベージコレクション
                System.gc();

                // 画像ロード
                try {
                    // Builds paths such as "/image/ball.png" for index 17 from the resource folder
                    // of the application.
                    _images[i] = Image.createImage("/image/" + _imageFileName[i] + ".png");
                    nProgress++;

                    // Index 0 is the powered-by image, so the screen switches to it as soon as it
                    // exists and shows it during the rest of the loading.
                    if(i == IMG_POWERED_BY) {
                        _status = GAME_POWERED_BY;
                        repaint();
                    }
                    
                    // Only the loading screen needs a repaint per image, to move its progress bar.
                    if (_status == GAME_LOAD) {
                        repaint();
                    }
                } catch(Exception e) {
                }
            }
        } catch(Exception e) {
        }
    } // loadResource()

    /**
     * ＜paint＞
     * 処理内容：画像ロード後、画面ごとの処理分岐
     * 構文：paint(Graphics g)
     */
    protected void paint(Graphics g) {
        // Resets the offscreen clip each frame so a clip left from the soft-key drawing cannot cut
        // off the new frame.
        _g.setClip(0, 0, LCD_WIDTH, LCD_HEIGHT);

        // Every frame is one tick: the branch for the current screen updates game state first
        // where needed, then draws into _g.
        switch(_status) {

        // Percent = nProgress * 100 / 44 with 45 file names; after all 45 load it is 4500 / 44 =
        // 102, which the next test clamps to 100. After 22 loads it is 2200 / 44 = 50.
        case GAME_LOAD:    // 画像ロード中
            // ロード率を求める
            int nProgress_Per =
                (nProgress * 100) / (_imageFileName.length - 1);
            // 100%を上限とする
            if(nProgress_Per > 100) {
                nProgress_Per = 100;
            }

            // ロード画面の表示開始

            // 背景を白色でフィル
            _g.setColor(255, 255, 255);
            _g.fillRect(0, 0, LCD_WIDTH, LCD_HEIGHT);

            // 文字表示
            _g.setColor(0, 0, 0);
            _g.setFont(fntNormal);
            _g.drawString("COM2US", LCD_WIDTH / 2,
                          (LCD_HEIGHT / 2) - 30, Graphics.TOP | Graphics.HCENTER);
            _g.drawString("Tennis", LCD_WIDTH / 2, 
                          (LCD_HEIGHT / 2) - 10, Graphics.TOP | Graphics.HCENTER);

            // プログレスバーの枠線を表示
            _g.drawRect((LCD_WIDTH - 100) / 2 - 2, (LCD_HEIGHT / 2) + 13, 100 + 1, 10);
            // プログレスバーを描く
            _g.setColor(255, 0, 0);
            // The frame is 101 pixels wide starting one pixel left of the fill, so the fill width
            // equals the percentage and 100 fills it exactly.
            _g.fillRect((LCD_WIDTH - 100) / 2 - 1, (LCD_HEIGHT / 2) + 14, nProgress_Per, 10 - 1);
            break;

        case GAME_TITLE:
            drawTitle(_g);
            break;

        case GAME_MENU:
            drawMenu(_g);
            break;

        case GAME_STAGE:
            drawBridge(_g);
            break;

        // Logic runs before drawing: controlAI moves player 2 and handles strokes, keyFunction
        // moves player 1. Drawing then goes back to front, court, far player 2, ball, then near
        // player 1 on top.
        case GAME_PLAY:
            controlAI();
            keyFunction();
            drawBox(_g);
            drawImageCourt(_g);
            drawPlayer2(_g);
            // _statusText is 0 while a rally is live. drawBall advances the ball frame, so the
            // ball is neither drawn nor moved while a message is shown.
            if (_statusText == 0) {
                drawBall(_g);
            }
            drawPlayer1(_g);
            if (_statusText > 0) {
                drawText(_g);
            }
            break;

        // During a serve, controlService drives the power meter or the computer's wait, and
        // drawMonitor draws the toss and launches the ball at toss frame 15.
        case GAME_SERVE:
            controlService();
            drawBox(_g);
            drawImageCourt(_g);
            drawPlayer2(_g);
            drawMonitor(_g);
            drawPlayer1(_g);
            break;

        case GAME_INSTRUCTION:
            drawInstruction(_g);
            break;

        case GAME_SCORE:
            drawScore(_g);
            break;

        case GAME_SETTINGS:
            drawSettings(_g);
            break;

        case GAME_ABOUT:
            drawAbout(_g);
            break;

        // The logo stays for 10 counted frames, about one second at TIMER = 100, and counting
        // starts only after loading; a key press jumps _frameGame to 10 to skip it.
        case GAME_COM2US:
            if(_frameGame < 10) {
                _g.setColor(255, 255, 255) ;
                _g.fillRect(0, 0, LCD_WIDTH, LCD_HEIGHT);
                _g.drawImage(_images[IMG_COM2US], LCD_WIDTH / 2, LCD_HEIGHT / 2 - 9, Graphics.TOP | Graphics.HCENTER);

                // Without this guard the logo could time out and open the title while images were
                // still loading.
                if (this.nLoaded == 1) {
                    _frameGame++;
                }
            } else {
                _status = GAME_TITLE;
                updateCommands(_status);
                playSound(SND_TITLE);
                _frameGame = 0;
            }
            break;

        // Stays on screen until a key opens the loading bar or run switches to the logo after
        // loading.
        case GAME_POWERED_BY:
            _g.setColor(255, 153, 0);
            _g.fillRect(0, 0, LCD_WIDTH, LCD_HEIGHT);
            _g.drawImage(_images[IMG_POWERED_BY], LCD_WIDTH / 2, LCD_HEIGHT / 2 - 40, Graphics.TOP | Graphics.HCENTER);
            break;

        default:
            break;

        }
        // The finished frame is copied to the screen in one call, so partial drawing is never
        // visible.
        g.drawImage(_scnOffscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    } // paint()

    /***********************************************
     *      ＜ゲームの初期化、設定＞
     ***********************************************/

    /**
     * ＜initializeThis＞
     * 処理内容：ゲームの初期化メイン処理
     * 構文：initializeThis();
     */
    private void initializeThis() {
        // Creates the random generator used for every drop point and recovery spot.
        this._rnd = new Random();
    }

    /**
     * Precomputes the computer's shot toward player 1. Coordinates are in tenths of a pixel (e.g.
     * 830 means row 83) and the stored frames are divided by 10. The ball flies from (x1, y1)
     * starting height above the ground to a drop point, then travels one more flight of the same
     * length with no height, giving 2 * _totalFrameBall frames, which must fit the 100-entry
     * arrays.
     */
    private void generateBallPathPlayer2(int x1, int y1, int height) {
        int x, y, dx, dy, i, speed, gravity;
        int x2 = 0, y2 = 0;

        // Calculate drop-point
        // ゴールを決めながらボールの状態を確認
        if (_status == GAME_PLAY) {
            // In a rally the ball lands anywhere with x from 240 to 1019 on the fixed depth 830;
            // on a serve it lands in the service box at depth 710, chosen by the serving side.
            x2 = 240 + Math.abs(this._rnd.nextInt()) % (1020 - 240);
            y2 = 830;
        } else {
            if (_service == SERVICE_COM_RIGHT) {
                x2 = 630 + Math.abs(this._rnd.nextInt()) % (1000 - 630);
            } else {
                x2 = 260 + Math.abs(this._rnd.nextInt()) % (630 - 260);
            }
            y2 = 710;
        }
        x = 0;
        y = 0;
        dx = 0;
        dy = 0;
        // Integer arithmetic: stage 1 gives 32 + 3 / 2 = 33, stage 6 gives 32 + 18 / 2 = 41 tenths
        // per frame.
        speed = 32 + _stage * 3 / 2; // ステージごとにボールスピードが上がる
        gravity = -8;

        // Initialize data
        int distance = calDistance(x1, y1, x2, y2);    // ２点の距離
        // The first flight has distance / speed frames, truncated; e.g. a distance of 660 at speed
        // 33 gives 20 frames.
        this._totalFrameBall = distance / speed;       // バウンドまでのフレーム数
        this._frameBall = 0;                           // ボールの画面フレーム
        // The step is scaled by speed / distance so each frame covers about speed tenths along the
        // straight line to the drop point.
        dx = speed * (x2 - x1) / distance;
        dy = speed * (y2 - y1) / distance;

        // Pre-calculate
        // ボールフレームと座標データ計算
        for (i = 0; i < this._totalFrameBall * 2; i++) {
            // At the first bounce the second flight starts from the drop point, x + dx being the
            // last x plus one more step and y1 advanced by i = T steps, with the height zeroed.
            if (i == this._totalFrameBall) { // 画面に着く
                x1 = x + dx; // 最後の点を次着点の起点にする
                y1 += dy * i;
                height = 0;
            }
            int t = i % this._totalFrameBall;
            x = x1 + dx * t;
            // The height term equals height at t = 0 and exactly 0 at t = T, with gravity * t * (t
            // - T) / 10 lifting the middle. With T = 10, gravity -8, height 0 and t = 5 it is -20
            // - (-40) = 20, so the ball is drawn 20 tenths, 2 pixels, above its shadow.
            y = y1 + dy * t - ((gravity * t * t / 10) - (gravity * this._totalFrameBall / 10 + height / this._totalFrameBall) * t + height);

            // 座標値を表示用変数に保存
            this._coorBall[i][1] = y / 10;
            this._coorBall[i][0] = x / 10;

            // ネット内にある場合－1に変換
            if ((y1 + dy * t) / 10 >= 32 && (y1 + dy * t) / 10 <= 36) {
                // Ground depths from 32 to 36 pixels are stored as -1, so drawBall puts the shadow
                // above the top edge while the ball crosses that band.
                this._coorBallS[i] = -1;
            } else {
                this._coorBallS[i] = (y1 + dy * t) / 10;
            }
        }
        // Every computer shot, serve or return, plays the stroke sound.
        playSound(SND_STROKEWEAK);
    }

    // ＜ボール処理＞
    // プレイヤー1→プレイヤー2
    private void generateBallPathPlayer1(int x1, int y1, int height, int speed) {
        // Precomputes player 1's shot toward the computer the same way as the computer's shot,
        // with stronger gravity and a slower second bounce, and in the same pass predicts where
        // and when player 2 can meet the ball.
        int x, y, dx, dy, i = 0;
        int x2 = 0, y2 = 0;

        // Calculate drop-point
        // ゴールを決めながらボールの状態を確認
        if (_status == GAME_PLAY) {
            // In a rally the depth is random from 270 to 319, and the x column comes from the
            // stroke direction and power. Direction 0 with power 3 gives 48 - 6 = 42, so x2 = 420;
            // direction 1 is always 630; direction 2 with power 3 gives 850.
            y2 = 270 + Math.abs(this._rnd.nextInt()) % (320 - 270);
            switch (_directionPlayer1) {
                case 0:
                    i = 48 - _powerBall * 2;
                    break;
                case 1:
                    i = 63;
                    break;
                case 2:
                    i = 79 + _powerBall * 2;
                    break;
                default:
                    break;
            }
            // The direction table works in whole pixels, hence the multiplication back to tenths.
            x2 = i * 10;
        } else {
            // A serve from the right side lands with x from 330 to 629 at depth 410, a serve from
            // the left with x from 620 to 919.
            if(_service == SERVICE_P1_RIGHT) {
                x2 = 330 + Math.abs(this._rnd.nextInt()) % (630 - 330);
            } else {
                x2 = 620 + Math.abs(this._rnd.nextInt()) % (920 - 620);
            }
            y2 = 410;
        }
        x = 0;
        y = 0;
        // Stronger than the computer's -8, so player 1's shots arc higher for the same flight
        // length.
        int gravity = -15;

        // Initialize data
        int distance = calDistance(x1, y1, x2, y2);
        this._totalFrameBall = distance / speed;
        this._frameBall = 0;
        dx = speed * (x2 - x1) / distance;
        dy = speed * (y2 - y1) / distance;

        //////// Move-0 ////////
        //////// 動く処理 ////////
        this._player2_speed = 12 + _stage;
        this._frameHit2 = 0;
        this._player2Style = 2;

        //////// Move-π ////////
        this._destPlayer2X = -1;
        this._destPlayer2Y = -1;

        // Pre-calculate
        // ボールフレーム、座標データを計算して予測処理開始
        for (i = 0; i < this._totalFrameBall * 2; i++) {
            // At the bounce the second flight continues from the drop point with half the step and
            // two thirds of the gravity (-15 becomes -10), so the bounce is slower and flatter.
            if (i == this._totalFrameBall) { // ボールが着くNEWデータ
                x1 = x + dx; // 最後の点を次着点の起点にする
                y1 += dy * i;
                dx /= 2;
                dy /= 2;
                gravity = gravity * 2 / 3;  // バウンドスピードが遅くなる
                height = 0;  // バウンドなし
            }
            int q = i % this._totalFrameBall;
            x = x1 + dx * q;
            y = y1 + dy * q - ((gravity * q * q / 10) - (gravity * this._totalFrameBall / 10 + height / this._totalFrameBall) * q + height);

            // 座標値を表示用と予測値判断用配列に保存
            this._coorBall[i][1] = y / 10;
            this._coorBall[i][0] = x / 10;
            // No net band here: every frame keeps its real ground depth, which the prediction
            // below relies on.
            this._coorBallS[i] = (y1 + dy * q) / 10;

            //////// Move-1 ////////
            //////// ボールラインへ移動 ////////
            //////// ボール打つ準備 ////////
            
            // 応答時間の計算
            // ((ボールX座標-プレイヤー2X座標)^2 + (ボールY座標-プレイヤー2Y座標)^2)/速度^2
            int player2_time = (((x - this._p2X) * (x - this._p2X)) + ((this._coorBallS[i] * 10 - this._p2Y) * (this._coorBallS[i] * 10 - this._p2Y))) / this._player2_speed / this._player2_speed;

            // 戻る時間の計算
            // ((ボールX座標-ボール起始X座標)^2 + (ボールY座標-ボール起始Y座標)^2)/速度^2
            int ball_time = (((x - this._coorBall[0][0] * 10) * (x - this._coorBall[0][0] * 10)) + ((this._coorBallS[i] * 10 - this._coorBallS[0] * 10) * (this._coorBallS[i] * 10 - this._coorBallS[0] * 10))) / speed / speed;

            // Both times are squared frame counts (squared distance over squared speed), compared
            // directly without a root: player 2 can make a frame when its travel time to that
            // ground point is no more than the ball's time to reach it from frame 0. Frame 0 is
            // written before this test, so the ball's start is already in the arrays.
            switch(_player2Style) {
                case 0:
                    // Style 0 accepts ground depths up to 120 / 4 = 30 pixels from the top.
                    if (this._frameHit2 == 0 && this._coorBallS[i] <= 120 / 4 && player2_time <= ball_time) {
                        this._destPlayer2X = x;
                        this._destPlayer2Y = this._coorBallS[i] * 10;
                        if (this._destPlayer2X != this._p2X || this._destPlayer2Y != this._p2Y) {
                            int distanceP = calDistance(this._destPlayer2X, this._destPlayer2Y, this._p2X, this._p2Y);
                            this._delta2X = this._player2_speed * (this._destPlayer2X - this._p2X) / distanceP;
                            this._delta2Y = this._player2_speed * (this._destPlayer2Y - this._p2Y) / distanceP;
                            this._framePlayer2 = 0;
                        }
                        // The swing is scheduled one frame before the chosen frame; the frameHit2
                        // == 0 test keeps the first reachable frame and ignores later ones.
                        this._frameHit2 = i - 1;
                    }
                    break;
                case 2:
                    // Style 2 accepts ground depths up to 84 / 4 = 21 pixels from the top, closer
                    // to the far baseline than style 0.
                    if (this._frameHit2 == 0 && this._coorBallS[i] <= 84 / 4 && player2_time <= ball_time) {
                        this._destPlayer2X = x;
                        this._destPlayer2Y = this._coorBallS[i] * 10;
                        if (this._destPlayer2X != this._p2X || this._destPlayer2Y != this._p2Y) {
                            int distanceP = calDistance(this._destPlayer2X, this._destPlayer2Y, this._p2X, this._p2Y);
                            this._delta2X = this._player2_speed * (this._destPlayer2X - this._p2X) / distanceP;
                            this._delta2Y = this._player2_speed * (this._destPlayer2Y - this._p2Y) / distanceP;
                            this._framePlayer2 = 0;
                        }
                        this._frameHit2 = i - 1;
                    }
                    break;
                default:
                    break;
            }
        }
        // Prepare-to-play
        if (this._destPlayer2Y == -1 && this._destPlayer2X == -1) {
            // Fallback when no frame is reachable in time: walk to the first frame whose ground
            // depth reaches player 2's own depth. _frameHit2 stays 0 here, so controlAI makes no
            // return and the rally ends when the ball runs out.
            for (i = 0; i < this._totalFrameBall * 2 && this._destPlayer2Y == -1; i++) {
                if (this._coorBallS[i] <= this._p2Y / 10) {
                    this._destPlayer2X = this._coorBall[i][0] * 10;
                    this._destPlayer2Y = this._coorBallS[i] * 10;
                    if (_destPlayer2X != this._p2X || this._destPlayer2Y != this._p2Y) {
                        int distanceP = calDistance(this._destPlayer2X, this._destPlayer2Y, this._p2X, this._p2Y);
                        this._delta2X = this._player2_speed * (this._destPlayer2X - this._p2X) / distanceP;
                        this._delta2Y = this._player2_speed * (this._destPlayer2Y - this._p2Y) / distanceP;
                        this._framePlayer2 = 0;
                    }
                }
            }
            // Last resort: stand at the bounce point, frame _totalFrameBall.
            if (this._destPlayer2Y == -1 && this._destPlayer2X == -1) {
                this._destPlayer2X = this._coorBall[this._totalFrameBall][0] * 10;
                this._destPlayer2Y = this._coorBallS[this._totalFrameBall] * 10;
            }
        }
        playSound(SND_STROKEWEAK);
    }

    // ＜コンピュータAI処理＞
    private void controlAI() {
        //////// Animation-0 ////////
        if (this._statusPlayer2 != PLAYER_SERVE) {
            // Player 2 runs while at least 50 tenths (5 pixels) from its destination, facing by
            // the sign of the x gap; within that range it stands, and the next lines snap it onto
            // the destination.
            if (calDistance(this._destPlayer2X, this._destPlayer2Y, this._p2X, this._p2Y) >= 50 && (this._destPlayer2X != this._p2X || this._destPlayer2Y != this._p2Y)) {
                if (this._destPlayer2X > this._p2X) {
                    this._statusPlayer2 = PLAYER_RIGHTRUN;
                } else {
                    this._statusPlayer2 = PLAYER_LEFTRUN;
                }
            } else {
                this._statusPlayer2 = PLAYER_STAND;
            }

            // Move-Player2
            if (this._statusPlayer2 == PLAYER_STAND) {
                // Snapping removes the leftover distance that a fixed per-tick step cannot land on
                // exactly.
                this._p2X = this._destPlayer2X;
                this._p2Y = this._destPlayer2Y;
            } else {
                this._p2X += this._delta2X;
                this._p2Y += this._delta2Y;
            }

        // Animation-SMASH
        } else if (this._framePlayer2 == 5) {
            // After the serve animation reaches frame 5, player 2 stops and heads back to a
            // recovery spot for its style: x 630 with depth 440, 310 or 250.
            this._statusPlayer2 = PLAYER_STAND;
            this._framePlayer2 = 0;
            switch(this._player2Style) {
                case 0:
                    this._destPlayer2X = 630;
                    this._destPlayer2Y = 440;
                    break;
                case 1:
                    this._destPlayer2X = 630;
                    this._destPlayer2Y = 310;
                    break;
                case 2:
                    this._destPlayer2X = 630;
                    this._destPlayer2Y = 250;
                    break;
                default:
                    break;
            }

            // Adds a random horizontal spread from -100 to +99 tenths to the recovery spot.
            this._destPlayer2X += Math.abs(this._rnd.nextInt()) % 200 - 100;
            int distanceP = calDistance(this._destPlayer2X, this._destPlayer2Y, this._p2X, this._p2Y);
            this._delta2X = this._player2_speed * (this._destPlayer2X - this._p2X) / distanceP;
            this._delta2Y = this._player2_speed * (this._destPlayer2Y - this._p2Y) / distanceP;

        // Animation Period
        } else {
            // Advances the serve animation one frame per tick until it reaches 5.
            this._framePlayer2++;
        }

        // Animation Hit-Ball
        if (this._statusGame == 0 && this._frameHit2 != 0 && this._frameHit2 == this._frameBall) { // Move-STROKE
            // データへボール戻る
            generateBallPathPlayer2((this._coorBall[this._frameBall][0] * 10), (this._coorBallS[this._frameBall] * 10), ((this._coorBallS[this._frameBall] - this._coorBall[this._frameBall][1]) * 10));
            // Reached on the tick whose ball frame equals _frameHit2 while the ball is player 1's
            // shot; the return just computed starts from the ball's current ground point, with
            // height (ground y - drawn y) * 10, e.g. 50 tenths for a ball drawn 5 pixels above its
            // shadow. Player 2 then heads for the same kind of recovery spot.
            switch(this._player2Style) {
                case 0:
                    this._destPlayer2X = 630;
                    this._destPlayer2Y = 440;
                    break;
                case 1:
                    this._destPlayer2X = 630;
                    this._destPlayer2Y = 310;
                    break;
                case 2:
                    this._destPlayer2X = 630;
                    this._destPlayer2Y = 250;
                    break;
                default:
                    break;
            }
            this._destPlayer2X += Math.abs(this._rnd.nextInt()) % 200 - 100;
            int distanceP = calDistance(this._destPlayer2X, this._destPlayer2Y, this._p2X, this._p2Y);
            this._delta2X = this._player2_speed
                    * (this._destPlayer2X - this._p2X) / distanceP;
            this._delta2Y = this._player2_speed
                    * (this._destPlayer2Y - this._p2Y) / distanceP;
            // Clears the scheduled hit and marks the computer as the last hitter, so this branch
            // cannot fire again until player 1 hits.
            this._frameHit2 = 0;
            this._statusGame = 1;

            // Animation Active
            if (this._statusPlayer2 != PLAYER_SERVE) {
                // Swing side depends on which side of player 2 the ball is; the hit itself shows
                // stroke frame 2.
                if ((this._p2X / 10 - this._coorBall[this._frameBall][0]) > 0) {
                    this._statusPlayer2 = PLAYER_BACK;
                } else if ((this._p2X / 10 - this._coorBall[this._frameBall][0]) < 0) {
                    this._statusPlayer2 = PLAYER_FOR;
                }
            }
            this._framePlayer2 = 2;
        } else if (this._frameHit2 != 0 && this._frameHit2 - 2 <= this._frameBall) { // Animation 2
            // Two frames before contact the swing shows frame 1; four frames before, frame 0, so
            // the stroke plays 0, 1, 2 into the hit.
            if ((this._p2X / 10 - this._coorBall[this._frameBall][0]) >= 0) {
                this._statusPlayer2 = PLAYER_BACK;
            } else if ((this._p2X / 10 - this._coorBall[this._frameBall][0]) < 0) {
                this._statusPlayer2 = PLAYER_FOR;
            }
            this._framePlayer2 = 1;
        } else if (this._frameHit2 != 0 && this._frameHit2 - 4 <= this._frameBall) { // Animation 1
            // Same side choice as above, for the first swing frame.
            if ((this._p2X / 10 - this._coorBall[this._frameBall][0]) >= 0) {
                this._statusPlayer2 = PLAYER_BACK;
            } else if ((this._p2X / 10 - this._coorBall[this._frameBall][0]) < 0) {
                this._statusPlayer2 = PLAYER_FOR;
            }
            this._framePlayer2 = 0;
        }

        //////// Animation-1 ////////
        if (_frameStroke != 0) {
            // _frameStroke is nonzero while player 1 has a stroke or serve in progress. The pose
            // rises to frame 3 and waits there until the ball frame before contact.
            if (this._frameBall == this._frameStroke - 1) {
                this._framePlayer1++;
            } else if (this._statusPlayer1 == PLAYER_SERVE && this._frameBall == 1) {
                // For a serve the stroke state ends on ball frame 1: the ball is now the player's
                // shot, and the pose jumps to frame 4.
                this._statusGame = 0;
                this._framePlayer1 = 4;
            } else if (this._frameBall == this._frameStroke && this._frameBall > 1) {
                // Only a ball last hit by the computer is returned; the speed is 30 + power * 5,
                // e.g. power 2 (contact two frames ahead) gives 40.
                if(this._statusGame == 1 && this._statusPlayer1 != PLAYER_SERVE) {
                    generateBallPathPlayer1((this._coorBall[this._frameBall][0] * 10), (this._coorBallS[this._frameBall] * 10), ((this._coorBallS[this._frameBall] - this._coorBall[this._frameBall][1]) * 10), 30 + this._powerBall * 5);
                }
                // From here the ball counts as player 1's shot, so controlAI may schedule the
                // computer's return.
                this._statusGame = 0;
                this._framePlayer1 = 4;
            } else if (this._framePlayer1 == 5) { // STROKE Finished
                // Frame 5 ends the stroke: the player stands again and the number keys work again.
                this._statusPlayer1 = PLAYER_STAND;
                this._framePlayer1 = 0;
                _frameStroke = 0;
                this._objKeyEnable = true;
            } else if (this._framePlayer1 != 3) { // Back
                // Frame 3 is held, so the swing pauses there until the contact branches above move
                // it on.
                this._framePlayer1++;
            }
        }
    }
    // ＜コンピュータAI処理＞
    // ＜サーブ処理＞
    private void controlService() {
        //////// Service ////////
        if (_service < 2) {
            // Player 1 serves from depth 1040 (row 104), whatever depth the player had before.
            this._statusPlayer1 = PLAYER_SERVE;
            this._p1Y = 1040;
            // The server can slide sideways 20 tenths per tick while a side key is held, but only
            // before the power meter starts (frame 0). The limits keep the server in its half:
            // from x 670 up to 1040 on the right, from 240 up to 590 on the left.
            if (_keyPressed && this._statusGame == 0 && this._statusBall != BALL_TOSS) {
                switch(this._statusKey) {
                    case '4':
                    case '7':
                        this._framePlayer1 = 0;
                        if (_service == SERVICE_P1_RIGHT && this._p1X >= _coorMoving[4][0] + 40 && this._frameBall == 0) {
                            this._p1X -= 20;
                        }
                        if (_service == SERVICE_P1_LEFT && this._p1X >= _coorMoving[3][0] && this._frameBall == 0) {
                            this._p1X -= 20;
                        }
                        break;
                    case '6':
                    case '9':
                        this._framePlayer1 = 0;
                        if (_service == SERVICE_P1_RIGHT && this._p1X <= _coorMoving[5][0] && this._frameBall == 0) {
                            this._p1X += 20;
                        }
                        if (_service == SERVICE_P1_LEFT && this._p1X <= _coorMoving[4][0] - 40 && this._frameBall == 0) {
                            this._p1X += 20;
                        }
                        break;
                    default:
                        break;
                }
            }

            // The power meter rises one step per tick from 1 to 14, then falls back to 0 and turns
            // off; a second press of 1, 2 or 3 in keyPressed freezes it as the serve power.
            if (this._statusBall != BALL_TOSS) {
                // At the top the value drops to 13 at once, so 14 is shown for only one tick.
                if (this._frameBall == 14) {
                    this._frameBall--;
                    this._statusBall = BALL_TOSS_DES;
                } else if (this._frameBall == 0) {
                    this._statusBall = BALL_DEAD;
                } else {
                    if (this._statusBall == BALL_TOSS_ASC) {
                        this._frameBall++;
                    } else if (this._statusBall == BALL_TOSS_DES) {
                        this._frameBall--;
                    }
                }
            }
        } else {
            // The computer waits 11 ticks, then starts its toss from frame 0, which drawMonitor
            // plays out.
            this._statusPlayer2 = PLAYER_SERVE;

            if (this._statusBall != BALL_TOSS) {
                if (this._frameBall > 10) {
                    this._frameBall = 0;
                    this._statusBall = BALL_TOSS;
                } else {
                    this._frameBall++;
                }
            }
            // Player 1 may move while the computer serves, so the movement step runs here too.
            keyFunction();
        }
    }
    // ＜サーブ処理＞
    // ＜スコア表記変換＞
    private String tennisScore(int scoreGame) {
        // Point values 0 to 3 show as 0, 15, 30 and 40; 7 is the advantage marker and also shows
        // as 40.
        switch (scoreGame) {
            case 0:
                return "0";
            case 1:
                return "15";
            case 2:
                return "30";
            case 3:
                return "40";
            case 7:
                return "40";
            default:
                return "error";
        }
    }
    // ＜スコア表記変換終わり＞

    /********************************************
     * ＜ユーザーアクション＞
     ********************************************/

    /**
     * ＜commandAction＞
     */
    public void commandAction(Command cmd, Displayable d) {
        // Forwards the blank soft-key commands as key presses, so both input paths share
        // keyPressed.
        if(cmd == cBlankL) {
            keyPressed(KEY_SOFT1);
        } else if(cmd == cBlankR) {
            keyPressed(KEY_SOFT2);
        }
    } // commandAction()

    /***********************************************
     *      ＜データの準備処理＞
     ***********************************************/

    // ＜初期化プレイ＞
    private void initStage() {
        // Resets everything for a new match against one opponent. _stage is left alone, so
        // progress through the rounds survives; _service 0 is player 1 serving from the right.
        _frameGame = 0;            // 画面切替フレーム
        _frameBall = 0;              // ボールの画面フレーム
        _framePlayer1 = 0;           // プレイヤー1画面フレーム
        _framePlayer2 = 0;           // プレイヤー2画面フレーム
        _statusGame = 0;           // 誰のターンかを確認用フラグ
        _statusText = 0;           // ヒントメッセージ
        _statusBall = 0;             // ボールの状態
        _service = 0;                // サーブ状態
        _scorePlayer1 = 0;           // プレイヤー1点数
        _scorePlayer2 = 0;           // プレイヤー2点数
        _setScorePlayer1 = 0;        // プレイヤー1セット数
        _setScorePlayer2 = 0;        // プレイヤー2セット数
    }

    // ＜データ読み込み処理＞
    private void loadRecord() {
        // Record 1 holds four bytes: the three best rounds reached, then the mute flag. Each byte
        // is masked with 0xff so it reads as 0 to 255.
        byte[] data = new byte[4];
        try {
            // Opening without create fails when the store does not exist yet, which sends the
            // first run into the default branch.
            this._rsGameInfo = RecordStore.openRecordStore("c2stennis", false);
            data = this._rsGameInfo.getRecord(1);
            this._score1 = data[0] & 0xff;
            this._score2 = data[1] & 0xff;
            this._score3 = data[2] & 0xff;
            this._isMute = data[3] & 0xff;
            this._rsGameInfo.closeRecordStore();
        } catch (RecordStoreException rse) {
            // First run: best rounds 1, 1, 1 and sound on are written as record 1, so later saves
            // can overwrite record 1.
            data[0] = 0x01;
            data[1] = 0x01;
            data[2] = 0x01;
            data[3] = 0x00;
            this._score1 = this._score2 = this._score3 = 1;
            try {
                // Any failure while creating the store is ignored; the in-memory defaults still
                // apply for this session.
                this._rsGameInfo = RecordStore.openRecordStore("c2stennis", true);
                this._rsGameInfo.addRecord(data, 0, data.length);
                this._rsGameInfo.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    // ＜データ書き込み処理＞
    private void saveRecord() {
        // Writes the four-byte record back over record 1; it expects loadRecord to have created
        // it.
        byte[] data = new byte[4];
        try {
            this._rsGameInfo = RecordStore.openRecordStore("c2stennis", false);
            // The round a run ended in is inserted into the top-three list. A tie moves the older
            // entries down.
            if (_status == GAME_SETTINGS) {
                // The setting screen saves only the sound setting.
            } else if (this._score1 <= _stage) {
                this._score3 = this._score2;
                this._score2 = this._score1;
                this._score1 = _stage;
            } else if (this._score2 <= _stage) {
                this._score3 = this._score2;
                this._score2 = _stage;
            } else if (this._score3 <= _stage) {
                this._score3 = _stage;
            }
            // Casts to byte; round values stay within 1 to 6 and the mute flag within 0 and 1.
            data[0] = (byte) this._score1;
            data[1] = (byte) this._score2;
            data[2] = (byte) this._score3;
            data[3] = (byte) this._isMute;
            // Example: best rounds 5, 3, 1 and a run ending in stage 4 become 5, 4, 3; ending in
            // stage 5 gives 5, 5, 3.
            this._rsGameInfo.setRecord(1, data, 0, data.length);
            this._rsGameInfo.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }
    // ＜データ書き込み処理－＞

    /*******************************
     *      ＜画像描画処理＞
     *******************************/
    private void drawImageCourt(Graphics g) {
        // Draws the court image, then two score rows near the bottom: player 1 at LCD_HEIGHT - 14
        // and the computer at LCD_HEIGHT - 6, as j is -5.
        int i, j, k;
        i = 0;
        j = -5;
        g.drawImage(_images[IMG_BACK], i, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(_images[IMG_1P], i + 3, j + LCD_HEIGHT - 9, Graphics.TOP | Graphics.LEFT);
        g.drawImage(_images[IMG_COM], i + 3, j + LCD_HEIGHT - 1, Graphics.TOP | Graphics.LEFT);
        // score % 4 maps the advantage value 7 to 3, the 40 image; the advantage mark is added
        // below.
        g.drawImage(_images[IMG_NUM_LOVE + _scorePlayer1 % 4], i + 31, j + LCD_HEIGHT - 9, Graphics.TOP | Graphics.LEFT);
        g.drawImage(_images[IMG_NUM_LOVE + _scorePlayer2 % 4], i + 31, j + LCD_HEIGHT - 1, Graphics.TOP | Graphics.LEFT);
        // 表示-1
        for (k = 0; k < _scoreWinningScore; k++) {
            // One mark per game won, 6 pixels apart from x 49, up to _scoreWinningScore marks per
            // row.
            if (k < _setScorePlayer1) {
                g.drawImage(_images[IMG_WIN], i + 49 + k * 6, j + LCD_HEIGHT - 9, Graphics.TOP | Graphics.LEFT);
            }
            if (k < _setScorePlayer2) {
                g.drawImage(_images[IMG_WIN], i + 49 + k * 6, j + LCD_HEIGHT - 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        // 表示-3
        if ((_setScorePlayer1 > _scoreWinningScore) && (_setScorePlayer1 > _setScorePlayer2)) {
            // After more than six games with the lead, an "A" image follows the sixth mark on the
            // leader's row.
            g.drawImage(_images[IMG_NUM_A], i + 49 + _scoreWinningScore * 6, j + LCD_HEIGHT - 8, Graphics.TOP | Graphics.LEFT);
        } else if ((_setScorePlayer2 > _scoreWinningScore) && (_setScorePlayer2 > _setScorePlayer1)) {
            g.drawImage(_images[IMG_NUM_A], i + 49 + _scoreWinningScore * 6, j + LCD_HEIGHT, Graphics.TOP | Graphics.LEFT);
        }
        // 表示-2
        if (_scorePlayer1 == 7) {
            // An advantage in the current game adds an "A" beside that player's point digit.
            g.drawImage(_images[IMG_NUM_A], i + 44, j + LCD_HEIGHT - 8, Graphics.TOP | Graphics.LEFT);
        } else if (_scorePlayer2 == 7) {
            g.drawImage(_images[IMG_NUM_A], i + 44, j + LCD_HEIGHT, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Clears only the play area above the soft-key strip.
     */
    private void drawBox(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, LCD_WIDTH, VIEW_HEIGHT);
    }

    private void drawTitleBox(Graphics g) {
        // Menu-style screens share a green fill with an image strip ending 19 rows above the
        // soft-key area.
        g.setColor(0, 156, 49);
        g.fillRect(0, 0, LCD_WIDTH, VIEW_HEIGHT);
        g.drawImage(_images[IMG_TITLE_BACK], 0, VIEW_HEIGHT - 19, Graphics.TOP | Graphics.LEFT);
    }

    // ＜描画プレイ-1＞
    private void drawPlayer1(Graphics g) {
        // Positions are in tenths, so each pose divides by 10 and adds its _player1Revision row.
        switch (this._statusPlayer1) {
            case PLAYER_STAND:
                g.drawImage(_images[IMG_PLAYER1_STAND], _p1X / 10 + _player1Revision[0][0], _p1Y / 10 + _player1Revision[0][1], Graphics.TOP | Graphics.LEFT);
                break;
            case PLAYER_LEFTRUN:
                // Running alternates two images every tick, and drawing advances _framePlayer1, so
                // the run cycles even without other updates.
                g.drawImage(_images[IMG_PLAYER1_LEFT1 + this._framePlayer1 % 2], _p1X / 10 + _player1Revision[1 + this._framePlayer1 % 2][0], _p1Y / 10 + _player1Revision[1 + this._framePlayer1 % 2][1], Graphics.TOP | Graphics.LEFT);
                this._framePlayer1++;
                break;
            case PLAYER_RIGHTRUN:
                g.drawImage(_images[IMG_PLAYER1_RIGHT1 + this._framePlayer1 % 2], _p1X / 10 + _player1Revision[3 + this._framePlayer1 % 2][0], _p1Y / 10 + _player1Revision[3 + this._framePlayer1 % 2][1], Graphics.TOP | Graphics.LEFT);
                this._framePlayer1++;
                break;
            case PLAYER_BACK:
                // Stroke poses change image every 2 frames across 3 images; e.g. frame 5 gives 5 /
                // 2 % 3 = 2, the third image with row 7.
                g.drawImage(_images[IMG_PLAYER1_BACK1 + this._framePlayer1 / 2 % 3], _p1X / 10 + _player1Revision[5 + this._framePlayer1 / 2 % 3][0], _p1Y / 10 + _player1Revision[5 + this._framePlayer1 / 2 % 3][1], Graphics.TOP | Graphics.LEFT);
                break;
            case PLAYER_FOR:
                g.drawImage(_images[IMG_PLAYER1_FOR1 + this._framePlayer1 / 2 % 3], _p1X / 10 + _player1Revision[8 + this._framePlayer1 / 2 % 3][0], _p1Y / 10 + _player1Revision[8 + this._framePlayer1 / 2 % 3][1], Graphics.TOP | Graphics.LEFT);
                break;
            case PLAYER_SERVE:
                g.drawImage(_images[IMG_PLAYER1_SMASH1 + this._framePlayer1 / 2 % 3], _p1X / 10 + _player1Revision[11 + this._framePlayer1 / 2 % 3][0], _p1Y / 10 + _player1Revision[11 + this._framePlayer1 / 2 % 3][1], Graphics.TOP | Graphics.LEFT);
                break;
            case PLAYER_LEFTVOL:
                // Volleys change image every 3 frames across 2 images; the left volley uses the
                // second and third back images with rows 14 and 15.
                g.drawImage(_images[IMG_PLAYER1_BACK2 + this._framePlayer1 / 3 % 2], _p1X / 10 + _player1Revision[14 + this._framePlayer1 / 3 % 2][0], _p1Y / 10 + _player1Revision[14 + this._framePlayer1 / 3 % 2][1], Graphics.TOP | Graphics.LEFT);
                break;
            case PLAYER_RIGHTVOL:
                g.drawImage(_images[IMG_PLAYER1_FOR2 + this._framePlayer1 / 3 % 2], _p1X / 10 + _player1Revision[9 + this._framePlayer1 / 3 % 2][0], _p1Y / 10 + _player1Revision[9 + this._framePlayer1 / 3 % 2][1], Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    // ＜描画プレイ-1終わり＞

    // ＜描画プレイ-2＞
    private void drawPlayer2(Graphics g) {
        // Same layout as drawPlayer1 with _player2Revision, except that stroke poses here change
        // image every frame and advance _framePlayer2 on each draw.
        switch(this._statusPlayer2) {
        case PLAYER_STAND:
            g.drawImage(_images[IMG_PLAYER2_STAND], this._p2X / 10 + this._player2Revision[0][0], this._p2Y / 10 + this._player2Revision[0][1], Graphics.TOP | Graphics.LEFT);
            break;
        case PLAYER_LEFTRUN:
            g.drawImage(_images[IMG_PLAYER2_LEFT1 + this._framePlayer2 % 2], this._p2X / 10 + this._player2Revision[1 + this._framePlayer2 % 2][0], this._p2Y / 10 + this._player2Revision[1 + this._framePlayer2 % 2][1], Graphics.TOP | Graphics.LEFT);
            this._framePlayer2++;
            break;
        case PLAYER_RIGHTRUN:
            g.drawImage(_images[IMG_PLAYER2_RIGHT1 + this._framePlayer2 % 2], this._p2X / 10 + this._player2Revision[3 + this._framePlayer2 % 2][0], this._p2Y / 10 + this._player2Revision[3 + this._framePlayer2 % 2][1], Graphics.TOP | Graphics.LEFT);
            this._framePlayer2++;
            break;
        case PLAYER_BACK:
            g.drawImage(_images[IMG_PLAYER2_BACK1 + this._framePlayer2 % 3], this._p2X / 10 + this._player2Revision[5 + this._framePlayer2 % 3][0], this._p2Y / 10 + this._player2Revision[5 + this._framePlayer2 % 3][1], Graphics.TOP | Graphics.LEFT);
            this._framePlayer2++;
            break;
        case PLAYER_FOR:
            g.drawImage(_images[IMG_PLAYER2_FOR1 + this._framePlayer2 % 3], this._p2X / 10 + this._player2Revision[8 + this._framePlayer2 % 3][0], this._p2Y / 10 + this._player2Revision[8 + this._framePlayer2 % 3][1], Graphics.TOP | Graphics.LEFT);
            this._framePlayer2++;
            break;
        case PLAYER_SERVE:
            // The serve pose does not advance here; controlAI counts it up to 5.
            g.drawImage(_images[IMG_PLAYER2_SMASH1 + this._framePlayer2 / 2 % 3], this._p2X / 10 + this._player2Revision[11 + this._framePlayer2 / 2 % 3][0], this._p2Y / 10 + this._player2Revision[11 + this._framePlayer2 / 2 % 3][1], Graphics.TOP | Graphics.LEFT);
            break;
        default:
            break;
        }
    }
    // ＜描画プレイ-2終わり＞

    // ＜描画ボール＞
    private void drawBall(Graphics g) {
        // The shadow is a 2-pixel vertical line at the ground point, drawn before the ball so the
        // ball covers it.
        g.setColor(249, 249, 21);
        g.drawLine(_coorBall[this._frameBall][0], _coorBallS[this._frameBall], _coorBall[this._frameBall][0], _coorBallS[this._frameBall] - 1);
        g.setColor(0, 0, 0);
        // Size depends on depth: a ball whose ground point is above row 33 is one pixel, down to
        // row 45 a 2x2 box, nearer the ball image.
        if (_coorBallS[this._frameBall] <= 32) {
            g.drawLine(_coorBall[this._frameBall][0], _coorBall[this._frameBall][1], _coorBall[this._frameBall][0], _coorBall[this._frameBall][1]);
        } else if (_coorBallS[this._frameBall] <= 45) {
            g.drawRect(_coorBall[this._frameBall][0], _coorBall[this._frameBall][1], 1, 1);
        } else {
            g.drawImage(_images[IMG_BALL], _coorBall[this._frameBall][0] - 1, _coorBall[this._frameBall][1] - 1, Graphics.TOP | Graphics.LEFT);
        }
        // A line back to the previous frame's position draws a short trail.
        if (this._frameBall != 0) {
            g.drawLine(_coorBall[this._frameBall][0], _coorBall[this._frameBall][1], _coorBall[this._frameBall - 1][0], _coorBall[this._frameBall - 1][1]);
        }

        // Frame _totalFrameBall is the bounce, where the bounce sound plays.
        if (this._totalFrameBall == this._frameBall) {
            playSound(SND_BOUND);
        }

        // ボールのフレームが上限を超えた場合
        if (this._frameBall > this._totalFrameBall * 2 - 2) {
            // After the last frame, 2 * _totalFrameBall - 1, the ball dies and the IN message
            // starts the point. With 10 frames per flight, frames 0 to 19 are drawn and the rally
            // ends after frame 19.
            this._statusBall = BALL_DEAD;
            this._frameBall = 0;
            this._statusText = TEXT_IN;
            _frameGame = 0;
        } else {
            this._frameBall++;
        }
    }
    // ＜描画ボール終わり＞

    // ＜描画監視＞
    private void drawMonitor(Graphics g) {
           // Player 1's toss follows (frame - 10)^2 / 10 above the player: frame 0 is 20 pixels
           // up, frame 10 the peak at 30, frame 15 back to 28.
           if (_service < 2) {
                if (this._statusBall == BALL_TOSS) {
                    int ball_t = this._frameBall - 10;
                    ball_t = ball_t * ball_t;
                    g.drawImage(_images[IMG_BALL], this._p1X / 10 - 3, this._p1Y / 10 - 30 + ball_t / 10, Graphics.TOP | Graphics.LEFT);
                    if (this._frameBall == 15) {
                        // Launches the serve 15 ticks after the power was fixed, from the player's
                        // position with height 200 and speed 32 + power * 2, e.g. power 14 gives
                        // 60.
                        generateBallPathPlayer1(this._p1X, this._p1Y, 200, 32 + _powerBall * 2);
                        _powerBall = 0;
                        this._framePlayer1 = 1;
                        _frameStroke = 1;

                        // Player 1 served, so later movement targets get no receiving offset.
                        ComServereturn = 1;

                        _status = GAME_PLAY;
                        updateCommands(_status);
                    } else {
                        this._frameBall++;
                    }
                } else {
                    // Before the toss, a 7x16 gauge above the server shows the meter; the red fill
                    // grows upward one row per meter step.
                    g.setColor(255, 255, 255);
                    g.fillRect(this._p1X / 10 - 3, this._p1Y / 10 - 35, 7, 16);
                    g.setColor(0, 0, 0);
                    g.drawRect(this._p1X / 10 - 3, this._p1Y / 10 - 35, 6, 15);
                    g.setColor(255, 0, 0);
                    g.fillRect(this._p1X / 10 - 2, this._p1Y / 10 - 19 - this._frameBall, 6, this._frameBall);
                }
            } else {
                if (this._statusBall == BALL_TOSS) {
                    int ball_t = 0;
                    // A new random power from 0 to 14 is drawn on every toss frame of the
                    // computer's serve.
                    this._powerBall = Math.abs(this._rnd.nextInt()) % 15;
                    ball_t = this._frameBall - 10;
                    // The computer's toss uses half the curve of player 1's toss, so it rises
                    // less.
                    ball_t = ball_t * ball_t / 2;
                    g.drawLine(this._p2X / 10 - 3, this._p2Y / 10 - 25 + ball_t / 10, this._p2X / 10 - 2, this._p2Y / 10 - 25 + ball_t / 10);
                    g.setColor(255, 255, 255);
                    g.drawRect(this._p2X / 10 - 4, this._p2Y / 10 - 26 + ball_t / 10, 3, 3);
                    g.setColor(0, 0, 0);
                    if (this._frameBall == 15) {
                        // Launches the computer's serve with height 100; ComServereturn 0 makes
                        // player 1's moves during the return use the deeper receiving positions.
                        generateBallPathPlayer2(this._p2X, this._p2Y, 100);
                        _powerBall = 0;
                        this._framePlayer2 = 1;
                        ComServereturn = 0;

                        _status = GAME_PLAY;
                        updateCommands(_status);
                    } else {
                        this._frameBall++;
                    }
                }
            }
    }
    // ＜描画モニター終わり＞

    // ＜描画テキスト＞
    private void drawText(Graphics g) {
        // "0" marks "nothing to draw"; the test at the end compares references, which matches only
        // this untouched literal.
        String _strData = "0";
        // Each message shows for 10 ticks (about one second) while _frameGame counts, then moves
        // to the next message or back to serving.
        switch (_statusText) {
            case TEXT_IN:
                // The IN message shows after a ball runs out unreturned.
                if (_frameGame < 10) {
                    if (_statusText == TEXT_OUT) {
                        _strData = STR_OUT;
                    } else {
                        _strData = STR_IN;
                    }
                    _frameGame++;
                } else {
                    _frameGame = 0;
                    if (_statusText == TEXT_IN) {
                        playSound(SND_SCORE);
                        // TEXT_SCORE is set before scoring so the scoring helper can replace it
                        // with a game, deuce or advantage message. The point goes to the last
                        // hitter: _statusGame 0 means player 1's shot went unreturned.
                        _statusText = TEXT_SCORE;
                        if (this._statusGame == 0) {
                            setTheScorePlayer1();
                        } else {
                            setTheScorePlayer2();
                        }
                    } else {
                        _statusText = TEXT_SCORE;
                        if (this._statusGame == 0) {
                            setTheScorePlayer2();
                        } else {
                            setTheScorePlayer1();
                        }
                    }
                }
                break;
            case TEXT_SCORE:
                if (_frameGame < 10) {
                    // The server's score is read first: "15:0" means the server leads when player
                    // 1 serves, but the computer leads when it serves.
                    if (_service < 2) {
                        _strData = tennisScore(_scorePlayer1) + ":" + tennisScore(_scorePlayer2);
                    } else {
                        _strData = tennisScore(_scorePlayer2) + ":" + tennisScore(_scorePlayer1);
                    }
                    _frameGame++;
                } else {
                    _status = GAME_SERVE;
                    updateCommands(_status);
                    _statusText = 0;
                    this._framePlayer1 = 0;
                    this._framePlayer2 = 0;
                    _frameGame = 0;
                    this._frameBall = 0;
                    if (_service < 2) {
                        // Switches court for the next point: 0 becomes 1 and 1 becomes 0.
                        _service = ++_service % 2;
                        setTheService1P();
                    } else {
                        // For the computer: 2 becomes 2 + 3 % 2 = 3 and 3 becomes 2 + 4 % 2 = 2.
                        _service = 2 + (++_service % 2);
                        setTheServiceCom();
                    }
                }
                break;
            case TEXT_GAME_1P:
                if (_frameGame < 10) {
                    _strData = STR_GAME_1P;
                    _frameGame++;
                } else {
                    _scorePlayer1 = 0;
                    _scorePlayer2 = 0;
                    // The match needs at least six games and a two-game lead: 6-4 wins, 6-5 plays
                    // on.
                    if ((_setScorePlayer1 >= _scoreWinningScore) && (_setScorePlayer1 > _setScorePlayer2 + 1)) {
                        _statusText = TEXT_YOU_WIN;
                        _frameGame = 0;
                    } else {
                        _statusText = TEXT_SERVICE_CHANGE;
                        _frameGame = 0;
                    }
                }
                break;
            case TEXT_GAME_COM:
                if (_frameGame < 10) {
                    _strData = STR_GAME_COM;
                    _frameGame++;
                } else {
                    _scorePlayer1 = 0;
                    _scorePlayer2 = 0;
                    // Same rule for the computer: six games with a two-game lead loses the match
                    // for the player.
                    if ((_setScorePlayer2 >= _scoreWinningScore) && (_setScorePlayer2 > _setScorePlayer1 + 1)) {
                        _statusText = TEXT_YOU_LOSE;
                        _frameGame = 0;
                    } else {
                        _statusText = TEXT_SERVICE_CHANGE;
                        _frameGame = 0;
                    }
                }
                break;
            case TEXT_SERVICE_CHANGE:
                if (_frameGame < 10) {
                    _strData = STR_SERVICE_CHANGE;
                    _frameGame++;
                } else {
                    _status = GAME_SERVE;
                    updateCommands(_status);
                    _statusText = 0;
                    this._framePlayer1 = 0;
                    this._framePlayer2 = 0;
                    _frameGame = 0;
                    this._frameBall = 0;

                    // After each game the other side serves, always from the right.
                    if (_service < 2) {
                        _service = SERVICE_COM_RIGHT;
                        setTheServiceCom();
                    } else {
                        _service = SERVICE_P1_RIGHT;
                        setTheService1P();
                    }
                }
                break;
            case TEXT_AD_1P:
            case TEXT_AD_COM:
            case TEXT_DEUCE:
                if (_frameGame < 10) {
                    switch (_statusText) {
                        case TEXT_AD_1P:
                            _strData = STR_AD_1P;
                            break;
                        case TEXT_AD_COM:
                            _strData = STR_AD_COM;
                            break;
                        case TEXT_DEUCE:
                            _strData = STR_DEUCE;
                            break;
                        default:
                            break;
                    }
                    _frameGame++;
                } else {
                    _status = GAME_SERVE;
                    updateCommands(_status);
                    _statusText = 0;
                    this._framePlayer1 = 0;
                    this._framePlayer2 = 0;
                    _frameGame = 0;
                    this._frameBall = 0;

                    if (_service < 2) {
                        _service = ++_service % 2;
                        setTheService1P();
                    } else {
                        _service = 2 + (++_service % 2);
                        setTheServiceCom();
                    }
                }
                break;
            case TEXT_YOU_WIN:
                if (_frameGame < 10) {
                    if (_frameGame == 1) {
                        playSound(SND_SETENDING);
                    }
                    _strData = STR_YOU_WIN;
                    _frameGame++;
                } else {
                    // Winning the sixth stage shows CHAMPION; earlier wins reset the match and go
                    // to the next stage's screen.
                    if (_stage == 6) {
                        _scorePlayer1 = 0;
                        _scorePlayer2 = 0;
                        _setScorePlayer1 = 0;
                        _setScorePlayer2 = 0;
                        _frameGame = 0;
                        this._frameBall = 0;
                        this._framePlayer1 = 0;
                        this._framePlayer2 = 0;
                        _statusText = TEXT_CHAMPION;
                        _statusGame = 0;
                    } else {
                        // initStage runs before _stage is increased, so only per-match state
                        // resets and the round number carries on.
                        initStage();
                        _status = GAME_STAGE;
                        updateCommands(_status);
                        _stage++;
                    }
                }
                break;
            case TEXT_YOU_LOSE:
                if (_frameGame < 10) {
                    if (_frameGame == 1) {
                        playSound(SND_GAMEOVER);
                    }
                    _strData = STR_YOU_LOSE;
                    _frameGame++;
                } else {
                    // Saves the round where the run ended into the top three before stage is reset
                    // to 1.
                    saveRecord();
                    _frameGame = 0;
                    _status = GAME_TITLE;
                    updateCommands(_status);
                    _stage = 1;
                    _scorePlayer1 = 0;
                    _scorePlayer2 = 0;
                    _setScorePlayer1 = 0;
                    _setScorePlayer2 = 0;
                    _frameGame = 0;
                    this._frameBall = 0;
                    this._framePlayer1 = 0;
                    this._framePlayer2 = 0;
                }
                break;
            case TEXT_CHAMPION:
                if (_frameGame < 10) {
                    if (_frameGame == 1) {
                        playSound(SND_WIN);
                    }
                    _strData = STR_CHAMPION;
                    _frameGame++;
                } else {
                    // The champion's run is saved as stage 6 before returning to the title.
                    saveRecord();
                    _frameGame = 0;
                    _stage = 1;
                    _statusText = 0;
                    _status = GAME_TITLE;
                    updateCommands(_status);
                }
                break;
            default:
                break;
        }
        // Nothing is drawn on the tick that ends a message, since _frameGame is 10 or has just
        // been reset with no text set.
        if (_frameGame < 10 && _strData != "0") {
            g.setColor(255, 255, 255);
            g.setFont(fntSmall);
            g.drawString(_strData, LCD_WIDTH / 2, LCD_HEIGHT / 2 - 10,
                         Graphics.TOP | Graphics.HCENTER);
        }
    }
    // ＜描画テキスト終わり＞

    // ＜描画ステージ＞
    private void drawBridge(Graphics g) {
        // Round labels come from _stage: 1 to 3 numbered, 4 to 6 named.
        drawTitleBox(g);
        g.setColor(240, 240, 240);
        g.setFont(fntBold);
        if (_stage < 4) {
            g.drawString(STR_ROUND_UPPER + _stage, LCD_WIDTH / 2, 0,
                         Graphics.TOP | Graphics.HCENTER);
        } else {
            switch (_stage) {
                case 4:
                    g.drawString(STR_QUATER_FINAL, LCD_WIDTH / 2, 0,
                                 Graphics.TOP | Graphics.HCENTER);
                    break;
                case 5:
                    g.drawString(STR_SEMI_FINAL, LCD_WIDTH / 2, 0,
                                 Graphics.TOP | Graphics.HCENTER);
                    break;
                case 6:
                    g.drawString(STR_FINAL, LCD_WIDTH / 2, 0,
                                 Graphics.TOP | Graphics.HCENTER);
                    break;
                default:
                    break;
            }
        }

        g.setFont(fntSmall);
        // Reads row _stage - 1 of _stageAbility and shows each value plus 1, so stage 2's row {2,
        // 3, 4, 3} shows Service 3, Volley 4, Stroke 5, Speed 4.
        g.drawString(STR_SERVICE + (_stageAbility[_stage - 1][0] + 1), 1, 23, Graphics.TOP | Graphics.LEFT);
        g.drawString(STR_VOLLEY + (_stageAbility[_stage - 1][1] + 1), 1, 36, Graphics.TOP | Graphics.LEFT);
        g.drawString(STR_STROKE + (_stageAbility[_stage - 1][2] + 1), 1, 49, Graphics.TOP | Graphics.LEFT);
        g.drawString(STR_SPEED + (_stageAbility[_stage - 1][3] + 1), 1, 62, Graphics.TOP | Graphics.LEFT);
    }
    // ＜描画ステージ終わり＞

    // ＜描画タイトル＞
    private void drawTitle(Graphics g) {
        drawTitleBox(g);
        g.drawImage(_images[IMG_TITLE], 2, 2, Graphics.TOP | Graphics.LEFT);
        g.drawImage(_images[IMG_COPYRIGHT], LCD_WIDTH / 2, VIEW_HEIGHT - 30, Graphics.TOP | Graphics.HCENTER);
    }
    // ＜描画タイトル終わり＞

    // ＜描画メニュー＞
    private void drawMenu(Graphics g) {
        drawTitleBox(g);
        g.setColor(240, 240, 240);
        g.setFont(fntBold);

        // _menu 1 means the menu was opened from a paused match, so the first entry reads Retry.
        if(_menu == 0) {
            g.drawString(STR_PLAY, LCD_WIDTH / 2, 1, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString(STR_RETRY, LCD_WIDTH / 2, 1, Graphics.TOP | Graphics.HCENTER);
        }
        g.drawString(STR_INSTRUCTIONS, LCD_WIDTH / 2, 16, Graphics.TOP | Graphics.HCENTER);
        g.drawString(STR_RECORD, LCD_WIDTH / 2, 31, Graphics.TOP | Graphics.HCENTER);
        g.drawString(STR_SETTING, LCD_WIDTH / 2, 46, Graphics.TOP | Graphics.HCENTER);
        g.drawString(STR_ABOUT, LCD_WIDTH / 2, 61, Graphics.TOP | Graphics.HCENTER);
        g.drawString(STR_QUIT, LCD_WIDTH / 2, 76, Graphics.TOP | Graphics.HCENTER);

        // _frameGame doubles as the selected menu row; items are 15 pixels apart, so row 2 puts
        // both cursors at y 33, either side of the text.
        g.drawImage(_images[IMG_CURSOR], LCD_WIDTH / 2 - 60, _frameGame * 15 + 3, Graphics.TOP | Graphics.LEFT);
        g.drawImage(_images[IMG_CURSOR], LCD_WIDTH / 2 + 50, _frameGame * 15 + 3, Graphics.TOP | Graphics.LEFT);
    }
    // ＜描画メニュー終わり＞

    // ＜描画説明＞
    private void drawInstruction(Graphics g) {
        drawTitleBox(g);
        g.setColor(240, 240, 240);
        g.setFont(fntNormal);
        g.drawString(STR_INSTRUCTIONS, 3, 0, Graphics.TOP | Graphics.LEFT);

        g.setFont(fntSmall);
        g.drawString(STR_KEYS_123, 6, 17, Graphics.TOP | Graphics.LEFT);
        g.drawString(STR_STROKE_DIRECTION, 6, 29, Graphics.TOP | Graphics.LEFT);
        g.drawString(STR_KEYS_456, 6, 41, Graphics.TOP | Graphics.LEFT);
        g.drawString(STR_MOVING_NET, 6, 53, Graphics.TOP | Graphics.LEFT);
        g.drawString(STR_KEYS_789, 6, 65, Graphics.TOP | Graphics.LEFT);
        g.drawString(STR_MOVING_BASELINE, 6, 77, Graphics.TOP | Graphics.LEFT);
    }
    // ＜描画説明終わり＞

    // ＜描画記録＞
    private void drawScore(Graphics g) {
        drawTitleBox(g);
        g.setColor(240, 240, 240);
        g.setFont(fntNormal);
        g.drawString(STR_RECORD, 3, 0, Graphics.TOP | Graphics.LEFT);

        // Picks singular or plural, e.g. "1 : 1 Round" but "2 : 3 Rounds".
        if (_score1 > 1) {
            g.drawString("1 : " + _score1 + " " + STR_ROUNDS, 6, 27, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("1 : " + _score1 + " " + STR_ROUND, 6, 27, Graphics.TOP | Graphics.LEFT);
        }
        if (_score2 > 1) {
            g.drawString("2 : " + _score2 + " " + STR_ROUNDS, 6, 44, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("2 : " + _score2 + " " + STR_ROUND, 6, 44, Graphics.TOP | Graphics.LEFT);
        }
        if (_score3 > 1) {
            g.drawString("3 : " + _score3 + " " + STR_ROUNDS, 6, 61, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("3 : " + _score3 + " " + STR_ROUND, 6, 61, Graphics.TOP | Graphics.LEFT);
        }
    }
    // ＜描画記録終わり＞

    // ＜描画設定＞
    private void drawSettings(Graphics g) {
        drawTitleBox(g);
        g.setColor(240, 240, 240);
        g.setFont(fntNormal);

        // _isMute 0 means sound on.
        if (_isMute == 0) {
            g.drawString(STR_SOUND + STR_ON, LCD_WIDTH / 2, LCD_WIDTH / 2 - 25, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString(STR_SOUND + STR_OFF, LCD_WIDTH / 2, LCD_WIDTH / 2 - 25, Graphics.TOP | Graphics.HCENTER);
        }
    }
    // ＜描画設定終わり＞

    // ＜描画詳細＞
    private void drawAbout(Graphics g) {
        drawTitleBox(g);
        // The image is centred on a point 20 pixels above the screen centre.
        g.drawImage(_images[IMG_ABOUT], LCD_WIDTH / 2, LCD_HEIGHT / 2 - 20, Graphics.VCENTER | Graphics.HCENTER);
    }
    // ＜描画詳細終わり＞

    /**************************************************
     * キーの処理
     **************************************************/

    // キーを押してる時の処理
    protected void keyPressed(int keyCode) {
        // Each screen reads only the keys it uses; any other key is ignored.
        switch (_status) {
        case GAME_TITLE:
            switch(keyCode) {
                // Starts a match straight from the title: player 1 serves from the right after the
                // stage screen.
                case KEY_SOFT2: // プレー
                    initStage();
                    _status = GAME_STAGE;
                    updateCommands(_status);
                    setTheService1P();
                    _frameGame = 0;
                    break;
                case KEY_SOFT1: // オプション
                    _status = GAME_MENU;
                    updateCommands(_status);
                    _frameGame = 0;
                    _menu = 0;
                    break;
            }
            break;

        case GAME_MENU:
            switch(keyCode) {
                case KEY_SOFT2: // 戻る
                    // Back returns to the paused match when there is one, otherwise to the title.
                    if(_menu == 1) {
                        _status = _pausestate;
                    } else {
                        _status = GAME_TITLE;
                    }
                    updateCommands(_status);
                    break;
                case '5':
                case KEY_SOFT1: // 選択
                    // The selected row comes from _frameGame: 0 new match (Retry restarts the
                    // current stage), 1 instructions, 2 records, 3 settings, 4 about, 5 quit or
                    // leave the paused match.
                    switch(_frameGame) {
                        case 0:
                            initStage();
                            _status = GAME_STAGE;
                            updateCommands(_status);
                            setTheService1P();
                            _frameGame = 0;
                            break;
                        case 1:
                            _status = GAME_INSTRUCTION;
                            updateCommands(_status);
                            break;
                        case 2:
                            _status = GAME_SCORE;
                            updateCommands(_status);
                            break;
                        case 3:
                            _status = GAME_SETTINGS;
                            updateCommands(_status);
                            break;
                        case 4:
                            _status = GAME_ABOUT;
                            updateCommands(_status);
                            break;
                        case 5:
                            // From a paused match, Quit only returns to the title; from the title
                            // menu it closes the application.
                            if(_menu == 1) {
                                _status = GAME_TITLE;
                                updateCommands(_status);
                                _menu = 0;
                            } else {
                                _app.destroyApp(false);
                                _app.notifyDestroyed();
                            }
                            break;
                    }
                    break;
                case KEY_UP: // 上
                case '2':
                    // Adding 5 and taking % 6 moves up one row, wrapping from 0 to 5.
                    _frameGame = (_frameGame + 5) % 6;
                    break;
                case KEY_DOWN: // 下
                case '8':
                    // Adding 7 and taking % 6 moves down one row, wrapping from 5 to 0.
                    _frameGame = (_frameGame + 7) % 6;
                    break;
            }
            break;

        case GAME_INSTRUCTION:
        case GAME_SCORE:
        case GAME_ABOUT:
            if(keyCode == KEY_SOFT2) { // 戻る
                _status = GAME_MENU;
                updateCommands(_status);
            }
            break;

        case GAME_SETTINGS:
            switch(keyCode) {
                case KEY_SOFT2: // 戻る
                    _status = GAME_MENU;
                    updateCommands(_status);
                    break;
                case KEY_SOFT1: // 変更
                    // Toggles 0 and 1; muting also stops the sound that is playing.
                    _isMute = (_isMute + 1) % 2;
                    if (_isMute == 1) {
                        stopSound();
                    }
                    // Saving from the settings screen keeps the best rounds and writes only the
                    // new mute flag.
                    saveRecord();
                    break;
            }
            break;

        // Any key leaves the stage screen and sets up player 1's serve.
        case GAME_STAGE:
            _status = GAME_SERVE;
            updateCommands(_status);
            setTheService1P();
            _frameGame = 0;
            break;

        case GAME_SERVE:
            // The key is kept so controlService can read which side key is held.
            this._statusKey = keyCode;
            if (_service < 2) {
                switch(keyCode) {
                    case '1':
                    case '2':
                    case '3':
                        // The first press of 1, 2 or 3 starts the meter; a second press fixes the
                        // power at the current meter value (1 to 14), sets direction 0, 1 or 2 and
                        // starts the toss.
                        if (this._statusBall != BALL_TOSS) {
                            if (this._frameBall == 0) {
                                this._statusBall = BALL_TOSS_ASC;
                                this._frameBall = 1;
                            } else {
                                this._statusBall = BALL_TOSS;
                                _powerBall = this._frameBall;
                                this._frameBall = 0;
                                this._directionPlayer1 = keyCode - '1';
                            }
                        }
                        break;
                    case '4':
                    case '6':
                    case '7':
                    case '9':
                        // Side keys only set the held flag; controlService slides the server while
                        // it stays set.
                        this._framePlayer1 = 0;
                        _keyPressed = true;
                        break;
                    default:
                        break;
                }
            } else {
                // While the computer serves, keys 4 to 9 move player 1 toward positions 150 tenths
                // deeper than normal.
                if (keyCode >= '4' && keyCode <= '9') {
                    ComServicingY = 150;
                    movePlayer1(keyCode);
                }
            }
            // The right soft key pauses from the serve: the state is saved and the menu opens in
            // paused mode.
            if(keyCode == KEY_SOFT2) {
                _pausestate = this._status;
                _status = GAME_MENU;
                updateCommands(_status);
                _frameGame = 0;
                _menu = 1;
            }
            break;

        case GAME_PLAY:
            // While a stroke is in progress, moves and new strokes are ignored; only the pause key
            // still works.
            if (this._objKeyEnable) {
                this._statusKey = keyCode;
                if (keyCode >= '4' && keyCode <= '9') {
                    // The receiving offset is 150 until player 1 has served or hit (ComServereturn
                    // 1), then 0.
                    ComServicingY = 150 * (1 - ComServereturn);
                    movePlayer1(keyCode);
                } else if (keyCode >= '1' && keyCode <= '3') {
                    this._directionPlayer1 = keyCode - '1';
                    checkStroke();
                }
            }
            if(keyCode == KEY_SOFT2) {
                _pausestate = this._status;
                _status = GAME_MENU;
                updateCommands(_status);
                _frameGame = 0;
                _menu = 1;
            }
            break;

        case GAME_COM2US:
            _frameGame = 10;
            break;

        case GAME_POWERED_BY:
            _status = GAME_LOAD;
            updateCommands(_status);
            repaint();
            break;

        default:
            break;
        }
    } // keyPressed(int keyCode)

    /**
     * Empty, so auto-repeat does not run keyPressed again; held movement relies on the _keyPressed
     * flag instead.
     */
    protected void keyRepeated(int keyCode) {
    }

    // キーを離す時の処理
    protected void keyReleased(int keyCode) {
        // Only standing and running poses (values up to PLAYER_RIGHTRUN) fall back to standing, so
        // a stroke pose is never cut short by a release.
        if(this._statusPlayer1 <= PLAYER_RIGHTRUN) {
            this._statusPlayer1 = PLAYER_STAND;
        }
        // Releasing any key cancels the movement target, so player 1 walks only while a key is
        // held.
        this._destPlayer1X = -1;
        this._destPlayer1Y = -1;
        this._keyPressed = false;
    }
    // キーを離す時の処理終わり

    private void keyFunction() {
        // Runs each rally and computer-serve tick; moves player 1 one step toward the target set
        // by movePlayer1.
        if (this._keyPressed) {
            // Within 3 pixels (30 tenths) on both axes, player 1 snaps onto the target and stops,
            // because fixed steps would overshoot.
            if ((Math.abs(this._destPlayer1X - this._p1X) <= 3 * 10) && (Math.abs(this._destPlayer1Y - this._p1Y) <= 3 * 10)) {
                this._statusPlayer1 = PLAYER_STAND;
                this._p1X = this._destPlayer1X;
                this._p1Y = this._destPlayer1Y;
                this._delta1X = 0;
                this._delta1Y = 0;
            }

            // Facing follows the sign of the x gap only; a purely vertical move keeps the previous
            // pose.
            if (this._destPlayer1X > this._p1X) {
                this._statusPlayer1 = PLAYER_RIGHTRUN;
            } else if (this._destPlayer1X < this._p1X) {
                this._statusPlayer1 = PLAYER_LEFTRUN;
            }

            this._p1X += this._delta1X;
            this._p1Y += this._delta1Y;
        }
    }

    /**
     * Keys 4 to 9 map to entries 0 to 5 of _coorMoving: 4, 5, 6 the net row, 7, 8, 9 the baseline,
     * left to right.
     */
    private void movePlayer1(int keyCode) {
        // The target depth gets the receiving offset, e.g. key 5 while receiving a serve gives
        // (630, 800).
        this._destPlayer1X = _coorMoving[keyCode - '4'][0];
        this._destPlayer1Y = _coorMoving[keyCode - '4'][1] + ComServicingY;
        // 28 tenths per tick along the line. From (630, 1020) to key 4's (350, 650) the distance
        // is sqrtRoot(215300) = 464, giving steps of -16 and -22 after truncation toward zero.
        int moveDistance = 28;
        if (this._destPlayer1X != this._p1X || this._destPlayer1Y != this._p1Y) {
            _distance = calDistance(this._destPlayer1X, this._destPlayer1Y, this._p1X, this._p1Y);
            this._delta1X = moveDistance * (this._destPlayer1X - this._p1X) / _distance;
            this._delta1Y = moveDistance * (this._destPlayer1Y - this._p1Y) / _distance;
            this._framePlayer1 = 0;
            _keyPressed = true;
        }
    }

    // プレイヤー1がパターンを合っているか否か判定
    private void checkStroke() {
        // Looks 1 to 7 ball frames ahead for a ground point within 15 pixels sideways and 5 pixels
        // in depth of player 1; the first match decides the stroke.
        for (int i = 1; i < 8; i++) {
            if ((Math.abs(this._p1X / 10 - this._coorBall[this._frameBall + i][0]) < 15) && (Math.abs(this._p1Y / 10 - this._coorBallS[this._frameBall + i]) < 5)) {
                // A ball at or left of the player gives a back stroke, a ball to the right a
                // forehand; a match one frame ahead gives a volley pose instead.
                if (this._p1X / 10 - this._coorBall[this._frameBall + i][0] >= 0) {
                    if (i == 1) {
                        this._statusPlayer1 = PLAYER_LEFTVOL;
                    } else {
                        this._statusPlayer1 = PLAYER_BACK;
                    }
                    ComServereturn = 1;
                } else if ((this._p1X / 10 - this._coorBall[this._frameBall + i][0]) < 0) {
                    if (i == 1) {
                        this._statusPlayer1 = PLAYER_RIGHTVOL;
                    } else {
                        this._statusPlayer1 = PLAYER_FOR;
                    }
                    ComServereturn = 1;
                }
                this._framePlayer1 = 0;
                // Contact happens i frames from now, and i becomes the power: a stroke started
                // earlier hits harder, e.g. i = 7 gives speed 30 + 35 = 65 in controlAI.
                _frameStroke = i + this._frameBall;
                _powerBall = i;
                this._objKeyEnable = false;
                // Forces the loop to end after the first match.
                i = 100;
            }
        }
    } // checkStroke()
    // プレイヤー1がパターンを合っているか否か判定終わり

    // ＜距離計算＞
    private int calDistance(int x1, int y1, int x2, int y2) {
        // Integer Euclidean distance, floored by sqrtRoot; e.g. points 300 and 400 apart on the
        // two axes give 500.
        return sqrtRoot((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
    // ＜距離計算終わり＞

    // ＜座標計算＞
    public static int coordinateX(int _coorx, int _coory) {
        int newX = 0;

        _coory /= 10;
        // Integer arithmetic truncating toward zero: with _coorx 100 and _coory 1000 (100 after
        // division), 81 * 38 / 41 = 75 and -74 / 4 = -18, so the result is 93.
        newX = (_coorx - 19) * (_coory - 62) / 41 - (_coory - 174) / 4;

        return newX;
    }
    // ＜座標計算終わり＞

    // ＜二乗根計算＞
    public static int sqrtRoot(int data) {
        // Digit-by-digit integer square root starting at bit 1 << 20, giving the floor of the root
        // for inputs below 4,194,304; e.g. 215300 gives 464.
        int i = 20, result = 0, temp = 0;
        for (; i >= 0; i -= 2) {
            temp = result + (1 << i);
            result >>= 1;
            if (temp <= data) {
                data -= temp;
                result += (1 << i);
            }
        }
        return result;
    }
    // ＜二乗根計算終わり＞

    // ＜サーブ処理-1P＞
    public static void setTheService1P() {
        // _statusGame 0 treats the serve as player 1's shot, so the computer may return it.
        _statusGame = 0;
        _statusPlayer1 = PLAYER_SERVE;
        _statusPlayer2 = PLAYER_STAND;
        // Both players go to their serve depths, 1040 for player 1 and 240 for player 2.
        TennisCanvas._p1Y = 1040;
        TennisCanvas._p2Y = 240;
        // Players stand diagonally across the net: x 810 against 460 for a right-side serve, 300
        // against 820 otherwise.
        if (_service == SERVICE_P1_RIGHT) {
            TennisCanvas._p1X = 810;
            TennisCanvas._p2X = 460;
        } else {
            TennisCanvas._p1X = 300;
            TennisCanvas._p2X = 820;
        }
    }
    // ＜サーブ処理-1P終わり＞

    // ＜サーブ処理-COM＞
    public static void setTheServiceCom() {
        // _statusGame 1 treats the serve as the computer's shot, so player 1 may return it; the
        // positions match the ones used for player 1's serve.
        _statusGame = 1;
        TennisCanvas._statusPlayer1 = PLAYER_STAND;
        TennisCanvas._statusPlayer2 = PLAYER_SERVE;
        TennisCanvas._p1Y = 1040;
        TennisCanvas._p2Y = 240;
        if (_service == SERVICE_COM_RIGHT) {
            TennisCanvas._p1X = 810;
            TennisCanvas._p2X = 460;
        } else {
            TennisCanvas._p1X = 300;
            TennisCanvas._p2X = 820;
        }
    }
    // ＜サーブ処理-COM終わり＞

    // ＜プレイヤー1点数＞
    public static void setTheScorePlayer1() {
        // Points run 0 to 3 with 7 as advantage. Winning from advantage wins the game, and game
        // messages replace the TEXT_SCORE the caller set.
        if (_scorePlayer1 == 7) {
            _statusText = TEXT_GAME_1P;
            _setScorePlayer1++;
        } else if (_scorePlayer1 == 3) {
            // At 40: against 40 this gives advantage, against the opponent's advantage it returns
            // both to deuce, otherwise the game is won; e.g. 40-30 plus a point wins the game.
            if (_scorePlayer2 == 3) {
                _scorePlayer1 = 7;
                _statusText = TEXT_AD_1P;
            } else if (_scorePlayer2 == 7) {
                _scorePlayer2 = 3;
                _statusText = TEXT_DEUCE;
            } else {
                _statusText = TEXT_GAME_1P;
                _setScorePlayer1++;
            }
        } else {
            // Below 40 the point counts up; reaching 40-40 this way shows DEUCE.
            _scorePlayer1++;
            if ((_scorePlayer2 == 3) && (_scorePlayer1 == 3)) {
                _statusText = TEXT_DEUCE;
            }
        }
    }
    // ＜プレイヤー1点数終わり＞

    // ＜プレイヤー2点数＞
    public static void setTheScorePlayer2() {
        // Mirror of setTheScorePlayer1 for the computer.
        if (_scorePlayer2 == 7) {
            _statusText = TEXT_GAME_COM;
            _setScorePlayer2++;
        } else if (_scorePlayer2 == 3) {
            if (_scorePlayer1 == 3) {
                _scorePlayer2 = 7;
                _statusText = TEXT_AD_COM;
            } else if (_scorePlayer1 == 7) {
                _scorePlayer1 = 3;
                _statusText = TEXT_DEUCE;
            } else {
                _statusText = TEXT_GAME_COM;
                _setScorePlayer2++;
            }
        } else {
            _scorePlayer2++;
            if ((_scorePlayer2 == 3) && (_scorePlayer1 == 3)) {
                _statusText = TEXT_DEUCE;
            }
        }
    }
    // ＜プレイヤー2点数＞

    /***********************************************
     * ＜データ設置＞
     ***********************************************/
    // プレイヤーの位置
    private static int _p1X = 940;
    /**
     * Player coordinates are in tenths of a pixel and the draw code divides them by 10, so the
     * starting 940 and 1020 mean pixel (94, 102).
     */
    private static int _p1Y = 1020;
    /**
     * The destination is -1 after a key release; keyFunction moves only while _keyPressed is set.
     */
    private static int _destPlayer1X = 0;
    private static int _destPlayer1Y = 0;
    private static int _p2X = 470;
    private static int _p2Y = 260;
    /**
     * generateBallPathPlayer1 sets both to -1 before searching for a reachable hit point.
     */
    private static int _destPlayer2X = 0;
    private static int _destPlayer2Y = 0;
    /**
     * 0 left, 1 centre, 2 right, from keys 1 to 3; it selects the drop column in
     * generateBallPathPlayer1.
     */
    private static int _directionPlayer1 = 0; // プレイヤー 1の打方向
    // 各状態処理パラメータ変数
    private static int _statusGame = 0;          // 誰のターンかを確認用フラグ
    /**
     * _statusGame above is 0 while the ball counts as player 1's shot and 1 while it counts as the
     * computer's. _statusBall holds a BALL_* meter or toss state.
     */
    private static int _statusBall = 0;          // ボールの状態を表す変数
    /**
     * 0 while a rally is live; otherwise a TEXT_* message that drawText is stepping through.
     */
    private static int _statusText = 0;          // ヒントテキスト

    // プレイヤーの状態処理
    private static int _statusKey;               // 入力されたキーを保存する変数
    /**
     * Holds a PLAYER_* pose that picks the sprite set in drawPlayer1.
     */
    private static int _statusPlayer1 = 0;       // プレイヤー1の状態を表す変数
    private static int _statusPlayer2 = 0;       // プレイヤー2の状態を表す変数

    // プレイヤーの各フレーム
    private static int _framePlayer1 = 0;        // プレイヤー1画面フレーム
    private static int _framePlayer2 = 0;        // プレイヤー2画面フレーム
    /**
     * 0 when player 1 has no stroke in progress; otherwise the ball frame of contact, set by
     * checkStroke or to 1 for a serve.
     */
    private static int _frameStroke = 0;       // プレイヤー1が打つフレーム
    // 移動画像イメージ
    private static final int PLAYER_STAND = 0;
    /**
     * The order matters: keyReleased treats every value up to PLAYER_RIGHTRUN as a movement pose.
     */
    private static final int PLAYER_LEFTRUN = 1;
    private static final int PLAYER_RIGHTRUN = 2;
    private static final int PLAYER_BACK = 3;
    private static final int PLAYER_FOR = 4;
    private static final int PLAYER_SERVE = 5;
    private static final int PLAYER_SMASH = 6;
    private static final int PLAYER_LEFTVOL = 7;
    private static final int PLAYER_RIGHTVOL = 8;
    private static final int P_STOP = -1;
    private static final int P_ATTACK = 0;
    private static final int P_DEFENSE = 1;

    /**
     * Per-tick steps in tenths, set by movePlayer1 and zeroed when player 1 reaches the target.
     */
    private static int _delta1X = 0;
    private static int _delta1Y = 0;

    /**
     * Per-tick steps for player 2, recomputed whenever controlAI or the path prediction picks a
     * new destination.
     */
    private static int _delta2X = 0;
    private static int _delta2Y = 0;

    // ＜スコアの設置＞
    private static final int TEXT_OUT = 4; // 打失敗
    /**
     * None of these values is 0, which stands for "no message" in _statusText.
     */
    private static final int TEXT_IN = 5;  // 打完了
    private static final int TEXT_SCORE = 6;
    private static final int TEXT_FAULT = 7;
    private static final int TEXT_DOUBLEFAULT = 8;
    private static final int TEXT_GAME_1P = 9; // 第一セットPlayerWin
    private static final int TEXT_GAME_COM = 10; // 第一セットComWin
    private static final int TEXT_BREAKPOINT = 11; // BP
    private static final int TEXT_MATCHPOINT = 12; // MP
    private static final int TEXT_GAMESTART = 13; // 画面処理開始
    private static final int TEXT_SERVICE_CHANGE = 14; // Service変更
    private static final int TEXT_NET = 15;  // NET
    private static final int TEXT_AD_1P = 16; // Add-1Win
    private static final int TEXT_AD_COM = 17; // Add-ComWin
    private static final int TEXT_DEUCE = 18; // Deuce
    private static final int TEXT_YOU_WIN = 19; // Play-Win
    private static final int TEXT_YOU_LOSE = 20; // Play-Lose
    private static final int TEXT_CHAMPION = 21; // Play-Champion

    // ＜ボール設置＞
    private static final int BALL_DEAD = 0;
    /**
     * Meter states: ASC rising, DES falling, DEAD idle at 0, TOSS once the power is fixed and the
     * toss is running.
     */
    private static final int BALL_TOSS_ASC = 1;
    private static final int BALL_TOSS_DES = 2;
    private static final int BALL_TOSS = 3;

    /**
     * Movement targets for keys 4 to 9 in tenths; controlService also uses the x values of the
     * baseline entries as the serve sliding limits.
     */
    private int[][] _coorMoving = {
        // 対人ライン
        {350, 650},
        {630, 650},
        {950, 650},
        // ベースライン
        {240, 1020},
        {630, 1020},
        {1040, 1020}
    };

    // ＜ボール各種パラメータ＞
    private static int[][] _coorBall = new int[100][2]; // ボール座標
    /**
     * Both arrays hold one entry per ball frame, so a flight of 2 * _totalFrameBall frames must
     * stay within 100.
     */
    private static int[] _coorBallS = new int[100]; // ボールの地面上のY座標（ネット内は-1）
    private static int _frameBall = 0;           // ボールの画面フレーム
    /**
     * Frames until the first bounce; the whole flight lasts twice this.
     */
    private static int _totalFrameBall = 0;          // バウンドまでのフレーム数
    /**
     * Distance used by movePlayer1 to scale the step.
     */
    private static int _distance = 0;

    /**
     * Point scores 0 to 3, or 7 for advantage.
     */
    public static int _scorePlayer1 = 0;         // 1の点数
    public static int _scorePlayer2 = 0;         // 2の点数
    /**
     * Games won in the match; the match needs _scoreWinningScore of them with a two-game lead.
     */
    public static int _setScorePlayer1 = 0;      // 1のセット数
    public static int _setScorePlayer2 = 0;      // 2のセット数
    /**
     * Six games, also the number of game marks drawn per score row.
     */
    private static int _scoreWinningScore = 6;     // 勝つのセット数
    /**
     * A SERVICE_* value: below 2 player 1 serves, and even or odd picks the right or left court.
     */
    public static int _service = 0;              // サーブ状態
    /**
     * Depth offset added to movePlayer1 targets: 150 while receiving, otherwise 0.
     */
    public static int ComServicingY = 0;         // サーブ位置判定変数
    /**
     * 0 after the computer serves, 1 once player 1 serves or starts a stroke.
     */
    public static int ComServereturn = 0;        // ボール処理変数
    public static final int SERVICE_P1_RIGHT = 0;
    public static final int SERVICE_P1_LEFT = 1;
    public static final int SERVICE_COM_RIGHT = 2;
    public static final int SERVICE_COM_LEFT = 3;

    // ＜パラメータ＞
    private static int _stage = 0;               // ステージ別
    /**
     * Six rows, read by drawBridge as row _stage - 1 for stages 1 to 6 and shown with 1 added.
     */
    private static final int[][] _stageAbility = {
        // Difficulty      サービス    ボレ    ストローク    スピード
        // Stage-0
        {0, 0, 0, 0},
        // Stage-1
        {2, 3, 4, 3},
        // Stage-2
        {5, 3, 3, 7},
        // Stage-3
        {5, 6, 7, 5},
        // Stage-4
        {8, 5, 3, 7},
        // Stage-5
        {9, 6, 7, 8}
    };

    // ＜PLAYER状態パラメータ＞
    private static int _powerBall = 0;               // 打球の強さ

    // ＜画面制御と開発パラメータ＞
    private static int _player2_speed = 20; // プレイヤー2移動スピード
    /**
     * Ball frame one before player 2's planned contact; 0 means no return is planned.
     */
    private static int _frameHit2 = 0;           // プレイヤー2が打つフレーム
    /**
     * Picks the reachable depth and the recovery spot; generateBallPathPlayer1 sets it to 2 before
     * each prediction.
     */
    private static int _player2Style = 2; // プレイヤー2スタイル

    // キー
    private static boolean _keyPressed = false;

    /***********************************************
     * ＜データ記録＞
     ***********************************************/
    private static RecordStore _rsGameInfo;       // ゲーム統計
    /**
     * The three best rounds reached, highest first, as kept by saveRecord.
     */
    private static int _score1 = 0;
    private static int _score2 = 0;
    private static int _score3 = 0;
    /**
     * Stored as the fourth byte of the record.
     */
    private static int _isMute = 0;              // サウンド、0:オン 1:オフ
    /**
     * 0 when the menu was opened from the title, 1 when it was opened by pausing a match.
     */
    private static int _menu = 0;                // メニュー切り替え

    /**
     * A sound stays null if loadSound failed before reaching it; playSound swallows the resulting
     * exception.
     */
    private static Sound SND_BOUND;
    private static Sound SND_GAMEOVER;
    private static Sound SND_SCORE;
    private static Sound SND_SETENDING;
    private static Sound SND_STROKEWEAK;
    private static Sound SND_TITLE;
    private static Sound SND_WIN;

    /**
     * Loads a resource through the String class; a single read call fills at most 60 bytes of the
     * buffer, and any failure returns null.
     */
    private static byte[] readFile(String strFileName) {
        // Bytes past what was read stay 0, so the returned array is always 60 long.
        byte[] data = new byte[60];
        try {
            InputStream is = strFileName.getClass()
                                      .getResourceAsStream(strFileName);
            // Reads once without looping, so a file longer than the buffer is cut at 60 bytes.
            is.read(data);
            is.close();
            return data;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds each Sound from file bytes with type argument 1; an exception stops the sequence,
     * leaving that sound and every later one null.
     */
    static void loadSound() {
        try {
            // Each file is read from the /sound/ resource folder.
            SND_BOUND = new Sound(readFile("/sound/sndBound.ott"), 1);
            SND_GAMEOVER = new Sound(readFile("/sound/sndGameover.ott"), 1);
            SND_SCORE = new Sound(readFile("/sound/sndScore.ott"), 1);
            SND_SETENDING = new Sound(readFile("/sound/sndSetEnding.ott"), 1);
            SND_STROKEWEAK = new Sound(readFile("/sound/sndStrokeWeak.ott"), 1);
            SND_TITLE = new Sound(readFile("/sound/sndTitle.ott"), 1);
            SND_WIN = new Sound(readFile("/sound/sndWin.ott"), 1);
        } catch (Exception e) {
        }
    }

    /**
     * The last sound started, kept so stopSound can stop it when sound is muted.
     */
    private Sound currentSound;

    /**
     * Plays only while sound is on; any exception, such as a sound that failed to load, is
     * ignored.
     */
    private void playSound(Sound snd) {
        if (_isMute == 0) {
            try {
                currentSound = snd;
                // play(1) plays the sound once.
                currentSound.play(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops and forgets the last sound; with nothing playing it does nothing.
     */
    private void stopSound() {
        if (currentSound != null) {
            try {
                currentSound.stop();
                currentSound = null;
            } catch (Exception e) {
            }
        }
    }

} // TennisCanvas
