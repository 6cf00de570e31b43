import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSequence {

    public static final byte SEQUENCE_LANDING = 0;
    public static final byte SEQUENCE_HIT = 1;

    public static byte currentFrame;
    public static boolean finished;
    
    public static byte direction;
    public static int baseX;
    public static int baseY;
   

    private static byte imageOffsetX;
    private static byte imageOffsetY;
    private static byte clipWidth;
    private static byte clipHeight;
    private static byte pivotX;
    private static byte pivotY;

    private static byte frameCount;
    private static byte frameCursor;
    private static byte[] frames;

    public static Image sheet;

  
    /**
     * One row per frame: [0],[1] top-left of the frame in the sheet, [2],[3] its width and height,
     * [4],[5] the pivot inside it that is placed at baseX, baseY. Values must fit in a byte.
     */
    public static final byte[][] frameData = {
        {  3, 29, 61, 22, 30, 0, 0 },
        {  1, 11, 65, 18, 32, 11, 0 },
        {  0, 0, 67, 11, 33, 10, 0 },
        {  0, 52, 21, 19, 13, 9, 0 },
        { 21, 52, 38, 36, 20, 18, 0 },
        { 59, 52, 43, 40, 23, 21, 0 },
        { 72, 0, 16, 8, 8, 4, 0 },
    };

   
    /**
     * Frame lists indexed by SEQUENCE_LANDING and SEQUENCE_HIT; each entry is a row index of
     * frameData.
     */
    private static final byte[][] sequences = {
        { 0, 1, 2 },
        { 3, 4, 5 }
    };

    /**
     * Загрузка спрайтлиста.
     */
    public static void loadImage() {

        try {
            sheet = Image.createImage("/ani0.png");
        }
        catch (Exception ex) {
           
        }
    }

    /**
     * Установить флаг окончания анимации.
     */
    public static void finish() {
        finished = true;
    }

    /**
     * Установка эффекта.
     * @param sequenceID идентификатор последовательности кадров анимации.
     * @param dir направление отображения анимации.
     * @param x стартовая координата эффекта по OX.
     * @param y стартовая координата эффекта по OY.
     */
    public static void start(byte sequenceID, byte dir, int x, int y) {
        // Any other id returns early and leaves the previous sequence and finished flag unchanged.
        if (sequenceID < 0 || sequenceID > 1) {
            return;
        }

        direction = dir;
        baseX = x;
        baseY = y;
        frames = sequences[sequenceID];
        frameCount = (byte) sequences[sequenceID].length;
        frameCursor = 0;
        finished = false;
    }

    /**
      * Отрисовать очередной кадр анимации и перейти к следующему.
      */

    public static void paint(Graphics g) {
        if (!finished) {
            // start must have been called before the first paint. One frame is drawn per call.
            currentFrame = frames[frameCursor];
            drawFrame(g);
            frameCursor++;
            if (frameCursor >= frameCount) {
                finished = true;
            }
        }
    }

    /**
     * Отрисовать текущий кадр на экране.
     */
    private static void drawFrame(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        if (currentFrame >= 0) {
            loadFrameParams(currentFrame);
            // clipRect only narrows the clip, so the saved clip is restored before it and again
            // after drawing, keeping this frame's rectangle out of later drawing.
            g.setClip(clipX, clipY, clipW, clipH);
            g.clipRect(baseX - pivotX, baseY - pivotY, clipWidth, clipHeight);
            // The whole sheet is shifted so only the frame's area shows. Frame 0 at base (100,
            // 50): clip at (70, 50), 61 by 22, sheet drawn at (67, 21), so sheet pixel (3, 29)
            // lands at (70, 50).
            g.drawImage(sheet, baseX - pivotX - imageOffsetX,
                    baseY - pivotY - imageOffsetY, 0);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }



    /**
     * Загрузить параметры текущего кадра.
     * @param frameID индекс кадра в frameData.
     */
    private static void loadFrameParams(int frameID) {
        imageOffsetX = frameData[frameID][0];
        imageOffsetY = frameData[frameID][1];
        clipWidth = frameData[frameID][2];
        clipHeight = frameData[frameID][3];
        pivotX = frameData[frameID][4];
        pivotY = frameData[frameID][5];
    }
}
