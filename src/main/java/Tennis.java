/*
 * Shows the game: each start or resume makes the MIDlet display one TennisCanvas, built on the
 * first call and kept for every later one.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * ＜Tennisクラス＞
 * MIDletメイン処理クラス
 */
public class Tennis extends MIDlet {

    private TennisCanvas _canvas;         // ゲーム画面

    protected void startApp() {
        // 再開時は同じ画面を使う
        if (_canvas == null) {
            _canvas = new TennisCanvas(this);
        }
        Display.getDisplay(this).setCurrent(_canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
