/*
 * Models one enemy in an MIDP game: where it stands, its health and facing, a frame-by-frame
 * action animation, and for type 3 a set of moving shots. The static tables map each sprite number
 * to a cell in a shared sprite sheet and to a weapon cell in a weapon sheet. loadImages must fill
 * the image slots for a type before any enemy of that type is drawn. After that, init places the
 * enemy and setAction picks an action, which setFrames turns into this enemy's own frame and step
 * arrays. updateAndDraw runs once per tick: it advances one frame, and drawFrame moves the enemy,
 * calls setSpriteFrame for the cell geometry (mirrored when facing right) and draws through clip
 * rectangles.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Enemy {

    /**
     * Action values 0 to 6 double as row numbers in frameTable, so setFrames(action) reads the
     * matching animation. ACTION_NONE has no row and only clears the animation.
     */
    public static final byte ACTION_WALK = 0;
    public static final byte ACTION_ATTACK = 1;
    public static final byte ACTION_KNOCKDOWN = 2;
    public static final byte ACTION_NONE = -1;

    public static final byte STATE_STAND = 0;
    public static final byte STATE_RUN = 1;
    public static final byte STATE_ATTACK = 2;
    public static final byte ACTION_TURN = 3;
    /**
     * 敵状態-上移動
     */
    public static final byte ACTION_UP = 4;
    /**
     * 敵状態-下移動
     */
    public static final byte ACTION_DOWN = 5;
    public static final byte ACTION_BACK_OFF = 6;

    /**
     * Facing is also an image slot offset: left uses the even slot, right the next odd one, and
     * setAction flips it with XOR 1.
     */
    public static final byte FACING_LEFT = 0;
    public static final byte FACING_RIGHT = 1;
    /**
     * Ranges over 0 to 5 as an index into maxHealthByType. It also chooses the spriteTable row
     * offset and the image slots, type*2 and type*2+1.
     */
    public byte enemyType;//敵の種類
    /**
     * The lane the enemy rests on; posY is snapped back to it when an animation starts or ends.
     */
    public int baseY;//基準Y座標
    public int posX;//X座標
    public int posY;//Y座標
    /**
     * When 1, drawFrame draws the body and weapon only while an animation is running, so an idle
     * enemy is not drawn.
     */
    public byte mode;//模式
    public byte currentAction;//現在の動作
    public byte health;//体力
    public byte maxHealth;//体力最大値
    public byte facing;//方向（0：左、1：右）
    public byte spriteIndex;//スプライトインデックス（スプライトのtype）
    public byte hitKind;
    /**
     * True while no animation is pending; updateAndDraw only advances frames while this is false.
     */
    public boolean frameDone;//移動処理終了フラグ
    public short drawOffsetX;//描写コーナーX
    public short drawOffsetY;//描写コーナーY
    public short bodyWidth;//体幅
    public short bodyHeight;//体高
    public short hitOffsetX;//判定コーナーオフセットX
    public short hitOffsetY;//判定コーナーオフセットY
    public short imageIndex;//画像インデックス（イメージ名称決め）
    public short weaponOffsetX;//武器のオフセットX
    public short weaponOffsetY;//武器のオフセットY
    public short weaponIndex;//武器の画像インデックス（画像情報table）
    public short weaponDrawX;//武器描写コーナーX
    public short weaponDrawY;//武器描写コーナーY
    public short weaponImageIndex;//武器画像インデックス（イメージ名称決め）
    /**
     * Filled by setSpriteFrame for types other than 3 only; together with weaponEndX/weaponEndY it
     * is the weapon's attack rectangle in screen coordinates.
     */
    public int weaponAbsX;//武器の絶対座標開始X
    public int weaponAbsY;//武器の絶対座標開始Y
    public short weaponWidth;//武器の幅
    public short weaponHeight;//武器の高さ
    public short weaponHitOffsetX;//武器の判定コーナーX
    public short weaponHitOffsetY;//武器の判定コーナーY
    public int weaponEndX;//武器の絶対座標終了X
    public int weaponEndY;//武器の絶対座標終了Y
    /**
     * frameCount 0 means idle. stepX and stepY hold per-frame movement that drawFrame adds before
     * the frame index advances.
     */
    private byte frameCount;//フレーム数
    private byte frameIndex;//フレームインデックス
    private byte[] frameTypes;//各フレームのスプライトインデックス
    private byte[] stepX;//X座標の移動量
    private byte[] stepY;//Y座標の移動量
    public static Image[] enemyImages;//敵イメージ
    public static Image[] weaponImages;//武器イメージ
    // 敵types-HP最大値
    private static final byte[] maxHealthByType = {6, 9, 12, 8, 20, 30};
    private Random random = new Random();
    /**
     * スプライト情報table
     */
    public static short[][] spriteTable = {
            // draw offset, body size, hit offset, weapon offset, weapon index
            {0, 0, 37, 54, 17, 24, 31, 26, 0},
            {37, 0, 37, 54, 17, 24, 31, 26, 0},
            {74, 0, 37, 54, 17, 24, 31, 26, 0},
            {0, 54, 37, 54, 17, 24, 31, 26, 0},
            {37, 54, 37, 54, 17, 24, 31, 26, 0},
            {74, 54, 37, 54, 17, 24, 33, 26, 0},
            {0, 108, 36, 54, 20, 24, 9, 24, 1},
            {36, 108, 69, 29, 39, 9, 35, 24, 1},
            {0, 0, 42, 58, 19, 28, 30, 30, 4},
            {42, 0, 42, 58, 19, 28, 30, 30, 4},
            {84, 0, 42, 58, 19, 28, 30, 30, 4},
            {126, 0, 42, 58, 19, 28, 30, 30, 4},
            {168, 0, 42, 58, 19, 28, 30, 30, 4},
            {0, 58, 42, 58, 19, 28, 30, 30, 4},
            {42, 58, 44, 58, 25, 28, 20, 20, 2},
            {86, 58, 43, 58, 24, 28, 22, 25, 3},
            {129, 58, 84, 34, 44, 11, 37, 25, 5},
            {0, 0, 33, 53, 17, 23, 0, 23, 8},
            {33, 0, 34, 53, 17, 23, 0, 23, 8},
            {67, 0, 35, 53, 17, 23, 0, 23, 8},
            {102, 0, 32, 53, 17, 23, 0, 23, 8},
            {134, 0, 33, 53, 17, 23, 0, 23, 8},
            {0, 53, 34, 53, 18, 23, 0, 23, 8},
            {34, 53, 37, 53, 21, 23, 0, 10, 6},
            {71, 53, 38, 53, 21, 23, 0, 10, 7},
            {109, 53, 66, 23, 36, 8, 30, 18, 8},
            {0, 0, 47, 62, 21, 32, 39, 37, 10},
            {47, 0, 47, 62, 21, 32, 39, 37, 10},
            {94, 0, 47, 62, 21, 32, 39, 37, 10},
            {0, 62, 47, 62, 21, 32, 39, 37, 10},
            {47, 62, 47, 62, 21, 32, 39, 37, 10},
            {94, 62, 47, 62, 21, 32, 39, 37, 10},
            {0, 124, 51, 61, 26, 32, 16, 29, 11},
            {51, 124, 73, 34, 38, 10, 34, 29, 11},
            {0, 0, 42, 62, 19, 32, 28, 34, 15},
            {42, 0, 42, 62, 19, 32, 28, 34, 15},
            {84, 0, 42, 62, 19, 32, 28, 34, 15},
            {126, 0, 42, 62, 19, 32, 28, 34, 15},
            {168, 0, 42, 62, 19, 32, 28, 34, 15},
            {0, 62, 42, 62, 19, 32, 28, 34, 15},
            {42, 62, 47, 62, 24, 32, 22, 28, 13},
            {89, 62, 48, 62, 26, 32, 19, 23, 14},
            {137, 62, 91, 34, 44, 11, 37, 25, 12}
    };

    /**
     * 武器情報table
     */
    public static byte[][] weaponTable = {
            // draw offset, body size, hit offset, attack size
            {0, 0, 69, 13, 56, 5, 18, 7},
            {0, 13, 59, 35, 42, 26, 12, 12},
            {0, 0, 68, 37, 53, 28, 22, 22},
            {0, 37, 71, 22, 55, 16, 24, 21},
            {0, 59, 73, 23, 58, 8, 24, 22},
            {0, 82, 73, 23, 37, 8, 24, 22},
            {0, 0, 28, 42, 12, 17},
            {28, 0, 27, 42, 8, 17},
            {55, 0, 17, 42, 1, 22},
            {0, 42, 26, 7, 0, 16},
            {0, 0, 78, 26, 66, 14, 16, 26},
            {0, 26, 72, 40, 46, 29, 15, 25},
            {0, 0, 78, 27, 34, 13, 15, 26},
            {0, 27, 78, 25, 51, 12, 16, 24},
            {0, 52, 72, 40, 43, 27, 14, 24},
            {0, 92, 78, 26, 49, 13, 15, 24}
    };

    /**
     * 敵の動作情報
     * 1.frameTypes
     * 2.stepX[]
     * 3.stepY[]
     */
    private static final byte[][][] frameTable = {
            {{0, 1, 2, 3, 4, 5},
                    {-5, -5, -5, -5, -5, -5},
                    {0, 0, 0, 0, 0, 0}},
            {{6, 6, 5},
                    {0, 0, 0},
                    {0, 0, 0}},
            {{7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7},
                    {-7, -15, -15, -15, -15, -7, 0, 0, 0, 0, 0},
                    {-15, -7, -7, 7, 7, 15, 0, 0, 0, 0, 0}},
            {{5},
                    {0},
                    {0}},
            // 上移動
            {{0, 1, 2, 3, 4, 5},
                    {0, 0, 0, 0, 0, 0},
                    {-5, -5, -5, -5, -5, -5}},
            // 下移動
            {{0, 1, 2, 3, 4, 5},
                    {0, 0, 0, 0, 0, 0},
                    {5, 5, 5, 5, 5, 5}},
            {{4, 3, 2, 1, 0, 5},
                    {5, 5, 5, 5, 5, 5},
                    {0, 0, 0, 0, 0, 0}}
    };


    //敵弾
    public byte shotCount = 5;//敵弾数
    /**
     * All five shot arrays share index i, one slot per projectile, sized from shotCount's value
     * when the object is built.
     */
    public int[] shotX=new int[shotCount];//殺傷判定のX座標
    public int[] shotY=new int[shotCount];
    public byte[] shotDir=new byte[shotCount];//左右判定
    /**
     * A false entry is a free slot; fireShot takes the lowest free one.
     */
    public boolean[] shotActive={false,false,false,false,false};//有効状態
    /**
     * Records the lane baseY at the moment the shot was fired.
     */
    public int[] shotOriginY=new int[shotCount];

    /**
     * 敵の種類を指定して
     * 敵と対応する武器の画像を読み込む
     * @param types 敵types
     */
    public static void loadImages(byte[] types) {
        // Drops the old image references and collects before allocating, so the previous level's
        // sheets can be freed before new ones load.
        enemyImages = null;
        weaponImages = null;
        System.gc();
        Thread.yield();
        // Twelve slots hold six types times two facings: the even slot is the left-facing sheet,
        // the odd slot the mirrored one.
        enemyImages = new Image[12];
        weaponImages = new Image[12];
        System.gc();
        Thread.yield();
        //loop：画像targetsを読み込む
        for (int i = 0; i < types.length; i++)
            try {
                // Types 0 to 3 load files numbered by their slot. Bosses use boss/bweapon files
                // numbered type%2*2: type 4 loads boss0 and boss1 into slots 8 and 9, type 5 loads
                // boss2 and boss3 into slots 10 and 11.
                if (types[i] < 4) {
                    enemyImages[(types[i] * 2)] =
                            Image.createImage("/enemy" + (types[i] * 2) + ".png");
                    enemyImages[(types[i] * 2 + 1)] =
                            Image.createImage("/enemy" + (types[i] * 2 + 1) + ".png");
                    weaponImages[(types[i] * 2)] =
                            Image.createImage("/eweapon" + (types[i] * 2) + ".png");
                    weaponImages[(types[i] * 2 + 1)] =
                            Image.createImage("/eweapon" + (types[i] * 2 + 1) + ".png");
                } else {
                    enemyImages[(types[i] * 2)] =
                            Image.createImage("/boss" + (types[i] % 2 * 2) + ".png");
                    enemyImages[(types[i] * 2 + 1)] =
                            Image.createImage("/boss" + (types[i] % 2 * 2 + 1) + ".png");
                    weaponImages[(types[i] * 2)] =
                            Image.createImage("/bweapon" + (types[i] % 2 * 2) + ".png");
                    weaponImages[(types[i] * 2 + 1)] =
                            Image.createImage("/bweapon" + (types[i] % 2 * 2 + 1) + ".png");
                }
            } catch (Exception e) {
                // The try wraps one type only, so a failed load leaves that type's later slots
                // null and the loop goes on with the next type.
                System.out.println("load enemy image error! " + e);
            }
    }

    /**
     * 敵のinit
     * @param type 敵type
     */
    public void init(byte type) {
        try {
            enemyType = type;//敵type
            // X falls in 80..159. baseY uses the same three lanes as the knockdown.
            posX = Math.abs(random.nextInt()) % 80 + 80;
            // Gives three lanes: 30*2-5 = 55, 30*3-5 = 85, 30*4-5 = 115.
            baseY = (30 * (Math.abs(random.nextInt()) % 3 + 2) - 5);//3種類
            posY = baseY;
            // Sprite 5 is the standing frame, also restored after every animation.
            spriteIndex = 5;
            this.mode = 0;
            this.currentAction = ACTION_NONE;
            // A type outside 0 to 5 throws here and is caught below, leaving the remaining fields
            // unset.
            health = maxHealth = maxHealthByType[enemyType];
            facing = FACING_LEFT;
            hitKind = 0;
            // With frameDone true and frameCount 0, updateAndDraw just draws the standing frame.
            frameDone = true;
            frameCount = 0;
            frameIndex = 0;
        } catch (Exception e) {
            System.out.println("Enemy init() error! " + e);
        }
    }

    /**
     * 動作設定
     * @param action 動作type
     */
    public void setAction(byte action) {
        // 画面端では移動しない
        if (posX - hitOffsetX <= 20 && action == ACTION_WALK && facing == FACING_LEFT ||
                posX - hitOffsetX + bodyWidth >= GameCanvas.screenWidth - 20 && action == ACTION_WALK &&
                        facing == FACING_RIGHT ||
                posY + 5 <= 60 && action == ACTION_UP ||
                posY + 5 >= GameCanvas.screenHeight - 30 && action == ACTION_DOWN)
            return;
        // A refused action returns before any state changes. The edge test uses the current
        // hitbox; for example, on the top lane posY is 55 and 55+5 = 60 ≤ 60, so ACTION_UP is
        // refused.
        this.currentAction = action;
        frameDone = true;
        // Clears any vertical offset left by an interrupted animation, such as a half-finished
        // knockdown arc.
        posY = baseY;
        // ACTION_NONE is -1 and cannot index frameTable, so it clears frameCount instead of
        // building frames.
        if (this.currentAction != ACTION_NONE)
            setFrames(this.currentAction);
        else
            frameCount = 0;
        frameIndex = 0;
        // baseY jumps one lane at once, while posY, already reset to the old lane, walks there
        // over six frames of 5 pixels, 6*5 = 30.
        if (this.currentAction == ACTION_UP)
            baseY -= 30;
        else if (this.currentAction == ACTION_DOWN)
            baseY += 30;
        if (frameCount > 0 && this.currentAction != ACTION_NONE)
            frameDone = false;
        // Flipping after setFrames keeps the turn row's zero steps as built; the new facing shows
        // from the next setSpriteFrame on.
        if (this.currentAction == ACTION_TURN)
            facing ^= 1;//左右変更(0l,1r)
    }

    /**
     * 更新と描写
     * @param g Graphics
     */
    public void updateAndDraw(Graphics g) {
        // One call plays one frame. The step for frameIndex is applied inside drawFrame before the
        // index advances below.
        if (frameCount > 0 && !frameDone) {
            spriteIndex = frameTypes[frameIndex];//アニメーション
            drawFrame(g);
            frameIndex++;
            // After the last frame, the enemy returns to the standing sprite on its lane.
            if (frameIndex >= frameCount) {
                frameIndex = 0;
                frameCount = 0;
                frameDone = true;
                spriteIndex = 5;
                // A knockdown that carries the enemy more than 20 pixels off screen re-enters on a random lane.
                if ((currentAction == ACTION_KNOCKDOWN) && (posX < -20 || posX > GameCanvas.screenWidth + 20)) {
                    baseY = (30 * (Math.abs(random.nextInt()) % 3 + 2) - 5);
                }
                // Up and down already end here: for example 85 - 6*5 = 55. The knockdown's stepY
                // values also add up to zero.
                posY = baseY;
            }
            // This runs after frameIndex advances, so a type 3 shot fires once per attack
            // animation, after the second frame. That frame's weapon geometry is still in the
            // fields fireShot reads.
            if (currentAction == ACTION_ATTACK && frameIndex == 2 && enemyType == 3) {
                this.fireShot();
            }
        } else
            drawFrame(g);
    }

    /**
     * 現フレームの描写
     * スプライト　武器　敵弾
     * @param g Graphics
     */
    private void drawFrame(Graphics g) {
        // Saves the caller's clip, because clipRect only narrows it; each draw restores it first
        // and the method restores it at the end.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // Movement happens here, once per drawn animation frame, so a walk moves 5 pixels per
        // tick.
        if (frameCount > 0) {
            posX += stepX[frameIndex];
            posY += stepY[frameIndex];
        }
        if (spriteIndex >= 0 &&
                (mode != 1 || !frameDone)) {
            // Geometry is recomputed on every draw because the weapon's attack box depends on the
            // posX and posY just updated.
            setSpriteFrame(spriteIndex);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            // Places the hit point at (posX, posY) and draws the whole sheet shifted so that only
            // this cell shows. For row 1 {37,0,37,54,17,24} with posX 100 and posY 85, the clip is
            // x 83..120 and y 61..115, and the sheet is drawn at x 46, showing sheet columns
            // 37..74.
            g.clipRect(posX - hitOffsetX, posY - hitOffsetY, bodyWidth, bodyHeight);
            g.drawImage(enemyImages[imageIndex],
                    posX - hitOffsetX - drawOffsetX,
                    posY - hitOffsetY - drawOffsetY,
                    0);

            // Nine-entry rows carry a weapon index. The weapon cell is drawn with its hit offset
            // at the body's weapon point, the same corner setSpriteFrame uses for weaponAbsX.
            if (spriteTable[spriteIndex].length == 9) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                g.clipRect(posX - hitOffsetX + weaponOffsetX - weaponHitOffsetX,
                        posY - hitOffsetY + weaponOffsetY - weaponHitOffsetY,
                        weaponWidth, weaponHeight);
                g.drawImage(weaponImages[weaponImageIndex],
                        posX - hitOffsetX + weaponOffsetX - weaponHitOffsetX - weaponDrawX,
                        posY - hitOffsetY + weaponOffsetY - weaponHitOffsetY - weaponDrawY, 0);
            }
        }
        //敵弾
        if(enemyType==3){
            for(int i=0;i<shotCount;i++){
                if(shotActive[i]){
                    // Each shot moves 10 pixels per draw in the direction it was fired.
                    shotX[i]+=(shotDir[i]==FACING_LEFT)?-10:10;
                    g.setClip(clipX,clipY,clipWidth,clipHeight);
                    // weaponTable row 9 is a 26×7 cell at sheet y 42: a left shot's clip starts at
                    // shotX, a right shot's clip ends there.
                    g.clipRect(shotDir[i]==FACING_LEFT?shotX[i]:shotX[i]-weaponTable[9][2],shotY[i],
                            weaponTable[9][2],weaponTable[9][3]);
                    // Sheet 7 is the mirror of sheet 6, so a right shot's cell x is the sheet
                    // width minus the left x. Drawing at shotY-42 lands the cell's top row on
                    // shotY.
                    g.drawImage(weaponImages[(shotDir[i]==FACING_LEFT)?6:7],
                            (shotDir[i]==FACING_LEFT)?shotX[i]-weaponTable[9][0]:
                                    shotX[i]-(weaponImages[6].getWidth()-weaponTable[9][0]),
                            shotY[i]-weaponTable[9][1],0);
                }
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * スプライト情報設定
     * @param index スプライトインデックス（スプライトのtype）
     */
    public void setSpriteFrame(int index) {
        // 敵type
        switch (enemyType) {
            // Row offsets per type: types 0 and 1 share rows 0 to 7, type 2 uses 8 to 16, type 3
            // 17 to 25, type 4 26 to 33 and type 5 34 to 42. For example, type 3 knockdown sprite
            // 8 reads row 25.
            case 2:
                index += 8;
                break;
            case 3:
                index += 17;
                break;
            case 4:
                index += 26;
                break;
            case 5:
                index += 34;
                break;
        }
        drawOffsetX = spriteTable[index][0];
        drawOffsetY = spriteTable[index][1];
        bodyWidth = spriteTable[index][2];
        bodyHeight = spriteTable[index][3];
        hitOffsetX = spriteTable[index][4];
        hitOffsetY = spriteTable[index][5];
        // This is the left-facing sheet; the right-facing branch below adds one.
        imageIndex = (short) (enemyType * 2);
        weaponOffsetX = spriteTable[index][6];
        weaponOffsetY = spriteTable[index][7];
        weaponIndex = spriteTable[index][8];
        weaponDrawX = weaponTable[weaponIndex][0];
        weaponDrawY = weaponTable[weaponIndex][1];
        weaponWidth = weaponTable[weaponIndex][2];
        weaponHeight = weaponTable[weaponIndex][3];
        weaponHitOffsetX = weaponTable[weaponIndex][4];
        weaponHitOffsetY = weaponTable[weaponIndex][5];
        weaponImageIndex = (short) (enemyType * 2);
        // The weapon rows of type 3 (6 to 8) have six entries and no attack size in columns 6 and
        // 7, so only other types get an attack box.
        if (enemyType != 3) {
            // The box starts at the same corner the weapon cell is drawn at and spans the attack
            // size in columns 6 and 7.
            weaponAbsX = posX - hitOffsetX + weaponOffsetX - weaponHitOffsetX;
            weaponAbsY = posY - hitOffsetY + weaponOffsetY - weaponHitOffsetY;
            weaponEndX = weaponAbsX + weaponTable[weaponIndex][6];
            weaponEndY = weaponAbsY + weaponTable[weaponIndex][7];
        }
        // 右向き（FACING_RIGHT）は左右反転
        if (facing == FACING_RIGHT) {
            // A cell at x in the left sheet sits at sheetWidth - x - width in the mirrored sheet,
            // and the offsets are measured from the other edge. For row 0, body 37 and hit 17, the
            // hit offset becomes 20.
            drawOffsetX = (short) (enemyImages[imageIndex].getWidth() - drawOffsetX - bodyWidth);
            hitOffsetX = (short) (bodyWidth - hitOffsetX);
            imageIndex++;
            weaponOffsetX = (short) (bodyWidth - weaponOffsetX);
            weaponDrawX = (short) (weaponImages[weaponImageIndex].getWidth() - weaponDrawX - weaponWidth);
            weaponHitOffsetX = (short) (weaponWidth - weaponHitOffsetX);
            weaponImageIndex++;
            if (enemyType != 3) {
                // Facing right, the attack box sits at the weapon cell's right edge, ending at
                // left + weaponWidth and starting the attack width before it.
                weaponAbsX = posX - hitOffsetX + weaponOffsetX - weaponHitOffsetX + weaponWidth - weaponTable[weaponIndex][6];
                weaponEndX = weaponAbsX + weaponTable[weaponIndex][6];
            }
        }

    }

    /**
     * スプライトフレーム設定
     * @param set 動作type
     */
    private void setFrames(int set) {
        // frameTypes and stepX are this enemy's own copies of the shared frameTable row, so the
        // sign rewrite and the frame patches below change no other Enemy. stepY is only read.
        frameTypes = new byte[frameTable[set][0].length];
        System.arraycopy(frameTable[set][0], 0, frameTypes, 0, frameTypes.length);
        stepX = new byte[frameTable[set][1].length];
        System.arraycopy(frameTable[set][1], 0, stepX, 0, stepX.length);
        // stepY stays a shared reference to the table row and is never written.
        stepY = frameTable[set][2];
        // The frame count equals the row length: for example 6 for a walk, 3 for an attack, 11 for
        // a knockdown.
        frameCount = (byte) frameTable[set][0].length;
        for (int i = 0; i < frameCount; i++) {
            if (this.facing == FACING_LEFT) {
                // Rows 2 (knockdown) and 6 (back-off) move against the facing, and all other rows move with
                // it. A left-facing knockdown becomes +7, +15, ... and travels 74 pixels to the right
                // in total.
                if (set != ACTION_BACK_OFF && set != ACTION_KNOCKDOWN)
                    stepX[i] = (byte) (-1 * Math.abs(stepX[i]));
                else
                    stepX[i] = (byte) Math.abs(stepX[i]);
            } else {
                // This mirrors the left-facing rule: rows that follow the facing move right, and
                // knockdown and back-off move left.
                if (set != ACTION_BACK_OFF && set != ACTION_KNOCKDOWN)
                    stepX[i] = (byte) Math.abs(stepX[i]);
                else
                    stepX[i] = (byte) (-1 * Math.abs(stepX[i]));
            }
        }
        switch (set) {
            case ACTION_ATTACK:
                switch (this.enemyType) {
                    case 2:
                    case 3:
                    case 5:
                        // The second attack frame is 7 for types 2, 3 and 5 and 6 for the rest,
                        // because those types have one more sprite row.
                        frameTypes[1] = 7;
                        // Return skips the default patch below, which applies to types 0, 1 and 4.
                        return;
                }
                frameTypes[1] = 6;
                return;
            case ACTION_KNOCKDOWN:
                // Every frame of the knockdown shows the type's knocked-down sprite.
                for (int i = 0; i < frameCount; i++)
                    switch (this.enemyType) {
                        case 2:
                        case 3:
                        case 5:
                            frameTypes[i] = 8;
                            break;
                        default:
                            frameTypes[i] = 7;
                            break;
                    }
                return;
        }
    }

    public void fireShot(){
        // If all five slots are active, the call does nothing.
        for(int i=0;i<shotCount;i++){
            if(!shotActive[i]){
                shotActive[i]=true;
                // The shot starts at the weapon cell's muzzle: the left edge plus row 9's x offset
                // when facing left, the right edge minus it when facing right.
                shotX[i]=posX-hitOffsetX+weaponOffsetX-weaponHitOffsetX+
                        ((facing==FACING_LEFT)?weaponTable[9][4]:weaponWidth-weaponTable[9][4]);
                shotY[i]=posY-hitOffsetY+weaponOffsetY-weaponHitOffsetY+weaponTable[9][5];
                // The direction is fixed at firing, so a later turn does not change a shot already
                // in flight.
                shotDir[i]=facing;
                shotOriginY[i]=baseY;
                return;
            }
        }
    }
}
